/*
 * Keeps one job of a group live at a time by cancelling the previous future whenever a new job is
 * scheduled, and tags each job's extras with an id prefixed by this instance's group id. As a
 * TaskManager listener it picks out its own tasks by that prefix and tracks them in a concurrent
 * map from SCHEDULED until ENDED. When a tracked task ends and fewer than maxPendingTerminations
 * remain, a held job is scheduled. The ExecutionListener hears onPreExecute when the first task of
 * an idle group is scheduled, and a result callback plus onPostExecute when the last one ends.
 */
package ch.abacus.android.lib.concurrent;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import ch.abacus.android.lib.manager.task.JobBuilder;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.ExecutionListener;

import com.google.common.collect.Maps;

import java.io.Closeable;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Scheduler that keeps a single job scheduled at a time.
 * <p/>
 * Scheduling a new job cancels the previously scheduled one; jobs that cannot be
 * scheduled yet are held and replaced by later ones.
 */
public class SingletonJobScheduler<R> implements TaskManager.TaskListener, Closeable {

    private static final String TAG = SingletonJobScheduler.class.getName();
    /**
     * The value stored under this key is the group id, a colon and a random UUID, so
     * startsWith(taskGroupId) in onTaskEvent matches only this instance's jobs.
     */
    private static final String TASK_EXTRA_GROUP_ID = SingletonJobScheduler.TAG + ":groupId";

    private String taskGroupId;

    private TaskManager taskManager;

    /**
     * Holds at most one waiting job: a newer set replaces an older one, and getAndSet(null) lets
     * only one caller take it out.
     */
    private AtomicReference<JobBuilder<R>> nextJobRef = new AtomicReference<JobBuilder<R>>();

    private Context context;

    /**
     * Maps task id to the last event seen for it; its size is the count of jobs, cancelled or not,
     * that have not yet ended.
     */
    private Map<String, TaskManager.TaskListener.Event> taskIds = Maps.newConcurrentMap();

    private int maxPendingTerminations;

    private boolean interruptOnCancellation;

    private ScheduledFuture<R> future;

    private ExecutionListener<R> executionListener;

    public SingletonJobScheduler(TaskManager taskManager, Context context, int maxPendingTerminations, boolean interruptOnCancellation) {
        this.taskManager = taskManager;
        this.context = context;
        taskGroupId = UUID.randomUUID().toString();
        this.maxPendingTerminations = maxPendingTerminations;
        this.interruptOnCancellation = interruptOnCancellation;
        this.taskManager.addTaskListener(this);
    }

    /**
     * Schedules the specified job. Overrides already scheduled jobs if possible
     */
    public ScheduledFuture<R> schedule(JobBuilder<R> jobBuilder) {
        // Cancelling only signals the task; it stays in taskIds until its ENDED event arrives.
        if (future != null) {
            future.cancel(interruptOnCancellation);
            future = null;
        }
        String taskId = taskGroupId + ":" + UUID.randomUUID().toString();
        jobBuilder.putExtra(TASK_EXTRA_GROUP_ID, taskId);
        // Example: with maxPendingTerminations 2 and two tasks still tracked, 2 <= 2 and the job
        // is scheduled directly; with three tracked it is held instead.
        if (taskIds.size() <= maxPendingTerminations) {
            try {
                future = jobBuilder.schedule();
            } catch (RejectedExecutionException e) {
                Log.e(context.getClass().getName(), "Rejected job: " + taskId);
            }
        }
        // Reached when the limit was exceeded or the schedule was rejected; the job is parked, and
        // retried at once only while the count is strictly below the limit.
        if (future == null) {
            nextJobRef.set(jobBuilder);
            if (taskIds.size() < maxPendingTerminations) {
                JobBuilder<R> jobToExecute = nextJobRef.getAndSet(null);
                if (jobToExecute != null) {
                    try {
                        future = jobToExecute.schedule();
                    } catch (RejectedExecutionException e) {
                        Log.e(context.getClass().getName(), "Rejected job: " + taskId);
                    }
                }
            }
        }
        return future;
    }

    @Override
    public void onTaskEvent(Event event, TaskManager.TaskDescriptor taskDescriptor, Object job, Throwable t) {
        String taskId = null;
        Bundle userExtras = taskDescriptor.extras.getBundle("task.userExtras");
        if(userExtras != null) {
            taskId = userExtras.getString(TASK_EXTRA_GROUP_ID);
        }
        if (taskId != null && taskId.startsWith(taskGroupId)) {
            switch (event) {
                case SCHEDULED:
                    if (!taskDescriptor.cancelled) {
                        // Checked before the put, so onPreExecute fires only for the first task of
                        // an idle group.
                        if (executionListener != null && taskIds.isEmpty()) {
                            executionListener.onPreExecute();
                        }
                        taskIds.put(taskId, event);
                    }
                    break;
                case FINISHED:
                case CANCELLED:
                case FAILED:
                case SCHEDULE_REJECTED:
                case SCHEDULE_FAILED:
                case STARTED:
                    // Only tasks already tracked are updated, so a task that was already cancelled
                    // when its SCHEDULED event arrived never enters the map.
                    if (taskIds.containsKey(taskId)) {
                        taskIds.put(taskId, event);
                    }
                    break;
                case ENDED:
                    // The removed value is the last recorded event; null means the task was never
                    // tracked and nothing follows.
                    TaskManager.TaskListener.Event endedEvent = taskIds.remove(taskId);
                    if (endedEvent != null) {
                        if (taskIds.size() < maxPendingTerminations) {
                            JobBuilder<R> jobToExecute = nextJobRef.getAndSet(null);
                            if (jobToExecute != null) {
                                // A successful schedule means the group keeps running, so the
                                // completion callbacks are skipped; on failure the job is restored
                                // only if no newer job was parked meanwhile.
                                if (schedule(jobToExecute) != null) {
                                    return;
                                } else {
                                    Log.w(SingletonJobScheduler.TAG, "failed to schedule job");
                                    nextJobRef.compareAndSet(null, jobToExecute);
                                }
                            }
                        }
                        if (taskIds.size() == 0 && executionListener != null) {
                            try {
                                // A last event of FAILED, a rejection or STARTED all report
                                // failure; the finally block runs onPostExecute even if the
                                // callback throws.
                                switch (endedEvent) {
                                    case FINISHED:
                                        executionListener.onExecutionFinished(null);
                                        break;
                                    case CANCELLED:
                                        executionListener.onExecutionCancelled();
                                        break;
                                    default:
                                        executionListener.onExecutionFailed(null);
                                        break;
                                }
                            } finally {
                                executionListener.onPostExecute();
                            }
                        }
                    }
                    break;
            }
        }
    }

    public ExecutionListener<R> getExecutionListener() {
        return executionListener;
    }

    public void setExecutionListener(ExecutionListener<R> executionListener) {
        this.executionListener = executionListener;
    }

    @Override
    public void close() {
        // Detaching first stops further events from refilling taskIds after it is cleared.
        taskManager.removeTaskListener(this);
        taskIds.clear();
        if (future != null) {
            future.cancel(interruptOnCancellation);
            future = null;
        }
    }
}
