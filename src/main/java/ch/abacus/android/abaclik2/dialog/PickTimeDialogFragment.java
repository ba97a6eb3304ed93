/*
 * Shows a four-digit keypad dialog for entering a time as hh:mm and reports the time to the
 * hosting activity. onCreateDialog inflates the layout and sends every button click to onClick.
 * onClick writes each digit through setTime at the position held in enterPosition. After the
 * fourth digit a delayed task reads the four text views, formats them, passes the string to
 * PickTimeListener.onSetTime and dismisses the dialog; the clear button steps back and cancels
 * that pending task.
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
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import ch.abacus.android.abaclik2.R;

public class PickTimeDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {
    /**
     * Set from the host context in onAttach; the host must implement PickTimeListener, or the cast
     * throws ClassCastException.
     */
    private PickTimeListener listener;
    private TextView hourText1View;
    private TextView hourText2View;
    private TextView minute1TextView;
    private TextView minute2TextView;
    /**
     * Index of the next digit to fill, from 0 to 4: positions 0 and 1 are the hour digits, 2 and 3
     * the minute digits, and 4 means all digits are entered.
     */
    private int enterPosition = 0;
    private Button numberBlock6;
    private Button numberBlock7;
    private Button numberBlock8;
    private Button numberBlock9;
    private ImageButton clearButton;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment; it only carries the delayed result task, which is why clear can drop
     * everything queued on it.
     */
    private final Handler handler = new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (PickTimeListener)context;
    }

    @Override
    public void onClick(View v) {
        // Clear steps back one position and resets that digit to '0'; at position 0 it does
        // nothing. It also withdraws a result still waiting to be sent after the fourth digit.
        if (v == clearButton) {
            handler.removeCallbacksAndMessages(null);
            if (enterPosition > 0) {
                enterPosition--;
                setTime('0', enterPosition, true);
            }
        } else {
            // Every view other than the clear button must be a Button whose first text character
            // is the digit it enters.
            Button button = (Button)v;
            char timeDigit = button.getText().charAt(0);
            setTime(timeDigit, enterPosition, false);
            // After the fourth digit the result is sent after a short delay, so the last digit is
            // shown before the dialog closes; by then the activity may have saved its state.
            if (++enterPosition == 4) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String time = String.format("%s%s:%s%s", hourText1View.getText(), hourText2View.getText(),
                                minute1TextView.getText(), minute2TextView.getText());
                        listener.onSetTime(time);
                        dismissAllowingStateLoss();
                    }
                }, getResources().getInteger(R.integer.duration_delayDialog));
            }
        }

    }

    /**
     * Writes one digit into the field at position and moves the selection highlight: with clear
     * false the next field is selected, with clear true the written field stays selected to be
     * filled again. Positions 1 and 2 also toggle the 6 to 9 keys so the minute tens digit stays 0
     * to 5. Entering the second hour digit disables those keys, entering the minute tens enables
     * them again, and clearing reverses each step; after keys 1 and 8, 18:7x cannot be typed.
     * Positions outside 0 to 3 change nothing.
     */
    private void setTime(char timeDigit, int position, boolean clear) {
        switch (position) {
        case 0:
            hourText1View.setText(String.valueOf(timeDigit));
            hourText1View.setSelected(clear);
            hourText2View.setSelected(!clear);
            break;

        case 1:
            hourText2View.setText(String.valueOf(timeDigit));
            hourText2View.setSelected(clear);
            minute1TextView.setSelected(!clear);
            numberBlock6.setEnabled(clear);
            numberBlock7.setEnabled(clear);
            numberBlock8.setEnabled(clear);
            numberBlock9.setEnabled(clear);
            break;

        case 2:
            minute1TextView.setText(String.valueOf(timeDigit));
            minute1TextView.setSelected(clear);
            minute2TextView.setSelected(!clear);
            numberBlock6.setEnabled(!clear);
            numberBlock7.setEnabled(!clear);
            numberBlock8.setEnabled(!clear);
            numberBlock9.setEnabled(!clear);
            break;

        case 3:
            minute2TextView.setText(String.valueOf(timeDigit));
            minute1TextView.setSelected(clear);
            minute2TextView.setSelected(!clear);
            break;
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        Window dialogWindow = dialog.getWindow();
        // The no-title feature must be requested before setContentView, because a window rejects
        // feature requests once content has been added.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_pick_time);

        hourText1View = (TextView)dialog.findViewById(R.id.hour_1);
        hourText2View = (TextView)dialog.findViewById(R.id.hour_2);
        minute1TextView = (TextView)dialog.findViewById(R.id.minute_1);
        minute2TextView = (TextView)dialog.findViewById(R.id.minute_2);
        numberBlock6 = (Button)dialog.findViewById(R.id.number_block_6);
        numberBlock7 = (Button)dialog.findViewById(R.id.number_block_7);
        numberBlock8 = (Button)dialog.findViewById(R.id.number_block_8);
        numberBlock9 = (Button)dialog.findViewById(R.id.number_block_9);
        clearButton = (ImageButton)dialog.findViewById(R.id.clearButton);
        clearButton.setOnClickListener(this);
        // Marks the first hour digit as the field the first key press fills.
        hourText1View.setSelected(true);

        ViewGroup buttonContainer = (ViewGroup)dialog.findViewById(R.id.buttons);
        // Every child of the buttons container gets this fragment as click listener, so each child
        // must be a digit Button for onClick to read.
        for(int i = 0; i < buttonContainer.getChildCount(); i++){
            View buttonView = buttonContainer.getChildAt(i);
            buttonView.setOnClickListener(this);
        }
        return dialog;
    }

    /**
     * Joins the text of all children of the numbers container in order; it reads getDialog, so it
     * only works while the dialog exists, and every child must be a TextView.
     */
    private String getNumber() {
        StringBuilder stringBuilder = new StringBuilder();
        Dialog dialog = getDialog();
        ViewGroup numbers = (ViewGroup)dialog.findViewById(R.id.numbers);
        for(int i = 0; i < numbers.getChildCount(); i++){
            TextView number = (TextView)numbers.getChildAt(i);
            stringBuilder.append(number.getText());
        }
        return stringBuilder.toString();
    }

}
