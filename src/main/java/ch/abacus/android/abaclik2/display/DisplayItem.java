/*
 * Wraps an Item for display, holding its start and end as minutes since midnight next to the
 * Item's date and its quantity in milliseconds. Setting the start rewrites the Item's date to that
 * time and records a limit 24 hours later. Setting the end recomputes the quantity as the gap
 * between end and start, so the start must be set first. Instances sort by start date and are
 * tagged as a period, gap or footer row; only periods ask ItemManager whether they are editable.
 * Other members pass through to the Item or hold display-only labels, selection and values.
 */
package ch.abacus.android.abaclik2.display;

import ch.abacus.android.abaclik2.activity.item.ItemValues;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.manager.ItemManager;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class DisplayItem implements Comparable<DisplayItem> {
    public enum DisplayType {
        PERIOD,
        GAP,
        FOOTER
    }
    private Item item;
    /**
     * Seconds of the creation moment, recorded only by the new-item constructor.
     */
    private int seconds = 0;
    private Date endDate;
    /**
     * Start moment plus 24 hours, set by setStartTime; exceededMaxDuration treats null as
     * exceeded.
     */
    private Date dateTimeLimit;
    private Date timerTime;
    /**
     * Minutes since midnight. A value of 1440 is built as 23:59 by getDate.
     */
    private int startTime;
    private int endTime;
    private boolean selected;
    private ItemValues itemValues;
    private String projectLabel;
    private String activityLabel;
    private DisplayType displayType;

    /**
     * Creates a new local item stamped with the current time, a random UUID remote id, CREATED
     * status and an hour unit, with no project, activity or end.
     */
    public DisplayItem(Item.Type itemType) {
        this.item = new Item();
        item.setDate(new Date());
        item.setRemoteId(UUID.randomUUID().toString());
        item.setStatus(Item.Status.CREATED.id);
        item.setQuantityUnitCode("h");
        item.setTimesheet(false);
        item.setProjectId(null);
        item.setActivityTypeId(null);

        item.setTypeEnum(itemType);

        item.resetTimeSpans();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(item.getDate());
        seconds = calendar.get(Calendar.SECOND);
        // Converts the clock time to minutes since midnight, for example 14:37 gives 14 * 60 + 37
        // = 877.
        setStartTime(calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
        // An end of -1 means still running: the end date and the Item's quantity are cleared.
        setEndTime(-1);

        setDisplayType(DisplayType.PERIOD);
    }

    public DisplayItem(Item item) {
        this.item = item;

        // start time
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(item.getDate());
        setStartTime(calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));

        // end time
        if (item.getQuantity() == null) {
            setEndTime(-1);
        } else {
            // The quantity in milliseconds becomes whole minutes added to the start. For example,
            // start 480 with 5,400,000 ms gives 90 and an end of 570. The string round trip throws
            // NumberFormatException if the minute count does not fit an int.
            setEndTime(getStartTime() + Integer.valueOf(String.valueOf(item.getQuantity() / (1000 * 60))));
        }

        // project and activity
        if (item.getProjectId() != null) {
            setProjectId(item.getProjectId());
        }

        if (item.getActivityTypeId() != null) {
            setActivityId(item.getActivityTypeId());
        }

        // timesheet
        this.item.setTimesheet(item.getTimesheet());

        // Items loaded from storage are always shown as periods; gap and footer rows are set by
        // callers.
        setDisplayType(DisplayType.PERIOD);
    }

    /**
     * A null Item id fails the unboxing to long with NullPointerException and is reported as -1.
     */
    public long getId() {
        long id;

        try {
            id = item.getId();
        } catch (NumberFormatException | NullPointerException e) {
            id = -1;
        }

        return id;
    }

    public void setId(Long id) {
        this.item.setId(id);
    }

    /**
     * Rebuilds the start moment from the Item's date and startTime. For example, 615 gives 10:15,
     * and 1440 becomes 23:59 through toItemTime.
     */
    public Date getDate() {
        Calendar itemCalendar = Calendar.getInstance();
        itemCalendar.setTime(item.getDate());
        itemCalendar.set(Calendar.HOUR_OF_DAY, toItemTime(startTime) / 60);
        itemCalendar.set(Calendar.MINUTE, toItemTime(startTime) % 60);
        itemCalendar.set(Calendar.SECOND, itemCalendar.get(Calendar.SECOND));

        return itemCalendar.getTime();
    }

    public void setDate(Date date) {
        item.setDate(date);
    }

    public int getStartTime() {
        return this.startTime;
    }

    public Zone getZone() {
        return this.item.getZone();
    }

    public void setZone(Zone zone) {
        this.item.setZone(zone);
    }

    /**
     * Splits minutes into hour and minute on the Item's current day, for example 540 gives 09:00,
     * and stores the result as the Item's date.
     */
    public void setStartTime(int startTime) {
        // set calendar
        Calendar itemCalendar = Calendar.getInstance();
        itemCalendar.setTime(item.getDate());
        itemCalendar.set(Calendar.HOUR_OF_DAY, startTime / 60);
        itemCalendar.set(Calendar.MINUTE, startTime % 60);
        itemCalendar.set(Calendar.SECOND, itemCalendar.get(Calendar.SECOND));

        this.setDate(itemCalendar.getTime());

        // set 24h limit
        itemCalendar.set(Calendar.HOUR_OF_DAY, itemCalendar.get(Calendar.HOUR_OF_DAY) + 24);
        // Calendar is lenient, so hour 9 + 24 = 33 rolls over to 09:00 on the next day, giving a
        // limit exactly one day after the start.
        dateTimeLimit = itemCalendar.getTime();

        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    /**
     * Chooses the day for the end: the item's start date when the current end is not negative,
     * otherwise today's date.
     */
    public void setEndTime(int endTime) {
        Date date = new Date();

        if (this.endTime > -1) {
            date = getDate();
        }
        setEndTime(endTime, date);
    }

    /**
     * Puts the end minutes on the given day, for example 1020 gives 17:00, and stores the quantity
     * as the milliseconds between that moment and getDate().
     */
    public void setEndTime(int endTime, Date date) {
        this.endTime = endTime;
        if (endTime < 0) {
            endDate = null;
            this.item.setQuantity(null);
        } else {
            Calendar itemCalendar = Calendar.getInstance();
            itemCalendar.setTime(date);
            itemCalendar.set(Calendar.HOUR_OF_DAY, this.endTime / 60);
            itemCalendar.set(Calendar.MINUTE, this.endTime % 60);
            endDate = itemCalendar.getTime();
            // The absolute value keeps the quantity positive when the end lies before the start.
            this.item.setQuantity(Math.abs(endDate.getTime() - getDate().getTime()));
        }
    }

    public Date getTimerTime() {
        return this.item.getDate();
    }


    /**
     * True when no start has set a limit yet, or when the current time is past the 24-hour limit.
     */
    public boolean exceededMaxDuration() {
        if (dateTimeLimit == null) {
            return true;
        }
        else {
            return dateTimeLimit.getTime() - (new Date().getTime()) < 0;
        }
    }

    public String getProjectLabel() {
        return projectLabel;
    }

    public void setProjectLabel(String projectLabel) {
        this.projectLabel = projectLabel;
    }

    public String getActivityLabel() {
        return activityLabel;
    }

    public void setActivityLabel(String activityLabel) {
        this.activityLabel = activityLabel;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
    }

    /**
     * A null project id fails the unboxing to long and is reported as -1.
     */
    public long getProjectId() {
        try {
            return this.item.getProjectId();
        } catch (NullPointerException e) {
            return -1;
        }
    }

    /**
     * Copies the id and coordinates into the Item as well, so location must not be null.
     */
    public void setLocation(GeoObject location) {
        item.setLocation(location);
        item.setLocationId(location.getId());
        item.setPosLat(location.getLatitude());
        item.setPosLon(location.getLongitude());
    }

    public boolean isTimesheet() {
        return item.getTimesheet();
    }

    public void setTimesheet(boolean timesheet) {
        this.item.setTimesheet(timesheet);
    }

    public Item.Type getItemType() {
        return this.item.getTypeEnum();
    }

    public void setItemType(Item.Type type) {
        this.item.setTypeEnum(type);
    }

    public void setProjectId(Long projectId) {
        this.item.setProjectId(projectId);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getExpenseCurrency() {
        return item.getCurrency();
    }

    public Long getExpenseTypeId() {
        return item.getExpenseTypeId();
    }

    public Enumerator getExpenseType() {
        return item.getExpenseType();
    }

    public Long getExpenseAmount() {
        return item.getAmount();
    }

    public ItemValues getItemValues() {
        return itemValues;
    }

    public void setItemValues(ItemValues itemValues) {
        this.itemValues = itemValues;
    }

    public String getComment() {
        return item.getComment();
    }

    public void setComment(String comment) {
        this.item.setComment(comment);
    }

    /**
     * A null activity type id fails the unboxing to long and is reported as -1.
     */
    public long getActivityId() {
        try {
            return this.item.getActivityTypeId();
        } catch (NullPointerException e) {
            return -1;
        }
    }

    public void setActivityId(Long activityId) {
        this.item.setActivityTypeId(activityId);
    }

    public Item.Status getStatus() {
        return this.item.getStatusEnum();
    }

    public void setStatus(Item.Status status) {
        this.item.setStatusEnum(status);
    }

    public Item getItem() {
        return this.item;
    }


    /**
     * Compares the raw status number with the FLAGGED id, so a null status throws
     * NullPointerException.
     */
    public boolean isFlagged() {
        return this.item.getStatus().intValue() == Item.Status.FLAGGED.id;
    }

    /**
     * <p>Checks if this item's date and the given date are on the same day ignoring time.</p>
     * <p/>
     * <p> 28 Mar 2002 13:45 and 28 Mar 2002 06:01 would return true.
     * 28 Mar 2002 13:45 and 12 Mar 2002 13:45 would return false.
     * </p>
     *
     * @param date2 the date to compare with, not altered, not null
     * @return true if they represent the same day
     * @throws IllegalArgumentException if either date is <code>null</code>
     */
    public boolean isSameDay(Date date2) {
        if (getDate() == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(getDate());
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        return DisplayItem.isSameDay(cal1, cal2);
    }

    /**
     * <p>Checks if this item's date is today.</p>
     *
     * @return true if the date is today.
     */
    public boolean isToday() {
        return isRelativeDay(0);
    }

    /**
     * <p>Checks if this item's date is tomorrow.</p>
     *
     * @return true if the date is tomorrow.
     */
    public boolean isTomorrow() {
        return isRelativeDay(1);
    }

    /**
     * <p>Checks if this item's date is yesterday.</p>
     *
     * @return true if the date is yesterday.
     */
    public boolean isYesterday() {
        return isRelativeDay(-1);
    }

    /**
     * Moves today's day of month by the offset and relies on lenient Calendar rollover. For
     * example, -1 on the 1st becomes day 0, the last day of the previous month.
     */
    private boolean isRelativeDay(int relativeField) {
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        day += relativeField;
        cal.set(Calendar.DAY_OF_MONTH, day);

        return isSameDay(cal.getTime());
    }

    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // Same era, year and day of year in the default time zone means the same calendar day,
        // whatever the time.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Only PERIOD rows consult ItemManager. Gap and footer rows, and periods with no mutability
     * info, count as editable.
     */
    public boolean isEditable(ItemManager itemManager) {
        boolean editable = true;
        if (displayType == DisplayType.PERIOD) {
            ItemManager.ItemMutabilityInfo mutabilityInfo = itemManager.getItemMutabilityInfo(item);
            if (mutabilityInfo != null) {
                editable = mutabilityInfo.editable;
            }
        }

        return editable;
    }

    /**
     * A failed remote item can always be deleted, even when it can no longer be edited.
     */
    public boolean isDeletable(ItemManager itemManager) {
        return isEditable(itemManager) || item.getStatusEnum() == Item.Status.REMOTE_FAILED;
    }

    public boolean isModifiedLocally() {
        return this.item.getModifiedLocally();
    }

    @Override
    public int compareTo(DisplayItem displayItem) {
        // Orders by the start moment rebuilt from startTime, not by the raw Item date.
        return getDate().compareTo(displayItem.getDate());
    }

    private int fromItemTime(int time) {
        return time == 1439 ? 1440 : time;
    }

    /**
     * Turns the end-of-day value 1440 into 1439 so it builds as 23:59 instead of rolling over to
     * the next day.
     */
    private int toItemTime(int time) {
        return time == 1440 ? 1439 : time;
    }
}
