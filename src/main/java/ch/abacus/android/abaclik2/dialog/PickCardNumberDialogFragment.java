/*
 * Dialog for entering a four-digit card number with on-screen buttons. Each tap appends the
 * button's first character to the digits shown in the numbers row, and the fourth triggers
 * delivery to the host after a configured delay, then closes. The numbers row itself holds the
 * state: getNumber reads it and setNumber rewrites it. The host context must implement
 * PickCardNumberListener.
 */
package ch.abacus.android.abaclik2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import ch.abacus.android.abaclik2.R;

public class PickCardNumberDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    private PickCardNumberListener listener;

    private String getNumber() {
        StringBuilder number = new StringBuilder();
        ViewGroup vg = getDialog().findViewById(R.id.numbers);
        for (int i = 0; i < vg.getChildCount(); i++) {
            number.append(((TextView) vg.getChildAt(i)).getText());
        }

        return number.toString();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        listener = (PickCardNumberListener) context; 
    }

    @Override
    public void onClick(View view) {
        // Example: with 12 shown, tapping 3 gives 123, which is displayed; a tap after four digits
        // gives five characters and is ignored.
        String number = getNumber() + ((Button)view).getText().charAt(0);

        if (number.length() <= 4) {
            setNumber(number);
        }

        if (number.length() == 4) {
            // Delayed so the fourth digit is visible before the result is delivered and the dialog
            // closes; by then the activity may have saved its state.
            new Handler().postDelayed((new Runnable() {
                @Override
                public void run() {
                    listener.onSetCardNumber(number);
                    dismissAllowingStateLoss();
                }
            }), getResources().getInteger(R.integer.duration_delayDialog));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pick_card_number);

        ((ViewGroup)dialog.findViewById(R.id.numbers)).getChildAt(0).setSelected(true);
        ViewGroup buttons = dialog.findViewById(R.id.buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).setOnClickListener(this);
        }

        return dialog;
    }

    public void setNumber(String number) {
        ViewGroup vg = getDialog().findViewById(R.id.numbers);
        for (int i = 0; i < vg.getChildCount(); i++) {
            TextView tv = (TextView) vg.getChildAt(i);
            // The field at index number.length() is selected as the next to fill; with two digits,
            // fields 0 and 1 show them, field 2 is selected and later fields are cleared.
            tv.setSelected(i == number.length());
            tv.setText(i < number.length() ? number.subSequence(i, i+1) : "");
        }
    }
}
