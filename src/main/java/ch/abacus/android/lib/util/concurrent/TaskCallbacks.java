package ch.abacus.android.lib.util.concurrent;

/**
 * Handed to a running {@link Task}: lets it check for cancellation and report progress and extra status texts.
 */
public interface TaskCallbacks {

    /**
     * True if the task was cancelled and should stop as soon as possible.
     */
    boolean isCancelled();

    /**
     * Reports the progress of the task; a negative progress means indeterminate.
     */
    void notifyProgressChanged(int progress, int max);

    /**
     * Sets an extra status text of the task under the key.
     */
    void setExtraText(String key, String value);

}
