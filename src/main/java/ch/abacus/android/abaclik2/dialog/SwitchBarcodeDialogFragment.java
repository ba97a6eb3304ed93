/*
 * Asks whether to switch to a barcode and, on yes, passes the barcode stored in the fragment
 * arguments to the hosting activity's SwitchBarcodeListener. Either button then closes the dialog.
 */
package ch.abacus.android.abaclik2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import ch.abacus.android.abaclik2.R;

/**
 * Dialog for Q: "activate Barcode?"
 *
 */
public class SwitchBarcodeDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {
    private static final String TAG = SwitchBarcodeDialogFragment.class.getName();
    /**
     * Argument key under which the caller must store the barcode string before showing the dialog;
     * onClick reads it only when yes is pressed.
     */
    public static final String KEY_BARCODE = TAG + ":barcode";

    private SwitchBarcodeListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement SwitchBarcodeListener, or the cast throws
        // ClassCastException.
        listener = (SwitchBarcodeListener)context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_switch_yes) {
            String barcode = getArguments().getString(KEY_BARCODE);
            listener.onSwitchBarcode(barcode);
        }
        // Runs for both buttons, so no closes the dialog without calling the listener.
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        Window dialogWindow = dialog.getWindow();
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_switch_barcode);
        int[] buttonViewId = {R.id.button_switch_no, R.id.button_switch_yes};
        for (int id : buttonViewId) {
            View buttonView = dialog.findViewById(id);
            buttonView.setOnClickListener(this);
        }
        return dialog;
    }

}
