/*
 * Handles a zone trigger that starts either from an NFC tag or from a barcode scan. onCreate
 * checks the launching intent for NDEF messages. When they are present, records of the app's own
 * media type are matched to zone triggers by NFC id and handled, and the activity finishes. When
 * they are absent, BarcodeActivity is opened. A successful scan passes the code to
 * ZoneTriggerManager and opens the presence item list on top of the inbox. Any other result just
 * finishes.
 */
package ch.abacus.android.abaclik2.activity.zone.trigger;

import android.app.TaskStackBuilder;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.item.ItemListActivity;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.lib.activity.BaseActivity;
import ch.abacus.android.lib.barcode.activity.BarcodeActivity;

import javax.inject.Inject;

/**
 * Zone trigger task activity.
 */
public class ZoneTriggerActivity extends BaseActivity {

    /**
     * This request code is checked in onActivityResult to recognise the scanner's result.
     */
    private static final int REQUEST_BARCODE = 0;

    @Inject
    ZoneTriggerManager zoneTriggerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This extra is null when the intent came from somewhere other than NFC dispatch, and that
        // case falls through to barcode scanning.
        Parcelable[] rawMsgs = getIntent().getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMsgs == null) {
            handleBarcode();
        } else {
            handleNdef(rawMsgs);
        }
    }

    private void handleBarcode() {
        Intent intent = new Intent(this, BarcodeActivity.class);
        startActivityForResult(intent, REQUEST_BARCODE);
    }

    private void handleNdef(Parcelable[] rawMsgs) {
        for (int i = 0, rawMsgsLength = rawMsgs.length; i < rawMsgsLength; i++) {
            Parcelable rawMsg = rawMsgs[i];
            // Assumes every entry in the NFC extra is an NdefMessage.
            NdefMessage msg = (NdefMessage) rawMsg;
            for (NdefRecord record : msg.getRecords()) {
                // The type bytes are decoded with the platform default charset and compared with
                // the media_type_application_abaclik string. Records of any other type are
                // skipped.
                String type = new String(record.getType());
                if (getString(R.string.media_type_application_abaclik).equals(type)) {
                    String payload = new String(record.getPayload());
                    // The payload is read as the trigger's NFC id. The lookup result is passed
                    // straight to handle, one call for each matching record.
                    zoneTriggerManager.handle(zoneTriggerManager.findByNfcId(payload));
                }
            }
        }
        // The activity finishes once all messages are read, whether or not any record matched.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Bundle extras) {
        super.onActivityResult(requestCode, resultCode, data, extras);
        if (requestCode == REQUEST_BARCODE && resultCode == RESULT_OK) {
            // On RESULT_OK the intent is assumed to carry the scanned code under
            // BarcodeActivity.EXTRA_BARCODE.
            String code = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE);
            zoneTriggerManager.handleBarcodeZoneTriggers(code);
            navigateUp();
        } else {
            // This covers a cancelled scan and any other request code, and closes the activity
            // without handling anything.
            finish();
        }
    }

    /**
     * Builds a back stack with the inbox below and a PRESENCE item list on top, so Back from the
     * list leads to the inbox. The result is always true and onActivityResult ignores it.
     */
    private boolean navigateUp() {
        Item inboxItem = new Item();
        inboxItem.setTypeEnum(Item.Type.PRESENCE);
        Intent upIntent = ItemListActivity.createTileIntent(this, inboxItem);
        TaskStackBuilder.create(this)
                        .addNextIntent(new Intent(this, InboxActivity.class))
                        .addNextIntent(upIntent)
                        .startActivities();
        ActivityUtils.applyTransitionsOnLeave(this);
        return true;
    }

    /**
     * Prefixes the index. For example, logMessage(2, "x") prints "[NFC] Flag 2: x" to standard
     * output.
     */
    private static void logMessage(int index, String message) {
        logMessage("Flag " + index + ": " + message);
    }

    private static void logMessage(String s) {
        System.out.println("[NFC] " + s);
    }

}
