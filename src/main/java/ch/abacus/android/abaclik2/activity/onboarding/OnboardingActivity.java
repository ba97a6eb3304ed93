package ch.abacus.android.abaclik2.activity.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.DialogExecutionListener;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.lib.manager.task.TaskManager;

/**
 * Connects the account of an onboarding link (see {@link OnboardingExtra#LINK}) with
 * {@link OnboardingTask}, showing its progress; on success the home screen is opened, which shows
 * the outcome. On failure the error stays in the progress dialog until it is closed.
 */
public class OnboardingActivity extends AbaCliKActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Uri link = getIntent().getParcelableExtra(OnboardingExtra.LINK.key);
        if (link == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // the task was started by the first instance
            return;
        }

        newJob(new OnboardingTask(this, link))
                .inScope(TaskManager.LifecycleScope.CREATED)
                .notify(new DialogExecutionListener<OnboardingTask.Result>(this, null, R.string.status_connecting) {
                    @Override
                    public void onExecutionFinished(OnboardingTask.Result result) {
                        super.onExecutionFinished(result);
                        final Intent intent = InboxActivity.createIntent(OnboardingActivity.this);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onExecutionCancelled() {
                        super.onExecutionCancelled();
                        finish();
                    }
                })
                .schedule();
    }
}
