/*
 * Handles cancel requests queued through JobIntentService. onCreate pulls the five managers and
 * stores from the application's object graph, and onHandleWork dispatches on the intent action.
 * For new messages or new tasks it clears that store's new-item state and then removes the
 * matching notification. It clears account statuses for the sync-status action, and for the
 * background-operation action it cancels either the listed task ids or all tasks.
 */
package ch.abacus.android.abainbox.services.sync;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.lib.injection.ObjectGraphHolder;
import ch.abacus.android.lib.manager.task.TaskManager;

import java.util.UUID;

import javax.inject.Inject;

public class CancelNotificationService extends JobIntentService {

  private static final String TAG = CancelNotificationService.class.getName();
  private static final String ACTION_PACKAGE = "ch.abacus.android.abaclik2";

  /**
   * Action strings join the package prefix and a suffix, for example
   * "ch.abacus.android.abaclik2.CANCEL_NEW_MESSAGES".
   */
  public static final String ACTION_CANCEL_NEW_MESSAGES
      = ACTION_PACKAGE + ".CANCEL_NEW_MESSAGES";

  public static final String ACTION_CANCEL_NEW_TASKS
      = ACTION_PACKAGE + ".CANCEL_NEW_TASKS";

  public static final String ACTION_CANCEL_SYNC_STATUSES
      = ACTION_PACKAGE + ".CANCEL_SYNC_STATUS";

  /**
   * The key uses the full class name from TAG, giving
   * "ch.abacus.android.abainbox.services.sync.CancelNotificationService:taskIds". Its value must
   * be a UUID array, since onHandleWork casts it to UUID[].
   */
  public static final String EXTRA_TASK_ID_ARRAY
      = CancelNotificationService.TAG + ":taskIds";

  public static final String ACTION_CANCEL_BACKGROUND_OPERATION
      = ACTION_PACKAGE + ".CANCEL_BACKGROUND_OPERATION";

  /**
   * JobIntentService needs one fixed job id for each service class that work is enqueued to.
   */
  public static final int JOB_ID = 1002;

  @Inject
  MessageStore messageStore;

  @Inject
  TaskStore taskStore;

  @Inject
  AbaClikNotificationManager notificationManager;

  @Inject
  AbaCliKAccountManager accountManager;

  @Inject
  TaskManager taskManager;

  /**
   * Injection happens here because the service runs onCreate before any onHandleWork, so the
   * injected fields are set before work arrives. The application object must implement
   * ObjectGraphHolder, or the cast throws a ClassCastException.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    ((ObjectGraphHolder) getApplication()).getObjectGraph().inject(this);
  }

  @Override
  protected void onHandleWork(Intent intent) {

    String action = intent.getAction();

    // Comparing the constant against the action means a null action causes no exception and ends
    // in the final logging branch.
    if (ACTION_CANCEL_NEW_MESSAGES.equals(action)) {
      messageStore.clearNewMessages();
      notificationManager.cancelMessageNotification();
    } else if (ACTION_CANCEL_NEW_TASKS.equals(action)) {
      taskStore.clearNewTasks();
      notificationManager.cancelTaskNotification();
    } else if (ACTION_CANCEL_SYNC_STATUSES.equals(action)) {
      accountManager.clearAccountStatuses();
    } else if (ACTION_CANCEL_BACKGROUND_OPERATION.equals(action)) {

      UUID[] taskIds = (UUID[]) intent.getSerializableExtra(EXTRA_TASK_ID_ARRAY);

      // A missing extra is treated as "cancel everything" rather than "cancel nothing".
      if (taskIds != null) {
        taskManager.cancel(taskIds, true);
      } else {
        taskManager.cancelAll(TaskManager.LifecycleScope.NONE, false, true);
      }

    } else {
      // An unknown action is only logged, so the job finishes without changing any state.
      Log.e(TAG, "unknown action: " + action);
    }
  }
}
