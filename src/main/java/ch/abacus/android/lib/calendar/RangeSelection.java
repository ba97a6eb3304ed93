package ch.abacus.android.lib.calendar;

import ch.abacus.android.lib.util.CalendarUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Bean for a date and time range selection.
 */
public class RangeSelection implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date startDate = null;

	private Date endDate = null;

	private Date startTime = null;

	private Date endTime = null;

	private boolean startDateHalfDay = false;

	private boolean endDateHalfDay = false;

	public RangeSelection() {
	}

	/**
	 * Copies field references, so the copy shares the same Date instances as the source.
	 */
	public RangeSelection(RangeSelection that) {
		startDate = that.getStartDate();
		endDate = that.getEndDate();
		startTime = that.getStartTime();
		endTime = that.getEndTime();
		startDateHalfDay = that.isStartDateHalfDay();
		endDateHalfDay = that.isEndDateHalfDay();
	}

	/**
	 * Returns true if at least one of start and end date are set.
	 */
	public boolean hasSelection() {
		return startDate != null || endDate != null;
	}

	/**
	 * Returns true if both start and end date are not null and are equal.
	 */
	public boolean isSingleDate() {
		// Both setters truncate to midnight, so equal values mean the same calendar day in the
		// zone used when they were set.
		return startDate != null && endDate != null && startDate.compareTo(endDate) == 0;
	}

	/**
	 * Returns the start date of the range.
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Sets the start date of the range. The time of the date will discarded.
	 */
	public void setStartDate(Date startDate) {
		// Calendar.getInstance uses the default time zone, so the resulting midnight depends on
		// it. Calendar.setTime rejects null, so a date cannot be cleared through this setter. No
		// ordering between start and end date is enforced.
		final Calendar c = Calendar.getInstance();
		c.setTime(startDate);
		CalendarUtils.setMidnight(c);
		this.startDate = c.getTime();
	}

	/**
	 * Returns the end date of the range.
	 */
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * Sets the end date of the range. The time of the date will discarded.
	 */
	public void setEndDate(Date endDate) {
		final Calendar c = Calendar.getInstance();
		c.setTime(endDate);
		CalendarUtils.setMidnight(c);
		this.endDate = c.getTime();
	}

	/**
	 * Returns the start time of the range.
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * Sets the start time. If it is later than the end time, the two are swapped.
	 */
	public void setStartTime(Date startTime) {
		// ensure time ordering
		if (startTime != null && this.endTime != null && startTime.getTime() > this.endTime.getTime()) {
			// Swapping keeps startTime <= endTime: with end 10:00, setting start 12:00 yields
			// start 10:00 and end 12:00. The comparison uses full milliseconds, so the date part
			// of both values counts.
			this.startTime = this.endTime;
			this.endTime = startTime;
		} else {
			this.startTime = startTime;
		}
	}

	/**
	 * Returns the end time of the range.
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * Sets the end time. If it is earlier than the start time, the two are swapped.
	 */
	public void setEndTime(Date endTime) {
		// ensure time ordering
		if (this.startTime != null && endTime != null && this.startTime.getTime() > endTime.getTime()) {
			// Same swap as setStartTime: start 12:00 and a new end of 10:00 give start 10:00 and
			// end 12:00.
			this.endTime = this.startTime;
			this.startTime = endTime;
		} else {
			this.endTime = endTime;
		}
	}

	/**
	 * Returns true if the range starts with a half day, false otherwise.
	 */
	public boolean isStartDateHalfDay() {
		return startDateHalfDay;
	}

	/**
	 * Sets whether the range starts with a half day.
	 */
	public void setStartDateHalfDay(boolean startDateHalfDay) {
		this.startDateHalfDay = startDateHalfDay;
	}

	/**
	 * Returns true if the range ends with a half day, false otherwise.
	 */
	public boolean isEndDateHalfDay() {
		return endDateHalfDay;
	}

	/**
	 * Sets whether the range ends with a half day.
	 */
	public void setEndDateHalfDay(boolean endDateHalfDay) {
		this.endDateHalfDay = endDateHalfDay;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		RangeSelection that = (RangeSelection) o;

		if (startDateHalfDay != that.startDateHalfDay) {
			return false;
		}
		if (endDateHalfDay != that.endDateHalfDay) {
			return false;
		}
		if (startDate != null ? !startDate.equals(that.startDate) : that.startDate != null) {
			return false;
		}
		if (endDate != null ? !endDate.equals(that.endDate) : that.endDate != null) {
			return false;
		}
		if (startTime != null ? !startTime.equals(that.startTime) : that.startTime != null) {
			return false;
		}
		// equals and hashCode cover the same six fields; keep them in step when adding a field.
		return !(endTime != null ? !endTime.equals(that.endTime) : that.endTime != null);

	}

	@Override
	public int hashCode() {
		int result = startDate != null ? startDate.hashCode() : 0;
		result = 31 * result + (endDate != null ? endDate.hashCode() : 0);
		result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
		result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
		result = 31 * result + (startDateHalfDay ? 1 : 0);
		result = 31 * result + (endDateHalfDay ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("RangeSelection{");
		sb.append("startDate=").append(startDate);
		sb.append(", endDate=").append(endDate);
		sb.append(", startTime=").append(startTime);
		sb.append(", endTime=").append(endTime);
		sb.append(", startDateHalfDay=").append(startDateHalfDay);
		sb.append(", endDateHalfDay=").append(endDateHalfDay);
		sb.append('}');
		return sb.toString();
	}
}
