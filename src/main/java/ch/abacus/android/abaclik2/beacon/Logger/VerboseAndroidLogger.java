/*
 * Logger that forwards every level to the matching android.util.Log method without filtering,
 * formatting the message first through formatString.
 */
package ch.abacus.android.abaclik2.beacon.Logger;

import android.util.Log;

final class VerboseAndroidLogger extends AbstractAndroidLogger {
    @Override
    public void v(String tag, String message, Object... args) {
        // Formatting happens before logging, so an IllegalFormatException from mismatched
        // arguments reaches the caller.
        Log.v(tag, formatString(message, args));
    }

    @Override
    public void v(Throwable t, String tag, String message, Object... args) {
        // The Throwable goes last in the Log call, which appends its stack trace to the message.
        Log.v(tag, formatString(message, args), t);
    }

    @Override
    public void d(String tag, String message, Object... args) {
        // The tag passes through unchanged, so callers choose how entries are grouped in the log.
        Log.d(tag, formatString(message, args));
    }

    @Override
    public void d(Throwable t, String tag, String message, Object... args) {
        Log.d(tag, formatString(message, args), t);
    }

    @Override
    public void i(String tag, String message, Object... args) {
        Log.i(tag, formatString(message, args));
    }

    @Override
    public void i(Throwable t, String tag, String message, Object... args) {
        Log.i(tag, formatString(message, args), t);
    }

    @Override
    public void w(String tag, String message, Object... args) {
        Log.w(tag, formatString(message, args));
    }

    @Override
    public void w(Throwable t, String tag, String message, Object... args) {
        Log.w(tag, formatString(message, args), t);
    }

    @Override
    public void e(String tag, String message, Object... args) {
        Log.e(tag, formatString(message, args));
    }

    @Override
    public void e(Throwable t, String tag, String message, Object... args) {
        Log.e(tag, formatString(message, args), t);
    }
}
