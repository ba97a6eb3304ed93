/*
 * Shows a popup tooltip beside a tapped calendar day cell, where the user chooses how that day
 * counts in a range: full day, half day, or a from/to time. setStart must run before the popup is
 * used. It stores the Selection and RangeSelection, loads the option list for the current
 * EventType into the spinner, and selects the option matching the RangeSelection. Spinner picks
 * and time picker results write into that same RangeSelection, toggle the time row and notify the
 * OnRangeSelectionChanged listener. showSelectedDateInformationPopup places the popup below or
 * above the anchor cell and picks an arrow background from measured sizes.
 */
package ch.abacus.android.lib.calendar;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import ch.abacus.android.lib.util.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Listens to its own spinner, so each option pick updates the RangeSelection. The instance owns
 * the popup, its inflated content view and both time listeners.
 */
public class CalendarDayToolTip implements AdapterView.OnItemSelectedListener {

    /**
     * Cell the popup is attached to. It is set on each show and read by the offset and screen-half
     * calculations.
     */
    private View anchorCellView;
    private final Context context;
    private final PopupWindow datePopupWindow;
    private final View calendarInfoView;
    private final WindowManager windowManager;
    private final RangeCalendarPickerView rangeCalendarPickerView;
    private final LinearLayout timeRangeLinearLayout;
    private final TextView dateTextView, fromTextView, tillTextView, toTextView;
    /**
     * Stores the object passed to setStart. Every change from the spinner or the time pickers is
     * written into it before the listener is called.
     */
    private RangeSelection rangeSelection;
    private final Spinner dayTimeSpinner;
    private final DayTimeSpinnerAdapter dayTimeSpinnerAdapter;
    /**
     * Which part of a range the tooltip edits. It decides both the option list loaded in setStart
     * and the meaning of each spinner position in onItemSelected.
     */
    private RangeCalendarPickerView.Selection selection;
    private OnRangeSelectionChanged rangeSelectionListener;
    /**
     * Read only by setStart. HALF_FULL_DAY and HOUR get their own handling; any other value loads
     * the all-options arrays.
     */
    private EventType eventType = EventType.ALL_EVENT_TYPES;
    private final TimePickerDialog.OnTimeSetListener startTimeSetListener, endTimeSetListener;

    public enum EventType {
        ALL_EVENT_TYPES,
        HALF_FULL_DAY,
        HOUR,
        All_DAY
    }

    /**
     * Called after each change made through the tooltip, with the same RangeSelection object that
     * setStart received.
     */
    interface OnRangeSelectionChanged {
        void onRangeSelectionChanged(RangeSelection rangeSelection);
    }


    public CalendarDayToolTip(Context context, RangeCalendarPickerView rangeCalendarPickerView) {
        this.context = context;
        this.rangeCalendarPickerView = rangeCalendarPickerView;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the view becomes the content of the PopupWindow built
        // below.
        calendarInfoView =  layoutInflater.inflate(R.layout.calendar_date_information, null);

        dayTimeSpinner = calendarInfoView.findViewById(R.id.dayTimeSpinner);
        dayTimeSpinnerAdapter = new DayTimeSpinnerAdapter(context);
        // Starts with the single-day all-options list; setStart replaces it to match the selection
        // and event type.
        dayTimeSpinnerAdapter.setDataByRef(getResourceIds(R.array.calendar_all_options_single));
        dayTimeSpinner.setAdapter(dayTimeSpinnerAdapter);
        dayTimeSpinner.setOnItemSelectedListener(this);

        dateTextView = calendarInfoView.findViewById(R.id.date_time_text_view);
        dateTextView.setVisibility(View.VISIBLE);

        timeRangeLinearLayout = calendarInfoView.findViewById(R.id.timeRange);
        fromTextView = calendarInfoView.findViewById(R.id.from_time_text_view);
        tillTextView = calendarInfoView.findViewById(R.id.time_text_view);
        toTextView = calendarInfoView.findViewById(R.id.to_time_text_view);

        // Hour offered by the picker when no start time exists yet, matching the 8:00 default used
        // by setStartTime.
        final int DEFAULT_START_HOUR_OF_DAY = 8;
        startTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Passes the start date with the picked hour and minute to
                // CalendarUtils.getCalendar and stores the resulting instant as the start time.
                Calendar calendar = CalendarUtils.getCalendar(rangeSelection.getStartDate(), hourOfDay, minute);
                rangeSelection.setStartTime(calendar.getTime());

                fromTextView.setText(android.text.format.DateFormat.getTimeFormat(context).format(rangeSelection.getStartTime()));
                // The end label is refreshed only when an end time exists, so a null Date is never
                // formatted.
                if (rangeSelection.getEndTime() != null) {
                    toTextView.setText(android.text.format.DateFormat.getTimeFormat(context).format(rangeSelection.getEndTime()));
                }

                if (rangeSelectionListener != null) {
                    rangeSelectionListener.onRangeSelectionChanged(rangeSelection);
                }
            }
        };




        fromTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker at the current start time, or at 8:00 when none is set.
                showTimePicker(context, rangeSelection.getStartTime(), DEFAULT_START_HOUR_OF_DAY, startTimeSetListener);
            }
        });


        final int DEFAULT_END_HOUR_OF_DAY = 17;
        endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Uses the current end time, not the end date, as the base for the picked hour and
                // minute.
                Calendar calendar = CalendarUtils.getCalendar(rangeSelection.getEndTime(), hourOfDay, minute);
                rangeSelection.setEndTime(calendar.getTime());

                if (rangeSelection.getStartTime() != null) {
                    fromTextView.setText(android.text.format.DateFormat.getTimeFormat(context).format(rangeSelection.getStartTime()));
                }
                toTextView.setText(android.text.format.DateFormat.getTimeFormat(context).format(rangeSelection.getEndTime()));

                if (rangeSelectionListener != null) {
                    rangeSelectionListener.onRangeSelectionChanged(rangeSelection);
                }
            }
        };

        toTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker at the current end time, or at 17:00 when none is set.
                showTimePicker(context, rangeSelection.getEndTime(), DEFAULT_END_HOUR_OF_DAY, endTimeSetListener);
            }
        });

        // Wraps the content in both directions; with a background set, touches outside the popup
        // can dismiss it.
        datePopupWindow = new PopupWindow(calendarInfoView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Default background; setAnimation replaces it before each show or reposition.
        datePopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_calendar_tooltip_top));
        datePopupWindow.setOutsideTouchable(true);


    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        datePopupWindow.setOnDismissListener(listener);
    }

    public boolean isShowing() {
        return datePopupWindow.isShowing();
    }

    /**
     * Must run before the spinner or time labels are used, since every handler reads selection and
     * rangeSelection. For HOUR it hides the spinner, fills any empty times with defaults and
     * returns without selecting a spinner item. Otherwise it loads an option list and selects the
     * index that matches the RangeSelection, using the same index meanings as onItemSelected.
     */
    public void setStart(RangeCalendarPickerView.Selection selection, RangeSelection rangeSelection) {
        this.selection = selection;
        this.rangeSelection = rangeSelection;

        switch (selection) {
            case SINGLE:
                if (eventType == EventType.HALF_FULL_DAY) {
                    dayTimeSpinnerAdapter.setDataByRef(getResourceIds(R.array.calendar_day_options_single));
                }
                else if (eventType == EventType.HOUR) {
                    // Both times default to 8:00 and 17:00 when null and show as a full
                    // from–till–to row. The listener is not called here, even when defaults were
                    // written.
                    dayTimeSpinner.setVisibility(View.GONE);
                    setStartTime();
                    setEndTime();
                    setTimeVisibility(View.VISIBLE);
                    return;
                }
                else {
                    dayTimeSpinnerAdapter.setDataByRef(getResourceIds(R.array.calendar_all_options_single));
                }

                // Checked in this order, so a day flagged as both end and start half day maps to
                // option 1. Example: start half day only gives option 2; both times set and no
                // half-day flag gives option 3.
                if (rangeSelection.isEndDateHalfDay()) {
                    dayTimeSpinner.setSelection(1);
                    setTimeVisibility(View.GONE);
                }
                else if (rangeSelection.isStartDateHalfDay()) {
                    dayTimeSpinner.setSelection(2);
                    setTimeVisibility(View.GONE);
                }
                else if (rangeSelection.getStartTime() != null && rangeSelection.getEndTime() != null) {
                    dayTimeSpinner.setSelection(3);
                    setTimeVisibility(View.VISIBLE);
                }
                else {
                    dayTimeSpinner.setSelection(0);
                    setTimeVisibility(View.GONE);
                }
                break;
            case START:
                if (eventType == EventType.HALF_FULL_DAY) {
                    dayTimeSpinnerAdapter.setDataByRef(getResourceIds(R.array.calendar_day_options_range_from));
                }
                else if (eventType == EventType.HOUR) {
                    // The first day of an hourly range shows only its from label.
                    dayTimeSpinner.setVisibility(View.GONE);
                    setStartTime();
                    showStartTime();
                    return;
                }
                else {
                    dayTimeSpinnerAdapter.setDataByRef(getResourceIds(R.array.calendar_all_options_range_from));
                }

                // Option 1 is a half day, 2 a start time, 0 anything else. The time row appears
                // only for a start time.
                if (rangeSelection.isStartDateHalfDay()) {
                    dayTimeSpinner.setSelection(1);
                    setTimeVisibility(View.GONE);
                }
                else if (rangeSelection.getStartTime() != null) {
                    dayTimeSpinner.setSelection(2);
                    showStartTime();
                }
                else {
                    dayTimeSpinner.setSelection(0);
                    setTimeVisibility(View.GONE);
                }

                break;
            case END:
                if (eventType == EventType.HALF_FULL_DAY) {
                    dayTimeSpinnerAdapter.setDataByRef(getResourceIds(R.array.calendar_day_options_range_to));
                }
                else if (eventType == EventType.HOUR) {
                    // The last day of an hourly range shows only its to label.
                    dayTimeSpinner.setVisibility(View.GONE);
                    setEndTime();
                    showEndTime();
                    return;
                }
                else {
                    dayTimeSpinnerAdapter.setDataByRef(getResourceIds(R.array.calendar_all_options_range_to));
                }

                // Option 1 is a half day, 2 an end time, 0 anything else, mirroring the START
                // case.
                if (rangeSelection.isEndDateHalfDay()) {
                    dayTimeSpinner.setSelection(1);
                    setTimeVisibility(View.GONE);
                }
                else if (rangeSelection.getEndTime() != null) {
                    dayTimeSpinner.setSelection(2);
                    showEndTime();
                }
                else {
                    dayTimeSpinner.setSelection(0);
                    setTimeVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    public void setOnRangeSelectionListener(OnRangeSelectionChanged rangeSelectionListener) {
        this.rangeSelectionListener = rangeSelectionListener;
    }

    /**
     * Records the anchor first, because getViewOffsets and anchorCellIsLowerHalfOfScreen both read
     * it. The date text is set before measuring, so the measured width includes it.
     */
    public void showSelectedDateInformationPopup(Date date, View anchorCellView) {
        this.anchorCellView = anchorCellView;

        // Fixed day.month.year pattern, formatted with the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        dateTextView.setText(sdf.format(date));

        int[] arYOffsetAndArrow = getViewOffsets();

        // Background and animation are set before showing, so the chosen arrow and direction apply
        // to this display.
        setAnimation(arYOffsetAndArrow[2]);

        datePopupWindow.showAsDropDown(this.anchorCellView, arYOffsetAndArrow[0], arYOffsetAndArrow[1]);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position meanings depend on selection. For SINGLE: 1 is an end-date half day, 2 a
        // start-date half day, 3 a time range, and 0 none of these. For START and END: 1 is a half
        // day and 2 a time.
        switch (selection) {
            case SINGLE:
                // Both flags are written on every pick, so any position other than 1 or 2 clears
                // them.
                rangeSelection.setEndDateHalfDay(position == 1);
                rangeSelection.setStartDateHalfDay(position == 2);

                //Is between
                if (position == 3) {
                    // Keeps existing times or fills in the 8:00 and 17:00 defaults.
                    setStartTime();
                    setEndTime();
                    setTimeVisibility(View.VISIBLE);
                }
                else {
                    // Any option other than 3 drops both times, so the range carries no hours.
                    rangeSelection.setStartTime(null);
                    rangeSelection.setEndTime(null);
                    setTimeVisibility(View.GONE);
                }
                break;
            case START:
                rangeSelection.setStartDateHalfDay(position == 1);
                if (position == 2) {
                    setStartTime();
                    showStartTime();
                }
                else {
                    // Leaving the time option discards the start time, so reselecting option 2
                    // starts again from the 8:00 default.
                    rangeSelection.setStartTime(null);
                    setTimeVisibility(View.GONE);
                }
                break;
            case END:
                rangeSelection.setEndDateHalfDay(position == 1);
                if (position == 2) {
                    setEndTime();
                    showEndTime();
                }
                else {
                    // Leaving the time option discards the end time, so reselecting option 2
                    // starts again from the 17:00 default.
                    rangeSelection.setEndTime(null);
                    setTimeVisibility(View.GONE);
                }
                break;
        }

        // Toggling the time row changes the popup's size, so the offsets and arrow are recomputed
        // while it is showing.
        updatePosition();

        if (rangeSelectionListener != null) {
            // Fires on every spinner callback, even when the chosen option leaves the
            // RangeSelection unchanged.
            rangeSelectionListener.onRangeSelectionChanged(rangeSelection);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Fills an empty start time with 8:00 on the start date and always refreshes the from label;
     * an existing start time is kept.
     */
    private void setStartTime() {
        if (rangeSelection.getStartTime() == null) {
            final int DEFAULT_START_HOUR_OF_DAY = 8;
            Calendar calendar = CalendarUtils.getCalendar(rangeSelection.getStartDate(), DEFAULT_START_HOUR_OF_DAY, 0);
            rangeSelection.setStartTime(calendar.getTime());
        }
        fromTextView.setText(android.text.format.DateFormat.getTimeFormat(context).format(rangeSelection.getStartTime()));
    }

    /**
     * Fills an empty end time with 17:00 on the end date and always refreshes the to label; an
     * existing end time is kept.
     */
    private void setEndTime() {
        if (rangeSelection.getEndTime() == null) {
            final int DEFAULT_END_HOUR_OF_DAY = 17;
            Calendar calendar = CalendarUtils.getCalendar(rangeSelection.getEndDate(), DEFAULT_END_HOUR_OF_DAY, 0);
            rangeSelection.setEndTime(calendar.getTime());
        }
        toTextView.setText(android.text.format.DateFormat.getTimeFormat(context).format(rangeSelection.getEndTime()));
    }

    /**
     * Shows only the from label and hides the till and to labels; the to label's gravity is reset
     * to END.
     */
    private void showStartTime() {
        timeRangeLinearLayout.setVisibility(View.VISIBLE);
        fromTextView.setVisibility(View.VISIBLE);
        tillTextView.setVisibility(View.GONE);
        toTextView.setVisibility(View.GONE);

        setTimeToTextViewGravity(Gravity.END);
    }

    /**
     * Shows only the to label, with START gravity; setTimeVisibility later sets it back to END.
     */
    private void showEndTime() {
        timeRangeLinearLayout.setVisibility(View.VISIBLE);
        fromTextView.setVisibility(View.GONE);
        tillTextView.setVisibility(View.GONE);
        setTimeToTextViewGravity(Gravity.START);
        toTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while the popup is hidden; the next showSelectedDateInformationPopup computes
     * fresh offsets anyway.
     */
    private void updatePosition() {
        if (isShowing()) {
            int[] arYOffsetAndArrow = getViewOffsets();

            setAnimation(arYOffsetAndArrow[2]);

            this.datePopupWindow.update(anchorCellView, arYOffsetAndArrow[0], arYOffsetAndArrow[1],  datePopupWindow.getWidth(), datePopupWindow.getHeight());
        }
    }

    //arrowInfo: 0 = Arrow center, 1 = Arrow left, 2 = Arrow right
    private void setAnimation(int arrowInfo) {
        // In the lower half the popup sits above the anchor (see getViewOffsets), so the top
        // backgrounds and top animation are used; otherwise the bottom ones. arrowInfo 1 and 2
        // pick the left and right variants; any other value picks the centred one.
        if (anchorCellIsLowerHalfOfScreen()) {
            if (arrowInfo == 1) {
                datePopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_calendar_tooltip_top_left));
            }
            else if (arrowInfo == 2) {
                datePopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_calendar_tooltip_top_right));
            }
            else {
                datePopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_calendar_tooltip_top));
            }

            datePopupWindow.setAnimationStyle(R.style.calendarAnimationTop);
        }
        else {
            if (arrowInfo == 1) {
                datePopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_calendar_tooltip_bottom_left));
            }
            else if (arrowInfo == 2) {
                datePopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_calendar_tooltip_bottom_right));
            }
            else {
                datePopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_calendar_tooltip_bottom));
            }

            datePopupWindow.setAnimationStyle(R.style.calendarAnimationBottom);
        }
    }

    private boolean anchorCellIsLowerHalfOfScreen() {
        // Compares the anchor's y position in the window with half the display height. Example:
        // display height 1920 and anchor y 1000 gives 1000 > 960, so true; y exactly 960 gives
        // false.
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        int screenHeight = size.y;

        int[] anchorViewPosition = new int[2];
        anchorCellView.getLocationInWindow(anchorViewPosition);

        return anchorViewPosition[1] > (screenHeight / 2);
    }

    //[0] = x offset, [1] = y offset, [2] = arrow: 0 = Arrow center, 1 = Arrow left, 2 = Arrow right
    private int[] getViewOffsets() {
        // Offsets are relative to the anchor's bottom-left corner, as showAsDropDown expects. The
        // arrow code stays 0 unless an edge check below changes it.
        int captureArrowInfo = 0;
        int xOffset = 0;
        int yOffset = 0;

        // Measures the content unconstrained, so its natural width and height are known even
        // before the popup has been shown.
        calendarInfoView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Left check: where the tooltip's left edge would fall in the window if centred on the
        // cell. Example: cell width 100, content 300, padding 10, cell at window x 20 gives 50 -
        // 150 - 10 + 20 = -90. That is below 0, so the left arrow is used.
        boolean isLeft = anchorCellView.getWidth() / 2 - calendarInfoView.getMeasuredWidth() / 2 - (int)context.getResources().getDimension(R.dimen.calendar_tooltip_balloon_content_padding) + getAnchorXLocationInWindow() < 0;
        // Right check uses the cell's x within its parent and the picker's width. Example: x 500,
        // cell 100, content 300, padding 10 gives a tooltip width of 320 and 500 + 50 - 150 - 10 +
        // 320 = 710. With a picker 700 wide this reaches the edge, so the right arrow is used.
        boolean isRight = (int)anchorCellView.getX() + anchorCellView.getWidth() / 2 -  calendarInfoView.getMeasuredWidth() / 2 - (int)context.getResources().getDimension(R.dimen.calendar_tooltip_balloon_content_padding) + getToolTipWidth() >= rangeCalendarPickerView.getWidth();
        // When both checks hold, the left case wins.
        if (isLeft) {
            captureArrowInfo = 1;
            // Puts the tooltip's left edge balloon_left pixels left of the cell centre.
            xOffset = anchorCellView.getWidth() / 2 - (int) context.getResources().getDimension(R.dimen.calendar_tooltip_balloon_left);
        }
        else if (isRight) {
            captureArrowInfo = 2;
            // Puts the tooltip's right edge balloon_left pixels right of the cell centre, since
            // xOffset + getToolTipWidth() = width / 2 + balloon_left.
            xOffset = anchorCellView.getWidth() / 2 - getToolTipWidth() + (int) context.getResources().getDimension(R.dimen.calendar_tooltip_balloon_left);
        }
        else {
            // Centres the content on the cell, less the left padding. Example: cell 100, content
            // 300, padding 10 gives 50 - 150 - 10 = -110.
            xOffset = anchorCellView.getWidth() / 2 - calendarInfoView.getMeasuredWidth() / 2 - (int) context.getResources().getDimension(R.dimen.calendar_tooltip_balloon_content_padding);
        }

        //Popup is at lower part of the screen: Show above anchor view
        if (anchorCellIsLowerHalfOfScreen()) {
            int toolTipHeight = calendarInfoView.getMeasuredHeight();
            // showAsDropDown places the popup below the anchor. Moving up by the anchor height,
            // the content height and both paddings puts it above the cell. Otherwise yOffset stays
            // 0, directly below the cell.
            yOffset = -anchorCellView.getHeight() - toolTipHeight;
            yOffset -= (int) context.getResources().getDimension(R.dimen.calendar_tooltip_top_balloon_content_padding_bottom);
            yOffset -= (int) context.getResources().getDimension(R.dimen.calendar_tooltip_top_balloon_content_padding_top);
        }

        return new int[]{xOffset, yOffset, captureArrowInfo};
    }


    private int getToolTipWidth() {
        // Content width plus padding on both sides, so calendarInfoView must already be measured.
        // Example: 300 + 2 × 10 = 320. A fractional padding is doubled before truncation, so 10.5
        // adds 21.
        return (int)(context.getResources().getDimension(R.dimen.calendar_tooltip_balloon_content_padding) * 2f) + calendarInfoView.getMeasuredWidth();
    }

    /**
     * Anchor's x position in window coordinates, used only by the left-edge check.
     */
    private int getAnchorXLocationInWindow() {
        int[] location = new int[2];
        anchorCellView.getLocationInWindow(location);

        return location[0];
    }

    /**
     * Applies one visibility to the whole time row and resets the to label's gravity to END,
     * undoing the START gravity set by showEndTime.
     */
    private void setTimeVisibility(int visibility) {
        setTimeToTextViewGravity(Gravity.END);
        timeRangeLinearLayout.setVisibility(visibility);
        fromTextView.setVisibility(visibility);
        tillTextView.setVisibility(visibility);
        toTextView.setVisibility(visibility);
    }

    private void setTimeToTextViewGravity(int gravity) {
        toTextView.setGravity(gravity);
    }

    /**
     * Starts the dialog at the hour and minute of the given time in the default time zone, or at
     * defaultHourOfDay:00 when the time is null. The 24-hour mode follows the device setting.
     */
    private void showTimePicker(Context context, Date time, int defaultHourOfDay, TimePickerDialog.OnTimeSetListener listener) {

        int hour;
        int minute;

        if (time != null) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(time);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }
        else {
            hour = defaultHourOfDay;
            minute = 0;
        }

        TimePickerDialog timePickerDialog = new TimePickerDialog(context, listener, hour, minute, android.text.format.DateFormat.is24HourFormat(context));
        timePickerDialog.show();
    }

    /**
     * Reads each entry of an array resource as a resource id, using -1 for entries that are not
     * references. The TypedArray is recycled once all ids are copied into the list.
     */
    private List<Integer> getResourceIds(int arrayResId) {
        final TypedArray typedArray = context.getResources().obtainTypedArray(arrayResId);
        final List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < typedArray.length(); i++) {
            ids.add(typedArray.getResourceId(i, -1));
        }
        typedArray.recycle();
        return ids;
    }

}
