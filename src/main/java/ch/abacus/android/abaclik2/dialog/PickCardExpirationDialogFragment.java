/*
 * Dialog where a card expiry is picked by tapping buttons. The first tap fills the month, switches
 * to the year buttons and selects the year field; the second fills the year and, after a
 * configured delay, passes the resulting date to the host and closes. getValue rebuilds the date
 * from the two text fields, so both must hold numbers. The host context must implement
 * PickCardExpirationListener.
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
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatDialogFragment;

import ch.abacus.android.abaclik2.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class PickCardExpirationDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    private PickCardExpirationListener listener;

    public Date getValue() {
        TextView m = getDialog().findViewById(R.id.month);
        TextView y = getDialog().findViewById(R.id.year);

        // The UTC calendar is cleared so only month and year are set; month text 3 becomes MONTH 2
        // because months are zero-based, and the date lands on the first of that month at midnight
        // UTC.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(Calendar.MONTH, Integer.valueOf(m.getText().toString()) - 1);
        calendar.set(Calendar.YEAR, Integer.valueOf(y.getText().toString()));

        return calendar.getTime();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        listener = (PickCardExpirationListener) context;
    }

    @Override
    public void onClick(View view) {
        // Each button's label is the value entered; taps after both fields are filled do nothing.
        String digit = ((Button)view).getText().toString();

        TextView m = getDialog().findViewById(R.id.month);
        TextView y = getDialog().findViewById(R.id.year);

        if (m.length() == 0) {
            m.setSelected(false);
            m.setText(digit);

            y.setSelected(true);
            ((ViewSwitcher)getDialog().findViewById(R.id.switcher)).setDisplayedChild(1);
        } else if (y.length() == 0) {
            y.setSelected(false);
            y.setText(digit);

            // Delayed so the chosen year stays visible briefly before the result is delivered and
            // the dialog closes; by then the activity may have saved its state.
            new Handler().postDelayed((new Runnable() {
                @Override
                public void run() {
                    // getValue reads the dialog's views when the delay ends, so the dialog must
                    // still be showing then.
                    listener.onSetCardExpiration(getValue());
                    dismissAllowingStateLoss();
                }
            }), getResources().getInteger(R.integer.duration_delayDialog));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pick_card_expiration);

        // The month field starts selected to show which value the first tap fills.
        dialog.findViewById(R.id.month).setSelected(true);

        //noinspection ConstantConditions
        for (ViewGroup vg : new ViewGroup[]{dialog.findViewById(R.id.monthButtons), dialog.findViewById(R.id.yearButtons)}) {
            // Every child of both button groups shares this listener; onClick tells month from
            // year only by which field is still empty.
            for (int i = 0; i < vg.getChildCount(); i++) {
                vg.getChildAt(i).setOnClickListener(this);
            }
        }

        return dialog;
    }
}
