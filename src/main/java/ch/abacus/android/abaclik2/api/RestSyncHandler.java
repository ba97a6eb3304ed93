package ch.abacus.android.abaclik2.api;

import android.content.Context;
import android.content.SyncResult;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.message.LogMessage;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Objects;
import java.util.TreeMap;

import javax.inject.Inject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Base of the sync handlers that talk to a REST API of the account's server. AbacusAccountSync
 * runs them through {@link #onPerformSync}.
 */
public abstract class RestSyncHandler extends SyncHandler {

    @Inject
    protected AbaCliKAccountManager accountManager;

    public abstract void onPerformSync(Context context, Params params, SyncResult syncResult,
                                       ExecutionContext executionContext) throws Exception;

    /**
     * Runs the call unless the sync was cancelled, and logs request and response status.
     *
     * @throws InterruptedIOException if the sync was cancelled before the call was sent
     */
    public static <T> Response<T> execute(final ExecutionContext executionContext, final Call<T> call)
            throws IOException {
        if (executionContext.isCancelled()) {
            call.cancel();
            throw new InterruptedIOException("sync cancelled");
        }
        executionContext.log(LogMessage.Level.VERBOSE,
                call.request().method() + " " + call.request().url());
        final Response<T> response = call.execute();
        executionContext.log(LogMessage.Level.VERBOSE, "HTTP " + response.code());
        return response;
    }

    /**
     * Reports a failed response as error of the sync: the message, the HTTP status and the error
     * body the server sent, if any.
     */
    public static void addError(final ExecutionContext executionContext, final String message,
                                final Response<?> response) {
        final StringBuilder text = new StringBuilder(message)
                .append(" (HTTP ").append(response.code());
        if (response.message() != null && !response.message().isEmpty()) {
            text.append(' ').append(response.message());
        }
        text.append(')');
        final ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            try {
                final String body = errorBody.string();
                if (!body.isEmpty()) {
                    text.append(": ").append(body);
                }
            } catch (IOException ignored) {
                // the status alone has to do
            } finally {
                errorBody.close();
            }
        }
        executionContext.log(LogMessage.Level.ERROR, text.toString(), new IOException(text.toString()));
    }

    /**
     * True if the extra is not restricted in b (null) or has the same value in a and b, i.e. b
     * covers a with respect to this extra.
     */
    protected static boolean nullInBOrEqual(final TreeMap<String, String> a, final TreeMap<String, String> b,
                                            final String key) {
        return b.get(key) == null || Objects.equals(a.get(key), b.get(key));
    }
}
