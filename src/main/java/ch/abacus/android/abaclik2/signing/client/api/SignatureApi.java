/*
 * Calls the signing server's timestamp endpoint for a stored document and returns the
 * DocumentReference it answers with.
 */
package ch.abacus.android.abaclik2.signing.client.api;

import android.net.Uri;
import android.util.Log;

import ch.abacus.android.abaclik2.signing.client.SigningApi;
import ch.abacus.android.abaclik2.signing.client.SigningException;
import ch.abacus.android.abaclik2.signing.client.SigningRestClient;
import ch.abacus.android.abaclik2.signing.client.model.DocumentReference;

import javax.inject.Inject;

public class SignatureApi extends SigningApi {

    private static final String TAG = SignatureApi.class.getName();
    private static final String SIGNING_SERVICE_API_PATH = "/signing";

    @Inject
    SigningRestClient restClient;

    /*
     * Timestamp a document specified by the id
     */
    public DocumentReference timestampPost(String token, String id) throws SigningException {
        // The request body is empty; the id travels in the query string.
        String postBody = "";
        String baseUrl = getBaseUrl(null);

        // create path
        String pathUrl = baseUrl + SIGNING_SERVICE_API_PATH + "/timestamp";

        // verify the required parameter 'id' is set
        if (id == null) {
            // A null id fails here, before any network call.
            throw new SigningException("Missing the required parameter 'id' when calling timestampPost");
        }
        // query params
        String queryParams = "?id=" + Uri.encode(id);
        // Uri.encode percent-escapes reserved characters, so the id "a/b c" becomes
        // "?id=a%2Fb%20c".
        pathUrl += queryParams;

        Log.d(TAG, "POST ".concat(pathUrl));
        // Up to five attempts through the shared client; the result is null if every attempt
        // returns an empty body.
        DocumentReference returnValue = restClient.postForObjectWithRetries(token, pathUrl, postBody, String.class, DocumentReference.class);
        Log.d(TAG, "> " + returnValue);

        return returnValue;
    }

}
