package ch.abacus.android.abaclik2.activity.base.viewmodel;

import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

/**
 * Asynchronous loader.
 *
 * @param <T> type of the loaded data.
 */
public interface AsyncLoader<T> {

	/**
	 * Loads the data in an background task.
	 *
	 * @param taskCallbacks task callbacks.
	 * @return the loaded data.
	 * @throws Exception if loading the data fails.
	 */
	T load(TaskCallbacks taskCallbacks) throws Exception;

	/**
	 * Applies the loaded result.
	 *
	 * @param result loaded result.
	 */
	void onApplyResult(T result);
}
