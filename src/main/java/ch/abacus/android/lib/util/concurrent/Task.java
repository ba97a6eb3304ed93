package ch.abacus.android.lib.util.concurrent;

/**
 * A unit of work run off the main thread.
 *
 * @param <Result> the result type
 */
public interface Task<Result> {

    /**
     * Does the work. Long running tasks check {@link TaskCallbacks#isCancelled()} and report their progress through
     * the callbacks.
     *
     * @param callbacks the callbacks of the running task
     * @return the result
     * @throws Exception if the work failed
     */
    Result execute(TaskCallbacks callbacks) throws Exception;

}
