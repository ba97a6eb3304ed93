package ch.abacus.android.lib.manager.notification;

import android.app.Activity;

import ch.abacus.android.lib.util.message.MessageCallback;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.message.Message;
import ch.abacus.android.message.MessageBuilder;

/**
 * Builds a {@link Message} and shows it through its {@link NotificationManager}: in the activity given with
 * {@link #fromActivity(Activity)}, else outside of any activity.
 */
public class NotificationMessageBuilder extends MessageBuilder {

    private final NotificationManager notificationManager;

    private Activity activity;

    private MessageCallback callback;

    public NotificationMessageBuilder(NotificationManager notificationManager) {
        super();
        this.notificationManager = notificationManager;
    }

    /**
     * Starts with a copy of the message; null starts empty.
     */
    public NotificationMessageBuilder(NotificationManager notificationManager, Message message) {
        super(message);
        this.notificationManager = notificationManager;
    }

    /**
     * Shows the message in the activity; null shows it outside of any activity.
     */
    public NotificationMessageBuilder fromActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Sets the callback offering actions and told about the message's lifecycle.
     */
    public NotificationMessageBuilder withCallback(MessageCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public NotificationMessageBuilder withLevel(LogMessage.Level level) {
        super.withLevel(level);
        return this;
    }

    @Override
    public NotificationMessageBuilder withTitle(CharSequence title) {
        super.withTitle(title);
        return this;
    }

    @Override
    public NotificationMessageBuilder withTitle(int titleResource) {
        super.withTitle(titleResource);
        return this;
    }

    @Override
    public NotificationMessageBuilder withMessage(CharSequence message) {
        super.withMessage(message);
        return this;
    }

    @Override
    public NotificationMessageBuilder withMessage(int messageResource) {
        super.withMessage(messageResource);
        return this;
    }

    @Override
    public NotificationMessageBuilder forThrowable(Throwable exception) {
        super.forThrowable(exception);
        return this;
    }

    /**
     * Shows the message. Can be called from any thread.
     */
    public void show() {
        notificationManager.show(activity, get(), callback);
    }

}
