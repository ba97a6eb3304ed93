/*
 * REST client built on Spring's HTTP types that retries signing-server calls with exponential
 * backoff. Each put or post loops for up to five attempts. A RestClientException goes to
 * handleFailure, which either returns for a 503 on an attempt before the last or throws a
 * SigningException subtype. Only after such a return does the loop sleep in waitBackoffAlgorithm.
 * A static Random shared by all instances supplies the jitter for the waits.
 */
package ch.abacus.android.abaclik2.signing.client;

import android.util.Log;

import ch.abacus.android.abaclik2.util.AbaApiUtils;
import ch.abacus.android.rest.rest.RestClient;

import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;

import java.net.URI;
import java.util.Random;

import javax.inject.Inject;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestClientException;

public class SigningRestClient extends RestClient {

    public static final int HTTP_STATUS_CODE_DOCUMENT_NOT_AVAILABLE_YET = 503;
    protected static final String CLIENT_ID_HEADER_NAME = "X-Abacus-UserId";
    private static final String TAG = SigningRestClient.class.getName();
    private static final int MAX_RETRIES = 5;
    private static final int MAXIMUM_BACKOFF_TIME = 32000;
    private static final Random random = new Random();

    /**
     * Sleeps 1000 << retry ms plus 0 to 1000 ms of jitter, capped at 32000 ms; for retry 2 that is
     * 4000 to 5000 ms.
     */
    private static void waitBackoffAlgorithm(int retry) {
        int randomMilliSeconds = random.nextInt(1001);
        try {
            Thread.sleep(Math.min(getWaitTimeExp(retry) + randomMilliSeconds, MAXIMUM_BACKOFF_TIME));
        } catch (InterruptedException e) {
            // An interrupt ends this wait early and its status is kept for the caller.
            Log.e(TAG, "Wait backoff algorithm", e);
            Thread.currentThread().interrupt();
        }
    }

    @Inject
    public SigningRestClient(final Gson gson) {
        super();
        // The first converter that can handle a type wins, so Resource, form and byte-array bodies
        // are taken before Gson.
        setMessageConverters(ImmutableList.of(new ResourceHttpMessageConverter(), new FormHttpMessageConverter(),
                new ByteArrayHttpMessageConverter(), new GsonHttpMessageConverter() {
            {
                setGson(gson);
            }

            @Override
            public boolean canRead(Class<?> clazz, MediaType mediaType) {
                // Accepting every class and media type lets Gson parse any response type the
                // earlier converters decline, whatever content type the server sends.
                return true;
            }
        }));
    }

    /**
     * A success sets retry to MAX_RETRIES, which ends the loop; a failure either throws from
     * handleFailure or waits and tries again. Example: four 503 responses and then a success make
     * five calls, with waits of about 1, 2, 4 and 8 seconds plus jitter.
     */
    public void putWithRetries(URI url, Object request) throws SigningException {
        int retry = 0;
        do {
            try {
                this.put(url, request);
                retry = MAX_RETRIES;
            } catch (RestClientException e) {
                handleFailure(retry, e);
                waitBackoffAlgorithm(retry);
            }
            retry++;
        } while (retry < MAX_RETRIES);
    }

    /**
     * Posts with the token in X-Abacus-UserId plus the shared Abacus headers, and returns the
     * response body.
     */
    public <REQUEST_TYPE, RESPONSE_TYPE> RESPONSE_TYPE postForObjectWithRetries(String token, String requestUrl, REQUEST_TYPE request, Class<REQUEST_TYPE> reqType, Class<RESPONSE_TYPE> returnType) throws SigningException {
        RESPONSE_TYPE response = null;
        int retry = 0;
        do {
            try {
                HttpHeaders headers = new HttpHeaders();
                headers.set(CLIENT_ID_HEADER_NAME, token);
                headers.setAll(AbaApiUtils.getAbacusHeaders());
                HttpEntity<REQUEST_TYPE> requestEntity = new HttpEntity<REQUEST_TYPE>(request, headers);
                ResponseEntity<RESPONSE_TYPE> responseEntity = exchange(URI.create(requestUrl), HttpMethod.POST, requestEntity, returnType);
                // An empty body leaves response null, so the loop tries again at once without a
                // wait; after five such attempts it returns null.
                response = responseEntity.getBody();
            } catch (RestClientException e) {
                handleFailure(retry, e);
                waitBackoffAlgorithm(retry);
            }
            retry++;
        } while (response == null && retry < MAX_RETRIES);
        return response;
    }

    /**
     * Same retry loop through the inherited postForObject; no token or Abacus headers are added.
     */
    public <T> T postForObjectWithRetries(URI uri, Object request, Class<T> type) throws SigningException {
        T response = null;
        int retry = 0;
        do {
            try {
                response = this.postForObject(uri, request, type);
            } catch (RestClientException e) {
                handleFailure(retry, e);
                waitBackoffAlgorithm(retry);
            }
            retry++;
        } while (response == null && retry < MAX_RETRIES);
        return response;
    }

    /**
     * Reads the status of the HttpServerErrorException that handleFailure keeps as the cause, for
     * example 500; any other cause yields -1.
     */
    public static int getHttpStatusCode(SigningServerException e) {
        Throwable cause = e.getCause();
        if (cause instanceof HttpServerErrorException) {
            HttpServerErrorException serverException = (HttpServerErrorException) cause;
            return serverException.getStatusCode().value();
        } else {
            // cause is not the right one
            return -1;
        }
    }

    /**
     * A 503 on attempts 0 to 3 returns, so the caller waits and retries. A 503 on attempt 4, or
     * any other 5xx, throws SigningServerException. A 4xx or any other failure, such as an I/O
     * error, throws SigningException at once.
     */
    private void handleFailure(int retry, RestClientException e) throws SigningException {
        if (e instanceof HttpServerErrorException) {
            HttpServerErrorException serverException = (HttpServerErrorException) e;
            LogHttpServerErrorException(serverException);
            int statusCode = serverException.getStatusCode().value();
            // Can be retried
            if (retry < MAX_RETRIES - 1 && statusCode == HTTP_STATUS_CODE_DOCUMENT_NOT_AVAILABLE_YET) {
                return;
            }
            throw new SigningServerException("Signing server exception", e);
        } else if (e instanceof HttpClientErrorException) {
            throw new SigningException("Http client exception", e);
        } else {
            throw new SigningException("Rest client exception", e);
        }
    }

    /**
     * Runs before the retry decision, so every 5xx is logged with its status and body, whether it
     * is retried or not.
     */
    private void LogHttpServerErrorException(HttpServerErrorException e) {
        String responseBodyAsString = e.getResponseBodyAsString();
        int value = e.getStatusCode().value();
        String message = String.format("Signing server exception - HTTP Status code %d - %s", value, responseBodyAsString);
        Log.e(TAG, message);
    }

    /**
     * The shift is done in int, giving 1000, 2000, 4000 and 8000 for counts 0 to 3; counts above
     * 21 would overflow before the value widens to long.
     */
    private static long getWaitTimeExp(int retryCount) {
        return (1000 << retryCount);
    }
}
