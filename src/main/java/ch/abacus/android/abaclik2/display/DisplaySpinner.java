/*
 * Wraps a TimeSpinner dialog so callers can open it for one DisplayItem and receive the chosen
 * times in minutes. The constructor builds and styles the spinner; setMutability, setBoundries and
 * setCategoriesRequired should be called before show, because show copies them into the spinner.
 * Spinner events come back through the TimeSpinner listener methods, which convert millisecond
 * stamps to minutes for the OnTimespinnerListener, open the category picker activity or dismiss.
 * Category selection starts an EnumeratorListActivity for a result, so the context must be an
 * AbaCliKActivity.
 */
package ch.abacus.android.abaclik2.display;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorListActivity;
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.Ordering;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.lib.timespinner.TimeSpinner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Use this as an interface around the timespinner to open and easily fetch the selected times
 */
public class DisplaySpinner implements TimeSpinner.OnTimeSpinnerListener {
    private Context context;
    private AppConfigUtils appConfigUtils;
    private Long accountId;
    private DaoSession daoSession;
    private TimeSpinner timeSpinner;
    private boolean isNew;
    private boolean plusOneEnabled;
    private DisplayItem item;
    private boolean categoriesRequired;
    /**
     * Start and end limits in minutes since midnight; {0, 0} until setBoundries is called.
     */
    private int[] boundries = new int[2];
    /**
     * Flags for editable, start-date-editable and end-date-editable, in that order, passed to the
     * spinner in show.
     */
    private boolean[] mutability = new boolean[]{true, true, true};
    private OnTimespinnerListener onTimespinnerListener;


    public DisplaySpinner(Context ctx, DisplayItem item, Long accountId, AppConfigUtils appConfigUtils, DaoSession daoSession, boolean plusOneEnabled, int resId) {
        this.context = ctx;
        this.appConfigUtils = appConfigUtils;
        this.daoSession = daoSession;
        this.accountId = accountId;
        this.item = item;
        this.isNew = false;
        this.plusOneEnabled = plusOneEnabled;

        timeSpinner = new TimeSpinner(this.context, null, resId);
        timeSpinner.setTimerRunningText(this.context.getResources().getString(R.string.timesheets_timerrunning));
        timeSpinner.setSelectedTextColor(Color.WHITE);
        timeSpinner.setCropTool(false);
        // resId is read as a style here to take its colorPrimaryDark for the panel, falling back
        // to white; the TypedArray is recycled right after.
        TypedArray panelAttrs = ctx.obtainStyledAttributes(resId, new int[]{R.attr.colorPrimaryDark});
        timeSpinner.setPanelColor(panelAttrs.getColor(0, Color.WHITE));
        panelAttrs.recycle();

        // Only a configured resolution of 1 enables plus-one here; show later replaces this with
        // the plusOneEnabled constructor argument.
        timeSpinner.setPlusOneEnabled(appConfigUtils != null && appConfigUtils.getTimeSpinnerResolution() == 1);
    }

    public void setBreakBar(int dayBar, int periodBar, int breakBar) {
        this.timeSpinner.setBarColor(TimeSpinner.BREAK_BAR.DAY, dayBar);
        this.timeSpinner.setBarColor(TimeSpinner.BREAK_BAR.PERIOD, periodBar);
        this.timeSpinner.setBarColor(TimeSpinner.BREAK_BAR.BREAK, breakBar);
    }

    // mutability booleans are initialized at 'true' for clarity
    public void setMutability(ItemManager manager) {
        // Items without an id, or with a negative id, are treated as fully editable; otherwise the
        // ItemManager decides from the stored Item.
        if (item == null || item.getId() < 0) {
            mutability[0] = true;
            mutability[1] = true;
            mutability[2] = true;
        } else {
            ItemManager.ItemMutabilityInfo info = manager.getItemMutabilityInfo(item.getItem());
            mutability[0] = info.editable;
            mutability[1] = info.startDateEditable;
            mutability[2] = info.endDateEditable;
        }
    }

    public void show() {
        show(false);
    }

    /**
     * Opens a new TimeSpinner with the supplied settings.
     */
    public void show(boolean isNew) {
        // Requires item to be non-null, since its date and times are read below. isNew is kept so
        // autoLaunchActivities can open the activity picker once.
        this.isNew = isNew;
        timeSpinner.setNewEntry(isNew);
        timeSpinner.setCategoriesRequired(categoriesRequired);
        timeSpinner.setDay(item.getDate());
        timeSpinner.setPlusOneEnabled(plusOneEnabled);

        // The boundaries go to the spinner exactly as stored, so setBoundries must come before
        // show to take effect.
        int[] boundries = getBoundries();
        timeSpinner.setBoundryTimesInMinutes(boundries[0], boundries[1]);

        // An item with no end time that exceeded its maximum duration is shown as two hours from
        // its start, capped at 1440 minutes (end of day): start 1380 gives 1500, clipped to 1440.
        if (item.getEndTime() < 0 && item.exceededMaxDuration()) {
            int endTime = item.getStartTime() + 120;
            if(endTime > 1440)
                endTime = 1440;

            timeSpinner.setTimesInMinutes(item.getStartTime(), endTime);
        } else {
            timeSpinner.setTimesInMinutes(item.getStartTime(), item.getEndTime());
        }

        // An item whose id is exactly -1 gets no breaks; other negative ids still do.
        timeSpinner.setBreaksEnabled(item.getId() != -1); // no breaks for an item with id -1

        timeSpinner.setMutability(mutability[0], mutability[1], mutability[2]);

        // Relative day words take precedence; any other date is formatted like "Mon, 05 Mar" in
        // the default locale.
        if (item.isToday()) {
            timeSpinner.setDayText(context.getString(R.string.timespinner_daytext_today));
        } else if (item.isTomorrow()) {
            timeSpinner.setDayText(context.getString(R.string.timespinner_daytext_tomorrow));
        } else if (item.isYesterday()) {
            timeSpinner.setDayText(context.getString(R.string.timespinner_daytext_yesterday));
        } else {
            String pattern = "EEE, dd MMM";
            DateFormat df = new SimpleDateFormat(pattern);
            timeSpinner.setDayText(df.format(item.getDate()));
        }

        // Activity items always require categories, overriding the categoriesRequired value set
        // above.
        if (item.getItemType() == Item.Type.ACTIVITY) {
            timeSpinner.setCategoriesRequired(true);
        }

        timeSpinner.setOnTimeSpinnerListener(this);
        timeSpinner.show();
    }

    /**
     * Starts the activity list picker if the timeSpinner was opened as a new entry
     */
    public void autoLaunchActivities() {
        // Resetting isNew first keeps the picker from launching again for the same show(true).
        if (isNew) {
            isNew = false;
            launchCategoryPicker(CATEGORY.ACTIVITY);
        }
    }

    /**
     * Launches the specified category picker
     * @param category: must be a value from {@link ch.abacus.android.abaclik2.display.DisplaySpinner.CATEGORY}
     */
    public void launchCategoryPicker(int category) {
        EnumeratorFilter enumeratorFilter = new EnumeratorFilter();
        enumeratorFilter.inEnumeration(category);
        enumeratorFilter.deleted(Boolean.FALSE);
        enumeratorFilter.inAccount(this.accountId);
        enumeratorFilter.predefined(true);

        // The picker for one category is narrowed by the other: projects by the selected activity
        // id, any other category by the selected project id.
        Long restrictingId = (category == CATEGORY.PROJECT) ? timeSpinner.getActivityId() : timeSpinner.getProjectId();   // projects are restricted by activity

        List<Enumerator> restrictingEnumerators = new ArrayList<>();
        // Ids below 0 count as no selection, leaving the filter unrestricted; the restriction is
        // applied only when the enumerator loads.
        if (restrictingId != null && restrictingId > -1) {
            Enumerator activityForSelectedProject = daoSession.getEnumeratorDao().load(restrictingId);
            restrictingEnumerators.add(activityForSelectedProject);
            if (activityForSelectedProject != null) {
                enumeratorFilter.withRestrictingEnumerators(restrictingEnumerators);
            }
        }

        Ordering ordering = null;
        // Only ACTIVITY and PROJECT have a configured ordering; any other category passes a null
        // ordering.
        switch(category) {
            case CATEGORY.ACTIVITY:
                ordering = appConfigUtils.getOrderingForActivityTypes();
                break;
            case CATEGORY.PROJECT:
                ordering = appConfigUtils.getOrderingForProjects();
                break;
        }

        Intent intent = EnumeratorListActivity.createIntent(context, null, 159, null, null, enumeratorFilter, ordering);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
        intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_timesheets);

        ((AbaCliKActivity) context).startActivityForResultWithUserData(intent, 1001, null, null);
    }

    /**
     * Receives the selected times from the timeSpinner
     */
    @Override
    public void onTimesChosen(boolean finished, Date date, long startStamp, long endStamp, long overlapStamp, long breakStamp, long suggestedBreakStamp, long additionalBreakStamp) {
        // Stamps arrive in milliseconds and are divided by 60000 and cast to int minutes, e.g.
        // 5,400,000 becomes 90; the suggested and additional break stamps are passed unconverted.
        if (this.onTimespinnerListener != null) {
            this.onTimespinnerListener.onSelected(
                    (int) (startStamp / 60000),
                    (int) (endStamp / 60000),
                    (int) (overlapStamp / 60000),
                    (int) (breakStamp / 60000),
                    suggestedBreakStamp,
                    additionalBreakStamp);
        }

        // Intermediate selections only notify the listener; a finished selection also closes the
        // spinner.
        if (finished) {
            dismiss();
        }
    }

    @Override
    public void onRequestCategoryUpdate(int category) {
        // Category pickers open only for timesheet items; other requests are ignored.
        if (item.isTimesheet())
            launchCategoryPicker(category);
    }

    @Override
    public void onCancel() {
        dismiss();
    }

    @Override
    public void onSwipe(boolean isSameDay, boolean nextDay) {
    }

    // region Getters/Setters
    public boolean isCategoriesRequired() {
        return categoriesRequired;
    }

    public void setCategoriesRequired(boolean categoriesRequired) {
        this.categoriesRequired = categoriesRequired;
    }

    public void setOnTimespinnerListener(OnTimespinnerListener listener) {
        this.onTimespinnerListener = listener;
    }

    public void setProject(Long project, String name) {
        timeSpinner.setProject(project, name);
    }

    public Long getProject() {
        return timeSpinner.getProjectId();
    }

    public void setActivity(Long project, String name) {
        timeSpinner.setActivity(project, name);
    }

    public Long getActivity() {
        return timeSpinner.getActivityId();
    }

    /**
     * Returns an array of boundries (start, end) in minutes since midnight
     */
    public int[] getBoundries() {
        // Returns the stored array itself, so changes to it by the caller alter the boundaries
        // used by the next show.
        return boundries;
    }

    /**
     * This can be used to limit the time the TimeSpinner can be used to take up
     */
    public void setBoundries(int[] boundries) {
        // Stores the given array reference; index 0 is the start and index 1 the end, in minutes
        // since midnight.
        this.boundries = boundries;
    }

    public void setBoundries(int start, int end) {
        this.boundries = new int[]{start, end};
    }

    public void dismiss() {
        // The listener is cleared before dismissing, so no further spinner callbacks are routed to
        // this object.
        timeSpinner.setOnTimeSpinnerListener(null);
        timeSpinner.dismiss();
    }
    // endregion

    public static class CATEGORY {
        /**
         * Enumeration ids used both for the picker's filter and to choose the restriction and
         * ordering in launchCategoryPicker.
         */
        public static final int ACTIVITY = 2, PROJECT = 4;
    }

    public interface OnTimespinnerListener {
        /**
         * start, end and overlap are minutes; the fourth argument carries the break duration in
         * minutes, while the last two are raw stamps.
         */
        void onSelected(int start, int end, int overlap, int suggestedBreak, long suggestedBreakStamp, long additionalBreakStamp);
    }
}
