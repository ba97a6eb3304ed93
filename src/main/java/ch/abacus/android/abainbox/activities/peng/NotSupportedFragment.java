/*
 * Placeholder fragment for next steps the app cannot display. It always returns a non-blank error,
 * so the base class replaces its view with that text and never calls initializeView.
 */
package ch.abacus.android.abainbox.activities.peng;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.abacus.android.abaclik2.R;

import com.google.gson.Gson;

public class NotSupportedFragment extends BaseProcessActivityFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_not_supported, container, false);
    }

    @Override
    protected String getViewErrorMessage(View view, Gson gson, PdzContent content, PdzReader reader, Bundle savedInstanceState) {

        // If the nextStep argument is missing, the concatenation puts the text null on the first
        // line.
        return
                getArguments().getString("nextStep") + "\n" +
                getString(R.string.error_unsupported_process_activity);
    }

    @Override
    protected void initializeView(View view, Gson gson, PdzContent content, PdzReader reader, Bundle savedInstanceState) {

        // intentionally empty
    }
}
