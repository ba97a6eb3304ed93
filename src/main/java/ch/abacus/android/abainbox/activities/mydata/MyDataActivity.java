package ch.abacus.android.abainbox.activities.mydata;

import android.os.Bundle;

import ch.abacus.android.abainbox.activities.ess.EssActivity;
import ch.abacus.android.abainbox.events.ProcessOperationLoadEvent;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.message.LogMessage;

/**
 * Screen of the "My data" dashboard tile: the self-service pages of the account named by the
 * "AccountName" extra (personal data records and dossier documents, as the account's rights allow).
 * On opening, the account's sign-in is checked ({@link MyDataAuthenticationTask}) and then its
 * personal data downloaded ({@link MyDataDownloadTask}), which the pages show once it arrives.
 */
public class MyDataActivity extends EssActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        newJob(new MyDataAuthenticationTask(this, getIntent().getExtras()))
                .inScope(TaskManager.LifecycleScope.CREATED)
                .notify(new AbstractExecutionListener<AuthenticationStatus>() {
                    @Override
                    public void onExecutionFinished(AuthenticationStatus status) {
                        super.onExecutionFinished(status);
                        if (status != AuthenticationStatus.Success) {
                            WidgetUtil.showError(MyDataActivity.this, status.getTranslatedMessage(MyDataActivity.this));
                            return;
                        }
                        newJob(new MyDataDownloadTask(MyDataActivity.this, getIntent().getExtras()))
                                .inScope(TaskManager.LifecycleScope.CREATED)
                                .notify(new AbstractExecutionListener<ProcessOperationLoadEvent>() {
                                    @Override
                                    public void onExecutionFailed(Throwable error) {
                                        super.onExecutionFailed(error);
                                        showFailure(error);
                                    }
                                })
                                .schedule();
                    }

                    @Override
                    public void onExecutionFailed(Throwable error) {
                        super.onExecutionFailed(error);
                        showFailure(error);
                    }
                })
                .schedule();
    }

    private void showFailure(Throwable error) {
        newMessage().withLevel(LogMessage.Level.ERROR).forThrowable(error).show();
    }
}
