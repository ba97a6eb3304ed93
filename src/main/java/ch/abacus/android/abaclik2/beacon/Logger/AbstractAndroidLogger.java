/*
 * Base for AltBeacon Logger implementations that write to Android's log, adding a Throwable-first
 * overload for each level and a shared message formatter.
 */
package ch.abacus.android.abaclik2.beacon.Logger;

import org.altbeacon.beacon.logging.Logger;

abstract class AbstractAndroidLogger implements Logger {
    /**
     * With no arguments the pattern is returned as is, so text like "100%" is not run through
     * String.format, which would reject the lone percent sign.
     */
    protected String formatString(String pattern, Object... args) {
        if (args.length == 0) return pattern;
        else return String.format(pattern, args);
    }

    @Override
    public abstract void v(String tag, String message, Object... args);

    public abstract void v(Throwable t, String tag, String message, Object... args);

    @Override
    public abstract void d(String tag, String message, Object... args);

    public abstract void d(Throwable t, String tag, String message, Object... args);

    @Override
    public abstract void i(String tag, String message, Object... args);

    public abstract void i(Throwable t, String tag, String message, Object... args);

    @Override
    public abstract void w(String tag, String message, Object... args);

    public abstract void w(Throwable t, String tag, String message, Object... args);

    @Override
    public abstract void e(String tag, String message, Object... args);

    public abstract void e(Throwable t, String tag, String message, Object... args);
}
