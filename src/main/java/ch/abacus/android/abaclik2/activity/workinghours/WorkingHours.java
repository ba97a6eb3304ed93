package ch.abacus.android.abaclik2.activity.workinghours;

/**
 * One working-time slot: a start and an end time in minutes since midnight, repeated on the
 * flagged weekdays. Slots sort by start time, then by end time.
 */
public class WorkingHours implements Comparable<WorkingHours> {

    /**
     * Days of the week; the id is the day index from 0 (Sunday) to 6 (Saturday).
     */
    public enum Weekday {
        Sunday(0),
        Monday(1),
        Tuesday(2),
        Wednesday(3),
        Thursday(4),
        Friday(5),
        Saturday(6);

        public final int id;

        Weekday(int id) {
            this.id = id;
        }

        /**
         * Returns null for an id outside 0 to 6.
         */
        public static Weekday fromId(int id) {
            for (Weekday day : values()) {
                if (day.id == id) {
                    return day;
                }
            }
            return null;
        }
    }

    private long id;

    private int startTime;

    private int endTime;

    private final boolean[] workDays = new boolean[7];

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public boolean isWorkDay(Weekday day) {
        return workDays[day.id];
    }

    public void setWorkDay(Weekday day, boolean workDay) {
        workDays[day.id] = workDay;
    }

    @Override
    public int compareTo(WorkingHours other) {
        if (startTime != other.startTime) {
            return startTime < other.startTime ? -1 : 1;
        }
        return Integer.compare(endTime, other.endTime);
    }
}
