package ch.abacus.android.abaclik2.activity.base.viewmodel;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter;

import java.util.List;

/**
 * Asynchronous loader for {@link RecyclerView} {@link RecyclerViewAdapter} data. Except loading data, the
 * implementation of the method {@link #onApplyResult(List)} is not influenced by concurrency because afterward
 * always {@link #onApplyResult(List)} is called in the UI thread.
 *
 * @param <Element> base element type of the loaded adapter data.
 */
public abstract class AsyncAdapterLoader<Element> implements AsyncLoader<List<Element>> {

	private RecyclerView targetView;
	private RecyclerViewAdapter<Element, ?> adapter;

	/**
	 * Creates the generic loader.
	 *
	 * @param targetView targetView to use the adapter for rebinding {@link RecyclerView.ViewHolder}'s.
	 * @param adapter    adapter for data binding.
	 * @param <GroupKey> generic group key of the adapter.
	 */
	protected <GroupKey> AsyncAdapterLoader(RecyclerView targetView, RecyclerViewAdapter<Element, GroupKey> adapter) {
		this.targetView = targetView;
		this.adapter = adapter;
	}

	@Override
	public final void onApplyResult(List<Element> result) {
		ViewUtils.AdapterUpdateCallback<RecyclerViewAdapter<Element, ?>> updateCallback;
		updateCallback = new ViewUtils.AdapterUpdateCallback<RecyclerViewAdapter<Element, ?>>() {
			@Override
			public void updateAdapter(RecyclerViewAdapter<Element, ?> adapter) {
				adapter.setDataByRef(result);
			}
		};

		// With a target view the update goes through ViewUtils together with the adapter. Without
		// one, the result is handed straight to the adapter.
		if (targetView != null) {
			ViewUtils.setAdapterAndData(targetView, adapter, updateCallback);
		} else {
			adapter.setDataByRef(result);
		}
	}
}
