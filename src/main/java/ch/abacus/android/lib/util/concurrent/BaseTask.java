/*
 * Stores the Context passed in and injects dependencies from it, so the context must be an
 * ObjectGraphHolder or construction fails with ClassCastException.
 */
package ch.abacus.android.lib.util.concurrent;

import android.content.Context;

import ch.abacus.android.lib.injection.ObjectGraphHolder;

public abstract class BaseTask<Result> implements Task<Result> {
	private final Context context;

	public BaseTask(final Context pContext) {
		this.context = pContext;

		((ObjectGraphHolder) pContext).getObjectGraph().inject(this);
	}

	public Context getContext() {
		return this.context;
	}
}
