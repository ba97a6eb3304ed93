/*
 * Receives log messages with a level, optionally with a throwable.
 */
package ch.abacus.android.abaclik2.sync.base;

import ch.abacus.android.message.LogMessage;

public interface LogCallback {
    void log(LogMessage.Level level, String message);

    void log(LogMessage.Level level, String message, Throwable t);
}
