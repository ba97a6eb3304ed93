/*
 * Keeps an in-memory, day-grouped model of one account's items for a list screen and routes its
 * edits through ItemManager. The constructor picks an item filter from the Type and loads the
 * matching items. It wraps them as DisplayItem objects and hands them, newest first, to
 * refreshData, which groups them into DisplayDay objects with generated GAP and FOOTER entries.
 * Insert, update and delete write through the inner DB helper and then rebuild the days from the
 * flattened item list. Timer methods open and close items whose end time is negative, and presence
 * items of Abacus business accounts are flagged for sync through updateItem. manageItem must run
 * before the spinner-based methods, and initGeoService must run before startGeoService.
 */
package ch.abacus.android.abaclik2.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorListActivity;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.activity.item.tasks.MailReport;
import ch.abacus.android.abaclik2.activity.workinghours.ManageWorkinghours;
import ch.abacus.android.abaclik2.activity.workinghours.WorkingHours;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.display.ReportSyncDialog.ReportSyncDialog;
import ch.abacus.android.abaclik2.geo.ForegroundLocationListener;
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoObjectDto;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik2.util.ItemAction;
import ch.abacus.android.abaclik2.util.ItemSyncUtils;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.persistence.Order;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Each mutating method ends in refreshData, which rebuilds data from a list sorted newest first;
 * getItemData produces that list from the current days, so insert, update and delete rebuild the
 * days from memory rather than reloading through the filter.
 */
public class DisplayManager {

    private static final String TAG = DisplayManager.class.getName();

    /* constants */
    final public static int DETAILS_RESUME = 1971;

    /* public */
    public int[] barColors = { 0, 0, 0 };
    public ItemSyncUtils itemSyncUtils;
    public ItemSyncUtils.SyncCallbacks itemSyncCallbacks;
    /**
     * multipleSyncReport passes this to ReportSyncDialog; for accounts that are not Abacus
     * business accounts, a null value means no report dialog opens at all.
     */
    public MailReport mailReport;

    /* private */
    private static Long geoItemId;
    /**
     * Replaced on each loadFromDb; the DB helper copies filter, the managers and the session when
     * it is built, so later changes to those fields take effect only after the next load.
     */
    private DB db;
    private ListActivity listActivity;
    private ItemManager itemManager;
    private AbaCliKAccountManager accountManager;
    private AppConfigUtils appConfigUtils;
    private DaoSession daoSession;
    private DisplayPrefs displayPrefs;
    /**
     * Days in reverse natural order; each day holds the real periods plus generated GAP and FOOTER
     * items, and the whole list is replaced by refreshData.
     */
    private ArrayList<DisplayDay> data = new ArrayList<DisplayDay>();
    /**
     * proofCategories is toggled by setSpinnerCategory; isTimesheet is set by setItemFilter;
     * plusOneEnabled and isAbacusBusinessAccount are fixed in the constructor.
     */
    private boolean proofCategories, isTimesheet, plusOneEnabled, isAbacusBusinessAccount;
    private ItemFilter filter;
    private Context context;
    /**
     * Kept apart from dataSet: refreshData, addEmptyDay and getPreviousSlot use it to mark
     * generated items as timesheet items when it is TIMESHEET.
     */
    private Type type;
    /**
     * Item type written into each inserted entity by DB.insertPeriod and given to generated GAP
     * and FOOTER items; TIMESHEET and ACTIVITY both map to Item.Type.ACTIVITY.
     */
    private Item.Type dataSet;
    /**
     * Set by manageItem and reset to null once a selection is handled, so autoLaunchActivities,
     * launchCategoryPicker and setSpinnerCategory do nothing outside an open spinner.
     */
    private DisplaySpinner spinner;
    private OnHelperListener onHelperListener;
    /**
     * Assigned only by initGeoService; while null, startGeoService does nothing and
     * cleanupGeoService has nothing to stop.
     */
    private ForegroundLocationListener foregroundLocationListener;
    private LocationManager locationManager;
    private long maxLocationAge;
    /**
     * Day remembered by isNewDay; null until its first call.
     */
    private Date currentDate;

    /**
     * setItemFilter has branches only for TIMESHEET, INOUT and ACTIVITY; for EXPENSES or
     * DOCUMENTS, dataSet and isTimesheet keep their previous values, which are null and false on
     * first construction.
     */
    public enum Type {
        ACTIVITY,
        TIMESHEET,
        INOUT,
        EXPENSES,
        DOCUMENTS
    }

    /**
     * Assignment order matters: setItemFilter reads accountManager, the DB built in loadFromDb
     * copies the filter, managers and session, and the working hours loaded here must be present
     * before getNextSlot or getPreviousSlot run.
     */
    public DisplayManager(Type type, Context context, AbaCliKAccountManager accountManager,
                          AppConfigUtils appConfigUtils, ItemManager itemManager, DaoSession daoSession,
                          DisplayPrefs displayPrefs){
        this.itemManager = itemManager;
        this.accountManager = accountManager;
        this.appConfigUtils = appConfigUtils;
        this.daoSession = daoSession;
        this.displayPrefs = displayPrefs;
        this.context = context;
        this.type = type;
        // True only for a spinner resolution of exactly 1; the flag is passed to each
        // DisplaySpinner that manageItem creates.
        this.plusOneEnabled = appConfigUtils.getTimeSpinnerResolution() == 1 ? true: false;
        this.setItemFilter(type);


        // init workingHours
        ManageWorkinghours.load(context, this.accountManager.getCurrentAccountId());
        // Computed once from the current account; it gates auto sync, the sync info popup, the
        // slide buttons and the report dialog choice, and is not recomputed if the current account
        // changes later.
        this.isAbacusBusinessAccount =
                (accountManager.getCurrentAccount().getType() == AbaCliKAccount.Type.ABACUS.id &&
                        accountManager.getCurrentAccount().getBusiness());

        this.loadFromDb();
    }

    public void loadFromDb(){
        this.loadFromDb(null);
    }

    /**
     * Passing a type switches the filter first; null keeps it. Items are then loaded through a
     * fresh DB, wrapped as DisplayItem and sorted with reverseOrder so the newest come first, the
     * order refreshData needs to detect day changes and gaps.
     */
    public void loadFromDb(Type oType){
        if(oType!=null){
            setItemFilter(oType);
        }
        // A new DB on each load snapshots the filter just set, so DB.getItem also looks items up
        // under this filter.
        this.db = new DB();
        List<Item> res = db.load(this.dataSet);
        ArrayList<DisplayItem> dItems = new ArrayList<DisplayItem>();
        if(res.size() > 0){
            if(res != null){
                if(res.size() > 0){
                    for(Item r: res){
                        DisplayItem item = new DisplayItem(r);
                        dItems.add(item);
                    }
                }
            }
            // Reverse of DisplayItem's natural ordering; refreshData assumes the items of one day
            // arrive together, from the latest to the earliest start.
            Collections.sort(dItems, Collections.reverseOrder());
        }
        this.refreshData(dItems);
    }

    /**
     * Maps the screen type to the item type loaded and written: TIMESHEET and ACTIVITY both load
     * ACTIVITY items and differ only in isTimesheet, while INOUT loads PRESENCE items.
     */
    private void setItemFilter(Type oType){
        switch(oType){
            case TIMESHEET:
                this.dataSet = Item.Type.ACTIVITY;
                this.isTimesheet = true;
                break;
            case INOUT:
                this.dataSet = Item.Type.PRESENCE;
                this.isTimesheet = false;
                break;
            case ACTIVITY:
                this.dataSet = Item.Type.ACTIVITY;
                this.isTimesheet = false;
                break;
        }
        // The filter is scoped to the current account id, so switching accounts needs another call
        // here and a reload.
        this.filter = ItemFilter.inboxWithType(this.dataSet, Order.ASC, this.isTimesheet, null)
                .inAccount(accountManager.getCurrentAccount().getId());
    }

    /**
     * Rebuilds from the database through the current filter instead of from a passed list.
     */
    public void refreshData(){
        this.loadFromDb();
    }

    /**
     * Expects dData sorted newest first. Empty days are set aside, then the items are walked in
     * order: a change of date closes the current day with a FOOTER, sorts its periods DESC and
     * stores it. Today always appears, as a footer-only day when no item is dated today, and the
     * set-aside days come back if their date was not rebuilt.
     */
    public void refreshData(ArrayList<DisplayItem> dData) {
        // store existing empty days
        ArrayList<DisplayDay> toAdd = new ArrayList<>();
        // Days with a period count of zero are kept so they survive a rebuild that has no items
        // for their date.
        for(DisplayDay day: data){
            if(day.getPeriodCount() == 0){
                toAdd.add(day);
            }
        }

        // reset data
        data.clear();

        /* var */
        DisplayDay cDay = null;
        boolean hasToday = false;
        // Minute of day where the previously processed, later item starts; it is 1440 at each new
        // day, so the first item of a day is measured against midnight.
        int minuteCount = 24*60; // per day

        for(DisplayItem item:dData) {

            // flag today
            if (item.isToday()) {
                // Only marks that today has real items; today's day is still built in the loop
                // like any other.
                hasToday = true;
            }

            if (cDay == null) {
                cDay = new DisplayDay(item.getDate(), this.type);
            } else {
                // Because the list is sorted by date, a change of date means the current day is
                // complete.
                if (cDay.isSameDay(item.getDate()) == false) {
                    /* footer */
                    /* add footer to day */
                    DisplayItem cObj = new DisplayItem(this.dataSet);
                    // Footer items carry no entity data; they get the timesheet flag, the day's
                    // date and the FOOTER display type.
                    cObj.setTimesheet(type == Type.TIMESHEET);
                    cObj.setDate(cDay.getDate());
                    cObj.setDisplayType(DisplayItem.DisplayType.FOOTER);
                    cDay.addPeriod(cObj);

                    /* sort */
                    cDay.sortPeriods(DisplayDay.SORT.DESC);
                    /* add day */
                    data.add(cDay);

                    /* new day */
                    cDay = new DisplayDay(item.getDate(), this.type);
                    // Reset with the new day so that no gap is computed against the previous day's
                    // items.
                    minuteCount = 24*60; // reset
                }
            }

            /* gap between existing periods on the selected day */
            // item has to end earlier than current day-minuteCount
            if(item.getEndTime() < minuteCount && cDay.getPeriodCount() > 0){

                // A GAP is added between this item's end and the start of the later item processed
                // before it, only when the day already has a period. Example: 14:00–15:00 then
                // 09:00–10:00 on one day; after the first, minuteCount is 840, and the second ends
                // at 600 < 840, so a GAP of 600–840 is added and minuteCount becomes 540.
                DisplayItem cSlot = new DisplayItem(this.dataSet);
                // timesheet
                cSlot.setTimesheet(this.type == Type.TIMESHEET);
                // just display minutes between current and next greater item
                // determine day
                cSlot.setDate(item.getDate());

                // current day minuteCount as end time
                cSlot.setEndTime(minuteCount);
                // end time of current item as start time
                cSlot.setStartTime(item.getEndTime());
                // flag as gap
                cSlot.setDisplayType(DisplayItem.DisplayType.GAP);
                // After the gap, minuteCount moves to this item's start so that the next, earlier
                // item is measured against it.
                cDay.addPeriod(cSlot);
            }

            // adjust minuteCount
            minuteCount = item.getStartTime();
            // add current item to current day
            cDay.addPeriod(item);
        }

        /* footer handling latest item (top of list) */
        if(cDay != null) {
            /* add footer */
            DisplayItem cObj = new DisplayItem(this.dataSet);
            // The day still open after the loop holds the oldest items and is closed the same way
            // as the others.
            cObj.setTimesheet(this.type == Type.TIMESHEET);
            cObj.setDate(cDay.getDate());
            cObj.setDisplayType(DisplayItem.DisplayType.FOOTER);
            cDay.addPeriod(cObj);

            /* sort */
            cDay.sortPeriods(DisplayDay.SORT.DESC);
            /* add day */
            data.add(cDay);

        }

        // Ensures the list shows a today entry even without items dated today; its only period is
        // a footer.
        if(hasToday == false){
            // display today
            DisplayDay cDay2 = new DisplayDay(new Date(), this.type);

            DisplayItem cObj = new DisplayItem(this.dataSet);
            cObj.setTimesheet(this.type == Type.TIMESHEET);
            cObj.setDate(cDay2.getDate());
            cObj.setDisplayType(DisplayItem.DisplayType.FOOTER);
            cDay2.addPeriod(cObj);

            data.add(cDay2);
        }

        /* re-add existing empty days */
        for(DisplayDay d: toAdd){
            // Set-aside empty days are re-added only when no rebuilt day has the same date, so a
            // day that gained items is not listed twice.
            if(dayExists(d.getDate()) == false){
                data.add(d);
            }
        }

        /* sort */
        Collections.sort(this.data, Collections.reverseOrder());

    }

    public ArrayList<DisplayDay> getData(){
        return this.data;
    }

    /**
     * Flattens every day's periods, using the same true flag that getDayPeriods passes as
     * withFooter, and sorts them newest first so the result can be edited and passed back to
     * refreshData.
     */
    public ArrayList<DisplayItem> getItemData(){
        ArrayList<DisplayItem> out = new ArrayList<>();
        for(DisplayDay day: this.getData()){
            for(DisplayItem item: day.getPeriods(true)){
                out.add(item);
            }
        }
        Collections.sort(out, Collections.reverseOrder());
        return out;
    }

    /**
     * Linear scan over a freshly flattened list; each call rebuilds that list.
     */
    private boolean itemExists(Long id){
        for(DisplayItem item: this.getItemData()){
            if(item.getId() == id.longValue()){
                return true;
            }
        }
        return false;
    }

    public void setOnHelperListener(OnHelperListener listener){
        this.onHelperListener = listener;
    }

    public Long insertItem(DisplayItem item){
        return this.insertItem(item, null);
    }

    /**
     * Stores the item through DB.insertPeriod, which clears the entity id and fills in account and
     * type. On a positive id the item gets that id, is appended unless already listed, and the
     * days are rebuilt; otherwise -1 is returned and data stays as it was.
     */
    public Long insertItem(DisplayItem item, GeoObject g){
        if(g!=null){
            item.setLocation(g);
        }
        Long out =this.db.insertPeriod(item);
        if(out > 0){
            ArrayList<DisplayItem> localData = this.getItemData();
            // Prevents the same id from being listed twice when the inserted item is already in
            // the display list.
            if(this.itemExists(out) == false){
                item.setId(out);
                localData.add(item);
            }
            this.refreshData(localData);
            return out;
        }
        return new Long(-1);
    }

    public boolean updateItem(DisplayItem item, boolean checkSync){
        return this.updateItem(item, checkSync, null);
    }

    /**
     * Requires an item already stored, with an entity and an id; otherwise
     * IllegalArgumentException. The write uses the editable check, so a non-editable item returns
     * false, yet the local copy still replaces the listed one and the days are rebuilt.
     */
    public boolean updateItem(DisplayItem item, boolean checkSync, GeoObject g){
        if(item.getItem() == null || item.getItem().getId() == null){
            throw new IllegalArgumentException();
        }
        if(g != null){
            item.setLocation(g);
        }
        boolean out = this.db.updatePeriod(item, false);
        // flag the item, unless it is a running presence timer without quantity registered more than 24 hrs ago
        if(out && checkSync){

            // Flags the item when any condition holds: end time set, no date, quantity present,
            // not a presence item, or started at most 24 whole hours ago. Example: a presence
            // timer with end -1 and no quantity started 30 hours ago gives 30 > 24, so it is not
            // flagged and out stays true. HOURS.convert truncates, so 24 h 59 min counts as 24 and
            // is flagged.
            if(item.getEndTime() != -1 ||
               item.getItem().getDate() == null ||
               item.getItem().getQuantity() != null ||
               item.getItem().getTypeEnum() != Item.Type.PRESENCE ||
               TimeUnit.HOURS.convert(new Date().getTime() - item.getDate().getTime(),
                                      TimeUnit.MILLISECONDS) <= 24){
                // The flag result replaces out, so a failed status update makes the method return
                // false.
                out = this.itemManager.updateItemStatus(context, item.getId(), Item.Status.FLAGGED);
            }
        }

        // Runs whether or not the write or the flag succeeded.
        item.getItem().refresh();

        this.refreshLocalCollection(item);

        if(out == false){
            Log.e(TAG, "failed to update item with id " + item.getId());
        }
        return out;
    }

    /**
     * Replaces every listed entry whose id matches with the given item, or appends it when none
     * matches, then rebuilds the days from that list.
     */
    private void refreshLocalCollection(DisplayItem item) {
        ArrayList<DisplayItem> localData = this.getItemData();

        Boolean hasItem = false;
        for(int i=0; i<localData.size(); i++){
            DisplayItem lItem = localData.get(i);
            if(lItem.getId() == item.getId()){
                localData.set(i, item);
                hasItem = true;
            }
        }
        if(hasItem == false){
            localData.add(item);
        }
        this.refreshData(localData);
    }

    public boolean updateItem(DisplayItem item){
        return this.updateItem(item, false);
    }

    public Item getItem(long id){
        return this.db.getItem(id);
    }

    /**
     * Removes the item from the display list and rebuilds the days before deleting it through DB;
     * the result is true whether or not DB found a stored item to delete.
     */
    public boolean deleteItem(DisplayItem item){
        // remove from display array first
        ArrayList<DisplayItem> localData = this.getItemData();
        for(int i=0; i<localData.size(); i++){
            DisplayItem lItem = localData.get(i);
            if(lItem.getId() == item.getId()){
                localData.remove(i);
            }
        }
        this.refreshData(localData);

        this.db.deletePeriod(item.getId());
        return true;
    }

    /**
     * returns a fictive item matching the next time slot
     * - the working hours period containing or following the end of the day's last item
     * - otherwise up to 2h after the end of the last item (at most till 1440)
     * - null if the day ends at or after 1435
     * - this is only a fictive item and must be actively inserted if needed
     */
    public DisplayItem getNextSlot(Date date){
        // The date must already have a day in data, since getDay's result is used without a null
        // check; last comes from that day's getDayEndTime.
        DisplayDay day = this.getDay(date);
        // assumption end of day
        int last = day.getDayEndTime();

        // get the matching time
        for(WorkingHours slot: ManageWorkinghours.getWorkingHours(date)){
            // Slots are checked in the order ManageWorkinghours returns them, and the first match
            // wins: a slot containing last yields last up to its end, and a slot starting after
            // last yields the whole slot. Example: last 720, slots 480–720 and 780–1020; the first
            // fails both tests since 720 is not > 720, and the second starts at 780 > 720, so the
            // result is 780–1020.
            if(slot.getEndTime() > last && slot.getStartTime() <= last){
                DisplayItem item = new DisplayItem(this.dataSet);
                item.setDate(date);
                item.setStartTime(last);
                item.setEndTime(slot.getEndTime());
                return item;
            }else if (slot.getStartTime() > last){
                DisplayItem item = new DisplayItem(this.dataSet);
                item.setDate(date);
                item.setStartTime(slot.getStartTime());
                item.setEndTime(slot.getEndTime());
                return item;
            }
        }

        // no defined child found
        if(last >= 1435){
            // Within five minutes of midnight there is no room for a slot, so nothing is proposed.
            return null;
        }else{
            DisplayItem item = new DisplayItem(this.dataSet);
            item.setDate(date);
            item.setStartTime(last);

            // default 2h
            int offset = 60*2;
            // Fallback of two hours, capped at 1440. Example: last 1380 gives 1380 + 120 = 1500 >
            // 1440, so the slot is 1380–1440; last 600 gives 600–720.
            if(last+offset > 1440){
                item.setEndTime(1440);
            }else{
                item.setEndTime(last+offset);
            }
            return item;
        }
    }

    /**
     * returns a fictive item matching the previous time slot
     * ends at the start of the first item of the day -> starts at the earliest working hours start before it
     *                                                -> otherwise 2h earlier (not before 0)
     */
    public DisplayItem getPreviousSlot(Date date){
        // No proposal for a day that is not listed or has no periods.
        DisplayDay day = this.getDay(date);
        if(day == null){
            return null;
        }else {
            if(day.getPeriodCount() == 0){
                return null;
            }
        }

        // assumed endminute (start of first item)
        int eMin = day.getDayStartTime();
        // A day whose first item starts before minute 5 leaves no room for an earlier slot.
        if(eMin < 5){ // almost day start --> no previous slot
            return null;
        }
        //add previous found workingHours
        int sMin = eMin;
        // Takes the earliest working-hours start below eMin across all slots, whatever their end.
        // Example: eMin 600 with slots 480–720 and 780–1020 gives sMin 480, so the proposal is
        // 480–600.
        Iterator<WorkingHours> it = ManageWorkinghours.getWorkingHours(date).iterator();
        while(it.hasNext()){
            WorkingHours wh = it.next();
            if(wh.getStartTime() < sMin){
                sMin = wh.getStartTime();
            }
        }

        // No working-hours start lies before eMin, so it falls back to two hours back, clamped at
        // 0. Example: eMin 60 gives -60, clamped to 0, so the proposal is 0–60.
        if(sMin == eMin){ // no workingTime period found
            sMin = eMin - 120; // max 2 hours back
            if(sMin < 0){
                sMin = 0;
            }
        }

        DisplayItem item = new DisplayItem(this.dataSet);
        item.setDate(date);
        item.setTimesheet((type == Type.TIMESHEET));
        item.setStartTime(sMin);
        item.setEndTime(eMin);
        return item;
    }

    /**
     * add displaySubcategories to a non saved item
     * grabbing category configuration from last saved activity item
     */
    public DisplayItem setItemCategories(DisplayItem item){
        // Reads the last ACTIVITY item of the current account, whatever the screen's dataSet is.
        Item fItem = this.itemManager.getLastItem(this.getAccountManager().getCurrentAccount(), Item.Type.ACTIVITY, null);
        if(fItem != null){
            // set category
            Long newPrj = fItem.getProjectId();
            // Only ids that are neither null nor -1 are copied; otherwise the item keeps its own
            // category.
            if(newPrj != null && newPrj != -1){
                item.setProjectId(newPrj);
            }
            Long newAct = fItem.getActivityTypeId();
            if(newAct != null && newAct != -1){
                item.setActivityId(newAct);
            }
        }

        // set labels for preview purpose
        item.setProjectLabel(this.getProjectLabel(item.getProjectId()));
        // Labels come from getCategoryLabel, which falls back to the 'no project' or 'no activity'
        // string when the id has no enumerator label.
        item.setActivityLabel(this.getActivityLabel(item.getActivityId()));


        return item;
    }

    /**
     * Opens a DisplaySpinner for the item, bounded by neighbouring items through getBoundries. On
     * selection the listener either stores the item (insert when the id is -1, update otherwise)
     * or, when both split values are set, shortens it and stores the remainder as a clone; the
     * helper listener then gets the outcome.
     */
    public void manageItem(DisplayItem item, int xOffset){


        this.spinner = new DisplaySpinner(this.context, item, this.accountManager.getCurrentAccountId(), appConfigUtils, daoSession, this.plusOneEnabled, xOffset);
        // Boundaries are computed from the current data, so the item's date must have a listed
        // day.
        this.spinner.setBoundries(this.getBoundries(item));
        // set barstyle
        spinner.setBreakBar(this.barColors[0], this.barColors[1], this.barColors[2]);

        // configure activity for mutable categories
        spinner.setMutability(this.getItemManager());

        // The spinner field is already set here, which setSpinnerCategory needs; only activity
        // items carry project and activity categories.
        if(item.getItemType() == Item.Type.ACTIVITY){
            this.setSpinnerCategory(DisplaySpinner.CATEGORY.PROJECT, item.getProjectId());
            this.setSpinnerCategory(DisplaySpinner.CATEGORY.ACTIVITY, item.getActivityId());
        }

        this.spinner.setOnTimespinnerListener(new DisplaySpinner.OnTimespinnerListener() {
            @Override
            public void onSelected(int startTime, int endTime, int splitEnd, int splitStart, long projectId, long activityTypeId) {
                Long lId = item.getId();
                boolean trans = false;

                // set selected categories
                item.setDisplayType(DisplayItem.DisplayType.PERIOD);
                item.setProjectId(projectId);
                item.setActivityId(activityTypeId);
                item.setStartTime(startTime);
                item.setEndTime(endTime);

                // Split: the original keeps startTime up to splitEnd, and a clone on the same date
                // starts at splitStart with quantity |endTime − splitStart| minutes in
                // milliseconds. Example: 480–1020 split at 720/780 keeps 480–720 and creates a
                // clone at 13:00 with 240 × 60000 = 14,400,000 ms and status CREATED. Any
                // exception in the clone block is swallowed and leaves trans false.
                if( splitEnd > -1 && splitStart > -1){

                    item.setEndTime(splitEnd);
                    boolean updated = updateItem(item);
                    if(updated){
                        db.updatePeriod(item);
                        ItemManager.ItemCloneCallback sCb = new ItemManager.ItemCloneCallback(){
                            @Override
                            public void onPreClone(Item origin) throws Exception {
                                super.onPreClone(origin);
                            }
                        };
                        Item cloned = null;
                        try{
                            cloned = itemManager.cloneInDatabase(item.getId(), item.getDate(), sCb);
                            if(cloned != null){
                                // same date as origin
                                Calendar cl = Calendar.getInstance();
                                cl.setTime(cloned.getDate());
                                // splitStart is a minute of day, so /60 and %60 give hour and
                                // minute; seconds and milliseconds are zeroed.
                                cl.set(Calendar.HOUR_OF_DAY, splitStart/60);
                                cl.set(Calendar.MINUTE, splitStart%60);
                                cl.set(Calendar.SECOND, 0);
                                cl.set(Calendar.MILLISECOND, 0);
                                cloned.setDate(cl.getTime());
                                // update quantity
                                cloned.setQuantity(Math.abs(endTime - splitStart) * 60000L);
                                cloned.setStatus(Item.Status.CREATED.id);
                                itemManager.update(cloned);

                                // check the sync options for both items
                                checkAutoSync(Long.valueOf(item.getId()));
                                checkAutoSync(cloned.getId());
                            }
                            trans = cloned == null ? false : true;
                            // After a split, the listener receives -1 as the id even on success.
                            lId = -1L;
                        }catch(Exception e){

                        }

                    }
                }else{
                    // An id of -1 marks an item not yet stored; insertItem returns -1 on failure,
                    // which keeps trans false.
                    if(lId == -1){
                        lId = insertItem(item);
                        trans = lId > -1 ? true:false;
                    }else{
                        // update quantity
                        if(endTime != -1){
                            // Quantity is stored in milliseconds: 480 to 540 gives 60 × 60000 =
                            // 3,600,000. A running timer with end -1 keeps its quantity.
                            item.getItem().setQuantity(Math.abs(endTime - startTime) * 60000L);
                        }
                        trans = updateItem(item);
                    }
                    // checkAutoSync only acts for presence items of Abacus business accounts.
                    if(trans){
                        // check immediate sync option
                        checkAutoSync(lId);
                    }
                }

                if(onHelperListener != null){
                    onHelperListener.onDataTrasacton(trans, lId);
                }
                // Clearing the spinner ends the window in which autoLaunchActivities,
                // launchCategoryPicker and setSpinnerCategory reach it.
                spinner = null;
            }
        });
        // The flag passed to show is true for items with a negative id, the marker used for items
        // not yet stored.
        this.spinner.show(item.getId() < 0);
    }

    public void autoLaunchActivities() {
        if(this.spinner != null){
            this.spinner.autoLaunchActivities();
        }
    }

    public void launchCategoryPicker(int category){
        if(this.spinner != null){
            this.spinner.launchCategoryPicker(category);
        }
    }

    /**
     * Shows the enumerator label for the chosen id, or the 'no project' or 'no activity' string
     * when loading yields null and getLabel throws the caught NullPointerException.
     */
    public void setSpinnerCategory(int category, long id){
        if(this.spinner != null){
            if(category == DisplaySpinner.CATEGORY.PROJECT){
                Long old = this.spinner.getProject();
                try{
                    Enumerator enu = this.daoSession.getEnumeratorDao().load(id);
                    this.spinner.setProject(id, enu.getLabel());
                }catch (java.lang.NullPointerException e){
                    this.spinner.setProject(id, this.context.getResources().getString(R.string.timesheets_no_project));
                }
                // When the id differs from a previously set one other than -1, the flag is
                // inverted by the assignment and the opposite picker opens only when the new value
                // is true, so it opens on every other change.
                if(id != old && old != -1){
                    if(this.proofCategories = !this.proofCategories){
                        this.spinner.launchCategoryPicker(DisplaySpinner.CATEGORY.ACTIVITY);
                    }
                }
            }else if(category == DisplaySpinner.CATEGORY.ACTIVITY){
                Long old = this.spinner.getActivity();
                try{
                    Enumerator enu = this.daoSession.getEnumeratorDao().load(id);
                    this.spinner.setActivity(id, enu.getLabel());
                } catch (java.lang.NullPointerException e){
                    this.spinner.setActivity(id, this.context.getResources().getString(R.string.timesheets_no_activity));
                }
                if(id != old && old != -1){
                    if(this.proofCategories = !this.proofCategories){
                        this.spinner.launchCategoryPicker(DisplaySpinner.CATEGORY.PROJECT);
                    }
                }
            }
        }
    }

    /**
     * Returns [start, end] in minutes for the spinner. start is the latest end among other items
     * that end at or before the item's start. With a quantity, end is the earliest start among
     * other items that begin at or after the item's end; without one, end is 1440. Example: an
     * item 600–660 with quantity and others 480–540 and 720–780 gives [540, 720].
     */
    private int[] getBoundries(DisplayItem item){
        DisplayDay day = this.getDay(item.getDate());
        int start = 0;
        int end = 24*60;
        if(day.getPeriodCount() > 0){
            // Sorts the day's periods in place, which also changes the order other readers of this
            // day see.
            day.sortPeriods(DisplayDay.SORT.DESC);
            DisplayItem[] periods = day.getPeriods(true);
            // find nearest slot (if not set)
            // ignore id of selected item in case of update ( and follow endtime)

            for(DisplayItem dItem: periods){
                // The item itself is skipped so an update is not bounded by its own stored times.
                if(dItem.getId() != item.getId()){
                    // start
                    if(item.getStartTime() >= dItem.getEndTime() && start < dItem.getEndTime()){
                        start = dItem.getEndTime();
                    }
                    if(item.getEndTime() <= dItem.getStartTime() && end > dItem.getStartTime()){
                        if(item.getItem().getQuantity() != null){
                            end = dItem.getStartTime();
                        }else{
                            end = (24*60);
                        }
                    }else{
                        if(item.getItem().getQuantity() == null){
                            // set endtime to midnight if no quantity set
                            end = (24*60);
                        }
                    }
                }
            }
        }
        return new int[]{start, end};
    }

    /**
     * Reads the selected id from the picker's result intent and loads that enumerator from the
     * session.
     */
    public Enumerator onCategoryReturned(Intent data) {
        long newEnumeratorId = EnumeratorListActivity.getSelectedId(data);
        return this.daoSession.getEnumeratorDao().load(newEnumeratorId);
    }

    public void notifyUser(int stringId){
        this.notifyUser(this.context.getResources().getString(stringId));
    }

    /**
     * Needs an Activity context: a failed cast or any other exception is swallowed, so nothing
     * shows. The Thread is only used as a Runnable; runOnUiThread calls its run, which runs the
     * inner Runnable on the UI thread without starting a thread.
     */
    public void notifyUser(String message){
        try {
            ((Activity)this.context).runOnUiThread(new Thread( new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(DisplayManager.this.context, message, Toast.LENGTH_LONG);
                    toast.show();
                }
            }));
        } catch (Exception e) {
            //do nothing
        }
    }

    public boolean isAbacusBusinessAccount(){
        return this.isAbacusBusinessAccount;
    }

    public DisplayDay getToday(){
        return this.getDay(new Date());
    }

    /**
     * Linear search by isSameDay; null when the date has no day.
     */
    public DisplayDay getDay(Date date){
        for(DisplayDay day: this.data){
            if(day.isSameDay(date)){
                return day;
            }
        }
        return null;
    }

    /**
     * Adds a footer-only day and re-sorts; returns false and changes nothing if the date already
     * has a day.
     */
    public boolean addEmptyDay(Date date){
        if(this.dayExists(date) == false){
            DisplayDay cDay = new DisplayDay(date, this.type);

            /* add fictive footer */
            DisplayItem cObj = new DisplayItem(this.dataSet);
            cObj.setTimesheet((this.type == Type.TIMESHEET));
            cObj.setDate(date);
            cObj.setDisplayType(DisplayItem.DisplayType.FOOTER);
            cDay.addPeriod(cObj);
            this.data.add(cDay);
            Collections.sort(this.data, Collections.reverseOrder());

            return true;
        }
        return false;
    }

    public boolean dayExists(Date date){
        DisplayDay match = this.getDay(date);
        if(match != null) {
            return true;
        }
        return false;
    }

    public DisplayItem[] getDayPeriods(Date date, boolean withFooter){
        for(DisplayDay day: this.data){
            if(day.isSameDay(date)){
                return day.getPeriods(withFooter);
            }
        }
        return null;
    }

    /**
     * A missing day makes getDayPeriods return null; the resulting NullPointerException is caught
     * and reported as 0.
     */
    public int getDayPeriodCount(Date date){
        try{
            return this.getDayPeriods(date, true).length;
        }catch (java.lang.NullPointerException e){
            return 0;
        }
    }

    public ItemFilter getItemFilter(){
        return this.filter;
    }

    /**
     * check if actual date has a period set
     * @return
     */
    public boolean isPeriodSet(){
        // Tests the current minute as the one-minute window [now, now + 1) on today's day.
        Calendar cl = Calendar.getInstance();
        int cl_min = cl.get(Calendar.HOUR_OF_DAY)*60 + cl.get(Calendar.MINUTE);
        return this.isPeriodSet(new Date(), cl_min, cl_min+1);
    }

    public boolean isPeriodSet(Date date, int startMin, int endMin){
        return this.isPeriodSet(date, startMin, endMin, null);
    }

    /**
     * check if period is set: day - end - start
     * if endminute is negative, the startMin is treated as fixed time
     * @return
     */
    public boolean isPeriodSet(Date date, int startMin, int endMin, Long idException){
        // Without a listed day, nothing can overlap.
        DisplayItem[] dayItems = this.getDayPeriods(date, true);
        if(dayItems == null){
            return false;
        }
        boolean found = false;
        for(DisplayItem item: dayItems){
            // ignore active item (update period)
            if(idException != null && item.getId() == idException){
                continue;
            }
            // Each listed period is tested; one hit is enough, but the loop still runs to the end.
            int sMin = item.getStartTime();
            int eMin = item.getEndTime();

            // timer with fixed time as start
            if(endMin < 0){
                // Fixed-time mode with a negative endMin: it is a hit when any period starts after
                // startMin or startMin lies strictly inside a period. Example: startMin 600
                // against 540–660 is a hit; against 480–600 it is not, since 600 is not < 600.
                if(startMin < sMin){
                    found = true;
                }

                if(startMin > sMin && startMin < eMin){
                    found = true;
                }
            }else{
                // Interval overlap: there is no hit only when the new range starts at or after the
                // period's end or ends at or before its start, so touching ranges are allowed.
                // Example: 600–660 against 660–720 gives 660 <= 660, no hit.
                if( (startMin >= eMin || endMin <= sMin) == false){
                    found = true;
                }
            }
        }
        return found;
    }

    public String formatTime(int minutes, boolean seconds){
        return this.formatTime(minutes, false, seconds);
    }

    /**
     * With seconds set and signum unset, the result is decimal hours: 90 gives '1.50', with the
     * decimal separator of the default locale. Otherwise it is HH:MM: -75 gives '-01:15'. The sign
     * is taken before Math.abs.
     */
    public String formatTime(int minutes, boolean signum, boolean seconds){
        String sign = "";
        if(minutes < 0){
            sign = "-";
        }
        minutes = Math.abs(minutes);
        if(seconds && signum == false){
            return sign + String.format("%.2f", (float)minutes/60);
        }
        return sign + String.format("%02d:%02d", (minutes)/60, (minutes)%60);
    }

    public Context getContext(){
        return this.context;
    }

    public ItemManager getItemManager() {
        return itemManager;
    }

    public void setItemManager(ItemManager itemManager) {
        this.itemManager = itemManager;
    }

    public AbaCliKAccountManager getAccountManager() {
        return accountManager;
    }

    public void setAccountManager(AbaCliKAccountManager accountManager) {
        this.accountManager = accountManager;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Item.Type getDataType() {
        return dataSet;
    }

    public void setDataType(Item.Type dataType) {
        this.dataSet = dataType;
    }

    public String getProjectLabel(Long id){
        return getCategoryLabel(id, R.string.timesheets_no_project);
    }
    public String getActivityLabel(Long id){
        return getCategoryLabel(id, R.string.timesheets_no_activity);
    }
    /**
     * Falls back to the string resource when db is not yet built or DB.getCategoryLabel returns
     * null for a negative or unknown id.
     */
    private String getCategoryLabel(Long id, int noLabelId){
        String out = null;
        if(this.db != null){
           out = this.db.getCategoryLabel(id);
        }
        if(out == null){
            out = this.context.getString(noLabelId);
        }
        return out;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public ListActivity getListActivity() {
        return listActivity;
    }

    public void setListActivity(ListActivity listActivity) {
        this.listActivity = listActivity;
    }


    public void showSyncInfo(Long itemId, Integer anchorOffset) {
        // Only for Abacus business accounts and positive ids; the item is looked up through the
        // current filter, so an item outside it shows nothing.
        if(this.isAbacusBusinessAccount() && itemId > 0) {
            Item dbItem = this.db.getItem(itemId);
            if (dbItem != null) {
                DisplayItemMetadata.show(this.context, dbItem.getMetadata(), anchorOffset);
            }
        }
    }

    /**
     * Only PERIOD items with an entity are handled. Delete and upload default to true if
     * getAvailableItemActions throws. For business accounts, upload shows only for presence items,
     * and the web button is hidden for presence items with metadata and for booked items,
     * otherwise tagged with the sync icon without changing its visibility. Other accounts get the
     * mail icon and tag.
     */
    public void processSyncStatus(DisplayItem item, IconButton btnSlideDelete, IconButton btnSlideWeb, IconButton btnSlideUpload){

        if(item != null){
            if(item.getItem() != null && item.getDisplayType() == DisplayItem.DisplayType.PERIOD){
                if(item.getItem() != null){

                    // default value for timers
                    boolean deleteButton = true;
                    boolean uploadButton = true;
                    try{
                        deleteButton = this.itemManager.getAvailableItemActions(item.getItem()).contains(ItemAction.DELETE);
                        uploadButton = this.itemManager.getAvailableItemActions(item.getItem()).contains(ItemAction.UPLOAD);
                        if(deleteButton) {
                            btnSlideDelete.setVisibility(LinearLayout.VISIBLE);
                        } else {
                            btnSlideDelete.setVisibility(LinearLayout.GONE);
                        }
                    } catch(Exception e) {}

                    // display options
                    if(this.isAbacusBusinessAccount()){

                        /* upload button (only for inout) */
                        if(uploadButton && item.getItemType() == Item.Type.PRESENCE){
                            btnSlideUpload.setVisibility(LinearLayout.VISIBLE);
                        }else{
                            btnSlideUpload.setVisibility(LinearLayout.GONE);
                        }

                        /*  status button */

                        // dynamic item values
                        boolean hasMetaData = DisplayItemMetadata.hasMetadata(item.getItem());
                        // Booked means a timesheet item for which upload is no longer offered.
                        boolean isBooked = item.getItem().getTimesheet() && !uploadButton; // no actions for booked items

                        if(hasMetaData && (item.getItemType() == Item.Type.PRESENCE)){
                            btnSlideWeb.setVisibility(LinearLayout.GONE);
                        }else{
                            if(isBooked){
                                btnSlideWeb.setVisibility(LinearLayout.GONE);

                            }else{
                                // show sync button
                                btnSlideWeb.setTag(R.drawable.ic_slider_synchronize);
                            }
                        }

                    }else{
                        // mail upload
                        int iconId = R.drawable.ic_slider_mail;
                        btnSlideWeb.setIconResource(iconId);
                        btnSlideWeb.setTag(iconId);
                    }

                    // Set again after the try so the visibility also applies when the action
                    // lookup threw.
                    if(deleteButton){
                        btnSlideDelete.setVisibility(LinearLayout.VISIBLE);
                    }else{
                        btnSlideDelete.setVisibility(LinearLayout.GONE);
                    }
                }
            }
        }
    }

    /**
     * A messageId of 0 hides the view. Otherwise the message is followed by a blank line and one '
     * - ' line per last error from ItemManager; a color of 0 leaves the current one.
     */
    private void formatStatusText(TextView tv, Item item, int messageId, int foreground, int background){
        if(messageId == 0){
            tv.setVisibility(LinearLayout.GONE);
        }else{
            StringWriter sw = new StringWriter();
            sw.append(this.context.getString(messageId));

            // prepare error messages - // display a breakline
            List<String> log = this.itemManager.getLastErrors(this.context, item);
            if(log.size() > 0){
                sw.append("\n");
                for(String entry: log){
                    sw.append("\n - " + entry);
                }
            }

            tv.setText(sw.toString());
            if(foreground != 0){
                tv.setTextColor(foreground);
            }
            if(background != 0){
                tv.setBackgroundColor(background);
            }
        }
    }

    /**
     * start item period/timer -
     * do not allow to overwrite existing entries
     */
    public Long timerStart(DisplayItem item, ZoneTrigger.Type triggerType){

        // do not allow overlapping timers
        boolean hasTimer = this.getTimerItem() == null ? true : false;

        // cannot insert a timerSlot if some other period overlapping
        boolean noOverlapping = this.isPeriodSet(item.getDate(), item.getStartTime(), item.getEndTime()) == false ? true : false;

        // only allow insertion if there are no later items on that day
        DisplayDay day = this.getDay(item.getDate());
        // hasTimer is true only when getTimerItem finds no running timer, after its processTimers
        // call may have stopped stale ones. noOverlapping uses isPeriodSet with the item's end, so
        // a negative end takes the fixed-start test. Insertion also requires that no period of
        // that day starts later than this item.
        boolean onlyNewerItems = true;
        if(day != null){
            DisplayItem[] dayItems = day.getPeriods(true, true);
            for(DisplayItem di: dayItems){
                if(di.getStartTime() > item.getStartTime()){
                    onlyNewerItems = false;
                }
            }
        }
        long out = -1;
        // All three checks must pass; otherwise -1 is returned and nothing is stored.
        if(hasTimer && noOverlapping && onlyNewerItems){
            // After a successful insert, the item is offered to auto sync, the timer is started in
            // ItemManager with the trigger type, and the DisplayItem gets the new id.
            out = this.insertItem(item);
            if(out > -1){
                // item hook
                this.checkAutoSync(Long.valueOf(item.getId()));
                itemManager.controlTimer(item.getItem(), ItemManager.TimerCommand.START, item.getDate(), triggerType);
                item.setId(out);
            }
        }
        return out;
    }

    public boolean timerStop(DisplayItem item, ZoneTrigger.Type triggerType){
        return this.timerStop(item, triggerType, 1);
    }

    /**
     * Like timerStop, but it uses ItemManager.forceStopTimer; times are seconds since midnight. It
     * returns false for a too-short timer of today or when the force stop fails, and in the second
     * case shows two toasts, at most once per five minutes.
     */
    public boolean timerForceStop(DisplayItem item, ZoneTrigger.Type triggerType, int minMinute){
        Calendar cl = Calendar.getInstance();
        int nowTime = (cl.get(Calendar.HOUR_OF_DAY)* 60 * 60 + cl.get(Calendar.MINUTE) * 60 + cl.get(Calendar.SECOND));
        cl.set(Calendar.SECOND, 0);
        cl.setTime(item.getDate());
        int startTime = (cl.get(Calendar.HOUR_OF_DAY)* 60 * 60 + cl.get(Calendar.MINUTE) * 60 + cl.get(Calendar.SECOND));
        // Only today's timers are checked for minimum length. Example: minMinute 1, start
        // 10:00:00, now 10:00:40 gives 40 < 60, so the user is told and nothing stops.
        if(((nowTime - startTime) < (minMinute *60)) && item.isToday() == true){
            this.notifyUser(this.context.getResources().getQuantityString(R.plurals.error_timer_tooshort, minMinute, minMinute));
            return false;
        }

        boolean stopped = this.itemManager.forceStopTimer(this.db.getItem(item), item.getDate(),triggerType);
        if(stopped){
            // A timer from an earlier day is closed at 1440 on its own date and re-created for
            // today, from midnight to now.
            if(item.isToday() == false){
                // set endtime to 24:00
                item.setEndTime(1440, item.getDate());
                // add quantity
                this.updateItem(item);
                // check auto upload
                this.checkAutoSync(Long.valueOf(item.getId()));

                // rebuild timer for current date
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY,0);
                today.set(Calendar.MINUTE,0);
                today.set(Calendar.SECOND,0);
                today.set(Calendar.MILLISECOND,0);

                ItemManager.ItemCloneCallback sCb = new ItemManager.ItemCloneCallback(){
                    @Override
                    public void onPreClone(Item origin) throws Exception {
                        super.onPreClone(origin);
                    }
                };
                try{
                    // The clone is dated today at 00:00; its DisplayItem runs from 0 to the
                    // current minute, and the quantity computed by setEndTime is copied back
                    // before both updates.
                    Item cloned = itemManager.cloneInDatabase(item.getId(), today.getTime(), sCb);
                    DisplayItem dItem = new DisplayItem(cloned);
                    dItem.setStartTime(0);
                    // nowTime / 60 drops the seconds: 10:02:05 is 36125 s, giving minute 602.
                    dItem.setEndTime(nowTime/60, dItem.getDate());
                    cloned.setQuantity(dItem.getItem().getQuantity());
                    itemManager.update(cloned);
                    this.updateItem(dItem);
                    this.checkAutoSync(Long.valueOf(dItem.getId()));
                }catch(Exception e){
                    Log.e(TAG, "failed to rebuild timer for current date", e);
                    this.notifyUser(R.string.dialog_message_internal_error);
                }

            }else{
                // set endtimestamp
                item.setEndTime(nowTime/60);
                // add quantity
                this.updateItem(item);
                // check auto upload
                this.checkAutoSync(Long.valueOf(item.getId()));
            }

        }else{
            Scratch scratch = new Scratch(this.context, "inout_error_delay");
            // The last notice time is kept in shared preferences under 'inout_error_delay', and
            // its default of 0 lets the first failure notify. Example: with the last notice at T,
            // a failure at T + 4 min is silent, while one at T + 6 min notifies again and resets
            // the time.
            if(scratch.getLong() + (60 * 5 * 1000) < System.currentTimeMillis()){
                this.notifyUser(this.context.getResources().getString(R.string.error_timer_blocked));
                this.notifyUser(this.context.getResources().getString(R.string.error_contact_admin));
                scratch.setLong(System.currentTimeMillis());
            }
            return false;
        }
        return true;
    }

    /**
     * Stops a running timer through ItemManager.controlTimer with STOP; on failure it falls back
     * to timerForceStop, which repeats the minimum-length check. minMinute is 1 through the
     * two-argument overload.
     */
    public boolean timerStop(DisplayItem item, ZoneTrigger.Type triggerType, int minMinute) {

        Calendar cl = Calendar.getInstance();
        // convert to seconds for precision
        int nowTime = (cl.get(Calendar.HOUR_OF_DAY)* 60 * 60 + cl.get(Calendar.MINUTE) * 60 + cl.get(Calendar.SECOND));
        cl.set(Calendar.SECOND, 0);
        cl.setTime(item.getDate());
        int startTime = (cl.get(Calendar.HOUR_OF_DAY)* 60 * 60 + cl.get(Calendar.MINUTE) * 60 + cl.get(Calendar.SECOND));

        if(((nowTime - startTime) < (minMinute *60)) && item.isToday() == true){
            this.notifyUser(this.context.getResources().getQuantityString(R.plurals.error_timer_tooshort, minMinute, minMinute));
            return false;
        }


        // The entity is loaded through DB.getItem, so it comes from the filter in use.
        boolean stopped = this.itemManager.controlTimer(this.db.getItem(item), ItemManager.TimerCommand.STOP, item.getDate(), triggerType);
        if(stopped){
            // Same split as in timerForceStop: an earlier-day timer ends at 1440 on its date, and
            // a clone covers today from 00:00 to now.
            if(item.isToday() == false){
                // set endtime to 24:00
                item.setEndTime(1440, item.getDate());
                // add quantity
                this.updateItem(item);
                // check auto upload
                this.checkAutoSync(Long.valueOf(item.getId()));

                // rebuild timer for current date
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY,0);
                today.set(Calendar.MINUTE,0);
                today.set(Calendar.SECOND,0);
                today.set(Calendar.MILLISECOND,0);

                ItemManager.ItemCloneCallback sCb = new ItemManager.ItemCloneCallback(){
                    @Override
                    public void onPreClone(Item origin) throws Exception {
                        super.onPreClone(origin);
                    }
                };
                try{
                    Item cloned = itemManager.cloneInDatabase(item.getId(), today.getTime(), sCb);
                    DisplayItem dItem = new DisplayItem(cloned);
                    dItem.setStartTime(0);
                    dItem.setEndTime(nowTime/60, dItem.getDate());
                    cloned.setQuantity(dItem.getItem().getQuantity());
                    itemManager.update(cloned);
                    this.updateItem(dItem);
                    this.checkAutoSync(Long.valueOf(dItem.getId()));
                }catch(Exception e){
                    Log.e(TAG, "failed to rebuild timer for current date", e);
                    this.notifyUser(R.string.dialog_message_internal_error);
                }

            }else{
                // set endtimestamp
                item.setEndTime(nowTime/60);
                // add quantity
                this.updateItem(item);
                // check auto upload
                this.checkAutoSync(Long.valueOf(item.getId()));
            }
            return true;
        }else{
            // call forcestop
            return this.timerForceStop(item, triggerType, minMinute);
        }
    }


    /**
     * stops running timers of previous days and any running timer beyond the first one
     */
    public void processTimers(){

        // Items come newest first, so the first running item that is neither stopped nor skipped
        // becomes the one kept timer; hasTimer is set after it.
        boolean hasTimer = false;

        for(DisplayItem tmpItem: this.getItemData()){

            // A running item is a PERIOD whose end time is negative.
            if(tmpItem.getEndTime() < 0 && tmpItem.getDisplayType() == DisplayItem.DisplayType.PERIOD){
                // For today, any running item after the first kept one is stopped with
                // CONFLICT_RESOLUTION.
                if(tmpItem.isToday() == true){
                    // do not allow multiple timers
                    if(hasTimer){
                        // manually stop
                        this.timerStop(tmpItem, ZoneTrigger.Type.CONFLICT_RESOLUTION);
                        continue;
                    }
                }else{
                    // not today
                    boolean sameDate = false;
                    Calendar calToday = Calendar.getInstance();
                    int cDate[] =new int[] {calToday.get(Calendar.YEAR),calToday.get(Calendar.MONTH),calToday.get(Calendar.DATE)};
                    calToday.setTime(tmpItem.getDate());
                    int iDate[] = new int[] {calToday.get(Calendar.YEAR),calToday.get(Calendar.MONTH),calToday.get(Calendar.DATE)};
                    // sameDate compares the year, month and day of now and of the item date, field
                    // by field.
                    if(cDate[0] == iDate[0] && cDate[1] == iDate[1] && cDate[2] == iDate[2]){
                        sameDate = true;
                    }

                    // stop ongoing timer unless it is of another date and the current time is not past its start
                    boolean latterTime = true;
                    if(sameDate == false){
                        // check current time
                        calToday.setTime(new Date());
                        int minuteCount = calToday.get(Calendar.HOUR_OF_DAY)*60 + calToday.get(Calendar.MINUTE);
                        // An item of another date is stopped when the current minute of day is
                        // past its start; otherwise it is kept. Example: an item from yesterday
                        // started at 22:00 (1320); at 08:00 (480), 480 <= 1320 keeps it, while at
                        // 23:00 (1380) it is stopped.
                        if(minuteCount <= tmpItem.getStartTime()){
                             latterTime = false;
                        }
                    }

                    if(latterTime){
                        // Stopped directly through ItemManager, without the end time and quantity
                        // handling of timerStop; only presence items are then offered to auto
                        // sync.
                        this.itemManager.controlTimer(this.db.getItem(tmpItem), ItemManager.TimerCommand.STOP, tmpItem.getDate(), ZoneTrigger.Type.CONFLICT_RESOLUTION);
                        if(tmpItem.getItemType() == Item.Type.PRESENCE){
                            this.checkAutoSync(tmpItem);
                        }
                        continue;
                    }

                    // enforce stop
                    if(hasTimer){
                        // A kept item from another date is still stopped when a timer was already
                        // found.
                        this.timerStop(tmpItem, ZoneTrigger.Type.CONFLICT_RESOLUTION);
                        continue;
                    }
                }
                hasTimer = true;
            }
        }

    }

    /**
     * Runs processTimers first, then returns the first running PERIOD whose timer time lies within
     * 24 hours of now in either direction, or null.
     */
    public DisplayItem getTimerItem(){
        this.processTimers();
        for(DisplayItem dayItem: this.getItemData()){
            if(dayItem.getEndTime() < 0 && dayItem.getDisplayType() == DisplayItem.DisplayType.PERIOD){
                // die letzte zeit als ref wählen
                long now = new Date().getTime();
                long stamp = dayItem.getTimerTime().getTime();
                long diff = Math.abs(now - stamp);

                if(diff < 1000L*60*60*24){
                    return dayItem;
                }

            }
        }
        return null;
    }

    /**
     * Starts at startDate and steps one day while before endDate, so endDate is excluded and each
     * date keeps startDate's time of day. Example: Mon 09:00 to Wed 08:00 gives Mon and Tue; an
     * endDate not after startDate gives an empty list.
     */
    private static List<Date> getDatesBetween(Date startDate, Date endDate) {
        List<Date> datesInRange = new ArrayList<>();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(startDate);

        Calendar endCalendar = new GregorianCalendar();
        endCalendar.setTime(endDate);

        while (calendar.before(endCalendar)) {
            Date result = calendar.getTime();
            datesInRange.add(result);
            calendar.add(Calendar.DATE, 1);
        }

        return datesInRange;
    }

    /**
     * The first call only stores the date and returns false. Later calls compare the day of month
     * of now with the stored date, and store now when they differ.
     */
    public boolean isNewDay(){
        if(this.currentDate == null){
            this.currentDate=new Date();
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        int newDate = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTime(currentDate);
        int oldDate = calendar.get(Calendar.DAY_OF_MONTH);

        if(newDate != oldDate){
            this.currentDate=new Date();
            return true;
        }
        return false;
    }

    /**
     * Seconds from date to now, negative when date lies in the future; integer division drops the
     * milliseconds remainder.
     */
    public static int getTimeElapsed(Date date){

        Calendar calendar = Calendar.getInstance();
        long a = calendar.getTime().getTime();
        calendar.setTime(date);
        long b = calendar.getTime().getTime();

        long diff = a-b;

        // milliseconds diff
        return (int) (diff/1000);
    }

    /**
     * Example: 3725 seconds gives 1 h, 62 − 60 = 2 min and 5 s, so '01:02:05'. Hours are not
     * wrapped, so 90000 gives '25:00:00'.
     */
    public static String formatTimer(int elapsedSeconds){

        int cHour = elapsedSeconds/3600;
        int cMin = elapsedSeconds/60 - (cHour*60);
        int cSec = elapsedSeconds%60;

        StringBuffer out = new StringBuffer();
        out.append(String.format("%02d", cHour) + ":");
        out.append(String.format("%02d", cMin) + ":");
        out.append(String.format("%02d", cSec));

        return out.toString();
    }

    /**
     * True only for a positive id of an Abacus business account's presence item, when the
     * account's sync settings upload automatically and the account manager agrees for that item.
     * The item must be found by DB.getItem, whose result is used without a null check.
     */
    public boolean shouldAutosync(Long itemId){
        if(itemId > -1 && this.isAbacusBusinessAccount){
            Item item = this.db.getItem(itemId);
            if(item.getTypeEnum() == Item.Type.PRESENCE){
                if(this.accountManager.getSyncSettings(this.accountManager.getCurrentAccount()).uploadAutomatically){
                    return this.accountManager.shouldUploadAutomatically(item);
                }
            }
        }
        return false;
    }

    /**
     * Reloads the item through the current filter; nothing happens when it is not found.
     */
    public void checkAutoSync(Long itemId){
        Item dbItem = this.db.getItem(itemId);
        if(dbItem != null){
            DisplayItem lItem = new DisplayItem(dbItem);
            this.checkAutoSync(lItem);
        }
    }

    /**
     * For presence items of Abacus business accounts, this calls updateItem with checkSync, which
     * stores the item and flags it under updateItem's conditions; it does not consult
     * shouldAutosync.
     */
    public void checkAutoSync(DisplayItem item) {
        /* update and flag presence items of abacus business accounts */
        if(this.isAbacusBusinessAccount && (item.getItemType() == Item.Type.PRESENCE)){
            // simple save - only update the item
            this.updateItem(item, true);
        }
    }

    /**
     * A null item gives an empty list, which makes multipleSyncReport show the no-items message.
     */
    public void singleSyncReport(DisplayItem item){
        ArrayList<DisplayDay> days = new ArrayList<>();
        if(item != null){
            DisplayDay day = new DisplayDay(item.getDate());
            day.addPeriod(item);
            days.add(day);
        }
        this.multipleSyncReport(days);
    }

    /**
     * The context must be an Activity implementing ReportSyncDialog.Listener, since it is cast to
     * both. Business accounts get the choice dialog; other accounts get the mail dialog only when
     * mailReport is set.
     */
    public void multipleSyncReport(ArrayList<DisplayDay> data){
        if(data.size() > 0){
            ReportSyncDialog oReportDialog = new ReportSyncDialog(this, this.mailReport);
            oReportDialog.setActivityContext((Activity)this.context, this.context);
            oReportDialog.setData(data);
            if(this.isAbacusBusinessAccount){
                oReportDialog.showViaChoice((ReportSyncDialog.Listener)this.context);
            }else{
                // display mail confirm scren
                if(this.mailReport != null){
                    oReportDialog.setType(ReportSyncDialog.TYPE.MAIL);
                    oReportDialog.show((ReportSyncDialog.Listener)this.context);
                }
            }

        }else{
            // notify user
            notifyUser(R.string.error_no_items_for_sync);
        }
    }

    /**
     * init the location service
     */
    public void initGeoService(ForegroundLocationListener listener, LocationManager manager, long maxLocationAge){
        // Only stores the parts; nothing starts until startGeoService.
        System.out.println("Location: initGeoService");
        this.foregroundLocationListener = listener;
        this.locationManager = manager;
        this.maxLocationAge = maxLocationAge;
    }

    public void startGeoService(long oId){
        if(this.foregroundLocationListener != null){
            System.out.println("Location: startGeoService");
            // The id is stored before the listener starts, so processGeoBacklog knows which item
            // receives the location.
            geoItemId = oId;
            // Passes all provider names of the location manager together with 1000L, 10f and the
            // configured maximum age.
            this.foregroundLocationListener.start(this.locationManager.getAllProviders(), 1000L, 10f, this.maxLocationAge);
        }
    }

    /**
     * Attaches a received location to the item in geoItemId: the GeoObject is inserted to get its
     * id and linked to the item. The item is stored with a simple update that skips the editable
     * check, then offered to auto sync, and geoItemId is cleared.
     */
    public void processGeoBacklog(GeoObjectDto data){
        if(data != null && geoItemId != null){
            GeoObject g = Convert.geoObjectFromDto(data);
            System.out.println("Location: " + g.getStreet());
            Item cItem = this.db.getItem(geoItemId);
            // When the item is not found through the current filter, geoItemId is kept.
            if(cItem != null){

                // insert mapping object into db
                Long locId = this.daoSession.getGeoObjectDao().insert(g);
                System.out.println("[Location] " + String.valueOf(locId));
                cItem.setLocation(g);
                cItem.setLocationId(locId);

                // update item
                DisplayItem dItem = new DisplayItem(cItem);
                this.db.updatePeriod(dItem, true);

                this.checkAutoSync(cItem.getId());
                geoItemId = null;
            }
        }

        // Runs in every case, also for null data or no pending id, so the listener stops after one
        // delivery.
        this.cleanupGeoService();

    }

    public void cleanupGeoService(){
        System.out.println("Location: cleanupGeoService");
        // Stops the listener only if it was set and reports being started.
        if(this.foregroundLocationListener != null && this.foregroundLocationListener.isStarted()){
            this.foregroundLocationListener.stop();
        }
    }

    public static final class InOutTimerIcons {
        public static int PLAYING = R.drawable.ic_inout_timer_playing;
        public static int PLAY = R.drawable.ic_inout_timer_play;
    }

    public static final class TimesheetTimerIcons {
        public static int PLAYING = R.drawable.ic_timesheet_timer_playing;
        public static int PLAY = R.drawable.ic_timesheet_timer_play;
    }

    public static final class TimerIcons {
        public static int PLAYING = R.drawable.ic_timer_playing;
        public static int PLAY = R.drawable.ic_timer_play;
    }

    public static void logMessage(String message){
        System.out.println("[Foobar] " + message);
    }

    /**
     * Snapshots the outer managers, session and filter at construction; loadFromDb replaces the
     * instance, so the snapshot follows filter changes.
     */
    private class DB{
        private ItemFilter filter;
        private DaoSession daoSession;
        private ItemManager itemManager;
        private AbaCliKAccountManager accountManager;
        private long id;

        public DB(){
            this.id = 0;
            this.itemManager = DisplayManager.this.itemManager;
            this.accountManager = DisplayManager.this.accountManager;
            this.daoSession = DisplayManager.this.daoSession;
            this.filter = DisplayManager.this.filter;
        }

        public List<Item> load(Item.Type itemType){
            return this.itemManager.getItems(this.filter, "");
        }

        /**
         * Deletes only when the id loads an item; an unknown id is ignored.
         */
        public void deletePeriod(long id){
            ArrayList<Long> lId = new ArrayList<>();
            lId.add(id);
            List<Item> items = this.itemManager.loadItems(lId);
            if(items != null && items.size() > 0){
                this.itemManager.delete(items);
            }
        }

        /**
         * Insert a new item using the data from a DisplayItem.
         */
        public long insertPeriod(DisplayItem item) {
            // Negative category ids mean none and are stored as null. The DisplayItem's own entity
            // is modified and inserted: its id is cleared so the insert assigns one, and the
            // account and dataSet type are set.
            if(item.getActivityId() < 0){
                item.setActivityId(null);
            }
            if(item.getProjectId() < 0){
                item.setProjectId(null);
            }

            Item dbItem = item.getItem();

            dbItem.setId(null);
            dbItem.setAccountId(this.accountManager.getCurrentAccount().getId());
            dbItem.setAccount(this.accountManager.getCurrentAccount());
            dbItem.setTypeEnum(DisplayManager.this.dataSet);

            // insert
            this.itemManager.insert(dbItem);
            // Returns the id assigned by the insert, which insertItem checks for > 0.
            return dbItem.getId();
        }

        /**
         * Update using the itemManager.
         */
        public boolean updatePeriod(DisplayItem item) {
            return this.updatePeriod(item, false);
        }

        /**
         * Update using the itemManager; a simple update skips the editable check.
         */
        public boolean updatePeriod(DisplayItem item, boolean simpleUpdate) {

            // Non-editable items are refused unless simpleUpdate is set, as processGeoBacklog
            // does.
            if(item.isEditable(this.itemManager) == false && simpleUpdate == false){
                return false;
            }
            if(item.getActivityId() < 0){
                item.setActivityId(null);
            }
            if(item.getProjectId() < 0){
                item.setProjectId(null);
            }

            Item dbItem = item.getItem();
            // update info
            dbItem.setAccountId(this.accountManager.getCurrentAccount().getId());

            // update
            this.itemManager.update(dbItem);

            return true;
        }

        public Item getItem(DisplayItem item){
            return this.getItem(item.getId());
        }

        public Item getItem(long id){

            // get current used filter settings
            ItemFilter ff = this.filter.clone().withId(id);
            // The filter is cloned before the id is added, so the shared filter stays unchanged;
            // an item outside it, such as one of another account or type, yields null.
            List<Item> res = this.itemManager.getItems(ff, "");
            return res.size() > 0 ? res.get(0) : null;
        }

        public String getCategoryLabel(Long id){
            // Negative ids mean no category and return null; the caller then uses its fallback
            // string.
            if(id < 0){
                return null;
            }
            Enumerator cat = this.daoSession.getEnumeratorDao().load(id);
            return cat == null ? null : cat.getLabel();
        }
    }

    /**
     * Stores one long or string per key in a private SharedPreferences file named by PREF_ID;
     * writes use apply, so they are committed asynchronously.
     */
    private class Scratch{

        private static final String PREF_ID = "r9gRi52Ko75IoiL9j-Od3IfWlu5EyV7b";
        private Context context;
        private String key;
        private SharedPreferences preferences;

        public Scratch(Context context, String key){
            this.context = context;
            this.key = key;
            this.preferences = this.context.getSharedPreferences(PREF_ID,
                    Context.MODE_PRIVATE);
        }

        /**
         * Yields 0 when unset, so the first comparison against the current time treats the key as
         * expired.
         */
        public Long getLong(){
            // default 0 if not existing
            return this.preferences.getLong(this.key, 0);
        }

        public void setLong(Long value){
            this.preferences.edit().putLong(this.key, value).apply();
        }

        public String getString(){
            return this.preferences.getString(this.key, null);
        }

        public void setString(String value){
            this.preferences.edit().putString(this.key, value).apply();
        }
    }

    /**
     * Called after a spinner selection with whether the store succeeded and the item id, which is
     * -1 after a split or a failed insert.
     */
    public interface OnHelperListener
    {
        void onDataTrasacton(boolean success, Long id);
    }

    /**
     * Prints days and items to standard output, one bracketed line each.
     */
    public static class Debug{

        private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        public static void logAll(ArrayList<DisplayDay> data){
            for(DisplayDay day: data){
                logDay(day, true);
            }
        }

        public static void logDay(DisplayDay day){
            logDay(day, false);
        }

        /**
         * Prints the date header and, if asked, the periods from getPeriods(false).
         */
        public static void logDay(DisplayDay day, boolean displayPeriods){
            StringWriter sw = new StringWriter();
            sw.append("[][]" + sdf.format(day.getDate()) + "[][]\n");
            if(displayPeriods){
                for(DisplayItem item: day.getPeriods(false)){
                    sw.append(writeItem(item));
                }
            }
            writeLog(sw.toString());

        }

        public static void logItem(DisplayItem item){
            writeLog(writeItem(item));
        }

        public static String writeItem(DisplayItem item){
            StringWriter sw = new StringWriter();
            sw.append("[" + item.getDisplayType().toString());
            sw.append("][" + item.getItemType().toString());
            sw.append("][" + String.valueOf(item.getId()));
            sw.append("][" + sdf.format(item.getDate()));
            sw.append("][" + formatTime(item.getStartTime()));
            sw.append("][" + formatTime(item.getEndTime()) + "]\n");
            return sw.toString();
        }

        /**
         * Integer division and remainder on minutes: 605 gives '10:05', and a running timer's -1
         * gives '00:-1'.
         */
        private static String formatTime(int minutes){
            StringWriter sw = new StringWriter();
            sw.append(String.format("%02d", (minutes)/60) + ":");
            sw.append(String.format("%02d", (minutes)%60));
            return sw.toString();
        }

        private static void writeLog(String message){
            System.out.println(message);
        }
    }
}
