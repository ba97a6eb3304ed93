/*
 * Lets the user assign two barcodes, one for pause and one for stop, by scanning them with
 * BarcodeActivity or by clearing them. Each value lives in a field and is shown in its TextView,
 * with a placeholder text when it is null. onResume loads a stored value from preferences only
 * while the field is still null, and onPause writes both fields back. A scan or clear made while
 * the screen is open is therefore saved when the screen is left.
 */
package ch.abacus.android.abaclik2.activity.barcode;

import android.content.Intent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.barcode.activity.BarcodeActivity;
import ch.abacus.android.lib.widget.LayerSliderLayout;

@InjectContent(R.layout.barcode_preferences_activity)
public class BarcodePreferencesActivity extends AbaCliKActivity {

    /**
     * Request codes that route each scanner result to the matching OnActivityResult handler below.
     */
    private static final int REQUEST_BARCODE_FOR_PAUSE = 0;
    private static final int REQUEST_BARCODE_FOR_STOP = 1;
    @BindView(R.id.barcodeForPause)
    TextView barcodeForPause;
    @BindView(R.id.barcodeForPauseSlider)
    LayerSliderLayout barcodeForPauseSlider;
    @BindView(R.id.barcodeForStop)
    TextView barcodeForStop;
    @BindView(R.id.barcodeForStopSlider)
    LayerSliderLayout barcodeForStopSlider;

    /**
     * Null means no barcode assigned, and onResume also treats null as not yet loaded from
     * preferences.
     */
    private String barcodeForPauseValue;
    private String barcodeForStopValue;

    /**
     * Updates the shown text and the stored field together so they always match; a null barcode
     * shows the no-barcode text.
     */
    public void assignBarCodeForPause(String barcode) {
        barcodeForPause.setText(barcode != null ? barcode : getString(R.string.no_barcode));
        barcodeForPauseValue = barcode;
    }

    public void assignBarcodeForStop(String barcode) {
        barcodeForStop.setText(barcode != null ? barcode : getString(R.string.no_barcode));
        barcodeForStopValue = barcode;
    }

    @OnClick(R.id.clearBarcodeForPause)
    void onClearBarcodeForPause() {
        assignBarCodeForPause(null);
        // After clearing, the slider of that row is closed again.
        barcodeForPauseSlider.close();
    }

    @OnClick(R.id.clearBarcodeForStop)
    void onClearBarcodeForStop() {
        assignBarcodeForStop(null);
        barcodeForStopSlider.close();
    }

    @OnClick(R.id.barcodeForPauseSlider)
    void onClickBarcodeForPause() {
        startActivityForResult(new Intent(this, BarcodeActivity.class), REQUEST_BARCODE_FOR_PAUSE);
    }

    @OnClick(R.id.barcodeForStopSlider)
    void onClickBarcodeForStop() {
        startActivityForResult(new Intent(this, BarcodeActivity.class), REQUEST_BARCODE_FOR_STOP);
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause; a cleared barcode is passed as null, so the cleared state is
        // what gets stored.
        preferenceManager.putString(R.string.pref_key_barcode_for_pause, barcodeForPauseValue);
        preferenceManager.putString(R.string.pref_key_barcode_for_stop, barcodeForStopValue);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a null field is filled from preferences. A scan result delivered before onResume
        // has already set the field and must not be overwritten by the stored value. Example: a
        // scan returns X, the field becomes X, onResume skips loading, and onPause saves X.
        if (barcodeForPauseValue == null) {
            String value = preferenceManager.getString(R.string.pref_key_barcode_for_pause, null);
            assignBarCodeForPause(value);
        }
        if (barcodeForStopValue == null) {
            String value = preferenceManager.getString(R.string.pref_key_barcode_for_stop, null);
            assignBarcodeForStop(value);
        }
    }

    @OnActivityResult(REQUEST_BARCODE_FOR_PAUSE)
    public void onScannedBarcodeForPause(int resultCode, Intent data) {
        // Only RESULT_OK with a non-null barcode extra changes the value; a cancelled scan or a
        // missing extra leaves the current barcode as it was.
        switch (resultCode) {
            case RESULT_OK:
                String barcode = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE);
                if (barcode != null) {
                    assignBarCodeForPause(barcode);
                }
                break;
            default:
                break;
        }
    }

    @OnActivityResult(REQUEST_BARCODE_FOR_STOP)
    public void onScannedBarcodeForStop(int resultCode, Intent data) {
        // Same handling as the pause result, applied to the stop barcode.
        switch (resultCode) {
            case RESULT_OK:
                String barcode = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE);
                if (barcode != null) {
                    assignBarcodeForStop(barcode);
                }
                break;
            default:
                break;
        }
    }
}
