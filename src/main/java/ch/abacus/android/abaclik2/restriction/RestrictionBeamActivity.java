/*
 * Receives beamed restrictions over NFC, applies them and closes without showing anything.
 * onCreate reads the NDEF messages from the launching intent, and each record is parsed from JSON
 * into Restrictions. The AbaSky environment and camera mode are written straight into the
 * preferences, and the restriction processor handles the accounts. The @Inject fields are filled
 * by RestrictionBeamActivity$$InjectAdapter.
 */
package ch.abacus.android.abaclik2.restriction;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAbaSkyEnvironment;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedCameraMode;
import ch.abacus.android.abaclik2.restriction.dto.Restrictions;
import ch.abacus.android.lib.activity.BaseActivity;

import com.google.gson.Gson;

import javax.inject.Inject;

public class RestrictionBeamActivity extends BaseActivity {
    @Inject Gson gson;
    @Inject AbaCliKPreferenceManager preferenceManager;
    @Inject RestrictionProcessor restrictionProcessor;

    private void applyAbaSkyEnvironment(Restrictions restrictions) {
        RestrictedAbaSkyEnvironment abaSkyEnvironment = restrictions.abaSkyEnvironment;

        // A null field means the sender left this setting out, so the existing preference is kept.
        if (abaSkyEnvironment != null) {
            preferenceManager.putString(R.string.pref_key_abasky_environment, abaSkyEnvironment.toPreference(this));
        }
    }

    private void applyCameraMode(Restrictions restrictions) {
        RestrictedCameraMode cameraMode = restrictions.cameraMode;

        if (cameraMode != null) {
            preferenceManager.putBoolean(R.string.pref_key_use_external_camera_app, cameraMode.toPreference());
        }
    }

    private static void logMessage(int flag, String message) {
        logMessage("Flag " + flag + ": " + message);
    }

    private static void logMessage(String message) {
        System.out.println("[NFC] " + message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null when the activity is started by an intent without NDEF messages; then
        // nothing is applied and the activity still finishes.
        Parcelable[] parcelables = getIntent().getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        logMessage(1, "parcelables == null: " + (parcelables == null));

        if (parcelables != null) {
            for (Parcelable parcelable : parcelables) {
                processNdefMessage((NdefMessage) parcelable);
            }
        }

        // Called in every case, since the activity exists only to apply the payload.
        finish();
    }

    private void processNdefMessage(NdefMessage message) {
        NdefRecord[] records = message.getRecords();

        for (NdefRecord record : records) {
            processNdefRecord(record);
        }
    }

    private void processNdefRecord(NdefRecord record) {
        // Every record is parsed as Restrictions JSON, whatever its type. The bytes are decoded
        // with the platform default charset, matching how AbstractRestrictionBeamer encodes them.
        Restrictions restriction = gson.fromJson(new String(record.getPayload()), Restrictions.class);
        applyAbaSkyEnvironment(restriction);
        applyCameraMode(restriction);
        restrictionProcessor.apply(restriction);
    }
}
