/*
 * Binds one day's timesheet rows, choosing a period, gap or footer holder from each DisplayItem's
 * display type. Each editor opened from a row goes through manage, which sets a change listener on
 * the timesheet manager before calling manageItem. When a change is reported, updateList records
 * the day to expand, refreshes the manager's data and hands it to the parent adapter on the UI
 * thread. Running periods rebind themselves every second through a handler and a runnable field
 * shared by all period holders.
 */
package ch.abacus.android.abaclik2.activity.timesheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.item.CollapsibleItemMessageListAdapter;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.activity.workinghours.ManageWorkinghours;
import ch.abacus.android.abaclik2.activity.workinghours.WorkingHours;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.display.DisplayCopyMenu;
import ch.abacus.android.abaclik2.display.DisplayDay;
import ch.abacus.android.abaclik2.display.DisplayItem;
import ch.abacus.android.abaclik2.display.DisplayItem.DisplayType;
import ch.abacus.android.abaclik2.display.DisplayManager;
import ch.abacus.android.abaclik2.display.DisplayPrefs;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.ItemManager.ItemMutabilityInfo;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static ch.abacus.android.abaclik2.data.Item.Status.FLAGGED;

/**
 * Adapter for the rows of one day in the timesheet list, the timesheet counterpart of the in/out
 * day rows: each element becomes an activity period row (with its project and activity type), a
 * gap row or a footer row depending on its display type. The footer compares the planned working
 * hours with the day's presence (in/out). Edits made from a row reload the data and push it to the
 * parent adapter.
 */
public class TimesheetItemListAdapter extends RecyclerViewAdapter<Object, Object>
{
    /**
     * View types; they must match the holders registered in the constructor and the values
     * returned by getElementViewType.
     */
    private static final int VIEW_TYPE_PERIOD = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_GAP = 2;

    /**
     * All period rows share one runnable for the one-second refresh of a running period.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts as a no-op, so the first removeCallbacks in a bind has something to remove; each
     * running-period bind replaces it.
     */
    private Runnable runnable = () -> {
    };

    private final Context context;
    private final TimesheetManager timesheetManager;
    private final TimesheetListAdapter parent;
    private final int styleId;
    private final ItemManager itemManager;
    /**
     * Both preferences are read once here, so a later preference change needs a new adapter.
     */
    private final boolean showAsDecimal;
    private final boolean showConsolidation;

    public TimesheetItemListAdapter(Context context, TimesheetManager timesheetManager, TimesheetListAdapter parent, int styleId, DisplayPrefs displayPrefs, ItemManager itemManager)
    {
        super(context, null, null);

        this.context = context;
        this.timesheetManager = timesheetManager;
        this.parent = parent;
        this.styleId = styleId;
        this.itemManager = itemManager;
        this.showAsDecimal = displayPrefs.showDecimalTimes();
        this.showConsolidation = displayPrefs.showConsolidation();

        setElementViewHolder(VIEW_TYPE_PERIOD, ItemViewHolderPeriod.class);
        setElementViewHolder(VIEW_TYPE_FOOTER, ItemViewHolderFooter.class);
        setElementViewHolder(VIEW_TYPE_GAP, ItemViewHolderGap.class);
    }

    @Override
    protected int getElementViewType(Object o)
    {
        if (o instanceof DisplayItem)
        {
            switch (((DisplayItem) o).getDisplayType())
            {
                case PERIOD:
                    return VIEW_TYPE_PERIOD;
                case FOOTER:
                    return VIEW_TYPE_FOOTER;
                case GAP:
                    return VIEW_TYPE_GAP;
            }
        }
        // Anything other than a period, footer or gap DisplayItem gets -1, which has no registered
        // holder.
        return -1;
    }

    /**
     * Reloads the timesheet data and hands it to the parent adapter; the day of the given date is
     * shown expanded.
     */
    private void updateList(java.util.Date selectedDay)
    {
        if (selectedDay != null)
        {
            // A null date keeps the day selected before.
            TimesheetListActivity.selectedDay = selectedDay;
        }
        // The data is refreshed on the calling thread and only the hand-over to the parent runs on
        // the UI thread; the context must be an Activity, or the cast fails.
        timesheetManager.refreshData(timesheetManager.getItemData());
        ((Activity) context).runOnUiThread(() -> {
            parent.setData(timesheetManager.getData());
            parent.notifyDataSetChanged();
        });
    }

    /**
     * Opens the editor of the row's period or gap; afterwards the list is reloaded.
     */
    private void manage(DisplayItem item)
    {
        // Replaces any earlier listener, so only the most recent manage call decides which day is
        // reloaded. A geo id of null or -1 starts nothing; 0 and above start the geo service.
        timesheetManager.setOnHelperListener((changed, geoId) -> {
            if (changed)
            {
                if (geoId != null && geoId > -1)
                {
                    timesheetManager.startGeoService(geoId);
                }
                updateList(item.getDate());
            }
        });
        // Called after the listener is set, so a change reported during or after the editor is
        // caught.
        timesheetManager.manageItem(item, styleId);
    }

    /**
     * Row of an activity period: times, duration, project and activity type, and the slide-out
     * sync, delete, copy and info buttons.
     */
    @InjectContent(R.layout.row_inout_item)
    public class ItemViewHolderPeriod extends ButterKnifeViewHolder<DisplayItem, Object>
    {
        final LayerSliderLayout mainLayout;
        final TextView projectText;
        final TextView activityTypeText;
        final TextView startTimeText;
        final TextView endTimeText;
        final TextView durationText;
        final ImageView itemProcessedIcon;
        final IconButton syncButton;
        final IconButton deleteButton;
        final IconButton copyButton;
        final IconButton infoButton;
        final ViewGroup collapsibleMessageList;

        /**
         * Set in bind; the click handlers act on whichever item this holder showed last.
         */
        private DisplayItem item;
        private Runnable timerRunnable;

        /**
         * Ids of the items whose message list is expanded.
         */
        private final Set<Long> messageListExpansionState = new HashSet<>();
        private final CollapsibleItemMessageListAdapter collapsibleMessageListAdapter;

        public ItemViewHolderPeriod(View itemView)
        {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.slider);
            projectText = itemView.findViewById(R.id.projectText);
            activityTypeText = itemView.findViewById(R.id.activityTypeText);
            startTimeText = itemView.findViewById(R.id.startTimeText);
            endTimeText = itemView.findViewById(R.id.endTimeText);
            durationText = itemView.findViewById(R.id.durationText);
            itemProcessedIcon = itemView.findViewById(R.id.imageViewCheck);
            syncButton = itemView.findViewById(R.id.button_sync);
            deleteButton = itemView.findViewById(R.id.button_delete);
            copyButton = itemView.findViewById(R.id.button_copy);
            infoButton = itemView.findViewById(R.id.button_info);
            collapsibleMessageList = itemView.findViewById(R.id.collapsibleMessageList);

            collapsibleMessageListAdapter = new CollapsibleItemMessageListAdapter(collapsibleMessageList, context, itemManager);
            // Events arriving before the first bind are ignored, since no item id is known yet.
            collapsibleMessageListAdapter.setOnListStateChangedListener(expanded -> {
                if (item != null)
                {
                    if (expanded)
                        messageListExpansionState.add(item.getId());
                    else
                        messageListExpansionState.remove(item.getId());
                }
            });

            final View.OnClickListener clickListener = this::onClick;
            mainLayout.setOnClickListener(clickListener);
            syncButton.setOnClickListener(clickListener);
            deleteButton.setOnClickListener(clickListener);
            copyButton.setOnClickListener(clickListener);
            infoButton.setOnClickListener(clickListener);
            mainLayout.setOnLongClickListener(v -> {
                // The detail editor, unless the running period exceeded its maximum duration.
                if (!item.exceededMaxDuration())
                {
                    Intent itemIntent = ItemDetailsActivity.createEditIntent(context, item.getItem());
                    ((AbaCliKActivity) context).startActivityForResult(itemIntent, DisplayManager.DETAILS_RESUME);
                }
                // Returning true consumes the long press, so the ordinary click handler does not
                // also run.
                return true;
            });
        }

        private void onClick(View view)
        {
            final int id = view.getId();
            if (id == R.id.button_copy)
            {
                DisplayCopyMenu copyMenu = new DisplayCopyMenu(itemView.getContext(), itemManager);
                // The copy menu opens only if the period can be copied; after a copy the data is
                // reloaded from the database and the target day is expanded.
                if (copyMenu.copyPeriodsValid(itemView, timesheetManager, item))
                {
                    copyMenu.setOnCopyMenuListener(copyDate -> {
                        timesheetManager.loadFromDb();
                        updateList(copyDate);
                    });
                    copyMenu.showCopyMenu();
                }
                else
                {
                    timesheetManager.notifyUser(R.string.timesheets_error_conflictcopy);
                }
            }
            else if (id == R.id.button_delete)
            {
                if (timesheetManager.deleteItem(item))
                {
                    mainLayout.close();
                    // If the day still exists after the delete it stays expanded; otherwise null
                    // keeps the previous selection.
                    updateList(timesheetManager.getDay(item.getDate()) != null ? item.getDate() : null);
                }
            }
            else if (id == R.id.slider)
            {
                // An editable period opens the editor if its start or end can be changed; a
                // flagged period still running without quantity opens too.
                ItemMutabilityInfo itemMutabilityInfo = itemManager.getItemMutabilityInfo(item.getItem());
                // Editable items open the editor only if their start or end can change, otherwise
                // a toast explains why; non-editable items open only when flagged, still running
                // (end -1) and without a quantity.
                if (item.isEditable(itemManager))
                {
                    if (itemMutabilityInfo.startDateEditable || itemMutabilityInfo.endDateEditable)
                    {
                        manage(item);
                    }
                    else
                    {
                        Toast.makeText(context, context.getString(R.string.error_message_item_not_editable), Toast.LENGTH_LONG).show();
                    }
                }
                else if (item.getItem() != null && item.getItem().getStatusEnum() == FLAGGED
                        && item.getEndTime() == -1
                        && item.getItem().getQuantity() == null)
                {
                    manage(item);
                }
            }
            else if (id == R.id.button_sync)
            {
                timesheetManager.singleSyncReport(item);
                // The slider is closed so the row shows its times again.
                mainLayout.setSliderPosX(0);
            }
            else if (id == R.id.button_info)
            {
                // Null is used when the account does not report the feature.
                Integer lpeNoFeature = timesheetManager.getAccountManager().getFeature(timesheetManager.getAccountManager().getCurrentAccount(), ServerFeature.UserLinkLpeNr, null);
                timesheetManager.showSyncInfo(item.getId(), lpeNoFeature);
                mainLayout.setSliderPosX(0);
            }
        }

        @Override
        public void bind(DisplayItem displayItem, int position)
        {
            item = displayItem;

            // Sets the sync, delete and info buttons first; the running-period branch below must
            // come after it so that its hiding is what stays.
            timesheetManager.processSyncStatus(displayItem, deleteButton, syncButton, infoButton);

            // Holders are recycled, so a slider left open by another item is closed here.
            mainLayout.setSliderPosX(0);
            mainLayout.setVisibility(displayItem.getDisplayType() == DisplayType.PERIOD ? VISIBLE : GONE);
            startTimeText.setText(timesheetManager.formatTime(displayItem.getStartTime(), true, showAsDecimal));

            // Timesheet periods name their project and activity type.
            projectText.setVisibility(VISIBLE);
            // A label carried by the item is used first, otherwise it is looked up by id.
            projectText.setText(displayItem.getProjectLabel() != null
                    ? displayItem.getProjectLabel()
                    : timesheetManager.getProjectLabel(displayItem.getProjectId()));
            activityTypeText.setVisibility(VISIBLE);
            activityTypeText.setText(displayItem.getActivityLabel() != null
                    ? displayItem.getActivityLabel()
                    : timesheetManager.getActivityLabel(displayItem.getActivityId()));

            copyButton.setVisibility(VISIBLE);

            // An end time of -1 marks a running period; any other value is a finished one.
            if (displayItem.getEndTime() > -1)
            {
                // Finished period
                if (timerRunnable != null)
                    handler.removeCallbacks(timerRunnable);
                // The check mark shows only for an existing item that is not modified locally and
                // has a status date.
                itemProcessedIcon.setVisibility(item.getItem() == null || item.getItem().getModifiedLocally() || item.getItem().getStatusDate() == null
                        ? INVISIBLE
                        : VISIBLE);

                ItemMutabilityInfo itemMutabilityInfo = itemManager.getItemMutabilityInfo(item.getItem());
                // Black means that time can still be edited, grey that it cannot; the duration
                // follows the end time.
                startTimeText.setTextColor(itemMutabilityInfo.startDateEditable ? Color.BLACK : Color.GRAY);
                endTimeText.setTextColor(itemMutabilityInfo.endDateEditable ? Color.BLACK : Color.GRAY);
                durationText.setTextColor(itemMutabilityInfo.endDateEditable ? Color.BLACK : Color.GRAY);

                // Bold is reset, since this holder may have shown a running period before.
                endTimeText.setTypeface(null, Typeface.NORMAL);
                durationText.setTypeface(null, Typeface.NORMAL);
                startTimeText.setTypeface(null, Typeface.NORMAL);

                // Equal start and end show "..." with no duration.
                if (displayItem.getStartTime() == displayItem.getEndTime())
                {
                    endTimeText.setText("...");
                    durationText.setText("");
                }
                else
                {
                    endTimeText.setText(timesheetManager.formatTime(displayItem.getEndTime(), true, showAsDecimal));
                    // Duration is end minus start, e.g. 480 to 570 gives 90.
                    durationText.setText(timesheetManager.formatTime(displayItem.getEndTime() - displayItem.getStartTime(), showAsDecimal));
                }
            }
            else
            {
                // Running period: shown in bold and refreshed every second.
                if (!displayItem.exceededMaxDuration())
                {
                    endTimeText.setText(R.string.timesheets_timerrunning);
                    endTimeText.setTypeface(null, Typeface.BOLD);
                    durationText.setTypeface(null, Typeface.BOLD);
                    startTimeText.setTypeface(null, Typeface.BOLD);
                }
                else
                {
                    // A running period past its maximum duration shows no end or duration and is
                    // not set in bold.
                    endTimeText.setText("");
                    durationText.setText("");
                    endTimeText.setTypeface(null, Typeface.NORMAL);
                    durationText.setTypeface(null, Typeface.NORMAL);
                    startTimeText.setTypeface(null, Typeface.NORMAL);
                }

                // Running periods can't be synced, deleted or copied from the row.
                itemProcessedIcon.setVisibility(INVISIBLE);
                deleteButton.setVisibility(GONE);
                syncButton.setVisibility(GONE);
                copyButton.setVisibility(GONE);

                // Because the runnable is shared, the refresh pending from any other holder is
                // removed, so one refresh is pending at any time. The new one rebinds this
                // position after a second, and that bind posts the next one, which gives the
                // one-second loop.
                handler.removeCallbacks(runnable);
                runnable = () -> notifyItemChanged(position);
                timerRunnable = runnable;
                handler.postDelayed(runnable, 1000);
                // Sets the timer text at once instead of waiting for the first tick.
                refresh();
            }

            // Messages come from the domain item; if it is not found, the message list keeps its
            // previous content.
            Item domainItem = timesheetManager.getItem(item.getId());
            if (domainItem != null)
            {
                collapsibleMessageListAdapter.setMessagesOfItem(domainItem, messageListExpansionState.contains(item.getId()), false);
            }
        }

        /**
         * Updates the timer text of a running period; on a new day the whole list is reloaded.
         */
        public void refresh()
        {
            // After the day changes, the whole list is reloaded with null, keeping the selected
            // day.
            if (timesheetManager.isNewDay())
            {
                updateList(null);
            }
            else if (item.getEndTime() == -1 && !item.exceededMaxDuration())
            {
                String timeElapsed = DisplayManager.formatTimer(DisplayManager.getTimeElapsed(item.getTimerTime()));
                // The text is set only when it differs (ignoring case), so an unchanged timer does
                // not redraw.
                if (!durationText.getText().toString().equalsIgnoreCase(timeElapsed))
                    durationText.setText(timeElapsed);
            }
        }
    }

    /**
     * Closing row of a day: the planned working hours, the presence (in/out) of the day and their
     * difference, and a button to add an entry before the first one.
     */
    @InjectContent(R.layout.row_inout_item_footer)
    public class ItemViewHolderFooter extends ButterKnifeViewHolder<DisplayItem, Object>
    {
        final RelativeLayout footerLayout;
        final TextView lblWorkingDay;
        final TextView lblWorkingDayRange;
        final TextView lblWorkingDaySum;
        final TextView lblInOut;
        final TextView lblInOutRange;
        final TextView lblInOutSum;
        final TextView lblDifference;
        final TextView lblDifferenceSum;
        final View divider;
        final RelativeLayout preAddButtonLayout;

        private DisplayItem item;

        public ItemViewHolderFooter(View itemView)
        {
            super(itemView);
            footerLayout = itemView.findViewById(R.id.preadRow);
            lblWorkingDay = itemView.findViewById(R.id.lblWorkingDay);
            lblWorkingDayRange = itemView.findViewById(R.id.lblWorkingDayRange);
            lblWorkingDaySum = itemView.findViewById(R.id.lblWorkingDaySum);
            lblInOut = itemView.findViewById(R.id.lblInOut);
            lblInOutRange = itemView.findViewById(R.id.lblInOutRange);
            lblInOutSum = itemView.findViewById(R.id.lblInOutSum);
            lblDifference = itemView.findViewById(R.id.lblDifference);
            lblDifferenceSum = itemView.findViewById(R.id.lblDifferenceSum);
            divider = itemView.findViewById(R.id.divider);
            preAddButtonLayout = itemView.findViewById(R.id.preAddButtonLayout);

            itemView.findViewById(R.id.preAddButton).setOnClickListener(v -> {
                // Null means there is no slot to add before the first entry, and the click does
                // nothing.
                DisplayItem pre = timesheetManager.getPreviousSlot(item.getDate());
                if (pre != null)
                {
                    // Marked as a timesheet entry and given its categories before the editor
                    // opens.
                    pre.setTimesheet(true);
                    manage(timesheetManager.setItemCategories(pre));
                }
            });
        }

        @Override
        public void bind(DisplayItem displayItem, int position)
        {
            item = displayItem;
            // The add button and the trimmed footer need both a previous slot and at least one
            // period on this day.
            boolean footerExists = timesheetManager.getPreviousSlot(item.getDate()) != null
                    && timesheetManager.getDayPeriodCount(item.getDate()) != 0;

            // Planned working hours: the first two working-hours entries of the day.
            int workingDayStartTime = 1440;
            int workingDayEndTime = 0;
            int workingTime = 0;
            ArrayList<WorkingHours> hours = ManageWorkinghours.getWorkingHours(item.getDate());
            for (int i = 0; i < Math.min(2, hours.size()); i++)
            {
                workingDayStartTime = Math.min(workingDayStartTime, hours.get(i).getStartTime());
                workingDayEndTime = Math.max(workingDayEndTime, hours.get(i).getEndTime());
                workingTime += hours.get(i).getEndTime() - hours.get(i).getStartTime();
            }
            // The unicode_placeholder string joins the two formatted times.
            lblWorkingDayRange.setText(String.format(context.getString(R.string.unicode_placeholder), timesheetManager.formatTime(workingDayStartTime, true, showAsDecimal), timesheetManager.formatTime(workingDayEndTime, true, showAsDecimal)));
            lblWorkingDaySum.setText(timesheetManager.formatTime(workingTime, showAsDecimal));

            // Presence of the day, from the in/out records.
            DisplayDay inOutDay = timesheetManager.getInOutDay(item.getDate());
            // Presence rows show only for an in/out day with a positive total time.
            final boolean hasPresence = inOutDay != null && inOutDay.getTotalTime() > 0;
            final int presenceVisibility = hasPresence ? VISIBLE : GONE;
            lblInOut.setVisibility(presenceVisibility);
            lblInOutRange.setVisibility(presenceVisibility);
            lblInOutSum.setVisibility(presenceVisibility);
            lblDifference.setVisibility(presenceVisibility);
            lblDifferenceSum.setVisibility(presenceVisibility);
            divider.setVisibility(presenceVisibility);
            if (hasPresence)
            {
                int inOutTime = inOutDay.getTotalTime();
                lblInOutRange.setText(String.format(context.getString(R.string.unicode_placeholder), timesheetManager.formatTime(inOutDay.getDayStart(), true, showAsDecimal), timesheetManager.formatTime(inOutDay.getDayEnd(), true, showAsDecimal)));
                lblInOutSum.setText(timesheetManager.formatTime(inOutTime, showAsDecimal));
                // Presence minus plan, e.g. 510 − 480 = 30; it is negative when less than planned
                // was present.
                lblDifferenceSum.setText(timesheetManager.formatTime(inOutTime - workingTime, showAsDecimal));
            }

            preAddButtonLayout.setVisibility(footerExists ? VISIBLE : GONE);

            // Without consolidation only the add button is kept.
            footerLayout.setVisibility(VISIBLE);
            // Without consolidation the add button stays alone if it exists; otherwise the whole
            // footer is hidden.
            if (!showConsolidation)
            {
                if (footerExists)
                {
                    lblWorkingDay.setVisibility(GONE);
                    lblWorkingDayRange.setVisibility(GONE);
                    lblWorkingDaySum.setVisibility(GONE);
                    divider.setVisibility(GONE);
                    lblInOut.setVisibility(GONE);
                    lblInOutRange.setVisibility(GONE);
                    lblInOutSum.setVisibility(GONE);
                    lblDifference.setVisibility(GONE);
                    lblDifferenceSum.setVisibility(GONE);
                }
                else
                {
                    footerLayout.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Row of the time between two periods; a click records an entry for it.
     */
    @InjectContent(R.layout.row_inout_item_gap)
    public class ItemViewHolderGap extends ButterKnifeViewHolder<DisplayItem, Object>
    {
        final TextView gapDuration;

        private DisplayItem item;

        public ItemViewHolderGap(View itemView)
        {
            super(itemView);
            gapDuration = itemView.findViewById(R.id.durationGap);
            // Editable gaps become a new timesheet entry with categories set; non-editable flagged
            // gaps open as they are; any other gap ignores the click.
            gapDuration.setOnClickListener(v -> {
                if (item.isEditable(itemManager))
                {
                    item.setTimesheet(true);
                    manage(timesheetManager.setItemCategories(item));
                }
                else if (item.getItem() != null && item.getItem().getStatusEnum() == FLAGGED)
                {
                    manage(item);
                }
            });
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void bind(DisplayItem displayItem, int position)
        {
            item = displayItem;

            Resources res = itemView.getContext().getResources();
            // abs keeps the value positive even if the times are reversed. Example: 135 gives 2
            // and 15 and the hour-minute template, 45 the minute template, 120 the hour template.
            int duration = Math.abs(item.getEndTime() - item.getStartTime());
            int hours = duration / 60;
            int minutes = duration % 60;
            if (hours == 0)
                gapDuration.setText(String.format(Locale.US, res.getString(R.string.timesheets_template_m), minutes));
            else if (minutes == 0)
                gapDuration.setText(String.format(Locale.US, res.getString(R.string.timesheets_template_h), hours));
            else
                gapDuration.setText(String.format(Locale.US, res.getString(R.string.timesheets_template_hm), hours, minutes));
        }
    }

}
