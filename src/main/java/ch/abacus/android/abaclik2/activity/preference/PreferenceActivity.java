package ch.abacus.android.abaclik2.activity.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.barcode.BarcodePreferencesActivity;
import ch.abacus.android.abaclik2.activity.help.HelpActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.debug.GodModeDetector;
import ch.abacus.android.lib.debug.GodModeListener;

import javax.inject.Inject;

/**
 * The app's settings: each view of the layout tagged with a preference key is bound to that
 * preference (see {@link BasicPreferenceActivity}); settings the app configuration of an account
 * fixes are shown disabled. The developer settings are shown only while the god mode is active. The
 * toolbar leads to the help. The settings the app reads for the current account (see DisplayPrefs)
 * are kept with the account the screen is opened for, the others are the app's own.
 */
@InjectContent(R.layout.preference_activity)
public class PreferenceActivity extends BasicPreferenceActivity {

    /** The settings of the given account, or the app's own alone without one. */
    public static Intent getEditIntent(Context context, AbaCliKAccount account) {
        final Intent intent = new Intent(context, PreferenceActivity.class);
        if (account != null) {
            intent.putExtra(EXTRA_ACCOUNT_ID, account.getId());
        }
        return intent;
    }

    @Inject
    GodModeDetector godModeDetector;

    private View developerPreferences;

    private final GodModeListener godModeListener = new GodModeListener() {
        @Override
        public void onChange(boolean active) {
            updateDeveloperPreferences();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_preferences);

        developerPreferences = findViewById(R.id.developer_preferences);
        findViewById(R.id.barcodes_row).setOnClickListener(view -> startActivity(new Intent(this, BarcodePreferencesActivity.class)));

        getOptionsActionMap().appendAction(R.drawable.ic_action_about, R.string.activity_help,
                new Intent(this, HelpActivity.class), null);
        notifyOptionsActionMapChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        godModeDetector.addListener(godModeListener);
        updateDeveloperPreferences();
    }

    @Override
    protected void onStop() {
        godModeDetector.removeListener(godModeListener);
        super.onStop();
    }

    @Override
    protected boolean isAccountPreference(String key) {
        return key.equals(getString(R.string.pref_key_checkin_method)) || key.equals(getString(R.string.pref_key_show_consolidation))
                || key.equals(getString(R.string.pref_key_show_timesheet_timers));
    }

    private void updateDeveloperPreferences() {
        developerPreferences.setVisibility(godModeDetector.isActive() ? View.VISIBLE : View.GONE);
    }
}
