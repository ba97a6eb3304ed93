/*
 * Dialog for entering an AMID. Input is uppercased and capped at Configuration.AMID_LENGTH, and at
 * full length the connect button is enabled and the host is asked to check the AMID, with the
 * result shown as an icon in the field. Connect passes the text to the host through onSetAmid and
 * closes the dialog. The host context must implement EnterAmidDialogListener.
 */
package ch.abacus.android.abaclik2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.client.Configuration;

public class EnterAmidDialogFragment extends AppCompatDialogFragment {

    @BindView(R.id.button_connect)
    Button buttonConnect;
    @BindView(R.id.edit_amid)
    EditText editAmid;

    private EnterAmidDialogListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the host does not implement
        // EnterAmidDialogListener.
        listener = (EnterAmidDialogListener) context;
    }

    @OnClick(R.id.button_cancel)
    public void onClickButtonCancel() {
        dismiss();
    }

    @OnClick(R.id.button_connect)
    public void onClickButtonConnect() {
        listener.onSetAmid(editAmid.getText().toString());
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());

        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        dialog.setContentView(R.layout.dialog_enter_amid);
        // Binds fields and listeners to views inside the dialog's content; editAmid and
        // buttonConnect stay null until this runs, so it must precede the focus and filter setup.
        ButterKnife.bind(this, dialog);

        // Set initial focus on the AMID input
        editAmid.requestFocus();

        // Only allow upper case and at most 5 characters
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.AllCaps();
        filters[1] = new InputFilter.LengthFilter(Configuration.AMID_LENGTH);
        editAmid.setFilters(filters);

        return dialog;
    }

    @OnTextChanged(R.id.edit_amid)
    void onChangeAmid(CharSequence amid) {
        // The button is enabled only at exactly the full length; shorter text also clears any
        // earlier status icon and skips the check.
        buttonConnect.setEnabled(amid.length() == Configuration.AMID_LENGTH);

        if (!buttonConnect.isEnabled()) {
            editAmid.setCompoundDrawables(null, null, null, null);
            return;
        }

        // Check if this amid is valid
        listener.onCheckAmid(amid.toString(), (success) -> {
            // Display validation feedback
            editAmid.setCompoundDrawablesWithIntrinsicBounds(null, null,
                success == null ? null : editAmid.getContext().getDrawable(
                    success ? R.drawable.ic_edit_status_valid : R.drawable.ic_edit_status_invalid
                ),
                null
            );
        });
    }

    @OnEditorAction(R.id.edit_amid)
    boolean onEditAmid(int actionId, KeyEvent event) {
        // Either the keyboard's Done action or an Enter key press counts as handled; event may be
        // null for IME actions.
        boolean handled = actionId == EditorInfo.IME_ACTION_DONE
            || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);

        if (handled && buttonConnect.isEnabled()) {
            // Connect fires only at full AMID length; a handled action on short input is consumed
            // without connecting.
            buttonConnect.callOnClick();
        }

        return handled;
    }
}
