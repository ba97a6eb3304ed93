/*
 * Collects the app's shareable settings and stored accounts into one Restrictions object, turns it
 * into JSON with Gson and registers it as an activity's NFC push message. Subclasses implement
 * beam(Activity) and call the protected beam(Activity, NfcAdapter) once they hold an adapter. The
 * three export helpers only read the preference and account managers, so beaming changes no local
 * state. RestrictionBeamActivity parses the same JSON back into Restrictions on the receiving
 * device.
 */
package ch.abacus.android.abaclik2.restriction;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAbaSkyEnvironment;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAccounts;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedCameraMode;
import ch.abacus.android.abaclik2.restriction.dto.Restrictions;
import ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountsMapper;

import com.google.gson.Gson;

import java.util.List;

public abstract class AbstractRestrictionBeamer implements RestrictionBeamer {
    private AbaCliKAccountManager accountManager;
    private Gson gson;
    private AbaCliKPreferenceManager preferenceManager;
    private RestrictedAccountsMapper restrictedAccountsMapper;

    public AbstractRestrictionBeamer(AbaCliKAccountManager accountManager,
                                     Gson gson,
                                     AbaCliKPreferenceManager preferenceManager,
                                     RestrictedAccountsMapper restrictedAccountsMapper) {
        this.accountManager = accountManager;
        this.gson = gson;
        this.preferenceManager = preferenceManager;
        this.restrictedAccountsMapper = restrictedAccountsMapper;
    }

    /**
     * Builds the payload and hands it to setNdefPushMessage, which sends it when the devices are
     * brought together, so this call transmits nothing by itself. The record's MIME type comes
     * from a string resource, and the JSON is turned into bytes with the platform default charset.
     */
    protected void beam(Activity activity, NfcAdapter nfcAdapter) {
        Restrictions restrictions = new Restrictions();
        restrictions.abaSkyEnvironment = exportAbaSkyEnvironment(activity);
        restrictions.accounts = exportAccountMap();
        restrictions.cameraMode = exportCameraMode();
        NdefRecord ndefRecord = NdefRecord.createMime(activity.getString(R.string.media_type_application_abaclik_restrictions), gson.toJson(restrictions).getBytes());
        nfcAdapter.setNdefPushMessage(new NdefMessage(new NdefRecord[] {ndefRecord}), activity);
    }

    private RestrictedAbaSkyEnvironment exportAbaSkyEnvironment(Activity activity) {
        return RestrictedAbaSkyEnvironment.fromPreference(activity, preferenceManager.getString(R.string.pref_key_abasky_environment));
    }

    /**
     * Puts every stored account under the single tag "*". AbstractRestrictionProcessor looks up
     * entries under "*" and under the receiving device's ANDROID_ID, so accounts beamed this way
     * are offered to any device that receives them.
     */
    private RestrictedAccounts exportAccountMap() {
        RestrictedAccounts result = new RestrictedAccounts();
        List<AbaCliKAccount> accounts = accountManager.loadAll();
        result.put("*", restrictedAccountsMapper.makeRestrictions(accounts));

        return result;
    }

    private RestrictedCameraMode exportCameraMode() {
        return RestrictedCameraMode.fromPreference(preferenceManager.getBoolean(R.string.pref_key_use_external_camera_app));
    }


}
