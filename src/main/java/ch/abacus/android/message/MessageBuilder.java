/*
 * Builds a Message step by step through chained setters, each of which writes one field of a
 * single Message owned by the builder and returns the builder. A builder can start empty, from a
 * level, or from a field-by-field copy of an existing Message. get() hands out that same instance.
 */
package ch.abacus.android.message;

public class MessageBuilder {

    protected Message message;

    public MessageBuilder() {
        this.message = new Message();
    }

    public MessageBuilder(LogMessage.Level level) {
        this.message = new Message();
        if (level != null) {
            this.message.level = level;
        }
    }

    public MessageBuilder(Message message) {
        this.message = new Message();
        if (message != null) {
            // A missing level on the source becomes _UNKNOWN. The title, text and throwable
            // references are taken over as they are.
            this.message.level = message.level == null ? LogMessage.Level._UNKNOWN : message.level;

            this.message.title = message.title;
            this.message.message = message.message;
            this.message.throwable = message.throwable;
        }
    }

    public MessageBuilder withLevel(LogMessage.Level level) {
        this.message.level = level;
        return this;
    }

    public MessageBuilder withTitle(CharSequence title) {
        this.message.title = title;
        return this;
    }

    public MessageBuilder withTitle(int titleResource) {
        // A resource id of 0 counts as no title and stores null. Any other id is stored as a boxed
        // Integer, not as resolved text.
        this.message.title = (titleResource != 0) ? titleResource : null;
        return this;
    }

    public MessageBuilder withMessage(CharSequence message) {
        this.message.message = message;
        return this;
    }

    public MessageBuilder withMessage(int messageResource) {
        this.message.message = (messageResource != 0) ? messageResource : null;
        return this;
    }

    public MessageBuilder forThrowable(Throwable exception) {
        this.message.throwable = exception;
        return this;
    }

    /**
     * The builder still points at the returned Message, so later with... calls keep changing the
     * object the caller already holds.
     */
    public Message get() {
        return this.message;
    }

}
