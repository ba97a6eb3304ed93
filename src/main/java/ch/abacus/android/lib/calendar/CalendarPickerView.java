package ch.abacus.android.lib.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A scrolling list of months in which the user picks days. Depending on the
 * {@link SelectionMode} one day, several days or a range of days is selected. Days are handled
 * as dates at midnight.
 * <p>
 * Set up with {@code init(minDate, maxDate).inMode(...).withSelectedDates(...)}; the months from
 * the one of {@code minDate} up to the one before {@code maxDate} are shown.
 */
public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        /** One day is selected at a time. */
        SINGLE,
        /** The first click selects a day, the second the last day of a range. */
        RANGE
    }

    /**
     * Notified when the user changed the selected range.
     */
    public interface OnDateRangeListener {

        /**
         * @param minDate the first selected day
         * @param maxDate the last selected day, the same as minDate for a single day
         */
        void onDateRangeChanged(Date minDate, Date maxDate);
    }

    /**
     * May take the clicks on day cells before they change the selection.
     */
    public interface CellClickInterceptor {

        /**
         * @return true if the click was handled and must not change the selection
         */
        boolean onCellClicked(Date date, View view);
    }

    /**
     * Continues the setup started by {@link #init(Date, Date)}.
     */
    public class FluentInitializer {

        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            refresh();
            return this;
        }

        public FluentInitializer withSelectedDates(Collection<Date> dates) {
            selectedDates.clear();
            if (dates != null) {
                for (Date date : dates) {
                    selectDate(date, false);
                }
            }
            refresh();
            return this;
        }
    }

    private final MonthAdapter adapter = new MonthAdapter();
    private final List<Calendar> months = new ArrayList<>();
    private final List<Date> selectedDates = new ArrayList<>();
    private final DateFormat monthFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
    private final Calendar today = Calendar.getInstance();

    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private Calendar minCal;
    private Calendar maxCal;
    private List<CalendarCellDecorator> decorators = Collections.emptyList();
    private OnDateRangeListener onDateRangeListener;
    private CellClickInterceptor cellClickInterceptor;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setDividerHeight(0);
        setSelector(android.R.color.transparent);
        setAdapter(adapter);
        setMidnight(today);
    }

    /**
     * Shows the months from the one of minDate to the one before maxDate, and clears the
     * selection.
     */
    public FluentInitializer init(Date minDate, Date maxDate) {
        if (minDate == null || maxDate == null || !minDate.before(maxDate)) {
            throw new IllegalArgumentException("minDate must be before maxDate: " + minDate + ", " + maxDate);
        }
        minCal = Calendar.getInstance();
        minCal.setTime(minDate);
        setMidnight(minCal);
        maxCal = Calendar.getInstance();
        maxCal.setTime(maxDate);
        setMidnight(maxCal);

        months.clear();
        final Calendar month = (Calendar) minCal.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (month.getTime().before(maxCal.getTime())) {
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        selectedDates.clear();
        selectionMode = SelectionMode.SINGLE;
        refresh();
        return new FluentInitializer();
    }

    public void setOnDateRangeListener(OnDateRangeListener onDateRangeListener) {
        this.onDateRangeListener = onDateRangeListener;
    }

    public void setCellClickInterceptor(CellClickInterceptor cellClickInterceptor) {
        this.cellClickInterceptor = cellClickInterceptor;
    }

    /**
     * Sets the decorators applied to every cell shown, in list order.
     */
    public void setDecorators(List<CalendarCellDecorator> decorators) {
        this.decorators = decorators != null ? decorators : Collections.<CalendarCellDecorator>emptyList();
        refresh();
    }

    /**
     * @return the selected days in ascending order; in range mode also the days in between
     */
    public List<Date> getSelectedDates() {
        final List<Date> result = new ArrayList<>();
        if (selectionMode == SelectionMode.RANGE && selectedDates.size() == 2) {
            final Calendar day = Calendar.getInstance();
            day.setTime(selectedDates.get(0));
            while (!day.getTime().after(selectedDates.get(1))) {
                result.add(day.getTime());
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            result.addAll(selectedDates);
            Collections.sort(result);
        }
        return result;
    }

    public void clearSelection() {
        selectedDates.clear();
        refresh();
    }

    /**
     * Selects a day as if it had been clicked, without telling the listeners, and scrolls to its
     * month.
     *
     * @return false if the day is outside the months shown
     */
    public boolean selectDate(Date date, boolean smoothScroll) {
        final Calendar day = Calendar.getInstance();
        day.setTime(date);
        setMidnight(day);
        if (minCal == null || day.before(minCal) || !day.before(maxCal)) {
            return false;
        }
        select(day.getTime());
        refresh();
        final int month = indexOfMonth(day);
        if (month >= 0) {
            if (smoothScroll) {
                smoothScrollToPosition(month);
            } else {
                setSelection(month);
            }
        }
        return true;
    }

    /**
     * Shows all cells again, applying the decorators.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    private void select(Date date) {
        switch (selectionMode) {
        case SINGLE:
            selectedDates.clear();
            selectedDates.add(date);
            break;
        case RANGE:
            // A complete range, or a day before the start, starts a new range.
            if (selectedDates.size() != 1 || date.before(selectedDates.get(0))) {
                selectedDates.clear();
                selectedDates.add(date);
            } else if (date.after(selectedDates.get(0))) {
                selectedDates.add(date);
            }
            break;
        }
    }

    private void onCellClicked(CalendarCellView cell) {
        final Date date = cell.getDate();
        if (cellClickInterceptor != null && cellClickInterceptor.onCellClicked(date, cell)) {
            return;
        }
        select(date);
        refresh();
        if (onDateRangeListener != null && !selectedDates.isEmpty()) {
            final List<Date> selection = getSelectedDates();
            onDateRangeListener.onDateRangeChanged(selection.get(0), selection.get(selection.size() - 1));
        }
    }

    private CalendarCellView.RangeState getRangeState(Date date) {
        if (selectedDates.isEmpty()) {
            return CalendarCellView.RangeState.NONE;
        }
        if (selectionMode == SelectionMode.RANGE && selectedDates.size() == 2) {
            final Date first = selectedDates.get(0);
            final Date last = selectedDates.get(1);
            if (date.equals(first)) {
                return CalendarCellView.RangeState.FIRST;
            } else if (date.equals(last)) {
                return CalendarCellView.RangeState.LAST;
            } else if (date.after(first) && date.before(last)) {
                return CalendarCellView.RangeState.MIDDLE;
            }
            return CalendarCellView.RangeState.NONE;
        }
        return selectedDates.contains(date) ? CalendarCellView.RangeState.SINGLE : CalendarCellView.RangeState.NONE;
    }

    private int indexOfMonth(Calendar day) {
        for (int i = 0; i < months.size(); i++) {
            final Calendar month = months.get(i);
            if (month.get(Calendar.YEAR) == day.get(Calendar.YEAR) && month.get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
                return i;
            }
        }
        return -1;
    }

    private static void setMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private class MonthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Calendar getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MonthView monthView = convertView instanceof MonthView ? (MonthView) convertView : new MonthView(parent.getContext());
            monthView.bind(getItem(position));
            return monthView;
        }
    }

    /**
     * One month: its title, the names of the weekdays and six weeks of day cells.
     */
    private class MonthView extends LinearLayout implements View.OnClickListener {

        private static final int WEEKS = 6;

        private final TextView title;
        private final CalendarCellView[][] cells = new CalendarCellView[WEEKS][7];

        MonthView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            setPadding(padding, padding, padding, padding);

            title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setTypeface(null, Typeface.BOLD);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setPadding(0, padding, 0, padding);
            addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            final int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
            final String[] weekdays = new DateFormatSymbols().getShortWeekdays();
            final LinearLayout header = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                final TextView weekday = new TextView(context);
                weekday.setGravity(Gravity.CENTER);
                weekday.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                weekday.setText(weekdays[(firstDayOfWeek - 1 + i) % 7 + 1]);
                header.addView(weekday, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            for (int week = 0; week < WEEKS; week++) {
                final LinearLayout row = new LinearLayout(context);
                for (int day = 0; day < 7; day++) {
                    final CalendarCellView cell = new CalendarCellView(context);
                    cell.setOnClickListener(this);
                    cells[week][day] = cell;
                    row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                }
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        void bind(Calendar month) {
            title.setText(monthFormat.format(month.getTime()));
            final Calendar day = (Calendar) month.clone();
            // back to the first day of the week that holds the first of the month
            final int offset = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
            day.add(Calendar.DAY_OF_MONTH, -offset);
            for (int week = 0; week < WEEKS; week++) {
                for (int weekday = 0; weekday < 7; weekday++) {
                    final CalendarCellView cell = cells[week][weekday];
                    final Date date = day.getTime();
                    final boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
                    final boolean selectable = inMonth && !day.before(minCal) && day.before(maxCal);
                    cell.setDate(date);
                    cell.setText(inMonth ? Integer.toString(day.get(Calendar.DAY_OF_MONTH)) : null);
                    // Days of other months keep their place but are not shown.
                    cell.setVisibility(inMonth ? VISIBLE : INVISIBLE);
                    cell.setEnabled(selectable);
                    cell.setRangeState(inMonth ? getRangeState(date) : CalendarCellView.RangeState.NONE);
                    if (day.equals(today)) {
                        cell.setTypeface(null, Typeface.BOLD);
                    }
                    if (inMonth) {
                        for (CalendarCellDecorator decorator : decorators) {
                            decorator.decorate(cell, date);
                        }
                    }
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }

        @Override
        public void onClick(View v) {
            final CalendarCellView cell = (CalendarCellView) v;
            if (cell.isEnabled()) {
                onCellClicked(cell);
            }
        }
    }
}
