package ch.abacus.android.lib.manager.task;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import ch.abacus.android.lib.util.concurrent.AsyncTaskExecutor;
import ch.abacus.android.lib.util.concurrent.ExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs {@link Task}s off the main thread and reports back on it.
 * <p/>
 * Every callback of a task's {@link ExecutionListener} and every {@link TaskListener} event is delivered on the main
 * thread. A task can be bound to the lifecycle of the activity that owns it ({@link LifecycleScope}): it is cancelled
 * when the activity leaves the scope. A task may show an ongoing notification with its title and progress while it
 * runs. The manager also tracks the current (last resumed) activity of the application. Once a task is cancelled, no
 * callback of its listener runs.
 */
public class TaskManager implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = TaskManager.class.getName();

    /** Extras key of the bundle given by the caller of a task ({@link JobBuilder#putExtra}). */
    public static final String EXTRA_USER_EXTRAS = "task.userExtras";

    /** Extras key of the title resource id of a task. */
    private static final String EXTRA_TITLE = "task.title";

    /** Extras key of the flag to show a notification while the task runs. */
    private static final String EXTRA_NOTIFICATION = "task.notification";

    private static final String NOTIFICATION_CHANNEL_ID = "ch.abacus.android.lib.manager.task";

    private static final int THREAD_POOL_SIZE = 4;

    /**
     * The part of the owner activity's lifecycle a task is bound to. A task is cancelled when its owner leaves the
     * scope: RESUMED on pause, STARTED on stop, CREATED on destroy. NONE tasks are never cancelled by the lifecycle.
     */
    public enum LifecycleScope {
        NONE,
        CREATED,
        STARTED,
        RESUMED
    }

    /**
     * Told about the events of all tasks of the manager, on the main thread.
     */
    public interface TaskListener {

        enum Event {
            /** The task was accepted for execution. */
            SCHEDULED,
            /** The executor rejected the task; no further event follows. */
            SCHEDULE_REJECTED,
            /** Scheduling failed otherwise; no further event follows. */
            SCHEDULE_FAILED,
            /** The task started running. */
            STARTED,
            /** The task finished; the result is passed. */
            FINISHED,
            /** The task was cancelled. */
            CANCELLED,
            /** The task failed; the error is passed. */
            FAILED,
            /** The task is over, the last event of a scheduled task. */
            ENDED
        }

        void onTaskEvent(Event event, TaskDescriptor taskDescriptor, Object result, Throwable error);

    }

    /**
     * Describes a scheduled task.
     */
    public static class TaskDescriptor {

        public final UUID id;

        public final LifecycleScope scope;

        /** Task extras; the caller's extras are held under {@link #EXTRA_USER_EXTRAS}. */
        public final Bundle extras;

        public volatile boolean cancelled;

        private final WeakReference<Object> owner;

        TaskDescriptor(Object owner, LifecycleScope scope, Bundle extras) {
            this.id = UUID.randomUUID();
            this.owner = new WeakReference<>(owner);
            this.scope = scope;
            this.extras = extras;
        }

        /**
         * Returns the activity owning the task, or null if it has none (or is gone).
         */
        public Object getOwner() {
            return owner.get();
        }

    }

    private final Context context;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final AsyncTaskExecutor executor = new AsyncTaskExecutor(THREAD_POOL_SIZE);

    private final Map<UUID, ManagedTask<?>> tasks = new ConcurrentHashMap<>();

    private final CopyOnWriteArrayList<TaskListener> taskListeners = new CopyOnWriteArrayList<>();

    private final AtomicInteger notificationIds = new AtomicInteger(0x7a5c0000);

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public TaskManager(Application application) {
        this.context = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Returns a handler of the main thread.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Returns the last resumed activity that is not yet destroyed, or null.
     */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void addTaskListener(TaskListener listener) {
        taskListeners.addIfAbsent(listener);
    }

    public void removeTaskListener(TaskListener listener) {
        taskListeners.remove(listener);
    }

    /**
     * Starts building a job of the task, owned by the activity.
     */
    public <R> JobBuilder<R> newJob(Activity owner, Task<R> task) {
        return new JobBuilder<>(this, owner, task);
    }

    /**
     * Schedules the task for immediate execution without owner.
     *
     * @param userExtras extras of the caller, may be null
     */
    public <R> ScheduledFuture<R> scheduleAsyncTask(Task<R> task, ExecutionListener<R> listener, Bundle userExtras) {
        return schedule(null, LifecycleScope.NONE, task, listener, userExtras, false, 0, 0L, TimeUnit.MILLISECONDS);
    }

    /**
     * Schedules the task for immediate execution, bound to the lifecycle scope of the owner.
     */
    public <R> ScheduledFuture<R> scheduleScopedTask(Activity owner, LifecycleScope scope, Task<R> task,
            ExecutionListener<R> listener, Bundle userExtras) {
        return schedule(owner, scope, task, listener, userExtras, false, 0, 0L, TimeUnit.MILLISECONDS);
    }

    /**
     * Schedules the task for execution after the delay, bound to the lifecycle scope of the owner.
     */
    public <R> ScheduledFuture<R> scheduleScopedTask(Activity owner, LifecycleScope scope, Task<R> task,
            ExecutionListener<R> listener, Bundle userExtras, long delay, TimeUnit unit) {
        return schedule(owner, scope, task, listener, userExtras, false, 0, delay, unit);
    }

    /**
     * Cancels the tasks with the given ids.
     */
    public void cancel(UUID[] taskIds, boolean mayInterruptIfRunning) {
        for (UUID taskId : taskIds) {
            final ManagedTask<?> task = tasks.get(taskId);
            if (task != null) {
                task.cancel(mayInterruptIfRunning);
            }
        }
    }

    /**
     * Cancels the tasks of the scope, of any owner.
     *
     * @param includeNarrowerScopes also cancel the tasks of the scopes narrower than the given one (e.g. STARTED and
     *                              RESUMED for CREATED; all tasks for NONE)
     */
    public void cancelAll(LifecycleScope scope, boolean includeNarrowerScopes, boolean mayInterruptIfRunning) {
        for (ManagedTask<?> task : tasks.values()) {
            final LifecycleScope taskScope = task.descriptor.scope;
            if (taskScope == scope || (includeNarrowerScopes && taskScope.ordinal() > scope.ordinal())) {
                task.cancel(mayInterruptIfRunning);
            }
        }
    }

    <R> ScheduledFuture<R> schedule(Activity owner, LifecycleScope scope, Task<R> task, ExecutionListener<R> listener,
            Bundle userExtras, boolean notification, int title, long delay, TimeUnit unit) {
        final Bundle extras = new Bundle();
        extras.putBundle(EXTRA_USER_EXTRAS, userExtras != null ? userExtras : new Bundle());
        extras.putBoolean(EXTRA_NOTIFICATION, notification);
        extras.putInt(EXTRA_TITLE, title);

        final TaskDescriptor descriptor = new TaskDescriptor(owner, owner != null ? scope : LifecycleScope.NONE, extras);
        final ManagedTask<R> managedTask = new ManagedTask<>(descriptor, listener);

        tasks.put(descriptor.id, managedTask);
        // The task's first callback waits for this lock, so SCHEDULED is always dispatched before
        // the task's own events.
        synchronized (managedTask) {
            try {
                managedTask.future = executor.schedule(task, managedTask, delay, unit);
            } catch (RejectedExecutionException ex) {
                tasks.remove(descriptor.id);
                dispatchEvent(TaskListener.Event.SCHEDULE_REJECTED, descriptor, null, ex);
                throw ex;
            } catch (RuntimeException ex) {
                tasks.remove(descriptor.id);
                dispatchEvent(TaskListener.Event.SCHEDULE_FAILED, descriptor, null, ex);
                throw ex;
            }
            dispatchEvent(TaskListener.Event.SCHEDULED, descriptor, null, null);
        }
        return managedTask;
    }

    private void dispatchEvent(final TaskListener.Event event, final TaskDescriptor descriptor, final Object result,
            final Throwable error) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (TaskListener listener : taskListeners) {
                    try {
                        listener.onTaskEvent(event, descriptor, result, error);
                    } catch (RuntimeException ex) {
                        Log.e(TAG, "Task listener failed on " + event, ex);
                    }
                }
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    // =========================================================================
    // Notifications

    private NotificationCompat.Builder createNotification(TaskDescriptor descriptor) {
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_LOW));
        }
        final int title = descriptor.extras.getInt(EXTRA_TITLE, 0);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(0, 0, true);
        if (title != 0) {
            builder.setContentTitle(context.getText(title));
        }
        return builder;
    }

    private void showNotification(int id, NotificationCompat.Builder builder) {
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notificationManager.notify(id, builder.build());
        } catch (RuntimeException ex) {
            Log.w(TAG, "Failed to show task notification", ex);
        }
    }

    private void cancelNotification(int id) {
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    // =========================================================================
    // Lifecycle

    private void cancelOwnedTasks(Activity activity, LifecycleScope scope) {
        for (ManagedTask<?> task : tasks.values()) {
            if (task.descriptor.scope.ordinal() >= scope.ordinal() && task.descriptor.getOwner() == activity) {
                task.cancel(true);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        cancelOwnedTasks(activity, LifecycleScope.RESUMED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        cancelOwnedTasks(activity, LifecycleScope.STARTED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        cancelOwnedTasks(activity, LifecycleScope.CREATED);
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    // =========================================================================

    /**
     * A scheduled task: the future handed to the caller, and the listener the executor reports to (on the worker
     * thread) that passes every callback on to the caller's listener on the main thread and emits the task events.
     */
    private class ManagedTask<R> implements ExecutionListener<R>, ScheduledFuture<R> {

        private static final int STATE_PENDING = 0;

        private static final int STATE_RUNNING = 1;

        private static final int STATE_ENDED = 2;

        final TaskDescriptor descriptor;

        private final ExecutionListener<R> listener;

        private final AtomicInteger state = new AtomicInteger(STATE_PENDING);

        volatile ScheduledFuture<R> future;

        private NotificationCompat.Builder notification;

        private int notificationId;

        ManagedTask(TaskDescriptor descriptor, ExecutionListener<R> listener) {
            this.descriptor = descriptor;
            this.listener = listener;
        }

        /** Runs the callback on the main thread, unless the task is cancelled by then. */
        private void post(final Runnable runnable) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!descriptor.cancelled) {
                            runnable.run();
                        }
                    }
                });
            }
        }

        private boolean isActive() {
            return state.get() == STATE_RUNNING;
        }

        private void end() {
            state.set(STATE_ENDED);
            tasks.remove(descriptor.id);
            if (notification != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelNotification(notificationId);
                    }
                });
            }
            dispatchEvent(TaskListener.Event.ENDED, descriptor, null, null);
        }

        @Override
        public void onPreExecute() {
            synchronized (this) {
                // Waits until the scheduling thread has dispatched SCHEDULED.
            }
            if (!state.compareAndSet(STATE_PENDING, STATE_RUNNING)) {
                return;
            }
            if (descriptor.extras.getBoolean(EXTRA_NOTIFICATION, false)) {
                notificationId = notificationIds.incrementAndGet();
                notification = createNotification(descriptor);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNotification(notificationId, notification);
                    }
                });
            }
            dispatchEvent(TaskListener.Event.STARTED, descriptor, null, null);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onPreExecute();
                }
            });
        }

        @Override
        public void onProgressChanged(final int progress, final int max) {
            if (!isActive()) {
                return;
            }
            if (notification != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notification.setProgress(Math.max(0, max), Math.max(0, progress), progress < 0);
                        showNotification(notificationId, notification);
                    }
                });
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgressChanged(progress, max);
                }
            });
        }

        @Override
        public void onMetaInfoChanged(final String key, final String value) {
            if (!isActive()) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onMetaInfoChanged(key, value);
                }
            });
        }

        @Override
        public void onExecutionFinished(final R result) {
            if (!isActive()) {
                return;
            }
            dispatchEvent(TaskListener.Event.FINISHED, descriptor, result, null);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onExecutionFinished(result);
                }
            });
        }

        @Override
        public void onExecutionCancelled() {
            if (!isActive()) {
                return;
            }
            dispatchEvent(TaskListener.Event.CANCELLED, descriptor, null, null);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onExecutionCancelled();
                }
            });
        }

        @Override
        public void onExecutionFailed(final Throwable error) {
            if (!isActive()) {
                return;
            }
            dispatchEvent(TaskListener.Event.FAILED, descriptor, null, error);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onExecutionFailed(error);
                }
            });
        }

        @Override
        public void onPostExecute() {
            if (!isActive()) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onPostExecute();
                }
            });
            end();
        }

        /**
         * Asked by the executor on the worker thread; true once the task was cancelled through the manager or its
         * future, or the caller's listener asks for cancellation.
         */
        @Override
        public boolean isCancelled() {
            return descriptor.cancelled || (listener != null && listener.isCancelled());
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            descriptor.cancelled = true;
            final ScheduledFuture<R> scheduled = future;
            final boolean result = scheduled != null && scheduled.cancel(mayInterruptIfRunning);
            // A task cancelled before it started never reaches the executor's callbacks, so it is
            // ended here.
            if (state.compareAndSet(STATE_PENDING, STATE_ENDED)) {
                dispatchEvent(TaskListener.Event.CANCELLED, descriptor, null, null);
                end();
            }
            return result;
        }

        @Override
        public long getDelay(TimeUnit unit) {
            return future.getDelay(unit);
        }

        @Override
        public int compareTo(Delayed other) {
            return future.compareTo(other);
        }

        @Override
        public boolean isDone() {
            return future.isDone();
        }

        @Override
        public R get() throws InterruptedException, ExecutionException {
            return future.get();
        }

        @Override
        public R get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return future.get(timeout, unit);
        }

    }

}
