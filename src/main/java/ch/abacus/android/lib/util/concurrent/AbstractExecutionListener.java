package ch.abacus.android.lib.util.concurrent;

/**
 * {@link ExecutionListener} that ignores every callback; subclasses override the callbacks they need. It never asks
 * for cancellation.
 *
 * @param <Result> the result type of the task
 */
public abstract class AbstractExecutionListener<Result> implements ExecutionListener<Result> {

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onProgressChanged(int progress, int max) {
    }

    @Override
    public void onMetaInfoChanged(String key, String value) {
    }

    @Override
    public void onExecutionFinished(Result result) {
    }

    @Override
    public void onExecutionCancelled() {
    }

    @Override
    public void onExecutionFailed(Throwable error) {
    }

    @Override
    public void onPostExecute() {
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

}
