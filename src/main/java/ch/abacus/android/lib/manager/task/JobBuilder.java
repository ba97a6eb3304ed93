package ch.abacus.android.lib.manager.task;

import android.app.Activity;
import android.os.Bundle;

import ch.abacus.android.lib.util.concurrent.ExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Collects the settings of a job of a {@link TaskManager} and schedules it. By default the job is bound to the
 * {@link TaskManager.LifecycleScope#CREATED CREATED} scope of its owner and shows no notification. A builder can be
 * scheduled more than once; each call schedules a new run of the task.
 *
 * @param <R> the result type of the task
 */
public class JobBuilder<R> {

    private final TaskManager taskManager;

    private final Activity owner;

    private final Task<R> task;

    private final Bundle extras = new Bundle();

    private TaskManager.LifecycleScope scope = TaskManager.LifecycleScope.CREATED;

    private ExecutionListener<R> listener;

    private boolean notification;

    private int title;

    JobBuilder(TaskManager taskManager, Activity owner, Task<R> task) {
        this.taskManager = taskManager;
        this.owner = owner;
        this.task = task;
    }

    /**
     * Binds the job to the lifecycle scope of its owner.
     */
    public JobBuilder<R> inScope(TaskManager.LifecycleScope scope) {
        this.scope = scope;
        return this;
    }

    /**
     * Shows an ongoing notification with the title and the progress while the job runs.
     */
    public JobBuilder<R> withNotification(boolean notification) {
        this.notification = notification;
        return this;
    }

    /**
     * Sets the title (string resource) of the job, shown in its notification.
     */
    public JobBuilder<R> withTitle(int title) {
        this.title = title;
        return this;
    }

    /**
     * Sets the listener told about the execution, on the main thread.
     */
    public JobBuilder<R> notify(ExecutionListener<R> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Adds a caller extra; task listeners find the caller extras under {@link TaskManager#EXTRA_USER_EXTRAS} in the
     * task descriptor's extras.
     */
    public JobBuilder<R> putExtra(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    /**
     * Schedules the job for immediate execution.
     *
     * @throws java.util.concurrent.RejectedExecutionException if the task manager rejects it
     */
    public ScheduledFuture<R> schedule() {
        return taskManager.schedule(owner, scope, task, listener, new Bundle(extras), notification, title, 0L,
                TimeUnit.MILLISECONDS);
    }

}
