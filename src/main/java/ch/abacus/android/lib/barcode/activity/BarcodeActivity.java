// Stand-in for the device's camera barcode scanner, which this host lacks: where the callers expect a camera scan,
// the code is typed in (or entered by a scanner that acts as keyboard).
package ch.abacus.android.lib.barcode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import ch.abacus.android.lib.activity.BaseActivity;

/**
 * Takes a barcode and returns it as result. The code is typed in, or entered by a scanner that acts as keyboard; it
 * is confirmed with OK or the keyboard's done action. The result is {@code RESULT_OK} with the code in
 * {@link #EXTRA_BARCODE}, or {@code RESULT_CANCELED}.
 */
public class BarcodeActivity extends BaseActivity {

    private static final String TAG = BarcodeActivity.class.getName();

    /** Result extra: the barcode (String). */
    public static final String EXTRA_BARCODE = TAG + ":barcode";

    private EditText barcodeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int padding = (int) (16 * getResources().getDisplayMetrics().density);

        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        barcodeText = new EditText(this);
        barcodeText.setSingleLine(true);
        barcodeText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        barcodeText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        barcodeText.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                confirm();
                return true;
            }
            return false;
        });
        layout.addView(barcodeText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);

        final Button cancelButton = new Button(this);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(view -> cancel());
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        final Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(view -> confirm());
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        layout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
        barcodeText.requestFocus();
    }

    /**
     * Returns the entered code; an empty code is not accepted.
     */
    private void confirm() {
        final String barcode = barcodeText.getText().toString().trim();
        if (barcode.isEmpty()) {
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_BARCODE, barcode));
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

}
