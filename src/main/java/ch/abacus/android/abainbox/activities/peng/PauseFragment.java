/*
 * Shows a fixed pause layout; the inherited error check still replaces it with the mobile entry's
 * message when one is present.
 */
package ch.abacus.android.abainbox.activities.peng;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.abacus.android.abaclik2.R;

import com.google.gson.Gson;

public class PauseFragment extends BaseProcessActivityFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_pause, container, false);
    }

    /**
     * Nothing is read from the PDZ content, so the inflated layout stays as it is.
     */
    @Override
    protected void initializeView(View view, Gson gson, PdzContent content, PdzReader reader, Bundle savedInstanceState) {

        // intentionally left blank
    }
}
