package ch.abacus.android.lib.logging;

import android.util.Log;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * {@link java.util.logging} handler that writes the records to the Android log, tagged with the logger name.
 */
public class AndroidLogHandler extends Handler {

    private static final String DEFAULT_TAG = "java.util.logging";

    private static final Formatter MESSAGE_FORMATTER = new SimpleFormatter();

    /**
     * Makes this handler the only handler of the root logger and lets records of all levels through, so every
     * {@link java.util.logging} record reaches the Android log (where its level filters it).
     */
    public static void register() {
        final Logger rootLogger = LogManager.getLogManager().getLogger("");
        for (Handler handler : rootLogger.getHandlers()) {
            rootLogger.removeHandler(handler);
        }
        rootLogger.addHandler(new AndroidLogHandler());
        rootLogger.setLevel(Level.ALL);
    }

    /**
     * Maps a {@link Level} to the priority of {@link Log}.
     */
    private static int toPriority(Level level) {
        final int value = level.intValue();
        if (value >= Level.SEVERE.intValue()) {
            return Log.ERROR;
        } else if (value >= Level.WARNING.intValue()) {
            return Log.WARN;
        } else if (value >= Level.INFO.intValue()) {
            return Log.INFO;
        } else if (value >= Level.FINE.intValue()) {
            return Log.DEBUG;
        } else {
            return Log.VERBOSE;
        }
    }

    @Override
    public void publish(LogRecord record) {
        if (record == null || !isLoggable(record)) {
            return;
        }
        final String tag = record.getLoggerName() != null && !record.getLoggerName().isEmpty()
                ? record.getLoggerName()
                : DEFAULT_TAG;
        String message = MESSAGE_FORMATTER.formatMessage(record);
        if (record.getThrown() != null) {
            message = message + '\n' + Log.getStackTraceString(record.getThrown());
        }
        Log.println(toPriority(record.getLevel()), tag, message);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

}
