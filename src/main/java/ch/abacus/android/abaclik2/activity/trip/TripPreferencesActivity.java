/*
 * Preference screen for trips: its layout comes from the InjectContent annotation, and onCreate
 * adds nothing beyond calling BasicPreferenceActivity's onCreate.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.os.Bundle;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.preference.BasicPreferenceActivity;
import ch.abacus.android.lib.annotation.InjectContent;

@InjectContent(R.layout.trip_preferences_activity)
public class TripPreferencesActivity extends BasicPreferenceActivity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
