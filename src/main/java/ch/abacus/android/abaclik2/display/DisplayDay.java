package ch.abacus.android.abaclik2.display;

import ch.abacus.android.abaclik2.data.Item;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * DisplayDay represents a day with all the periods the day contains.
 *
 */
public class DisplayDay implements Comparable<DisplayDay> {
	public enum SORT {
		ASC, DESC
	}

	private ArrayList<DisplayItem> periods = new ArrayList<DisplayItem>();
	private Date date;
	private SORT sortOrder;
	private int position;
    private boolean isExpanded;
    private DisplayManager.Type type;

	private int dayStart;
	private int dayEnd;

	/**
	 * The date is cut to midnight, so comparisons work per day. INOUT and TIMESHEET days start
	 * expanded only for today; other types start expanded for days after today.
	 */
	public DisplayDay(Date date, DisplayManager.Type type) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		this.setDate(cal.getTime());
		this.setSortOrder(SORT.ASC);
		this.type = type;
		if (type == DisplayManager.Type.INOUT) {
			this.setExpanded(this.isToday());
		} else if (type == DisplayManager.Type.TIMESHEET) {
            this.setExpanded(this.isToday());
        } else {
			this.setExpanded(this.isAfterDay(new Date()));
		}
	}

    public DisplayDay() {
        this(new Date(), DisplayManager.Type.ACTIVITY);
    }

	public DisplayDay(Date date) {
		this(date, DisplayManager.Type.ACTIVITY);
	}

	public DisplayDay(DisplayManager.Type type) {
		this(new Date(), type);
	}

	/**
	 * Returns the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * Sets the date
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Returns the periods; if timeSheet is set, only the period items without the footer.
	 * @return the periods as array
	 */
	public DisplayItem[] getPeriods(boolean timeSheet) {
		return getPeriods(timeSheet, false);
	}

	/**
	 * Returns the periods; if timeSheet is set, only the period items without the footer.
	 * If skipOpenEnded is set, activities and presences without end time are left out.
	 * @return the periods as array
	 */
	public DisplayItem[] getPeriods(boolean timeSheet, boolean skipOpenEnded) {
		// With timeSheet, only PERIOD entries of type ACTIVITY, PRESENCE or EXPENSE are returned.
		// The footer and other types are dropped.
		if (timeSheet) {
			ArrayList<DisplayItem> filteredItems = new ArrayList<DisplayItem>();
			for (DisplayItem displayItem : this.periods) {
				if (displayItem.getDisplayType() == DisplayItem.DisplayType.PERIOD) {
                    switch (displayItem.getItemType()) {
                        case ACTIVITY:
                        case PRESENCE:
                            // An end time of -1 or less marks an open-ended period.
                            if (skipOpenEnded && displayItem.getEndTime() <= -1) {
                                continue;
                            }
                            filteredItems.add(displayItem);
                            break;
                        case EXPENSE:
                            filteredItems.add(displayItem);
                            break;
                    }
				}
			}
			return filteredItems.toArray(new DisplayItem[filteredItems.size()]);
		}
		// Without the filter, the footer is included too.
		return periods.toArray(new DisplayItem[periods.size()]);
	}

	/**
	 * returns the Items in ArrayList
	 * @return the period items in an ArrayList
	 */
	public ArrayList<DisplayItem> getPeriodsAsList(){

		ArrayList<DisplayItem> list = new ArrayList<DisplayItem>();
		DisplayItem [] periods = getPeriods(true);
		for (DisplayItem period : periods) {
			list.add(period);
		}
		return list;
	}

	/**
	 * Adds a period to the list
	 *
	 * @param period the period to add to the list
	 */
	public void addPeriod(DisplayItem period) {
		this.periods.add(period);
		// Boundaries are recomputed on every change so getDayStart/getDayEnd stay current.
		setDayBoundries();
	}

	/**
	 * returns the count of periods by skipping the footer
	 */
	public int getPeriodCount() {
		int count = 0;
		for (DisplayItem displayItem : this.periods) {
			if (displayItem.getDisplayType() == DisplayItem.DisplayType.PERIOD) {
				count++;
			}
		}
		return count;
	}

	public int getDayStartTime(){
        // 1440 minutes (24h) acts as a sentinel; a day without periods yields 0.
        int startTime = 1440;
		for (DisplayItem displayItem : getPeriods(true)) {
            if (startTime > displayItem.getStartTime()) {
                startTime = displayItem.getStartTime();
            }
		}
        startTime = startTime != 1440 ? startTime : 0;
		return startTime;
	}

	public int getDayEndTime(){
        // Open-ended periods (end -1) never raise the maximum; a day without periods yields 0.
        int endTime = 0;
		for (DisplayItem displayItem : getPeriods(true)) {
			if (endTime < displayItem.getEndTime()) {
                endTime = displayItem.getEndTime();
            }
		}
		return endTime;
	}

	/**
	 * Removes a period by given id
	 *
	 * @param periodId the id of the period to remove
	 */
	public boolean removePeriod(long periodId) {
		for (int i = 0; i < this.periods.size(); i++) {
			if (periods.get(i).getId() == periodId) {
				periods.remove(i);
				setDayBoundries();
				return true;
			}
		}
		return false;
	}

	/**
	 * Updates a period
	 *
	 * @param period the period replacing the one with the same id
	 */
	public boolean updatePeriod(DisplayItem period) {
		for (int i = 0; i < this.periods.size(); i++) {
			if (periods.get(i).getId() == period.getId()) {
				this.periods.remove(i);
				// The replacement is appended at the end, so order holds only after sortPeriods.
				this.periods.add(period);
				setDayBoundries();
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if the day is expanded
	 *
	 * @return true if day is expanded
	 */
	public boolean isExpanded() {
		return isExpanded;
	}

	/**
	 * sets expanded value
	 *
	 * @param isExpanded boolean for the expanded value
	 */
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	/**
	 * returns the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * returns the SORT state
	 */
	public SORT getSortOrder() {
		return sortOrder;
	}

	/**
	 * Sets the SORT order state
	 *
	 * @param sortOrder the sort order to set
	 */
	public void setSortOrder(SORT sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * sorts the periods with their current SORT state
	 */
	public void sortPeriods() {
		sortPeriods(sortOrder);
	}

	/**
	 * Sorts the periods with the givers SORT order
	 *
	 * @param sortOrder the sort order
	 */
	public void sortPeriods(SORT sortOrder) {

		// check if a footer exists and remove it
		for (int i = 0; i < this.periods.size(); i++) {
			if (periods.get(i).getDisplayType() == DisplayItem.DisplayType.FOOTER) {
				periods.remove(i);
			}
		}

		// A footer is added only when at least one period exists, and always after the sort so it
		// is last.
		if (getPeriodCount() > 0) {
			// now sort the list
			if (sortOrder == SORT.ASC) {
				Collections.sort(this.periods);
			} else {
				Collections.sort(this.periods, Collections.reverseOrder());
			}

            DisplayItem periodFooter = null;
            switch (type) {
                case TIMESHEET:
                case ACTIVITY:
                    periodFooter = new DisplayItem(Item.Type.ACTIVITY);
                    break;
                case INOUT:
                    periodFooter = new DisplayItem(Item.Type.PRESENCE);
                    break;
                default:
                    periodFooter = new DisplayItem(Item.Type.ACTIVITY);
                    break;
            }
            periodFooter.setTimesheet(type == DisplayManager.Type.TIMESHEET);
            periodFooter.setDate(this.getDate());
            periodFooter.setDisplayType(DisplayItem.DisplayType.FOOTER);
			// add the footer to last position
            periods.add(periodFooter);
		}

	}

	/**
	 * override for sorting the days
	 */
	@Override
	public int compareTo(DisplayDay another) {
		// Both dates are at midnight, so this orders by day.
		return getDate().compareTo(another.getDate());
	}

	/**
	 * Compares if date is in same day
	 */
	public boolean isSameDay(Date date) {
		if (getDate() == null || date == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(this.getDate());
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date);
		return isSameDay(cal1, cal2);
	}

	/**
	 * Calculates the total time of all the periods
	 *
	 * @return the total time of a day
	 */
	public int getTotalTime() {
		int totalminutes = 0;
		for (DisplayItem displayItem : periods) {
			if (displayItem.getDisplayType() == DisplayItem.DisplayType.PERIOD && displayItem.getEndTime() > -1) {
				// abs counts reversed start/end as positive; open-ended periods add nothing.
				totalminutes += Math.abs(displayItem.getEndTime() - displayItem.getStartTime());
			}
		}
		return totalminutes;
	}

	public int getDayStart() {
		return this.dayStart;
	}

	public int getDayEnd() {
		return this.dayEnd;
	}

	public void setDayBoundries() {
		// -1 means unset: dayStart stays -1 without periods, dayEnd also when every end is open.
		this.dayStart = -1;
		this.dayEnd = -1;
		for (DisplayItem displayItem : this.getPeriods(true)) {
			if (this.dayStart == -1 || (displayItem.getStartTime() < this.dayStart)) {
				this.dayStart = displayItem.getStartTime();
			}
			if (displayItem.getEndTime() > this.dayEnd) {
				this.dayEnd = displayItem.getEndTime();
			}
		}
	}

	/**
	 * Returns the total time of day is formatted XX:XX
	 *
	 * @return the fomatet total time of day
	 */
	public String getFormattedTotalTime() {
		int total = getTotalTime();
		StringBuffer sb = new StringBuffer();
		// 135 minutes gives "02:15" and 600 gives "10:00". Totals of 100 hours or more print more
		// hour digits.
		sb.append((((total / 60) < 10) ? "0" : "") + String.valueOf(total / 60))
				.append(":")
				.append((((total % 60) >= 10) ? "" : "0")
						+ String.valueOf(total % 60));
		return sb.toString();
	}

	/**
	 * Compares to Dates if they are on same day Static method
	 *
	 * @param cal1
	 *            first Calendar time
	 * @param cal2
	 *            second Calendar time
	 * @return return true if both cals are on same day
	 */
	private static boolean isSameDay(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		// Same day means equal era, year and day-of-year, so time of day is ignored.
		return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
				&& cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.DAY_OF_YEAR) == cal2
						.get(Calendar.DAY_OF_YEAR);
	}

    public boolean isToday() {
		return isRelativeDay(0);
	}

    public boolean isTomorrow() {
		return isRelativeDay(1);
	}

    public boolean isYesterday() {
		return isRelativeDay(-1);
	}

    private boolean isRelativeDay(int day) {
		Calendar calendar = Calendar.getInstance();
        // Leniency rolls across years: day 1 with -1 becomes the last day of the previous year.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + day);
		return isSameDay(calendar.getTime());
	}

	public boolean isAfterToday() {
		return isAfterDay(new java.util.Date());
	}

	public boolean isAfterDay(Date date) {
		if (this.getDate() == null || date == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(this.getDate());
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date);
		return isAfterDay(cal1, cal2);
	}

	private static boolean isAfterDay(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		// Compares by day only; the same day returns false.
		if (cal1.get(Calendar.ERA) < cal2.get(Calendar.ERA)) return false;
		if (cal1.get(Calendar.ERA) > cal2.get(Calendar.ERA)) return true;
		if (cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR)) return false;
		if (cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR)) return true;
		return cal1.get(Calendar.DAY_OF_YEAR) > cal2.get(Calendar.DAY_OF_YEAR);
	}

	public boolean isBeforeToday() {
		return isBeforeDay(new java.util.Date());
	}

	public boolean isBeforeDay(Date date) {
		if (this.getDate() == null || date == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(this.getDate());
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date);
		return isBeforeDay(cal1, cal2);
	}

	private static boolean isBeforeDay(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		if (cal1.get(Calendar.ERA) < cal2.get(Calendar.ERA)) return true;
		if (cal1.get(Calendar.ERA) > cal2.get(Calendar.ERA)) return false;
		if (cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR)) return true;
		if (cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR)) return false;
		return cal1.get(Calendar.DAY_OF_YEAR) < cal2.get(Calendar.DAY_OF_YEAR);
	}

	public void setPosition(int position) {}

}
