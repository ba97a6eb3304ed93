package ch.abacus.android.message;

import android.util.Log;

/**
 * One log entry: time stamp, level, tag and text.
 */
public class LogMessage {

    /**
     * Log levels, ordered like the levels of {@link Log}.
     */
    public enum Level {
        _UNKNOWN(0),
        VERBOSE(Log.VERBOSE),
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
        WARN(Log.WARN),
        ERROR(Log.ERROR),
        ASSERT(Log.ASSERT);

        private final int level;

        Level(int level) {
            this.level = level;
        }

        /**
         * Returns the priority of the level as used by {@link Log}; higher is more severe, 0 for _UNKNOWN.
         */
        public int getLevel() {
            return level;
        }
    }

    private final Long timestamp;

    private final Level level;

    private final String tag;

    private final CharSequence text;

    /**
     * @param timestamp the time in milliseconds since the epoch, null if unknown
     */
    public LogMessage(Long timestamp, Level level, String tag, CharSequence text) {
        this.timestamp = timestamp;
        this.level = level;
        this.tag = tag;
        this.text = text;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Level getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    public CharSequence getText() {
        return text;
    }

}
