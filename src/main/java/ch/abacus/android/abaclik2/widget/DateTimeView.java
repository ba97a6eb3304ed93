/*
 * Shows one Date as separate date and time text rows and lets the user change either part through
 * picker dialogs. A tap opens a dialog chosen from which rows are visible, the configured picker
 * preference and which half of the view was touched. Each dialog fragment gets the current fields
 * as arguments and calls back into onDateSet or onTimeSet, which merge the chosen fields into the
 * stored Date and redraw it through setDate. A server-time checkbox moves the calendars and
 * formatters used for picking and display into the server time zone. System time, time zone,
 * configuration and date-format changes trigger a redraw while the view is attached.
 */
package ch.abacus.android.abaclik2.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.util.TripDateUtils;
import ch.abacus.android.lib.util.android.LocaleUtils;
import ch.abacus.android.lib.widget.AbstractDateTimeView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Widget for setting a date and time.
 */
@RemoteViews.RemoteView
public class DateTimeView extends AbstractDateTimeView implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * The stored instant; null means nothing chosen yet, in which case the pickers start from the
     * current time and the text rows keep whatever they showed before.
     */
    private Date date;
    /**
     * Mirrors the checkbox; when true, fields are read and written in
     * TripDateUtils.getServerTimeZone(), so the same Date can show different text.
     */
    private boolean showServerTime = false;

    /**
     * Read from the third styleable attribute; each id equals its ordinal, which fromId relies on
     * by indexing values().
     */
    private enum SelectPickerBehaviorEnum {
        DEFAULT_BEHAVIOR (0),
        PREFER_TIME_PICKER_BEHAVIOR (1),
        PREFER_DATE_PICKER_BEHAVIOR (2),
        PREFER_NONE_PICKER_BEHAVIOR (3);

        /**
         * Returns null for any id outside 0..3, for example -1 or 4.
         */
        public static SelectPickerBehaviorEnum fromId(int id) {
            if (id < 0 || id >= SelectPickerBehaviorEnum.values().length) {
                return null;
            }
            return SelectPickerBehaviorEnum.values()[id];
        }

        public final int id;

        SelectPickerBehaviorEnum(int id) { this.id = id; }
    }

    /**
     * Read from the second styleable attribute and used by setDate to pick one of the
     * android.text.format.DateFormat date factories.
     */
    private enum DateFormatStyleEnum {
        LONG_DATE_FORMAT (0),
        MEDIUM_DATE_FORMAT (1),
        SHORT_DATE_FORMAT (2);

        /**
         * For example, id 1 yields MEDIUM_DATE_FORMAT and id 3 yields null.
         */
        public static DateFormatStyleEnum fromId(int id) {
            if (id < 0 || id >= DateFormatStyleEnum.values().length) {
                return null;
            }
            return DateFormatStyleEnum.values()[id];
        }

        public final int id;

        DateFormatStyleEnum(int id) { this.id = id; }
    }

    /**
     * Dialog fragment that keeps year, month and day in its arguments bundle; the two listeners
     * are plain fields and are not part of that bundle.
     */
    public static class DatePickerFragment extends AppCompatDialogFragment {
        public static final String ARG_YEAR = "year";
        public static final String ARG_MONTH = "month";
        public static final String ARG_DAY = "day";

        private DatePickerDialog.OnDateSetListener listener;
        private AbstractDateTimeView.OnDateTimeChangedListener onDateTimeChangedListener;

        /**
         * Must be called before show; month is zero-based as in Calendar.
         */
        public void init(int year, int month, int day, DatePickerDialog.OnDateSetListener listener, AbstractDateTimeView.OnDateTimeChangedListener onDateTimeChangedListener) {
            Bundle args = new Bundle();
            args.putInt(ARG_YEAR, year);
            args.putInt(ARG_MONTH, month);
            args.putInt(ARG_DAY, day);
            setArguments(args);
            this.listener = listener;
            this.onDateTimeChangedListener = onDateTimeChangedListener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            int year;
            int month;
            int day;
            Calendar c = Calendar.getInstance();
            // Each missing argument falls back to today's field on its own, and a missing bundle
            // uses today entirely.
            if (args != null) {
                year = args.getInt(ARG_YEAR, c.get(Calendar.YEAR));
                month = args.getInt(ARG_MONTH, c.get(Calendar.MONTH));
                day = args.getInt(ARG_DAY, c.get(Calendar.DAY_OF_MONTH));
            } else {
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }
            // The subclass keeps the normal date-set delivery through super.onClick and
            // additionally reports onPickDialogFinished, but only for the positive button.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), listener, year, month, day) {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    super.onClick(dialog, which);
                    switch (which) {
                        case BUTTON_POSITIVE:
                            if (onDateTimeChangedListener != null) {
                                onDateTimeChangedListener.onPickDialogFinished();
                            }
                            break;
                    }
                }
            };
            // Only year, month and day are changed below, so the lower bound keeps the current
            // time of day in the device zone.
            Calendar minDate = Calendar.getInstance();
            minDate.set(Calendar.YEAR, 2000);
            minDate.set(Calendar.MONTH, Calendar.JANUARY);
            minDate.set(Calendar.DAY_OF_MONTH, 1);
            datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
            return datePickerDialog;
        }
    }

    /**
     * Same pattern as DatePickerFragment for hour and minute.
     */
    public static class TimePickerFragment extends AppCompatDialogFragment {
        public static final String ARG_HOUR = "hour";
        public static final String ARG_MINUTE = "minute";

        private TimePickerDialog.OnTimeSetListener listener;
        private AbstractDateTimeView.OnDateTimeChangedListener onDateTimeChangedListener;

        public void init(int hour, int minute, TimePickerDialog.OnTimeSetListener listener, AbstractDateTimeView.OnDateTimeChangedListener onDateTimeChangedListener) {
            Bundle args = new Bundle();
            args.putInt(ARG_HOUR, hour);
            args.putInt(ARG_MINUTE, minute);
            setArguments(args);
            this.listener = listener;
            this.onDateTimeChangedListener = onDateTimeChangedListener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            int hour;
            int minute;
            Calendar c = Calendar.getInstance();
            if (args != null) {
                hour = args.getInt(ARG_HOUR, c.get(Calendar.HOUR_OF_DAY));
                minute = args.getInt(ARG_MINUTE, c.get(Calendar.MINUTE));
            } else {
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            }
            // The dialog uses 24-hour mode when the device setting asks for it.
            return new TimePickerDialog(getActivity(), listener, hour, minute,
                    android.text.format.DateFormat.is24HourFormat(getActivity())) {
                // Set on a positive click and consumed in onStop, so onPickDialogFinished fires
                // when the dialog stops, after super.onClick has delivered onTimeSet.
                private boolean notifyFinished = false;

                @Override
                protected void onStop() {
                    super.onStop();
                    // The flag only becomes true when the listener was non-null at click time.
                    if (notifyFinished) {
                        onDateTimeChangedListener.onPickDialogFinished();
                    }
                }

                @Override
                public void onClick(DialogInterface di, int which) {
                    super.onClick(di, which);
                    if (which == BUTTON_POSITIVE && onDateTimeChangedListener != null) {
                        notifyFinished = true;
                    }
                }
            };
        }
    }

    private final TextView dateView;
    private final TextView timeView;
    private final DateFormatStyleEnum dateFormat;
    private final SelectPickerBehaviorEnum selectPickerBehavior;
    /**
     * Holds the server-time checkbox; setCheckboxVisibility shows or hides it.
     */
    private final LinearLayout serverDateTimeWrapper;
    private final CheckBox serverDateTimeCheckbox;
    /**
     * Can be null if the inflated layout has no errorText view, which setError checks for.
     */
    private final TextView errorText;

    public DateTimeView(Context context) {
        this(context, null);
    }

    public DateTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attribute index 0 selects the row layout, 1 the date style and 2 the picker preference; all
     * defaults apply when attrs is null, and the TypedArray stays open until both enums are read.
     */
    public DateTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        int dateTimeLayout = R.layout.date_time_row;
        TypedArray ta = null;
        if (attrs != null) {
            ta = context.obtainStyledAttributes(attrs, R.styleable.DateTimeView);
            dateTimeLayout = ta.getResourceId(0, R.layout.date_time_row);
        }
        // Inflated into this view, so the findViewById calls below search the inflated rows.
        LayoutInflater.from(getContext()).inflate(dateTimeLayout, this);

        dateFormat =
                attrs == null
                        ? DateFormatStyleEnum.LONG_DATE_FORMAT
                        : DateFormatStyleEnum.fromId(ta
                        .getInteger(1,
                                DateFormatStyleEnum.LONG_DATE_FORMAT.id));

        selectPickerBehavior =
                attrs == null
                        ? SelectPickerBehaviorEnum.DEFAULT_BEHAVIOR
                        : SelectPickerBehaviorEnum.fromId(ta
                        .getInteger(2,
                                SelectPickerBehaviorEnum.DEFAULT_BEHAVIOR.id));
        if (ta != null) {
            ta.recycle();
        }

        dateView = (TextView) findViewById(R.id.date);
        timeView = (TextView) findViewById(R.id.time);
        serverDateTimeWrapper = (LinearLayout) findViewById(R.id.serverDateTimeWrapper);
        serverDateTimeCheckbox = (CheckBox) findViewById(R.id.serverDateTimeCheckbox);
        errorText = (TextView) findViewById(R.id.errorText);
        // With PREFER_NONE_PICKER_BEHAVIOR the view gets no touch listener and is not made
        // clickable; dialogs then open only when pickDate or pickTime is called directly.
        if (!selectPickerBehavior.equals(SelectPickerBehaviorEnum.PREFER_NONE_PICKER_BEHAVIOR)) {
            setClickable(true);
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returns true only for ACTION_UP; other events go on to the view's own
                    // handling.
                    boolean isPerformClick = motionEvent.getAction() == MotionEvent.ACTION_UP;
                    if (isPerformClick) {
                        // When only one row is visible, its picker opens wherever the tap landed.
                        if (dateView.getVisibility() != VISIBLE && timeView.getVisibility() == VISIBLE) {
                            pickTime();
                        } else if (timeView.getVisibility() != VISIBLE && dateView.getVisibility() == VISIBLE) {
                            pickDate();
                        } else {
                            // Under right-to-left layout x is mirrored: in a 400 px wide view, a
                            // tap at 100 becomes 300 and opens the time picker.
                            float x = motionEvent.getAxisValue(MotionEvent.AXIS_X);
                            if (LocaleUtils.isRTL(getContext())) {
                                x = getWidth() - x;
                            }

                            // While no date is set, a date or time preference wins over the tap
                            // position; once a date exists, and always with DEFAULT_BEHAVIOR, the
                            // half that was tapped decides.
                            if (date == null && selectPickerBehavior.equals(SelectPickerBehaviorEnum.PREFER_DATE_PICKER_BEHAVIOR)) {
                                pickDate();
                            } else if (date == null && selectPickerBehavior.equals(SelectPickerBehaviorEnum.PREFER_TIME_PICKER_BEHAVIOR)) {
                                pickTime();
                            } else if (x < getWidth() / 2) {
                                pickDate();
                            } else {
                                pickTime();
                            }
                        }
                    }
                    return isPerformClick;
                }
            });
        }

        // Toggling re-renders the same instant in the other zone; setDate returns early while the
        // date is null.
        serverDateTimeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showServerTime = isChecked;
                setDate(date);
            }
        });
    }

    /**
     * Hide / Show the checkbox for showing between local and server date times.
     *
     * @param visible If true, the checkbox is shown, otherwise it is hidden
     */
    public void setCheckboxVisibility(boolean visible) {
        // Showing the checkbox also checks it, which switches the display to server time, and
        // hiding it unchecks it; the listener runs only when the checked state actually changes.
        if (visible) {
            serverDateTimeCheckbox.setChecked(true);
            serverDateTimeWrapper.setVisibility(View.VISIBLE);
        } else {
            serverDateTimeCheckbox.setChecked(false);
            serverDateTimeWrapper.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();

        // Registered here and removed in onDetachedFromWindow, so updates arrive only while
        // attached; the minute tick keeps the text current.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(broadcastReceiver, filter);

        // Watches the system date-format setting, including descendant URIs, and redraws on
        // change.
        final Uri timeUri = Settings.System.getUriFor(Settings.System.DATE_FORMAT);
        context.getContentResolver().registerContentObserver(timeUri, true, contentObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        final Context context = getContext();
        // Must stay paired with the registrations in onAttachedToWindow.
        context.unregisterReceiver(broadcastReceiver);
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so onChange
     * runs there.
     */
    private final ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            refresh();
        }
    };

    /**
     * Does nothing while the date row is hidden; the context must be an AppCompatActivity, because
     * the fragment is shown through its support fragment manager.
     */
    public void pickDate() {
        if (dateView.getVisibility() == VISIBLE) {
            Calendar c = Calendar.getInstance();
            if (showServerTime) {
                c.setTimeZone(TripDateUtils.getServerTimeZone());
            }
            // The zone is set before the instant, so the fields read below match the zone being
            // displayed.
            if (date != null) {
                c.setTime(date);
            }
            DatePickerFragment datePicker = new DatePickerFragment();
            datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), DateTimeView.this, onDateTimeChangedListener);
            datePicker.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), DatePickerFragment.class.getName());
        }
    }

    /**
     * Mirror of pickDate for the time row, with hour and minute.
     */
    public void pickTime() {
        if (timeView.getVisibility() == VISIBLE) {
            Calendar c = Calendar.getInstance();
            if (showServerTime) {
                c.setTimeZone(TripDateUtils.getServerTimeZone());
            }
            if (date != null) {
                c.setTime(date);
            }
            TimePickerFragment timePicker = new TimePickerFragment();
            timePicker.init(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateTimeView.this, onDateTimeChangedListener);
            timePicker.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), TimePickerFragment.class.getName());
        }
    }

    /**
     * Stores the instant without touching the text, so the rows keep their current text until
     * setDate or refresh runs.
     */
    @Override
    public void setInitialDate(Date date) {
        this.date = date;
    }

    /**
     * A null date clears the stored value but leaves the previous text shown.
     */
    @Override
    public void setDate(Date date) {
        this.date = date;
        if (date == null) {
            return;
        }
        java.text.DateFormat df;
        switch(dateFormat) {
            case LONG_DATE_FORMAT:
                df = android.text.format.DateFormat.getLongDateFormat(getContext());
                break;
            case MEDIUM_DATE_FORMAT:
                df = android.text.format.DateFormat.getMediumDateFormat(getContext());
                break;
            case SHORT_DATE_FORMAT:
                df = android.text.format.DateFormat.getDateFormat(getContext());
                break;
            // Used for any style not listed above.
            default:
                df = android.text.format.DateFormat.getLongDateFormat(getContext());
                break;
        }
        if (showServerTime) {
            df.setTimeZone(TripDateUtils.getServerTimeZone());
        }
        dateView.setText(df.format(date));
        // Time text follows the device 12 or 24 hour setting and ignores the date style attribute.
        final java.text.DateFormat tf =
                android.text.format.DateFormat.getTimeFormat(getContext());
        if (showServerTime) {
            tf.setTimeZone(TripDateUtils.getServerTimeZone());
        }
        timeView.setText(tf.format(date));
    }

    @Override
    public Date getDate() {
        // Returns a copy, so callers cannot change the stored instant in place.
        return date != null ? (Date) date.clone() : null;
    }

    /**
     * Re-formats the stored date so a new locale, zone or format setting shows up.
     */
    private void refresh() {
        setDate(date);
    }

    @Override
    public void setOnDateTimeChangedListener(OnDateTimeChangedListener onDateTimeChangedListener) {
        this.onDateTimeChangedListener = onDateTimeChangedListener;
    }

    /**
     * Handed to each picker fragment when it is created; changing it later does not reach a dialog
     * that is already open.
     */
    private OnDateTimeChangedListener onDateTimeChangedListener = null;

    @Override
    public void setError(String text) {
        if (errorText != null) {
            ErrorView.setError(errorText, text);
        }
    }

    /**
     * Also enables or disables both text rows, so they match the container.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        timeView.setEnabled(enabled);
        dateView.setEnabled(enabled);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Keeps the stored time of day: with 14:30 stored, choosing a new day gives that day at
        // 14:30 in the active zone, and with no date stored the current time is used.
        Calendar c = Calendar.getInstance();
        if (showServerTime) {
            c.setTimeZone(TripDateUtils.getServerTimeZone());
        }
        c.setTime(date != null ? date : new Date());
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        setDate(c.getTime());
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        if (showServerTime) {
            c.setTimeZone(TripDateUtils.getServerTimeZone());
        }
        c.setTime(date != null ? date : new Date());
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        setDate(c.getTime());
    }
}
