/*
 * Wraps a RangeCalendarPickerView under a header that shows the chosen dates and times as text.
 * The header is rebuilt by formatDate and formatTime from a fresh copy of the picker's selection
 * after every change made through this view or reported by the picker. Picker changes are
 * forwarded to this view's own listener as onRangeSelectionChanging with dateChanged set to true.
 * Programmatic setters update the header but do not call the listener.
 */
package ch.abacus.android.lib.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RangeCalendarView extends LinearLayout implements RangeCalendarPickerView.OnRangeSelectionChangeListener {

    private final Context context;
    /**
     * Optional; null means changes only update the header.
     */
    private RangeCalendarView.OnRangeSelectionChangeListener listener = null;

    private final View headerView;
    private final TextView startDateTextView;
    private final TextView endDateTextView;
    private final TextView tillDateTextView;
    private final TextView startTimeTextView;
    private final TextView endTimeTextView;
    private final TextView tillTimeTextView;

    private final RangeCalendarPickerView calendarEditor;

    public interface OnRangeSelectionChangeListener {
        void onRangeSelectionChanging(RangeSelection rangeSelection, boolean dateChanged);
        void onRangeSelectionChangeFinished(RangeSelection rangeSelection);
    }

    public RangeCalendarView(Context context) {
        this(context, null);
    }

    public RangeCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the header and picker into this layout, then registers for picker changes before
     * drawing the header from the picker's default selection.
     */
    public RangeCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        View headerContainer = inflate(getContext(), R.layout.range_calendar_view, this);
        headerView = headerContainer.findViewById(R.id.range_calendar_header_view);
        startDateTextView = (TextView) headerContainer.findViewById(R.id.startDateTextView);
        endDateTextView = (TextView) headerContainer.findViewById(R.id.endDateTextView);
        tillDateTextView = (TextView) headerContainer.findViewById(R.id.dateTill);
        startTimeTextView = (TextView) headerContainer.findViewById(R.id.startTimeTextView);
        endTimeTextView = (TextView) headerContainer.findViewById(R.id.endTimeTextView);
        tillTimeTextView = (TextView) headerContainer.findViewById(R.id.timeTill);

        calendarEditor = (RangeCalendarPickerView) headerContainer.findViewById(R.id.range_selection_calendar_view);
        calendarEditor.setRangeSelectionChangedListener(this);

        formatDate();
        formatTime();
    }

    public void setHeaderBackgroundColor(int color) {
        headerView.setBackgroundColor(color);
    }

    public void setRangeSelectionChangedListener(OnRangeSelectionChangeListener listener) {
        this.listener = listener;
    }

    public RangeSelection getRangeSelection() {
        return calendarEditor.getRangeSelection();
    }

    /**
     * Passes the given selection to the picker as is; the header is then rebuilt from the picker's
     * copy.
     */
    public void init(Date minDate, Date maxDate, RangeSelection rangeSelection) {
        calendarEditor.init(minDate, maxDate, rangeSelection);
        formatDate();
        formatTime();
    }

    /**
     * Only the bounds change, and the selection is kept, so the header text is not rebuilt.
     */
    public void initMinMaxDates(Date minDate, Date maxDate) {
        calendarEditor.initMinMaxDate(minDate, maxDate);
    }

    public void initRangeSelection(RangeSelection rangeSelection) {
        calendarEditor.initRangeSelection(rangeSelection);
        formatDate();
        formatTime();
    }

    public void clearSelection() {
        setRangeSelection(new RangeSelection());
    }
    
    /**
     * The picker copies the argument, and null becomes an empty selection; the header is redrawn
     * even when nothing changed.
     */
    public void setRangeSelection(RangeSelection rangeSelection) {
        calendarEditor.setRangeSelection(rangeSelection);
        formatDate();
        formatTime();
    }

    /**
     * Only the time row depends on the event type, so only it is redrawn.
     */
    public void setEventType(CalendarDayToolTip.EventType eventType) {
        calendarEditor.setEventType(eventType);
        formatTime();
    }

    /**
     * Called by the picker after a tap or a tooltip edit.
     */
    @Override
    public void onRangeSelectionChanged(RangeSelection rangeSelection) {
        formatDate();
        formatTime();
        if(this.listener != null) {
            this.listener.onRangeSelectionChanging(rangeSelection, true);
        }
    }

    /**
     * A single date goes in the centre view with both sides blank. A range shows start, a dash and
     * end. With no selection all three are blank.
     */
    private void formatDate() {
        RangeSelection rangeSelection = calendarEditor.getRangeSelection();

        if(rangeSelection != null && rangeSelection.hasSelection()) {
            if(rangeSelection.isSingleDate()) {
                startDateTextView.setText("");
                Date startDate = rangeSelection.getStartDate();
                tillDateTextView.setText(getShortDate(context, startDate, false));
                endDateTextView.setText("");
            }
            else {
                Date startDate = rangeSelection.getStartDate();
                Date endDate = rangeSelection.getEndDate();
                startDateTextView.setText(getShortDate(context, startDate, false));
                tillDateTextView.setText("–");
                endDateTextView.setText(getShortDate(context, endDate, false));
            }
        }
        else {
            startDateTextView.setText("");
            tillDateTextView.setText("");
            endDateTextView.setText("");
        }
    }

    /**
     * Fills the time row below the dates. Half-day flags take priority over explicit times, which
     * take priority over the all-day label.
     */
    private void formatTime() {
        RangeSelection rangeSelection = calendarEditor.getRangeSelection();

        if(rangeSelection != null && rangeSelection.hasSelection()) {
            // INVISIBLE rather than GONE keeps the header height stable when all-day events hide
            // the time row.
            int visibility = calendarEditor.getEventType() == CalendarDayToolTip.EventType.All_DAY ? View.INVISIBLE : View.VISIBLE;
            tillTimeTextView.setVisibility(visibility);
            startTimeTextView.setVisibility(visibility);
            endTimeTextView.setVisibility(visibility);
            // On a single day, a start half day means only the afternoon, and an end half day
            // means only the morning.
            if(rangeSelection.isSingleDate()) {
                if(rangeSelection.isStartDateHalfDay()) {
                    tillTimeTextView.setText(context.getString(R.string.calendar_option_only_afternoon));
                    startTimeTextView.setText("");
                    endTimeTextView.setText("");
                }
                else if(rangeSelection.isEndDateHalfDay()) {
                    tillTimeTextView.setText(context.getString(R.string.calendar_option_only_morning));
                    startTimeTextView.setText("");
                    endTimeTextView.setText("");
                }
                else if(rangeSelection.getStartTime() != null) {
                    tillTimeTextView.setText("–");
                    startTimeTextView.setText(android.text.format.DateFormat.getTimeFormat(context).format(rangeSelection.getStartTime()));
                    endTimeTextView.setText(android.text.format.DateFormat.getTimeFormat(context).format(rangeSelection.getEndTime()));
                }
                else {
                    tillTimeTextView.setText(context.getString(R.string.calendar_option_all_day));
                    startTimeTextView.setText("");
                    endTimeTextView.setText("");
                }
            }
            else {
                // For a range, each end is labelled on its own and the centre stays empty.
                if(rangeSelection.isStartDateHalfDay()) {
                    startTimeTextView.setText(context.getString(R.string.calendar_option_only_afternoon));
                }
                else if(rangeSelection.getStartTime() != null) {
                    startTimeTextView.setText(android.text.format.DateFormat.getTimeFormat(context).format(rangeSelection.getStartTime()));
                }
                else {
                    startTimeTextView.setText(context.getString(R.string.calendar_option_all_day));
                }

                tillTimeTextView.setText("");

                if(rangeSelection.isEndDateHalfDay()) {
                    endTimeTextView.setText(context.getString(R.string.calendar_option_only_morning));
                }
                else if(rangeSelection.getEndTime() != null) {
                    endTimeTextView.setText(android.text.format.DateFormat.getTimeFormat(context).format(rangeSelection.getEndTime()));
                }
                else {
                    endTimeTextView.setText(context.getString(R.string.calendar_option_all_day));
                }
            }
        }
        else {
            // Without a selection the row turns visible again and shows start and end hints,
            // whatever the event type.
            tillTimeTextView.setVisibility(View.VISIBLE);
            startTimeTextView.setVisibility(View.VISIBLE);
            endTimeTextView.setVisibility(View.VISIBLE);
            startTimeTextView.setText(R.string.hint_start_date);
            tillTimeTextView.setText("");
            endTimeTextView.setText(R.string.hint_end_date);
        }
    }

    /**
     * For German, a fixed day-and-month pattern is used, with a four-digit year when addYear is
     * set. Other languages start from the device's short date pattern.
     */
    public static String getShortDate(Context context, Date date, boolean addYear) {
        boolean isLanguageGerman = Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage());

        SimpleDateFormat dateFormat;
        if (isLanguageGerman) {
            if(addYear) {
                dateFormat = new SimpleDateFormat("cc\u00A0dd.MM.yyyy");
            }
            else {
                dateFormat = new SimpleDateFormat("cc\u00A0dd.MM.");
            }
        } else {
            String pattern = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context)).toLocalizedPattern();
            if (!addYear) {
                // Removes the year letters together with adjacent separators: "M/d/yy" becomes
                // "M/d", and "yyyy-MM-dd" becomes "MM-dd".
                pattern = pattern.replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "");
            }
            // Non-breaking spaces keep the formatted date from wrapping across lines in the
            // header.
            pattern = pattern.replaceAll(" ", "\u00A0");
            dateFormat = new SimpleDateFormat(pattern);
        }

        return dateFormat.format(date);
    }
}
