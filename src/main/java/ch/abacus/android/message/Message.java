package ch.abacus.android.message;

/**
 * A message for the user. Title and message are either text ({@link CharSequence}) or a string resource id
 * ({@link Integer}); null for none. Built by {@link MessageBuilder}.
 */
public class Message {

    /** The level; {@link LogMessage.Level#_UNKNOWN} if not set. */
    public LogMessage.Level level = LogMessage.Level._UNKNOWN;

    public Object title;

    public Object message;

    /** The error the message reports, if any. */
    public Throwable throwable;

}
