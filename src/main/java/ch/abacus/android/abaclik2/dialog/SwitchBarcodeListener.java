package ch.abacus.android.abaclik2.dialog;

/**
 * callback interface for SwitchBarcodeDialogFragment
 *
 */
public interface SwitchBarcodeListener {
    /**
     * called when the Dialogs Yes Button is clicked
     * @param barcode the barcode data
     */
    void onSwitchBarcode(String barcode);
}
