/*
 * Shows a month calendar in range-selection mode and keeps one RangeSelection (start/end dates,
 * half-day flags, optional times) in step with the grid. Day taps reach the superclass, which
 * reports a new range through onDateRangeChanged. Taps on a start, end or single day are
 * intercepted instead and open a CalendarDayToolTip, which reports back through
 * onRangeSelectionChanged. The cell decorator reads the same rangeSelection on every redraw to
 * shade start, middle and end days. Whenever the selection changes through a tap or the tooltip,
 * the listener gets a copy, so callers never hold the live object. Saved state wraps the
 * superclass state together with the serialized selection.
 */
package ch.abacus.android.lib.calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import ch.abacus.android.lib.util.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RangeCalendarPickerView extends CalendarPickerView implements CalendarPickerView.OnDateRangeListener, CalendarPickerView.CellClickInterceptor, CalendarDayToolTip.OnRangeSelectionChanged, PopupWindow.OnDismissListener {
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; both sides must use the
     * same key.
     */
    private static final String KEY_SUPER_STATE= "superState";
    private static final String KEY_RANGE_SELECTION = "rangeSelection";

    /**
     * Role a day plays in the current range, as computed by getSelectionType; NONE means outside
     * the range or nothing selected.
     */
    public enum Selection {
        NONE, SINGLE, START, MIDDLE, END,
    }

    public interface OnRangeSelectionChangeListener {
        public void onRangeSelectionChanged(RangeSelection rangeSelection);
    }

    /**
     * Popup for half-day and time choices; it is created after the first init() call, so init()
     * must not touch it.
     */
    private final CalendarDayToolTip calendarDayToolTip;

    private Date minDate;
    private Date maxDate;

    private RangeCalendarPickerView.OnRangeSelectionChangeListener rangeSelectionChangedListener = null;
    /**
     * Live selection read by the decorator and getSelectionType; tooltip callbacks replace it, so
     * code should not keep a reference to an older instance.
     */
    private RangeSelection rangeSelection = new RangeSelection();

    /**
     * Together with shownToolTipDate, marks an open tooltip; both are reset only by the delayed
     * check in onDismiss.
     */
    private Selection selectionIsShowing = Selection.NONE;
    private Date shownToolTipDate = null;

    public RangeCalendarPickerView(Context context) {
        this(context, null);
    }

    public RangeCalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnDateRangeListener(this);
        setCellClickInterceptor(this);
        setDecorators(Collections.<CalendarCellDecorator>singletonList(new AbclikCellViewDecorator()));

        // Default visible span: in year Y, minDate is 1 January of Y-1 and maxDate is 1 January of
        // Y+2, both keeping the current time of day because only date fields are set.
        Calendar minCal = Calendar.getInstance();
        minCal.set(Calendar.DAY_OF_MONTH, 1);
        minCal.set(Calendar.MONTH, Calendar.JANUARY);
        minCal.set(Calendar.YEAR, minCal.get(Calendar.YEAR) - 1);
        minDate = minCal.getTime();

        Calendar maxCal = Calendar.getInstance();
        maxCal.set(Calendar.DAY_OF_MONTH, 1);
        maxCal.set(Calendar.MONTH, Calendar.JANUARY);
        maxCal.set(Calendar.YEAR, maxCal.get(Calendar.YEAR) + 2);
        maxDate = maxCal.getTime();

        // Default selection is today as a single full day, with time cleared because
        // getSelectionType matches days by exact Date equality.
        Calendar today = Calendar.getInstance();
        CalendarUtils.setMidnight(today);
        Date todayDate = today.getTime();
        rangeSelection.setStartDate(todayDate);
        rangeSelection.setEndDate(todayDate);
        rangeSelection.setStartDateHalfDay(false);
        rangeSelection.setEndDateHalfDay(false);

        // Builds the grid in range mode with the default dates; runs before calendarDayToolTip is
        // assigned.
        init();

        // The tooltip both reports edited selections and signals its dismissal back to this view.
        calendarDayToolTip = new CalendarDayToolTip(context, this);
        calendarDayToolTip.setOnRangeSelectionListener(this);
        calendarDayToolTip.setOnDismissListener(this);
    }

    /**
     * Replaces bounds and selection, then rebuilds the whole grid; the given RangeSelection is
     * stored as is, not copied.
     */
    public void init(Date firstDate, Date endDate, RangeSelection rangeSelection) {
        minDate = firstDate;
        maxDate = endDate;
        this.rangeSelection = rangeSelection;
        init();
    }

    public void initMinMaxDate(Date firstDate, Date endDate) {
        minDate = firstDate;
        maxDate = endDate;
        init();
    }

    public void initRangeSelection(RangeSelection rangeSelection) {
        this.rangeSelection = rangeSelection;
        init();
    }

    /**
     * Rebuilds the superclass grid from minDate and maxDate and preselects whichever of start and
     * end are set; an empty selection yields no preselected dates.
     */
    private void init() {
        List<Date> dates = new ArrayList<>();
        if(rangeSelection.getStartDate() != null) {
            dates.add(rangeSelection.getStartDate());
        }
        if(rangeSelection.getEndDate() != null) {
            dates.add(rangeSelection.getEndDate());
        }
        init(minDate, maxDate).inMode(SelectionMode.RANGE).withSelectedDates(dates);
    }

    public void setEventType(CalendarDayToolTip.EventType eventType) {
        calendarDayToolTip.setEventType(eventType);
    }

    public CalendarDayToolTip.EventType getEventType() {
        return calendarDayToolTip.getEventType();
    }

    /**
     * Returns a copy so callers cannot change the live selection behind the decorator.
     */
    public RangeSelection getRangeSelection() {
        return new RangeSelection(rangeSelection);
    }

    /**
     * A null argument becomes an empty RangeSelection; the grid is cleared and reselected only
     * when the copy differs from the current value by equals.
     */
    public void setRangeSelection(RangeSelection rangeSelection) {
        RangeSelection setRangeSelection;
        if(rangeSelection != null) {
            setRangeSelection = new RangeSelection(rangeSelection);
        }
        else {
            setRangeSelection = new RangeSelection();
        }
        boolean hasSelectionChange = !setRangeSelection.equals(this.rangeSelection);
        this.rangeSelection = setRangeSelection;
        if(hasSelectionChange) {
            clearSelection();
            List<Date> selectedDates = getSelectedDates();
            if(this.rangeSelection.getStartDate() != null && !selectedDates.contains(this.rangeSelection.getStartDate())) {
                selectDate(this.rangeSelection.getStartDate(), false);
            }
            // A single-day selection has equal start and end, so the date is selected once rather
            // than twice.
            if(this.rangeSelection.getEndDate() != null && !selectedDates.contains(this.rangeSelection.getEndDate())
                    && !this.rangeSelection.getEndDate().equals(this.rangeSelection.getStartDate())) {
                selectDate(this.rangeSelection.getEndDate(), false);
            }
            refresh();
        }
    }

    public void setRangeSelectionChangedListener(RangeCalendarPickerView.OnRangeSelectionChangeListener listener) {
        this.rangeSelectionChangedListener = listener;
    }

    /**
     * Returns true to consume the tap. Start, end and single days are always consumed, even when
     * the event type is All_DAY and no tooltip opens; other days are consumed only while a tooltip
     * counts as showing.
     */
    @Override
    public boolean onCellClicked(Date date, View view) {
        if(view != null && date != null) {
            Selection selectionType = getSelectionType(date);
            switch (selectionType) {
                case SINGLE:
                case START:
                case END:
                    if(calendarDayToolTip.getEventType() != CalendarDayToolTip.EventType.All_DAY) {
                        calendarDayToolTip.setStart(selectionType, new RangeSelection(rangeSelection));
                        showToolTip(selectionType, date, view);
                    }
                    return true;
            }
        }
        return isShowingTooltip();
    }

    /**
     * Called by the superclass after the user picks a new date range. A new range drops any times
     * and half-day flags, since they belonged to the old days.
     */
    @Override
    public void onDateRangeChanged(Date minDate, Date maxDate) {
        rangeSelection.setStartDate(minDate);
        rangeSelection.setEndDate(maxDate);

        rangeSelection.setStartTime(null);
        rangeSelection.setEndTime(null);
        rangeSelection.setEndDateHalfDay(false);
        rangeSelection.setStartDateHalfDay(false);

        if(rangeSelectionChangedListener != null) {
            rangeSelectionChangedListener.onRangeSelectionChanged(new RangeSelection(rangeSelection));
        }
    }

    /**
     * Tooltip edits replace the selection wholesale; refresh() redraws so the decorator picks up
     * new half-day state.
     */
    @Override
    public void onRangeSelectionChanged(RangeSelection rangeSelection) {
        this.rangeSelection = rangeSelection;
        refresh();
        if(rangeSelectionChangedListener != null) {
            rangeSelectionChangedListener.onRangeSelectionChanged(new RangeSelection(rangeSelection));
        }
    }

    /**
     * The reset is delayed 200 ms. Until it runs, isShowingTooltip stays true, so a tap that
     * dismissed the popup is still consumed by onCellClicked. The check is skipped if the tooltip
     * was shown again in the meantime.
     */
    @Override
    public void onDismiss() {
        Handler handler = getHandler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!calendarDayToolTip.isShowing()) {
                    shownToolTipDate = null;
                    selectionIsShowing = Selection.NONE;
                }
            }
        }, 200);
    }

    /**
     * Superclass state is nested under its own key, so restore must unwrap it before calling
     * super.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState());
        bundle.putSerializable(KEY_RANGE_SELECTION, rangeSelection);
        return bundle;
    }

    /**
     * The listener is notified here as well, because setRangeSelection alone does not notify it.
     * Non-Bundle states are passed to the superclass unchanged.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Parcelable superState = state;
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            RangeSelection restoreRangeSelection = (RangeSelection) bundle.getSerializable(KEY_RANGE_SELECTION);
            setRangeSelection(restoreRangeSelection);
            if(rangeSelectionChangedListener != null) {
                rangeSelectionChangedListener.onRangeSelectionChanged(new RangeSelection(rangeSelection));
            }
            refresh();
            superState = bundle.getParcelable(KEY_SUPER_STATE);
        }
        super.onRestoreInstanceState(superState);
    }

    /**
     * With start on the 3rd and end on the 5th, the 4th is MIDDLE, the 3rd START, the 5th END, and
     * the 2nd NONE. A day equal to both bounds is SINGLE. MIDDLE needs both bounds set and uses
     * strict before/after.
     */
    private Selection getSelectionType(Date date) {
        boolean isDayInWhichNoEventShouldBePlaced = rangeSelection.getStartDate() != null && date.after(rangeSelection.getStartDate())
                && rangeSelection.getEndDate() != null && date.before(rangeSelection.getEndDate());
        if(isDayInWhichNoEventShouldBePlaced) {
            return Selection.MIDDLE;
        }

        boolean isStart = isEqualToStartDate(date);
        boolean isEnd = isEqualToEndDate(date);
        if(isStart && isEnd) {
            return Selection.SINGLE;
        }
        else if(isStart) {
            return Selection.START;
        }
        else if(isEnd) {
            return Selection.END;
        }
        return Selection.NONE;
    }

    private boolean isEqualToStartDate(Date date) {
        return rangeSelection.getStartDate() != null && date.compareTo(rangeSelection.getStartDate()) == 0;
    }

    private boolean isEqualToEndDate(Date date) {
        return rangeSelection.getEndDate() != null && date.compareTo(rangeSelection.getEndDate()) == 0;
    }

    /**
     * Opening the tooltip again for the date it already shows is skipped.
     */
    private void showToolTip(Selection selectionIsShowing, Date date, View view) {
        if(shownToolTipDate == null || !(shownToolTipDate.compareTo(date) == 0)) {
            this.selectionIsShowing = selectionIsShowing;
            shownToolTipDate = date;
            calendarDayToolTip.showSelectedDateInformationPopup(date, view);
        }
    }

    /**
     * True from showToolTip until the delayed reset that follows a dismissal.
     */
    private boolean isShowingTooltip() {
        return shownToolTipDate != null && selectionIsShowing != Selection.NONE;
    }

    /**
     * Paints range backgrounds by adjusting layers in each cell's current background drawable; a
     * cell whose current state drawable is not a LayerDrawable is left unchanged.
     */
    class AbclikCellViewDecorator implements CalendarCellDecorator {
        private static final int DARK_THEME_ALPHA = 40;

        @Override
        public void decorate(CalendarCellView cellView, Date date) {
            Selection selectionType = getSelectionType(date);
            switch (selectionType) {
                case SINGLE:
                    decorateSingleSelection(cellView, rangeSelection);
                    break;
                case START:
                    decorateAllDayHalfDay(cellView, isStartSelectionAHalfDay());
                    break;
                case END:
                    decorateAllDayHalfDay(cellView, isEndSelectionAHalfDay());
                    break;
                case MIDDLE:
                    decorateMiddelCell(cellView);
                    break;
                case NONE:
                    break;
            }
        }

        /**
         * Counts as a half day if flagged, or if a start time at or after noon is set, e.g. 13:30
         * gives hour 13, so half day.
         */
        private boolean isStartSelectionAHalfDay() {
            boolean halfday = rangeSelection.isStartDateHalfDay();
            if(!rangeSelection.isStartDateHalfDay()) {
                Date startTime = rangeSelection.getStartTime();
                if(startTime != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(startTime);
                    halfday = cal.get(Calendar.HOUR_OF_DAY) >= 12;
                }
            }
            return halfday;
        }

        /**
         * Counts as a half day if flagged, or if an end time at or before hour 12 is set, e.g.
         * 12:45 gives hour 12, so half day.
         */
        private boolean isEndSelectionAHalfDay() {
            boolean halfday = rangeSelection.isEndDateHalfDay();
            if(!rangeSelection.isEndDateHalfDay()) {
                Date endTime = rangeSelection.getEndTime();
                if(endTime != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(endTime);
                    halfday = cal.get(Calendar.HOUR_OF_DAY) <= 12;
                }
            }
            return halfday;
        }

        /**
         * Drawable levels run from 0 to 10000, so 5000 fills the selected circle half way for a
         * half day, and 10000 fills it fully.
         */
        private void decorateAllDayHalfDay(CalendarCellView cellView, boolean halfday) {
            StateListDrawable bg = (StateListDrawable) cellView.getBackground();
            if(bg.getCurrent() instanceof LayerDrawable) {
                LayerDrawable layer = (LayerDrawable) bg.getCurrent();
                Drawable background = layer.findDrawableByLayerId(R.id.calendar_clip_background_circle_selected);
                if(background != null) {
                    background.setAlpha(DARK_THEME_ALPHA);
                    if(halfday) {
                        background.setLevel(5000);
                    }
                    else {
                        background.setLevel(10000);
                    }
                }
            }

        }

        private void decorateMiddelCell(CalendarCellView cellView) {
            StateListDrawable bg = (StateListDrawable) cellView.getBackground();
            if(bg.getCurrent() instanceof LayerDrawable) {
                LayerDrawable layer = (LayerDrawable) bg.getCurrent();
                Drawable background = layer.findDrawableByLayerId(R.id.calendar_selection_background);
                if(background != null) {
                    background.setAlpha(DARK_THEME_ALPHA);
                }
            }
        }

        /**
         * Uses only the half-day flags, not the times. A start half day fills the start layer to
         * 5000, an end half day fills the end layer to 5000, and otherwise the start layer is
         * filled fully with the end layer at 0.
         */
        private void decorateSingleSelection(CalendarCellView cellView, RangeSelection rangeSelection) {
            StateListDrawable bg = (StateListDrawable) cellView.getBackground();
            if(bg.getCurrent() instanceof LayerDrawable) {
                LayerDrawable layer = (LayerDrawable) bg.getCurrent();
                Drawable backgroundStart = layer.findDrawableByLayerId(R.id.calendar_clip_background_circle_selected_start);
                Drawable backgroundEnd = layer.findDrawableByLayerId(R.id.calendar_clip_background_circle_selected_end);
                if(backgroundStart != null && backgroundEnd != null) {
                    backgroundStart.setAlpha(DARK_THEME_ALPHA);
                    backgroundEnd.setAlpha(DARK_THEME_ALPHA);
                    if(rangeSelection.isStartDateHalfDay()) {
                        backgroundStart.setLevel(5000);
                        backgroundEnd.setLevel(0);
                    }
                    else if(rangeSelection.isEndDateHalfDay()) {
                        backgroundStart.setLevel(0);
                        backgroundEnd.setLevel(5000);
                    }
                    else {
                        backgroundStart.setLevel(10000);
                        backgroundEnd.setLevel(0);
                    }
                }
            }
        }
    }
}
