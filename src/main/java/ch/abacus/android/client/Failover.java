package ch.abacus.android.client;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs an operation against a list of equivalent server URLs until one of them answers.
 */
public class Failover {

    private static final String PREFERENCES_NAME = Failover.class.getName();

    /**
     * One call against one server.
     *
     * @param <R> result type
     * @param <P> server address type
     */
    public interface Operation<R, P> {
        R call(P param) throws Exception;
    }

    /**
     * Calls the operation with each URL in turn and returns the first result, null included. The
     * URL that answered last time is tried first. When every URL fails, the last failure is
     * thrown.
     */
    public static <R> R callWithFailover(final Context context, final List<String> urls, final Operation<R, URI> operation) throws Exception {
        if (urls == null || urls.isEmpty()) {
            throw new IllegalArgumentException("no server URL given");
        }

        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        final String key = Integer.toHexString(urls.hashCode());
        final String preferred = preferences.getString(key, null);

        final List<String> order = new ArrayList<>(urls);
        if (preferred != null && order.remove(preferred)) {
            order.add(0, preferred);
        }

        Exception lastError = null;
        for (final String url : order) {
            try {
                final R result = operation.call(URI.create(url));
                if (!url.equals(preferred)) {
                    preferences.edit().putString(key, url).apply();
                }
                return result;
            } catch (final Exception e) {
                lastError = e;
            }
        }
        throw lastError;
    }
}
