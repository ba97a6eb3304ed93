package ch.abacus.android.lib.util.concurrent;

/**
 * Listener of the execution of a {@link Task}. {@link #onPreExecute()} comes first; then exactly one of
 * {@link #onExecutionFinished}, {@link #onExecutionCancelled()} and {@link #onExecutionFailed}; then
 * {@link #onPostExecute()}.
 *
 * @param <Result> the result type of the task
 */
public interface ExecutionListener<Result> {

    void onPreExecute();

    /**
     * The task reported its progress; a negative progress means indeterminate.
     */
    void onProgressChanged(int progress, int max);

    /**
     * The task set an extra status text.
     */
    void onMetaInfoChanged(String key, String value);

    void onExecutionFinished(Result result);

    void onExecutionCancelled();

    void onExecutionFailed(Throwable error);

    void onPostExecute();

    /**
     * True if the listener no longer wants the result; the task is then treated as cancelled.
     */
    boolean isCancelled();

}
