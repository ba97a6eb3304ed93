package ch.abacus.android.lib.manager.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.message.Status;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.message.MessageCallback;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.message.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Logs messages and shows them to the user. A message shown from an activity is a dialog owned by that activity
 * ({@link #dismissActivityMessages(Activity)} closes them); a message without activity is shown as toast. Messages
 * are logged at their level in any case.
 * <p/>
 * There is one notification manager per application; the last one created for an application is returned by
 * {@link #instance(Application)}.
 */
public class NotificationManager {

    private static final String TAG = NotificationManager.class.getName();

    private static final Map<Application, NotificationManager> INSTANCES = new WeakHashMap<>();

    /**
     * {@link MessageCallback} offering a list of {@link Action}s; the id of an action is its index. Clicking an action
     * invokes it and dismisses the message if it could be invoked.
     */
    public static class ActionMessageCallback implements MessageCallback {

        private final Action[] actions;

        public ActionMessageCallback(Action... actions) {
            this.actions = actions;
        }

        @Override
        public int[] getActions() {
            final int[] ids = new int[actions.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = i;
            }
            return ids;
        }

        @Override
        public CharSequence getActionLabel(Context context, int id) {
            return actions[id].getLabel(context);
        }

        @Override
        public boolean onActionClicked(Activity activity, int id) {
            return Action.invoke(activity, actions[id]);
        }

        @Override
        public void onShown() {
        }

        @Override
        public void onDismissed() {
        }

    }

    protected final Context context;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Dialogs currently shown, per activity. Accessed on the main thread only. */
    private final Map<Activity, List<AlertDialog>> activityMessages = new WeakHashMap<>();

    public NotificationManager(Context context) {
        this.context = context.getApplicationContext();
        if (this.context instanceof Application) {
            synchronized (INSTANCES) {
                INSTANCES.put((Application) this.context, this);
            }
        }
    }

    /**
     * Returns the notification manager of the application, creating one if there is none yet.
     */
    public static NotificationManager instance(Application application) {
        synchronized (INSTANCES) {
            final NotificationManager instance = INSTANCES.get(application);
            if (instance != null) {
                return instance;
            }
        }
        return new NotificationManager(application);
    }

    public NotificationMessageBuilder newMessage() {
        return new NotificationMessageBuilder(this);
    }

    /**
     * Starts a message as a copy of the given one.
     */
    public NotificationMessageBuilder newMessage(Message message) {
        return new NotificationMessageBuilder(this, message);
    }

    /**
     * Returns the error descriptor of the throwable: an {@link Status.Type#IO_ERROR IO_ERROR} for input/output
     * failures, else an {@link Status.Type#ERROR ERROR}.
     */
    public ErrorDescriptor getErrorDescriptor(Throwable throwable) {
        Status.Type type = Status.Type.ERROR;
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof IOException) {
                type = Status.Type.IO_ERROR;
                break;
            }
            if (t.getCause() == t) {
                break;
            }
        }
        return new ErrorDescriptor(type, 0, throwable);
    }

    // =========================================================================
    // Logging

    private static int toPriority(LogMessage.Level level) {
        return (level == null || level == LogMessage.Level._UNKNOWN) ? Log.INFO : level.getLevel();
    }

    /**
     * Logs the message and the throwable at the level.
     */
    public void log(LogMessage.Level level, String tag, CharSequence message, Throwable throwable) {
        final StringBuilder text = new StringBuilder();
        if (message != null) {
            text.append(message);
        }
        if (throwable != null) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(Log.getStackTraceString(throwable));
        }
        Log.println(toPriority(level), tag != null ? tag : TAG, text.toString());
    }

    /**
     * Logs the message and the throwable at the level, tagged with the class name of the source.
     */
    public void log(Context source, LogMessage.Level level, CharSequence message, Throwable throwable) {
        log(level, source != null ? source.getClass().getName() : TAG, message, throwable);
    }

    /**
     * Logs the text of the error descriptor and its throwable at the level.
     */
    public void log(LogMessage.Level level, String tag, ErrorDescriptor error) {
        final StringBuilder text = new StringBuilder();
        ErrorDescriptor.print(context, text, error, 0);
        log(level, tag, text, error != null ? error.getThrowable() : null);
    }

    // =========================================================================
    // Showing messages

    private CharSequence resolve(Object text) {
        if (text instanceof Integer) {
            return context.getText((Integer) text);
        }
        return (CharSequence) text;
    }

    private static LogMessage.Level effectiveLevel(Message message) {
        if (message.level != null && message.level != LogMessage.Level._UNKNOWN) {
            return message.level;
        }
        return message.throwable != null ? LogMessage.Level.ERROR : LogMessage.Level.INFO;
    }

    /**
     * Logs and shows the message, in the activity if one is given and not finishing. Can be called from any thread;
     * the message is shown on the main thread.
     */
    void show(final Activity activity, final Message message, final MessageCallback callback) {
        final LogMessage.Level level = effectiveLevel(message);
        final CharSequence title = resolve(message.title);
        CharSequence text = resolve(message.message);
        if (text == null && message.throwable != null) {
            final StringBuilder errorText = new StringBuilder();
            ErrorDescriptor.print(context, errorText, getErrorDescriptor(message.throwable), 0);
            text = errorText;
        }
        final CharSequence body = text;

        final StringBuilder logText = new StringBuilder();
        if (title != null) {
            logText.append(title);
        }
        if (body != null) {
            logText.append(logText.length() > 0 ? ": " : "").append(body);
        }
        log(level, activity != null ? activity.getClass().getName() : TAG, logText, message.throwable);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    showDialog(activity, level, title, body, callback);
                } else {
                    showToast(title, body, callback);
                }
            }
        });
    }

    private void showDialog(final Activity activity, LogMessage.Level level, CharSequence title, CharSequence text,
            final MessageCallback callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setIcon(level.getLevel() >= LogMessage.Level.WARN.getLevel()
                ? android.R.drawable.ic_dialog_alert
                : android.R.drawable.ic_dialog_info);

        final int[] actions = callback != null ? callback.getActions() : null;
        // Up to three actions become the positive, neutral and negative button; without actions the
        // message has an OK button.
        final int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
                DialogInterface.BUTTON_NEGATIVE };
        if (actions != null && actions.length > 0) {
            for (int i = 0; i < actions.length && i < buttons.length; i++) {
                final CharSequence label = callback.getActionLabel(activity, actions[i]);
                switch (buttons[i]) {
                    case DialogInterface.BUTTON_POSITIVE:
                        builder.setPositiveButton(label, null);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        builder.setNeutralButton(label, null);
                        break;
                    default:
                        builder.setNegativeButton(label, null);
                        break;
                }
            }
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (actions != null) {
                    for (int i = 0; i < actions.length && i < buttons.length; i++) {
                        final int id = actions[i];
                        final Button button = dialog.getButton(buttons[i]);
                        if (button != null) {
                            button.setOnClickListener(v -> {
                                // The message stays open unless the callback handled the action.
                                if (callback.onActionClicked(activity, id)) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }
                if (callback != null) {
                    callback.onShown();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                final List<AlertDialog> dialogs = activityMessages.get(activity);
                if (dialogs != null) {
                    dialogs.remove(dialog);
                }
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });

        List<AlertDialog> dialogs = activityMessages.get(activity);
        if (dialogs == null) {
            dialogs = new ArrayList<>();
            activityMessages.put(activity, dialogs);
        }
        dialogs.add(dialog);
        dialog.show();
    }

    private void showToast(CharSequence title, CharSequence text, MessageCallback callback) {
        final StringBuilder toastText = new StringBuilder();
        if (title != null) {
            toastText.append(title);
        }
        if (text != null) {
            toastText.append(toastText.length() > 0 ? "\n" : "").append(text);
        }
        if (toastText.length() > 0) {
            Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
        }
        if (callback != null) {
            callback.onShown();
            callback.onDismissed();
        }
    }

    /**
     * Dismisses the messages shown in the activity. Call on the main thread.
     */
    public void dismissActivityMessages(Activity activity) {
        final List<AlertDialog> dialogs = activityMessages.remove(activity);
        if (dialogs != null) {
            for (AlertDialog dialog : new ArrayList<>(dialogs)) {
                dialog.dismiss();
            }
        }
    }

}
