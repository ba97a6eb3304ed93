/*
 * Runs Task objects on a scheduled thread pool and reports their lifecycle to an optional
 * ExecutionListener. Each schedule call wraps the task and listener in a TaskCallable, submits it
 * to the pool, stores the pool's future in it, and returns the wrapper, whose Future and Delayed
 * methods forward to that stored future. When run, the wrapper calls onPreExecute, runs the task
 * with itself as the callback, and then reports finish, cancellation or failure. onPostExecute
 * follows in every one of those cases.
 */
package ch.abacus.android.lib.util.concurrent;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AsyncTaskExecutor extends ScheduledThreadPoolExecutor {

	private static final String TAG = AsyncTaskExecutor.class.getName();

	public AsyncTaskExecutor(final int pCorePoolSize) {
		super(pCorePoolSize);
	}

	public <Result> ScheduledFuture<Result> schedule(final Task<Result> pTask, final ExecutionListener<Result> pListener, final long pInitialDelay,
			TimeUnit pTimeUnit) {
		final TaskCallable<Result> lTaskCallable = new TaskCallable<>(pTask, pListener);
		// The future is assigned only after super.schedule returns, so with a short delay call may
		// already be running; isCancelled treats a null future as not cancelled.
		lTaskCallable.future = super.schedule(lTaskCallable, pInitialDelay, pTimeUnit);
		return lTaskCallable;
	}

	public <Result> ScheduledFuture<Result> schedule(final Task<Result> pTask, final ExecutionListener<Result> pListener) {
		// A zero delay runs the task as soon as a pool thread is free.
		return this.schedule(pTask, pListener, 0, TimeUnit.MILLISECONDS);
	}

	private static class TaskCallable<Result> implements Callable<Result>, TaskCallbacks, ScheduledFuture<Result> {
		private final Task<Result> task;
		private final ExecutionListener<Result> executionListener;
		private volatile ScheduledFuture<Result> future;

		public TaskCallable(final Task<Result> pTask, final ExecutionListener<Result> pExecutionListener) {
			this.executionListener = pExecutionListener;
			this.task = pTask;
		}

		@Override
		public Result call() throws Exception {
			try {
				if (this.executionListener != null) {
					try {
						this.executionListener.onPreExecute();
						final Result lResult = this.task.execute(this);

						// A result produced after cancellation is dropped: the listener gets
						// onExecutionCancelled and the pool future completes with null.
						if (!this.isCancelled()) {
							this.executionListener.onExecutionFinished(lResult);
						} else {
							Log.i(TAG, this.task.getClass().getName() + " cancelled");
							this.executionListener.onExecutionCancelled();
							return null;
						}

						return lResult;
					} catch (InterruptedException e) {
						// Interruption is reported as cancellation rather than failure, and call
						// falls through to return null.
						Log.w(TAG, this.task.getClass().getName() + " interrupted");
						this.executionListener.onExecutionCancelled();
					} catch (Throwable pThrowable) {
						Log.e(TAG, this.task.getClass().getName() + " failed", pThrowable);
						this.executionListener.onExecutionFailed(pThrowable);
						// Rethrowing makes the pool future fail, so get throws an
						// ExecutionException wrapping this throwable.
						throw pThrowable;
					} finally {
						this.executionListener.onPostExecute();
					}
				} else {
					// Without a listener, any exception, interruption included, reaches the pool
					// future unchanged.
					return this.task.execute(this);
				}
			} catch (Throwable t) {
				throw t;
			}

			return null;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isCancelled() {
			// Cancellation comes from either side: cancel on the returned future, or the listener
			// reporting itself cancelled.
			if ((this.future != null && this.future.isCancelled())
					|| (this.executionListener != null && this.executionListener.isCancelled())) {
				return true;

			}
			return false;
		}

		@Override
		public void notifyProgressChanged(int pProgress, int pMax) {
			if (this.executionListener != null) {
				this.executionListener.onProgressChanged(pProgress, pMax);
			}
		}

		@Override
		public void setExtraText(String key, String value) {
			if (this.executionListener != null) {
				this.executionListener.onMetaInfoChanged(key, value);
			}

		}

		@Override
		public long getDelay(TimeUnit unit) {
			return this.future.getDelay(unit);
		}

		@Override
		public int compareTo(Delayed another) {
			return this.future.compareTo(another);
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			return this.future.cancel(mayInterruptIfRunning);
		}

		@Override
		public boolean isDone() {
			return this.future.isDone();
		}

		@Override
		public Result get() throws InterruptedException, ExecutionException {
			return this.future.get();
		}

		@Override
		public Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
			return this.future.get(timeout, unit);
		}
	}
}
