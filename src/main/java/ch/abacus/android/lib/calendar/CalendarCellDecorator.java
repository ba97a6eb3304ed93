package ch.abacus.android.lib.calendar;

import java.util.Date;

/**
 * Changes the look of a day cell of a {@link CalendarPickerView} each time the cell is shown.
 */
public interface CalendarCellDecorator {

    /**
     * @param cellView the cell
     * @param date     the day shown by the cell, at midnight
     */
    void decorate(CalendarCellView cellView, Date date);
}
