/*
 * Small UI helpers for toasts and for EditText fields that hold dates or numbers.
 * initDatePickerDialog turns a field into a picker-only date input by wiring its focus and click
 * listeners to showDatePicker. showDatePicker reads the current text, opens a dialog and writes
 * the chosen date back in the device's short date format. The readAs methods parse a field's text
 * back, returning zero or null for blank input, and they show an error toast and return null when
 * parsing fails.
 */
package ch.abacus.android.abainbox.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import ch.abacus.android.abaclik2.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class WidgetUtil {

    public static void showActivityResult(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs the throwable at warning level, tagged with the context's simple class name, then
     * toasts its message for the long duration.
     */
    public static void showException(Context context, Throwable e) {
        Log.w(context.getClass().getSimpleName(), e);
        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    public static void showInfo(Context context, String title) {
        Toast.makeText(context, title, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void initDatePickerDialog(final EditText editText) {

        // Removing the key listener stops typing, so the text only changes through the picker.
        editText.setKeyListener(null);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {


            @Override
            public void onFocusChange(View view, boolean b) {
                // The first tap on an unfocused field usually only gives it focus, so opening the
                // picker here covers that tap while the field is still empty; later taps reach the
                // click listener.
                if (view.equals(editText)) {
                    if (b) {
                        if (StringUtil.isBlank(editText.getText().toString())) {
                            showDatePicker(editText);
                        }
                    }
                }
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(editText);
            }
        });
    }

    private static void showDatePicker(final EditText editText) {

        // Starts at today. A blank field keeps today, text that fails to parse moves the start to
        // tomorrow, and a parsed date replaces it.
        final Calendar calendar = Calendar.getInstance();

        final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(editText.getContext());

        try {
            if (!StringUtil.isBlank(editText.getText().toString())) {
                Date date = dateFormat.parse(editText.getText().toString());
                calendar.setTime(date);
            }
        } catch (ParseException e) {
            calendar.add(Calendar.DAY_OF_YEAR, 1); // default value is tomorrow
        }

        // The listener writes into the same calendar that seeded the dialog; monthOfYear is
        // zero-based like Calendar.MONTH, so picking 5 March stores month 2.
        final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                editText.setText(dateFormat.format(calendar.getTime()));
            }
        };

        final DatePickerDialog dialog = new DatePickerDialog(editText.getContext(),
                listener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)) {
            // nothing to override
        };

        // The neutral button sends the current date through the same listener, so the field gets
        // today's date in the same format, and then the dialog is cancelled.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, editText.getContext()
                .getText(R.string.button_today), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                final Calendar calendar = Calendar.getInstance();
                listener.onDateSet(dialog.getDatePicker(), calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialogInterface.cancel();
            }
        });

        dialog.show();
    }

    public static Date readAsDate(EditText editText) {

        // Blank input gives null; unparsable input shows the parser's message as an error toast
        // and also returns null. DateFormat.parse reads from the start of the text and can ignore
        // trailing characters.
        if (StringUtil.isBlank(editText.getText().toString())) {
            return null;
        }

        Date date = null;
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(editText.getContext());
        try {
            date = dateFormat.parse(editText.getText().toString());
        } catch (ParseException e) {
            showError(editText.getContext(), e.getMessage());
        }
        return date;
    }


    public static Number readAsNumber(EditText editText) {
        // Blank input gives 0. The number format follows the default locale, and parse stops at
        // the first character it cannot read, so "12abc" yields 12; text with no leading number
        // shows an error and returns null.
        if (StringUtil.isBlank(editText.getText().toString())) {
            return 0;
        }

        NumberFormat format = NumberFormat.getNumberInstance();
        Number number = null;
        try {
            number = format.parse(editText.getText().toString());
        } catch (ParseException e) {
            showError(editText.getContext(), e.getMessage());
        }
        return number;
    }

    public static Integer readAsInteger(EditText editText) {
        // Unlike readAsNumber, Integer.valueOf must consume the whole text, so "12abc", or
        // "2147483648", which overflows int, shows an error and returns null.
        if (StringUtil.isBlank(editText.getText().toString())) {
            return 0;
        }
        Integer integer = null;
        try {
            integer = Integer.valueOf(editText.getText().toString());
        } catch (NumberFormatException e) {
            showError(editText.getContext(), e.getMessage());
        }
        return integer;
    }

    public static Long readAsLong(EditText editText) {
        // Same rules as readAsInteger but with the long range, so "2147483648" is accepted here.
        if (StringUtil.isBlank(editText.getText().toString())) {
            return 0L;
        }

        Long l = null;
        try {
            l = Long.valueOf(editText.getText().toString());
        } catch (NumberFormatException e) {
            showError(editText.getContext(), e.getMessage());
        }
        return l;
    }

}
