/*
 * Registers the restrictions as the NFC push message and then starts the transfer at once, instead
 * of waiting for the devices to touch.
 */
package ch.abacus.android.abaclik2.restriction;

import android.app.Activity;
import android.nfc.NfcAdapter;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountsMapper;

import com.google.gson.Gson;

public class RestrictionBeamerV21 extends AbstractRestrictionBeamer {
    public RestrictionBeamerV21(AbaCliKAccountManager accountManager, Gson gson, AbaCliKPreferenceManager preferenceManager, RestrictedAccountsMapper restrictedAccountsMapper) {
        super(accountManager, gson, preferenceManager, restrictedAccountsMapper);
    }

    @Override
    public void beam(Activity activity) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);

        if (nfcAdapter != null) {
            beam(activity, nfcAdapter);
            // The order matters: invokeBeam sends the message that the preceding beam call has
            // just registered for this activity.
            nfcAdapter.invokeBeam(activity);
        }
    }
}
