/*
 * Builds and shows a popup that copies one or more display items to tomorrow, today or yesterday.
 * copyPeriodsValid must run first: it offers only the days on which the DisplayManager finds no
 * period matching any item's times, stores the menu, and returns whether any choice remains.
 * showCopyMenu then shows that menu. Picking a choice clones each item in the database onto the
 * chosen day, sets its status for syncing, and reports the target date to the OnCopyMenuListener,
 * or null on failure.
 */
package ch.abacus.android.abaclik2.display;

import android.content.Context;
import android.content.res.Resources;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.ItemManager;

import java.util.Calendar;
import java.util.Date;

public class DisplayCopyMenu {
    private DisplayManager dataHelper;
    private Context context;
    /**
     * Built by copyPeriodsValid; showCopyMenu dereferences it, so copyPeriodsValid must first have
     * run with a non-empty array.
     */
    private PopupMenu popUp;
    private OnCopyMenuListener onCopyMenuListener;
    private ItemManager itemManager;

    public DisplayCopyMenu(Context context, ItemManager itemManager) {
        this.context = context;
        this.itemManager = itemManager;
    }

    public void setOnCopyMenuListener(OnCopyMenuListener onCopyMenuListener) {
        this.onCopyMenuListener = onCopyMenuListener;
    }

    public boolean copyPeriodsValid(View parent, DisplayManager dataHelper, DisplayItem displayItem) {
        return copyPeriodsValid(parent, dataHelper, new DisplayItem[]{displayItem});
    }

    public boolean copyPeriodsValid(View parent, DisplayManager dataHelper, final DisplayItem[] displayItems) {
        // A null or empty array returns false and leaves popUp unchanged.
        if (null != displayItems && displayItems.length != 0) {
            boolean todayPeriodsExist = false, tomorrowPeriodsExist = false, yesterdayPeriodsExist = false;

            Calendar cal = Calendar.getInstance();
            Date today = cal.getTime();
            // The lenient Calendar carries day overflow into the month, so on the last day of a
            // month plus one becomes the first of the next month.
            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
            Date tomorrow = cal.getTime();
            // Two days back from tomorrow gives yesterday; on the 1st, for example, tomorrow is
            // the 2nd and day 0 normalises to the previous month's last day.
            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 2);
            Date fromDate = cal.getTime();

            this.dataHelper = dataHelper;
            popUp = new PopupMenu(context, parent);

            // A day is dropped from the menu as soon as one item's start and end times are
            // reported as already set on it.
            for(DisplayItem displayItem : displayItems) {
                if (this.dataHelper.isPeriodSet(today, displayItem.getStartTime(), displayItem.getEndTime())) {
                    todayPeriodsExist = true;
                }
                if (this.dataHelper.isPeriodSet(tomorrow, displayItem.getStartTime(), displayItem.getEndTime())) {
                    tomorrowPeriodsExist = true;
                }
                if (this.dataHelper.isPeriodSet(fromDate, displayItem.getStartTime(), displayItem.getEndTime())) {
                    yesterdayPeriodsExist = true;
                }
            }

            final Resources resources = context.getResources();
            if (!tomorrowPeriodsExist) {
                popUp.getMenu().add(resources.getString(R.string.timesheets_copy_tomorrow));
            }

            if (!todayPeriodsExist) {
                popUp.getMenu().add(resources.getString(R.string.timesheets_copy_today));
            }

            if (!yesterdayPeriodsExist) {
                popUp.getMenu().add(resources.getString(R.string.timesheets_copy_yesterday));
            }

            // With all three days taken there is nothing to offer, so false tells the caller not
            // to show the menu.
            if (popUp.getMenu().size() == 0) {
                return false;
            }

            popUp.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    Date targetDate = null;
                    boolean copyFailed = false;
                    for (DisplayItem displayItem : displayItems) {
                        Calendar cal = Calendar.getInstance();
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        int month = cal.get(Calendar.MONTH);
                        int year = cal.get(Calendar.YEAR);
                        // The target keeps the item's time of day from its date but takes the
                        // current month and year, then the day chosen below; plus or minus one
                        // overflows through the lenient Calendar as above.
                        Calendar targetCal = Calendar.getInstance();
                        targetCal.setTime(displayItem.getDate());
                        targetCal.set(Calendar.MONTH, month);
                        targetCal.set(Calendar.YEAR, year);

                        // The choice is found by comparing the menu title, ignoring case, with the
                        // same string resources used to add the entries.
                        if (menuItem.getTitle().toString().equalsIgnoreCase(resources.getString(R.string.timesheets_copy_tomorrow))) {
                            targetCal.set(Calendar.DAY_OF_MONTH, ++day);
                        } else if (menuItem.getTitle().toString().equalsIgnoreCase(resources.getString(R.string.timesheets_copy_today))) {
                            targetCal.set(Calendar.DAY_OF_MONTH, day);
                        } else if (menuItem.getTitle().toString().equalsIgnoreCase(resources.getString(R.string.timesheets_copy_yesterday))) {
                            targetCal.set(Calendar.DAY_OF_MONTH, --day);
                        }
                        targetDate = targetCal.getTime();

                        try {
                            ItemManager.ItemCloneCallback cloneCallback = new ItemManager.ItemCloneCallback() {
                                @Override
                                public void onPreClone(Item item) throws Exception {
                                    super.onPreClone(item);
                                }
                            };
                            // A null clone skips the status update but still counts as a
                            // successful copy.
                            Item clonedItem = itemManager.cloneInDatabase(displayItem.getId(), targetCal.getTime(), cloneCallback);
                            if (clonedItem != null) {
                                // The clone's validation error is cleared and its status becomes
                                // FLAGGED when the DisplayManager says it should auto-sync,
                                // otherwise CREATED. The update saves this before INOUT displays
                                // run their auto-sync check.
                                clonedItem.setValidationError(null);
                                if (dataHelper.shouldAutosync(clonedItem.getId())) {
                                    clonedItem.setStatus(Item.Status.FLAGGED.id);
                                } else {
                                    clonedItem.setStatus(Item.Status.CREATED.id);
                                }
                                itemManager.update(clonedItem);
                                if (dataHelper.getType() == DisplayManager.Type.INOUT) {
                                    dataHelper.checkAutoSync(clonedItem.getId());
                                }
                            }
                        } catch (Exception e) {
                            // A failed clone clears targetDate and marks the copy as failed, so
                            // the listener gets null if any item failed.
                            targetDate = null;
                            copyFailed = true;
                        }
                    }
                    if (onCopyMenuListener != null) {
                        // The date reported is the last item's target, so its time of day comes
                        // from that item.
                        onCopyMenuListener.onCopyCompleted(copyFailed ? null : targetDate);
                    }
                    return false;
                }
            });
            return true;

        } else {
            return false;
        }
    }


    public void showCopyMenu() {
        if(popUp.getMenu().size() > 0){
            popUp.show();
        }
    }

    public interface OnCopyMenuListener {
        void onCopyCompleted(Date targetDate);
    }
}
