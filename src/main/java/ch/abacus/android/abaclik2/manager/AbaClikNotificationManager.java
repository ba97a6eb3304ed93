/*
 * Posts and removes the status bar notifications on top of the library manager's error handling.
 * Each kind of notification has a fixed id, so a new post replaces the earlier one of its kind and
 * cancelling removes only that one. The message and task counts are kept in fields and summed into
 * the launcher badge after every show or cancel. The constructor creates the channels, so they
 * exist before the first notification. When errors are described, authentication failures are
 * mapped to their own status.
 */
package ch.abacus.android.abaclik2.manager;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.item.ItemListActivity;
import ch.abacus.android.abaclik2.application.AbaClikBroadcastReceiver;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.manager.AbaClikBadge.AbaClikBadge;
import ch.abacus.android.abaclik2.net.AuthenticationException;
import ch.abacus.android.abainbox.activities.inbox.InboxItemsActivity;
import ch.abacus.android.abainbox.data.Message;
import ch.abacus.android.abainbox.data.Task;
import ch.abacus.android.abainbox.services.sync.CancelNotificationService;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;
import ch.abacus.android.lib.manager.notification.NotificationManager;
import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.message.Status;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The application's notification manager: besides logging and showing messages (see
 * {@link NotificationManager}) it posts the status bar notifications of the app: new inbox messages
 * and tasks, the running timer and zone entries/exits. The launcher badge shows the number of new
 * messages and tasks.
 */
@Singleton
public class AbaClikNotificationManager extends NotificationManager {

    /**
     * Channel ids; on Android 8 and later these group the notifications in the system settings.
     */
    private static final String CHANNEL_INBOX = "inbox";
    private static final String CHANNEL_TIMER = "timer";
    private static final String CHANNEL_ZONE = "zone";

    /**
     * There is one id per kind; zone entry and exit share an id, so an exit replaces its entry.
     */
    private static final int NOTIFICATION_ID_MESSAGES = 1;
    private static final int NOTIFICATION_ID_TASKS = 2;
    private static final int NOTIFICATION_ID_ITEM = 3;
    private static final int NOTIFICATION_ID_GEOFENCE = 4;

    private final NotificationManagerCompat notificationManager;

    private final AbaClikBadge badge;

    /**
     * These are the counts from the last show or cancel of messages and tasks, and their sum is
     * the badge number.
     */
    private int newMessageCount;

    private int newTaskCount;

    @Inject
    public AbaClikNotificationManager(Context context) {
        super(context);
        this.notificationManager = NotificationManagerCompat.from(this.context);
        this.badge = new AbaClikBadge(this.context);
        createChannels();
    }

    private void createChannels() {
        // Channels exist only from Android 8 on; creating a channel again with the same id keeps
        // the user's settings and updates only its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final android.app.NotificationManager systemManager
                    = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (systemManager == null) {
                return;
            }
            systemManager.createNotificationChannel(new NotificationChannel(CHANNEL_INBOX,
                    context.getString(R.string.activity_message_list), android.app.NotificationManager.IMPORTANCE_DEFAULT));
            systemManager.createNotificationChannel(new NotificationChannel(CHANNEL_TIMER,
                    context.getString(R.string.info_timer_is_active), android.app.NotificationManager.IMPORTANCE_LOW));
            systemManager.createNotificationChannel(new NotificationChannel(CHANNEL_ZONE,
                    context.getString(R.string.activity_zone_trigger_list_entry), android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * A failed authentication is described by its status, e.g. an unknown customer number, with
     * the status' own message.
     */
    @Override
    public ErrorDescriptor getErrorDescriptor(Throwable throwable) {
        // Walks the cause chain and stops at a null cause or at one that is its own cause, so a
        // self-referencing cause cannot loop forever. For example, an IOException caused by an
        // AuthenticationException with a status yields that status' type and message; without such
        // a status the library's description is used.
        for (Throwable t = throwable; t != null && t.getCause() != t; t = t.getCause()) {
            if (t instanceof AuthenticationException && ((AuthenticationException) t).getAuthenticationStatus() != null) {
                final AuthenticationStatus status = ((AuthenticationException) t).getAuthenticationStatus();
                return new ErrorDescriptor(status.getType(), status.getMessage(), null);
            }
        }
        return super.getErrorDescriptor(throwable);
    }

    /**
     * Appends the text of each status on a line of its own, indented by the given number of levels.
     */
    public static void printErrorDescriptors(Context context, StringBuilder out, List<Status> statuses, int indent) {
        for (Status status : statuses) {
            // A line break goes only between entries, so an empty builder gets no leading blank
            // line; each level adds two spaces, so an indent of 2 gives four spaces.
            if (out.length() > 0) {
                out.append('\n');
            }
            for (int i = 0; i < indent; i++) {
                out.append("  ");
            }
            ErrorDescriptor.print(context, out, status, indent);
        }
    }

    private static int flags() {
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing pending intent; a
        // mutability flag such as FLAG_IMMUTABLE is required from Android 12 on.
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }

    private PendingIntent cancelIntent(String action) {
        final Intent intent = new Intent(action);
        intent.setClass(context, AbaClikBroadcastReceiver.class);
        // All cancel broadcasts use request code 0; they stay apart because pending intents with
        // different actions do not match.
        return PendingIntent.getBroadcast(context, 0, intent, flags());
    }

    /**
     * One account id if all items belong to the same account, else null (all accounts).
     */
    private static Long commonAccountId(List<Long> accountIds) {
        // For example, ids 5, 5, 5 give 5, while ids 5, 7 give null, so the inbox opens for all
        // accounts.
        Long accountId = null;
        for (Long id : accountIds) {
            if (accountId == null) {
                accountId = id;
            } else if (!accountId.equals(id)) {
                return null;
            }
        }
        return accountId;
    }

    private void showInboxNotification(int id, String action, String cancelAction, int title, List<Long> accountIds,
            List<String> subjects) {
        // No subjects means nothing new, so the notification with this id is removed instead of
        // showing an empty one.
        if (subjects.isEmpty()) {
            notificationManager.cancel(id);
            return;
        }
        final Intent intent = InboxItemsActivity.createMessageInboxIntent(context, commonAccountId(accountIds), action);
        final NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        for (String subject : subjects) {
            style.addLine(subject);
        }
        // The first subject is the collapsed text, the inbox style lists all subjects when
        // expanded, and the number is the item count. The id doubles as request code, so the
        // message and task content intents do not replace each other. Swiping the notification
        // away broadcasts the cancel action.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_INBOX)
                .setSmallIcon(R.drawable.ic_notification_level_info)
                .setContentTitle(context.getString(title))
                .setContentText(subjects.get(0))
                .setNumber(subjects.size())
                .setStyle(style)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, flags()))
                .setDeleteIntent(cancelIntent(cancelAction));
        notificationManager.notify(id, builder.build());
    }

    private void updateBadge() {
        // For example, 3 new messages and 2 new tasks give a badge of 5; a sum of 0 clears the
        // badge.
        final int count = newMessageCount + newTaskCount;
        if (count > 0) {
            badge.setBadge(count);
        } else {
            badge.clearBadge();
        }
    }

    /**
     * Shows the new (unread) messages; the notification is removed if there are none.
     */
    public void showMessageNotification(Context context, List<Message> messages) {
        final List<Long> accountIds = new java.util.ArrayList<>();
        final List<String> subjects = new java.util.ArrayList<>();
        for (Message message : messages) {
            accountIds.add(message.getAccountId());
            // A missing subject becomes an empty line, so each item keeps one line and the count
            // stays the list size.
            subjects.add(message.getSubject() != null ? message.getSubject() : "");
        }
        showInboxNotification(NOTIFICATION_ID_MESSAGES, InboxItemsActivity.ACTION_SHOW_MESSAGES,
                CancelNotificationService.ACTION_CANCEL_NEW_MESSAGES, R.string.activity_message_list, accountIds, subjects);
        // The count is set from this list, so every message passed in counts as new for the badge.
        newMessageCount = messages.size();
        updateBadge();
    }

    /**
     * Shows the new tasks; the notification is removed if there are none.
     */
    public void showTaskNotification(Context context, List<Task> tasks) {
        final List<Long> accountIds = new java.util.ArrayList<>();
        final List<String> subjects = new java.util.ArrayList<>();
        for (Task task : tasks) {
            accountIds.add(task.getAccountId());
            subjects.add(task.getSubject() != null ? task.getSubject() : "");
        }
        showInboxNotification(NOTIFICATION_ID_TASKS, InboxItemsActivity.ACTION_SHOW_TASKS,
                CancelNotificationService.ACTION_CANCEL_NEW_TASKS, R.string.activity_task_list, accountIds, subjects);
        // As with messages, the task count replaces the earlier one and the badge is recomputed
        // from both counts.
        newTaskCount = tasks.size();
        updateBadge();
    }

    public void cancelMessageNotification() {
        notificationManager.cancel(NOTIFICATION_ID_MESSAGES);
        // Resetting the count keeps the badge in step with the removed notification.
        newMessageCount = 0;
        updateBadge();
    }

    public void cancelTaskNotification() {
        notificationManager.cancel(NOTIFICATION_ID_TASKS);
        newTaskCount = 0;
        updateBadge();
    }

    /**
     * Shows the running timer of the item as an ongoing notification, counting from the time
     * already recorded on the item; without item (no timer running) the notification is removed.
     *
     * @param item          the item whose timer runs, or null
     * @param timeSpan      the running time span of the item
     * @param totalDuration the duration of the item's closed time spans in milliseconds, or null
     * @param silent        update the notification without sound or vibration
     */
    public void updateItemNotification(Item item, TimeSpan timeSpan, Long totalDuration, boolean silent) {
        // Without an item, a time span or a start time no timer is running, so the ongoing
        // notification is removed.
        if (item == null || timeSpan == null || timeSpan.getStart() == null) {
            notificationManager.cancel(NOTIFICATION_ID_ITEM);
            return;
        }
        // The chronometer counts up from base, so moving it back by the closed durations shows the
        // item's total time. For example, a span started at 10:00 with 30 minutes already recorded
        // gives a base of 9:30, and the notification shows 45:00 at 10:15.
        final long base = timeSpan.getStart().getTime() - (totalDuration != null ? totalDuration : 0L);
        final Enumerator activityType = item.getActivityType();
        final Enumerator project = item.getProject();
        final Intent intent = ItemListActivity.createTileIntent(context, item);
        // The title falls back to the generic timer text when there is no activity type label, and
        // the text falls back to the item comment when there is no project; silent updates alert
        // at most once and make no sound.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_TIMER)
                .setSmallIcon(R.drawable.ic_notification_level_info)
                .setContentTitle(activityType != null && activityType.getLabel() != null
                        ? activityType.getLabel() : context.getString(R.string.info_timer_is_active))
                .setContentText(project != null ? project.getLabel() : item.getComment())
                .setWhen(base)
                .setUsesChronometer(true)
                .setShowWhen(true)
                .setOngoing(true)
                .setOnlyAlertOnce(silent)
                .setSilent(silent)
                .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID_ITEM, intent, flags()));
        notificationManager.notify(NOTIFICATION_ID_ITEM, builder.build());
    }

    private void showZoneNotification(Context context, ZoneTrigger trigger, int label, boolean ongoing) {
        // The zone name is the title, with the trigger name as fallback; the text joins the entry
        // or exit label with the trigger name.
        final Zone zone = trigger.getZone();
        final Intent intent = InboxActivity.createIntent(this.context);
        // The entry notification is ongoing and cannot be swiped away, while the exit notification
        // closes when tapped.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, CHANNEL_ZONE)
                .setSmallIcon(R.drawable.ic_notification_level_info)
                .setContentTitle(zone != null ? zone.getName() : trigger.getName())
                .setContentText(this.context.getString(label) + ": " + trigger.getName())
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setContentIntent(PendingIntent.getActivity(this.context, NOTIFICATION_ID_GEOFENCE, intent, flags()));
        notificationManager.notify(NOTIFICATION_ID_GEOFENCE, builder.build());
    }

    /**
     * Shows that the zone of the trigger was entered; the notification stays while inside the zone.
     */
    public void showZoneEnterNotification(Context context, ZoneTrigger trigger) {
        showZoneNotification(context, trigger, R.string.activity_zone_trigger_list_entry, true);
    }

    /**
     * Replaces the notification of the zone entry by one that the zone was left.
     */
    public void showZoneExitNotification(Context context, ZoneTrigger trigger) {
        showZoneNotification(context, trigger, R.string.activity_zone_trigger_list_exit, false);
    }

    public void cancelGeofenceNotification() {
        notificationManager.cancel(NOTIFICATION_ID_GEOFENCE);
    }

}
