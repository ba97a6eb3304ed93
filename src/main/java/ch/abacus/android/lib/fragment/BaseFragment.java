/*
 * Base fragment that injects itself from the application's object graph in onCreate and inflates
 * the layout named by an InjectContent annotation on the concrete class. It binds ButterKnife
 * views once that view exists. The application context must implement ObjectGraphHolder, or the
 * cast in onCreate throws.
 */
package ch.abacus.android.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.injection.ObjectGraphHolder;

public class BaseFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ObjectGraphHolder objectGraphHolder = (ObjectGraphHolder) getContext().getApplicationContext();
		objectGraphHolder.getObjectGraph().inject(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		InjectContent contentAnnotation = getClass().getAnnotation(InjectContent.class);
		if (contentAnnotation != null) {
			return inflater.inflate(contentAnnotation.value(), container, false);
		} else {
			// Without the annotation no view is created, and the framework then does not call
			// onViewCreated.
			return null;
		}
	}

	public View getMainView() {
		return getView();
	}

	public void refresh() {
	}
}
