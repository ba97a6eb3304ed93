package ch.abacus.android.client;

import ch.abacus.android.rest.rest.RestClient;

import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;

/**
 * REST client for the directory and the pad protocol. Requests are written as forms (multipart
 * when a part is not text); answers are read as bytes, text or, for any other type, as JSON with
 * Gson whatever content type the server declares.
 */
public class AbacusRestClient extends RestClient {

    /**
     * Headers by which the pad server reports a failed command.
     */
    private static final String HEADER_SERVER_ERROR = "X-Server-Error";
    private static final String HEADER_SERVER_ERROR_REASON = "X-Server-Error-Reason";
    private static final String HEADER_SERVER_ERROR_MESSAGE = "X-Server-Error-Message";

    public AbacusRestClient() {
        this(new Gson());
    }

    public AbacusRestClient(final Gson gson) {
        super();
        // Converters are tried in order, and the Gson converter accepts every type, so it is last.
        setMessageConverters(ImmutableList.<HttpMessageConverter<?>>of(
                new ByteArrayHttpMessageConverter(),
                new FormHttpMessageConverter(),
                new StringHttpMessageConverter(),
                new ResourceHttpMessageConverter(),
                new GsonHttpMessageConverter() {
                    {
                        setGson(gson);
                    }

                    @Override
                    public boolean canRead(Class<?> clazz, MediaType mediaType) {
                        return true;
                    }
                }));
    }

    /**
     * POSTs the request and copies the answer's body into out, unless the server reports an error
     * in its headers. Returns the answer's headers; the stream is not closed.
     */
    public HttpHeaders postForStream(final URI uri, final HttpEntity<?> request, final OutputStream out) throws RestClientException {
        return execute(uri, HttpMethod.POST, new RequestCallback() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public void doWithRequest(final ClientHttpRequest httpRequest) throws IOException {
                if (request == null) {
                    return;
                }
                final HttpHeaders requestHeaders = request.getHeaders();
                if (!requestHeaders.isEmpty()) {
                    httpRequest.getHeaders().putAll(requestHeaders);
                }
                final Object body = request.getBody();
                if (body == null) {
                    return;
                }
                final MediaType contentType = requestHeaders.getContentType();
                for (final HttpMessageConverter converter : getMessageConverters()) {
                    if (converter.canWrite(body.getClass(), contentType)) {
                        converter.write(body, contentType, httpRequest);
                        return;
                    }
                }
                throw new RestClientException("no message converter for request type " + body.getClass().getName());
            }
        }, new ResponseExtractor<HttpHeaders>() {
            @Override
            public HttpHeaders extractData(final ClientHttpResponse response) throws IOException {
                final HttpHeaders headers = response.getHeaders();
                if (createErrorMessage(headers).isEmpty()) {
                    final InputStream in = response.getBody();
                    if (in != null) {
                        final byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) >= 0) {
                            out.write(buffer, 0, n);
                        }
                        out.flush();
                    }
                }
                return headers;
            }
        });
    }

    /**
     * The pad error headers of a response, and its status when it is a ResponseEntity.
     */
    public static String createErrorMessage(final HttpEntity<?> response) {
        if (response == null) {
            return "no response";
        }
        final String headerMessage = createErrorMessage(response.getHeaders());
        if (response instanceof ResponseEntity) {
            return "HTTP " + ((ResponseEntity<?>) response).getStatusCode() + (headerMessage.isEmpty() ? "" : ", " + headerMessage);
        }
        return headerMessage;
    }

    /**
     * For example "X-Server-Error: credentials, X-Server-Error-Reason: InvalidCredentials".
     * Empty when none of the pad error headers is present.
     */
    public static String createErrorMessage(final HttpHeaders headers) {
        final StringBuilder sb = new StringBuilder();
        if (headers != null) {
            for (final String name : new String[] {HEADER_SERVER_ERROR, HEADER_SERVER_ERROR_REASON, HEADER_SERVER_ERROR_MESSAGE}) {
                final List<String> values = headers.get(name);
                if (values != null && !values.isEmpty()) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(name).append(": ");
                    boolean first = true;
                    for (final String value : values) {
                        if (!first) {
                            sb.append("; ");
                        }
                        sb.append(value);
                        first = false;
                    }
                }
            }
        }
        return sb.toString();
    }
}
