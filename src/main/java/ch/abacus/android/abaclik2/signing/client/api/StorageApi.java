/*
 * Calls the storage endpoints of the signing server: it asks for upload targets, uploads content
 * with PUT, persists stored documents and builds PDFs from stored page and attachment ids. Every
 * POST URL is getBaseUrl(null) plus /storage and an action path. Each POST goes through the
 * injected SigningRestClient with the caller's token header and its five-attempt retry. uploadFile
 * takes a StorageReference, the type uploadTokenPost returns, and uploads to the URL held in its
 * credentials string rather than to a base-URL path.
 */
package ch.abacus.android.abaclik2.signing.client.api;

import android.net.Uri;
import android.util.Log;

import ch.abacus.android.abaclik2.signing.client.SigningApi;
import ch.abacus.android.abaclik2.signing.client.SigningException;
import ch.abacus.android.abaclik2.signing.client.SigningRestClient;
import ch.abacus.android.abaclik2.signing.client.model.DocumentReference;
import ch.abacus.android.abaclik2.signing.client.model.PdfContentSpecification;
import ch.abacus.android.abaclik2.signing.client.model.StorageReference;
import ch.abacus.android.abaclik2.util.AbaApiUtils;

import java.io.File;
import java.net.URI;
import java.util.List;

import javax.inject.Inject;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;

public class StorageApi extends SigningApi {

    private static final String TAG = StorageApi.class.getName();
    private static final String STORAGE_SERVICE_API_PATH = "/storage";

    @Inject
    SigningRestClient restClient;

    /**
     * Sends the page and attachment id lists as a PdfContentSpecification body; neither list is
     * checked before sending.
     */
    public DocumentReference buildPdfPost(String token, List<String> idsPages, List<String> idsAttach) throws SigningException {
        String baseUrl = getBaseUrl(null);

        // create path
        String path = baseUrl + STORAGE_SERVICE_API_PATH + "/build_pdf";

        PdfContentSpecification postBody = new PdfContentSpecification();
        postBody.setPages(idsPages);
        postBody.setAttachments(idsAttach);

        Log.d(TAG, "POST ".concat(path));
        Log.d(TAG, "< " + postBody);
        DocumentReference returnType = restClient.postForObjectWithRetries(token, path, postBody, PdfContentSpecification.class, DocumentReference.class);
        Log.d(TAG, "> " + returnType);
        return returnType;
    }

    /**
     * Asks the server to persist the stored item with the given id; a null id throws before any
     * request is made.
     */
    public StorageReference persistPost(String token, String id) throws SigningException {
        String postBody = "";
        String baseUrl = getBaseUrl(null);
        // create path
        String pathUrl = baseUrl + STORAGE_SERVICE_API_PATH + "/persist";

        // verify the required parameter 'id' is set
        if (id == null) {
            throw new SigningException("Missing the required parameter 'id' when calling persistPost");
        }
        // query params
        String queryParams = "?id=" + Uri.encode(id);
        pathUrl += queryParams;

        Log.d(TAG, "POST ".concat(pathUrl));
        StorageReference returnValue = restClient.postForObjectWithRetries(token, pathUrl, postBody, String.class, StorageReference.class);
        Log.d(TAG, "> " + returnValue);
        return returnValue;
    }

    /**
     * Requests an upload target for content with the given MD5 and MIME type; only md5Base64 and
     * fileMimeType are checked for null.
     */
    public StorageReference uploadTokenPost(String token, String md5Base64, String fileMimeType, String name) throws SigningException {
        String postBody = "";
        String baseUrl = getBaseUrl(null);
        // create path
        String pathUrl = baseUrl + STORAGE_SERVICE_API_PATH + "/upload_token";
        // verify the required parameters are set
        if (md5Base64 == null) {
            throw new SigningException("Missing the required parameter 'md5Base64' when calling uploadTokenPost");

        }
        if (fileMimeType == null) {
            throw new SigningException("Missing the required parameter 'fileMimeType' when calling uploadTokenPost");
        }

        // query params
        String queryParams = "?md5sum=" + Uri.encode(md5Base64) +
                "&mime=" + Uri.encode(fileMimeType) +
                "&name=" + Uri.encode(name);
        // Each value is percent-escaped, so a Base64 hash such as "ab+c/d==" becomes
        // "ab%2Bc%2Fd%3D%3D" and "application/pdf" becomes "application%2Fpdf".
        pathUrl += queryParams;

        Log.d(TAG, "POST ".concat(pathUrl));
        StorageReference returnValue = restClient.postForObjectWithRetries(token, pathUrl, postBody, String.class, StorageReference.class);
        Log.d(TAG, "> " + returnValue);

        return returnValue;
    }

    /**
     * Wraps the file in a FileSystemResource so that the resource converter streams its bytes as
     * the PUT body.
     */
    public void uploadFile(StorageReference walUrl, String md5Base64, File file, String mediaType) throws SigningException {
        final Resource content = new FileSystemResource(file);
        String pathUrl = walUrl.getCredentials();
        uploadFile(pathUrl, md5Base64, content, mediaType);
    }

    /**
     * Byte-array variant; the ByteArrayHttpMessageConverter writes the content as the body.
     */
    public void uploadFile(StorageReference walUrl, String md5Base64, byte[] content, String mediaType) throws SigningException {
        String pathUrl = walUrl.getCredentials();
        uploadFile(pathUrl, md5Base64, content, mediaType);
    }

    /**
     * Shared PUT path: it always sets Content-MD5, sets Content-Type only when mediaType is
     * non-null, then adds the Abacus headers. Unlike the POST calls, it sends no X-Abacus-UserId
     * token header.
     */
    private <T> void uploadFile(String url, String hash, T requestBody, String mediaType) throws SigningException {
        final HttpHeaders headerParams = new HttpHeaders();
        headerParams.set("Content-MD5", hash);
        if (mediaType != null) {
            headerParams.set("Content-Type", mediaType);
        }
        headerParams.setAll(AbaApiUtils.getAbacusHeaders());

        HttpEntity<T> requestEntity = new HttpEntity<T>(requestBody, headerParams);
        Log.d(TAG, "PUT ".concat(url));
        // The HttpEntity carries the headers into the put call; a 503 is retried for up to five
        // attempts, and any other failure throws at once.
        this.restClient.putWithRetries(URI.create(url), requestEntity);
    }

    public DocumentReference deleteIds(String[] ids) throws SigningException {
        return null;
    }
}
