/*
 * Answers questions about display options from stored preferences. Each method looks up the
 * preference manager again on every call. It uses the current account's preferences when an
 * account is selected and the shared manager otherwise. It then reads a boolean flag, or compares
 * a stored string with a string resource.
 */
package ch.abacus.android.abaclik2.display;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;

import javax.inject.Inject;

/**
 * Returns results for the current user
 */
public class DisplayPrefs {

    @Inject
    AbaCliKPreferenceManager preferenceManager;
    @Inject
    AbaCliKAccountManager accountManager;
    @Inject
    Context context;

    /**
     * With no current account this falls back to the manager that is not scoped to an account;
     * otherwise the account's preferences are looked up by its id.
     */
    private AbaCliKPreferenceManager getPreferenceManager() {
        AbaCliKAccount currentAccount = accountManager.getCurrentAccount();
        if(currentAccount == null) {
            return preferenceManager;
        } else {
            return preferenceManager.getAccount(accountManager, currentAccount.getId());
        }
    }

    public boolean showConsolidation() {
        AbaCliKPreferenceManager prefs = getPreferenceManager();
        return prefs.getBoolean(R.string.pref_key_show_consolidation);
    }

    public boolean showTimesheetTimer() {
        AbaCliKPreferenceManager prefs = getPreferenceManager();
        return prefs.getBoolean(R.string.pref_key_show_timesheet_timers);
    }

    public boolean showInOutScanner() {
        AbaCliKPreferenceManager prefs = getPreferenceManager();
        // True only when the stored check-in method equals the barcode id string. A missing or
        // different value gives false, because equals is called on the resource string, not on the
        // stored value.
        String checkInMethod = prefs.getString(R.string.pref_key_checkin_method);
        return context.getString(R.string.pref_id_checkin_method_barcode).equals(checkInMethod);
    }

    public boolean showInOutTimer() {
        AbaCliKPreferenceManager prefs = getPreferenceManager();
        String checkInMethod = prefs.getString(R.string.pref_key_checkin_method);
        return context.getString(R.string.pref_id_checkin_method_timer).equals(checkInMethod);
    }

    public boolean showDecimalTimes() {
        AbaCliKPreferenceManager prefs = getPreferenceManager();
        // True only when the stored duration format equals the decimal-hours id string; any other
        // value, including none, means false.
        String formatType = prefs.getString(R.string.pref_key_duration_format);
        return context.getString(R.string.pref_id_duration_format_decimal_hours).equals(formatType);
    }

}
