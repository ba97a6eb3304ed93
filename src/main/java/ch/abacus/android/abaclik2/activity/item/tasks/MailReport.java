/*
 * Sends reports for a set of item ids by scheduling a MailReportTask as a job with a progress
 * notification on the given activity. When the job finishes, it starts one activity per returned
 * SubmissionIntent, or shows an error notification if the list is empty. The app lock is
 * suppressed temporarily before scheduling, ahead of the mail client being launched.
 */
package ch.abacus.android.abaclik2.activity.item.tasks;

import android.util.Log;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.lib.lock.AppLockState;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.message.LogMessage;

import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MailReport {

  private static final String TAG = MailReport.class.getName();

  @Inject
  AppLockState appLockState;

  @Inject
  AbaClikNotificationManager notificationManager;

  public void send(final AbaCliKActivity activity, final Collection<Long> itemIds) {
    final MailReportTask task = new MailReportTask(activity, itemIds);
    // launch mail client
    appLockState.suppressTemporarily();
    activity.newJob(task)
        .inScope(TaskManager.LifecycleScope.NONE)
        .withNotification(true)
        .withTitle(R.string.progress_preparing_items)
        .notify(new AbstractExecutionListener<List<MailReportTask.SubmissionIntent>>() {

          @Override
          public void onExecutionFinished(final List<MailReportTask.SubmissionIntent> intents) {
            Log.d(TAG, "Starting mail activities...");
            // An empty list only produces the error notification, and the loop below then starts
            // nothing.
            if (intents.isEmpty()) {
              notificationManager.newMessage().fromActivity(activity)
                  .withLevel(LogMessage.Level.ERROR)
                  .withTitle(R.string.error_title_cannot_send_mail)
                  .withMessage(R.string.error_message_cannot_send_mail)
                  .show();
            }
            for (final MailReportTask.SubmissionIntent submissionIntent : intents) {
              // Each SubmissionIntent starts its own activity, so there is one start per list
              // entry.
              activity.startActivity(submissionIntent.intent);
            }
          }
          
        }).schedule();
  }

}
