/*
 * Feeds DisplayItems into a RecyclerView as three row kinds: period rows for recorded or running
 * time, a footer with target hours and recorded totals, and gap rows showing a duration. The view
 * type chosen from each item's display type decides which inner holder class binds it. Holders
 * send edits, copies, deletes and syncs to the shared InOutManager, then call updateList, which
 * rebuilds the manager's data and pushes it into the parent adapter. A running period keeps itself
 * current by scheduling its own rebind once per second on the main-thread handler.
 */
package ch.abacus.android.abaclik2.activity.inout;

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

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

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
import ch.abacus.android.abaclik2.display.DisplayItemMetadata;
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
import static ch.abacus.android.abaclik2.display.DisplayItem.DisplayType.PERIOD;

public class InOutItemListAdapter extends RecyclerViewAdapter<Object, Object>
{

    private final DisplayPrefs displayPrefs;

    private final ItemManager itemManager;

    /**
     * Callback type for row actions. Its type parameter is named DisplayItem, so inside this
     * interface that name is a type variable, not the imported display class.
     */
    public interface InOutItemActionListener<DisplayItem>
    {
        void onClick(View view, DisplayItem displayItem);

        boolean onLongClick(View view, DisplayItem displayItem);
    }


    /**
     * Handler and runnable belong to the adapter, so every period holder shares them. Only one
     * rebind is pending at a time, and scheduling one from any row cancels the previous one.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts as an empty runnable so the field is never null when bind passes it to
     * removeCallbacks.
     */
    Runnable runnable = () -> {
    };

    private Context context;
    private InOutManager inOutManager;
    private InOutListAdapter parent;
    /**
     * Passed to InOutManager.manageItem whenever a row opens an item for editing.
     */
    private int styleId;
    /**
     * Selects decimal rather than clock formatting in every formatTime call.
     */
    private boolean showAsDecimal;
    /**
     * When false, the footer hides its consolidation labels and shows at most the pre-add button.
     */
    private boolean showConsolidation;

    public InOutItemListAdapter(Context context, InOutManager inOutManager, InOutListAdapter parent, int styleId, DisplayPrefs displayPrefs, ItemManager itemManager, boolean showAsDecimal, boolean showConsolidation)
    {
        super(context, null, null);

        this.context = context;
        this.inOutManager = inOutManager;
        this.parent = parent;
        this.styleId = styleId;
        this.displayPrefs = displayPrefs;
        this.itemManager = itemManager;
        this.showAsDecimal = showAsDecimal;
        this.showConsolidation = showConsolidation;

        // The indexes registered here must match the values returned by getElementViewType.
        setElementViewHolder(0, ItemViewHolderPeriod.class);
        setElementViewHolder(1, ItemViewHolderFooter.class);
        setElementViewHolder(2, ItemViewHolderGap.class);


    }

    /**
     * Maps PERIOD to 0, FOOTER to 1 and GAP to 2. Anything that is not a DisplayItem, or has
     * another display type, gets -1, which has no registered holder.
     */
    @Override
    protected int getElementViewType(Object o)
    {
        if (o instanceof DisplayItem)
        {
            DisplayItem displayItem = (DisplayItem) o;
            if (displayItem.getDisplayType() == DisplayType.PERIOD)
                return 0;

            if (displayItem.getDisplayType() == DisplayType.FOOTER)
                return 1;

            if (displayItem.getDisplayType() == DisplayType.GAP)
                return 2;
        }
        return -1;
    }

    private void updateList()
    {
        updateList(false);
    }

    /**
     * Reloads the manager's data from its item data, hands the resulting list to the parent
     * adapter by reference and posts notifyDataSetChanged to the UI thread. The context must be an
     * Activity for that cast.
     */
    private void updateList(boolean onlyLocalData)
    {
        try
        {
            // An IllegalStateException from these calls is caught below and ignored, so the click
            // or callback that called updateList still finishes normally, just without the
            // refresh.
            inOutManager.refreshData(inOutManager.getItemData());
            parent.setDataByRef(inOutManager.getData());
            ((Activity) context).runOnUiThread(() -> parent.notifyDataSetChanged());
        }
        catch (IllegalStateException alreadyAttached)
        {

        }
    }


    /*****************************************
     * *                                 *****
     * ***   C L A S S : I T E M   R O W   ***
     * ***                                 ***
     */
    @SuppressWarnings("All")
    @InjectContent(value = R.layout.row_inout_item)
    public class ItemViewHolderPeriod
            extends ButterKnifeViewHolder<DisplayItem, InOutItemActionListener>
    {
        @BindView(R.id.projectText)
        TextView projectText;
        @BindView(R.id.activityTypeText)
        TextView activityTypeText;
        @BindView(R.id.slider)
        LayerSliderLayout mainLayout;
        @BindView(R.id.endTimeText)
        TextView endTimeText;
        @BindView(R.id.durationText)
        TextView durationText;
        @BindView(R.id.startTimeText)
        TextView startTimeText;
        @BindView(R.id.generalTimeContainer)
        RelativeLayout generalTimeContainer;
        @BindView(R.id.imageViewCheck)
        ImageView itemProcessedIcon;
        @BindView(R.id.button_sync)
        IconButton syncButton;
        @BindView(R.id.button_delete)
        IconButton deleteButton;
        @BindView(R.id.button_copy)
        IconButton copyButton;
        @BindView(R.id.button_info)
        IconButton infoButton;
        @BindView(R.id.collapsibleMessageList)
        ViewGroup collapsibleMessageList;

        private int position;
        private DisplayItem item;
        /**
         * Expansion state is kept per holder and keyed by item id, so rebinding this holder to the
         * same item keeps its message list open.
         */
        private final Set<Long> messageListExpansionState = new HashSet<>();
        private CollapsibleItemMessageListAdapter collapsibleMessageListAdapter = new CollapsibleItemMessageListAdapter(collapsibleMessageList, context, itemManager);

        public ItemViewHolderPeriod(View itemView)
        {
            super(itemView);

            // The listener records expand and collapse by item id and does nothing when getItem()
            // returns null.
            collapsibleMessageListAdapter.setOnListStateChangedListener(expanded -> {
                if (getItem() != null)
                {
                    if (expanded)
                        messageListExpansionState.add(getItem().getId());
                    else
                        messageListExpansionState.remove(getItem().getId());
                }
            });
        }

        /**
         * Dispatches by view id. Every case reads item, so bind must have run before any tap.
         */
        @OnClick({R.id.slider, R.id.button_sync, R.id.button_delete, R.id.button_copy, R.id.button_info})
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.button_copy:
                    // The copy menu is shown only when copyPeriodsValid accepts the item;
                    // otherwise the user gets the copy-conflict message.
                    DisplayCopyMenu copyMenu = new DisplayCopyMenu(itemView.getContext(), itemManager);

                    if (copyMenu.copyPeriodsValid(itemView, inOutManager, item))
                    {
                        // After a copy, the rows are reloaded from the database and the list moves
                        // to the target day through the static selectedDay.
                        copyMenu.setOnCopyMenuListener(copyDate -> {
                            inOutManager.loadFromDb();
                            InOutListActivity.selectedDay = copyDate;
                            updateList(true);
                        });
                        copyMenu.showCopyMenu();
                    }
                    else
                    {
                        inOutManager.notifyUser(R.string.timesheets_error_conflictcopy);
                    }

                    break;
                case R.id.button_delete:
                    // The row is closed and the list refreshed only if deleteItem reports success.
                    if (inOutManager.deleteItem(item))
                    {
                        mainLayout.close();
                        // The selected day moves to the deleted item's date only if that day still
                        // exists afterward; otherwise selectedDay keeps its previous value.
                        if (inOutManager.getDay(item.getDate()) != null)
                            InOutListActivity.selectedDay = item.getDate();
                        updateList();
                    }
                    break;

                case R.id.slider:
                    // Editable items open the editor only when the start date or the end date may
                    // change. An editable item with both dates fixed gets a toast instead.
                    ItemMutabilityInfo itemMutabilityInfo = itemManager.getItemMutabilityInfo(item.getItem());
                    if (item.isEditable(itemManager))
                    {
                        if (itemMutabilityInfo.startDateEditable || itemMutabilityInfo.endDateEditable)
                        {
                            // Registered before manageItem so the manager can report the result.
                            // On a sync, the list refresh is flagged, and a geo id above -1 also
                            // starts the geo service before the refresh.
                            inOutManager.setOnHelperListener((synced, geoId) -> {
                                if (synced)
                                {
                                    InOutListActivity.syncRefresh = true;
                                    if (geoId > -1)
                                    {
                                        inOutManager.startGeoService(geoId);
                                        updateList();
                                    }
                                    else
                                    {
                                        updateList(true);
                                    }
                                }
                            });
                            inOutManager.manageItem(item, styleId);

                        }
                        else
                        {
                            Toast.makeText(context, context.getString(R.string.error_message_item_not_editable), Toast.LENGTH_LONG).show();
                        }
                    }
                    else if(item.getItem() != null && item.getItem().getStatusEnum()== FLAGGED
                            && item.getEndTime()== -1
                            && item.getItem().getQuantity() == null)
                    {
                        // Reached only for a non-editable item that is flagged, still running (end
                        // time -1) and has no quantity. It opens without registering a new helper
                        // listener.
                        inOutManager.manageItem(item, styleId);
                    }

                    break;

                case R.id.button_sync:
                    inOutManager.singleSyncReport(item);

                    // Resets the slider after the sync request, as the info case below also does.
                    mainLayout.setSliderPosX(0);
                    break;
                case R.id.button_info:
                    // Reads the current account's UserLinkLpeNr feature with null as the default
                    // and passes it, possibly null, to the sync info view along with the item id.
                    Integer lpeNoFeature = inOutManager.getAccountManager().getFeature(inOutManager.getAccountManager().getCurrentAccount(), ServerFeature.UserLinkLpeNr, null);

                    inOutManager.showSyncInfo(item.getId(), lpeNoFeature);
                    mainLayout.setSliderPosX(0);
                    break;
            }
        }

        /**
         * Opens the item details editor unless the item ran past its maximum duration. The context
         * must be an AbaCliKActivity, and every path returns true, so the press is always treated
         * as handled.
         */
        @OnLongClick(R.id.slider)
        public boolean OnLongClick(View view)
        {
            if (view.getId() == R.id.slider)
            {
                if (!item.exceededMaxDuration())
                {
                    Intent itemIntent = ItemDetailsActivity.createEditIntent(context, item.getItem());
                    ((AbaCliKActivity) context).startActivityForResult(itemIntent, DisplayManager.DETAILS_RESUME);
                }
                return true;
            }
            return true;
        }

        /**
         * Resets the views that a recycled row may have changed, then branches on end time: a
         * value above -1 is a finished period, and -1 is a running one.
         */
        @Override
        public void bind(DisplayItem displayItem, int position)
        {
            item = displayItem;
            this.position = position;

            // Delete is hidden first so that processSyncStatus alone decides whether it comes
            // back; the message-data check below can hide it again.
            deleteButton.setVisibility(GONE);
            inOutManager.processSyncStatus(displayItem, deleteButton, syncButton, infoButton);

            // When the second element of the item's message data is 0, delete stays hidden
            // whatever processSyncStatus set.
            boolean logbookFeatureDisabled = collapsibleMessageListAdapter.getMessageData(displayItem.getItem())[1]==0;
            if(logbookFeatureDisabled)
            {
                deleteButton.setVisibility(GONE);
            }

            // A recycled row could still be slid open from its previous item, so the slider is
            // reset here.
            mainLayout.setSliderPosX(0);
            mainLayout.setVisibility(displayItem.getDisplayType() == PERIOD ? VISIBLE : GONE);
            startTimeText.setText(inOutManager.formatTime(displayItem.getStartTime(), true, showAsDecimal));

            projectText.setVisibility(GONE);
            activityTypeText.setVisibility(GONE);

            if (displayItem.getEndTime() > -1)
            {
                // The processed check shows only for an item that exists, has no local changes and
                // has a status date; INVISIBLE keeps its space in the layout.
                if (this.item.getItem() == null || this.item.getItem().getModifiedLocally() || this.item.getItem().getStatusDate() == null)
                {
                    itemProcessedIcon.setVisibility(INVISIBLE);
                }
                else
                {
                    itemProcessedIcon.setVisibility(View.VISIBLE);
                }

                ItemMutabilityInfo itemMutabilityInfo = itemManager.getItemMutabilityInfo(this.item.getItem());
                copyButton.setVisibility(VISIBLE);

                // Gray marks a time that may not be changed; the duration label uses the end-date
                // rule.
                startTimeText.setTextColor(itemMutabilityInfo.startDateEditable ? Color.BLACK : Color.GRAY);
                endTimeText.setTextColor(itemMutabilityInfo.endDateEditable ? Color.BLACK : Color.GRAY);
                durationText.setTextColor(itemMutabilityInfo.endDateEditable ? Color.BLACK : Color.GRAY);

                endTimeText.setTypeface(null, Typeface.NORMAL);
                durationText.setTypeface(null, Typeface.NORMAL);
                startTimeText.setTypeface(null, Typeface.NORMAL);

                // When isPeriodSet returns true for this date, range and id, the row gets a fixed
                // highlight color; otherwise the background is cleared so recycled rows lose it.
                if (inOutManager.isPeriodSet(displayItem.getDate(), displayItem.getStartTime(), displayItem.getEndTime(), displayItem.getId()))
                {
                    mainLayout.setBackgroundColor(Color.parseColor("#f498ad"));
                }
                else
                {
                    mainLayout.setBackgroundColor(Color.TRANSPARENT);
                }

                // A zero-length period shows an ellipsis and no duration. Otherwise the duration
                // is end minus start: for example, 480 to 540 passes 60 to formatTime.
                if (displayItem.getStartTime() == displayItem.getEndTime())
                {
                    endTimeText.setText("...");
                    durationText.setText("");
                }
                else
                {
                    endTimeText.setText(inOutManager.formatTime(displayItem.getEndTime(), true, showAsDecimal));
                    durationText.setText(inOutManager.formatTime(displayItem.getEndTime() - displayItem.getStartTime(), showAsDecimal));
                }

            }
            else
            {


                // A running timer is shown in bold unless it ran past the maximum duration, in
                // which case the end label is blank.
                if (!displayItem.exceededMaxDuration())
                {
                    endTimeText.setText(R.string.timesheets_timerrunning);
                    endTimeText.setTypeface(null, Typeface.BOLD);
                    durationText.setTypeface(null, Typeface.BOLD);
                    startTimeText.setTypeface(null, Typeface.BOLD);
                }
                else
                {
                    endTimeText.setText("");
                }

                // A running period shows none of the copy, sync or delete buttons, and no
                // processed check.
                itemProcessedIcon.setVisibility(INVISIBLE);
                deleteButton.setVisibility(View.GONE);
                syncButton.setVisibility(View.GONE);
                copyButton.setVisibility(GONE);

                // re-bind this row every second while the timer is running
                handler.removeCallbacks(runnable);
                // Posting notifyItemChanged for the bound position makes RecyclerView call bind
                // again a second later, which schedules the next tick. Removing the old callback
                // first keeps a single chain of ticks.
                runnable = () -> {
                    notifyItemChanged(position);
                };
                handler.postDelayed(runnable, 1000);
                // refresh fills the elapsed-time label at once instead of waiting for the first
                // tick.
                refresh();
                // The zone name, when present, reuses the project label, which was hidden above
                // for every row.
                if (displayItem.getZone() != null)
                {
                    projectText.setVisibility(VISIBLE);
                    projectText.setWidth(-1);
                    projectText.setText(displayItem.getZone().getName());
                }
            }
            // Messages are loaded only when the manager has a stored item for this id, using this
            // holder's saved expansion state.
            Item domainItem = inOutManager.getItem(this.item.getId());
            if (domainItem != null)
            {
                collapsibleMessageListAdapter.setMessagesOfItem(domainItem, messageListExpansionState.contains(this.item.getId()), false);
            }
        }

        /**
         * On a new day the whole list is rebuilt. Otherwise a PERIOD row updates its running
         * timer, hides the sync button for items with metadata, and recolors the start and end
         * times from the current mutability info.
         */
        public void refresh()
        {
            if (inOutManager.isNewDay())
            {
                updateList(true);
            }
            else
            {
                switch (item.getDisplayType())
                {
                    case PERIOD:
                        if ((item.getEndTime() == -1) && !item.exceededMaxDuration())
                        {
                            // The label is rewritten only when the formatted elapsed time differs,
                            // ignoring case, from what it already shows.
                            int timerSeconds = DisplayManager.getTimeElapsed(item.getTimerTime());
                            String timeElapsed = DisplayManager.formatTimer(timerSeconds);
                            TextView timer = durationText;
                            if (!timer.getText().toString().equalsIgnoreCase(timeElapsed))
                                timer.setText(timeElapsed);
                        }

                        Item domainItem = inOutManager.getItem(item.getId());

                        if (DisplayItemMetadata.hasMetadata(domainItem))
                        {
                            if(syncButton.getVisibility() == VISIBLE)
                            {
                                syncButton.setVisibility(GONE);
                            }
                        }

                        ItemMutabilityInfo itemMutabilityInfo = itemManager.getItemMutabilityInfo(domainItem);
                        // When mutability info is null, the colors are left as bind set them.
                        if (itemMutabilityInfo != null)
                        {
                            startTimeText.setTextColor(itemMutabilityInfo.startDateEditable ? Color.BLACK : Color.GRAY);
                            endTimeText.setTextColor(itemMutabilityInfo.endDateEditable ? Color.BLACK : Color.GRAY);
                        }

                        break;

                }
            }
        }
    }


    /*******************************************
     * *                                   *****
     * ***   C L A S S : F O O T E R   R O W   ***
     * ***                                   ***
     */
    @SuppressWarnings("All")
    @InjectContent(value = R.layout.row_inout_item_footer)
    public class ItemViewHolderFooter extends ButterKnifeViewHolder<DisplayItem, InOutItemActionListener>
    {
        @BindView(R.id.preadRow)
        RelativeLayout footerLayout;
        @BindView(R.id.lblWorkingDay)
        TextView lblWorkingDay;
        @BindView(R.id.lblWorkingDayRange)
        TextView lblWorkingDayRange;
        @BindView(R.id.lblWorkingDaySum)
        TextView lblWorkingDaySum;
        @BindView(R.id.lblInOut)
        TextView lblInOut;
        @BindView(R.id.lblInOutRange)
        TextView lblInOutRange;
        @BindView(R.id.lblInOutSum)
        TextView lblInOutSum;
        @BindView(R.id.lblDifference)
        TextView lblDifference;
        @BindView(R.id.lblDifferenceSum)
        TextView lblDifferenceSum;
        @BindView(R.id.divider)
        View divider;
        @BindView(R.id.preAddButtonLayout)
        RelativeLayout preAddButtonLayout;

        /**
         * Set by bind and read by onClick for the day's date.
         */
        DisplayItem item;

        public ItemViewHolderFooter(View itemView)
        {
            super(itemView);
        }

        /**
         * Opens the previous slot for the footer's date for editing; when getPreviousSlot returns
         * null, the tap does nothing. On a sync, the geo service is started with the returned id
         * and the list is refreshed.
         */
        @OnClick(R.id.preAddButton)
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.preAddButton:
                    DisplayItem pre = inOutManager.getPreviousSlot(item.getDate());
                    if (pre != null)
                    {
                        inOutManager.setOnHelperListener(new DisplayManager.OnHelperListener()
                        {
                            @Override
                            public void onDataTrasacton(boolean synced, Long geoId)
                            {
                                if (synced)
                                {
                                    inOutManager.startGeoService(geoId);
                                    InOutListActivity.syncRefresh = true;
                                    updateList();

                                }
                            }
                        });
                        inOutManager.manageItem(pre, styleId);
                    }
                    break;
            }
        }

        /**
         * Computes the target range and time from working hours and compares them with the
         * recorded totals. It then shows or hides labels depending on whether a previous slot
         * exists and on the consolidation setting.
         */
        @Override
        public void bind(DisplayItem displayItem, int position)
        {
            item = displayItem;
            DisplayItem prePeriod = inOutManager.getPreviousSlot(item.getDate());

            // The pre-add button, and the footer itself without consolidation, need a previous
            // slot and at least one period on the day.
            boolean footerExists = prePeriod != null;
            // Start at the largest and smallest minute of a day so the loop can take the minimum
            // start and the maximum end. With no working hours, the range stays 1440 to 0 and the
            // sum stays 0.
            int workingDayStartTime = 1440;
            int workingDayEndTime = 0;
            int workingTime = 0;


            if (inOutManager.getDayPeriodCount(item.getDate()) == 0)
                footerExists = false;

            ArrayList<WorkingHours> hours = ManageWorkinghours.getWorkingHours(item.getDate());
            // Only the first two working-hour entries count. Example: 480–720 and 780–1020 give
            // the range 480 to 1020 and a working time of 240 + 240 = 480.
            for (int i = 0; i < (hours.size() > 2 ? 2 : hours.size()); i++)
            {
                if (hours.get(i).getStartTime() < workingDayStartTime)
                    workingDayStartTime = hours.get(i).getStartTime();
                if (hours.get(i).getEndTime() > workingDayEndTime)
                    workingDayEndTime = hours.get(i).getEndTime();

                workingTime += hours.get(i).getEndTime() - hours.get(i).getStartTime();
            }
            lblWorkingDayRange.setText(String.format(context.getString(R.string.unicode_placeholder), inOutManager.formatTime(workingDayStartTime, true, showAsDecimal), inOutManager.formatTime(workingDayEndTime, true, showAsDecimal)));


            lblWorkingDaySum.setText(inOutManager.formatTime(workingTime, showAsDecimal));

            DisplayDay tl = inOutManager.getDay(item.getDate());
            // Recorded totals and the difference appear only when the day exists and has positive
            // total time. The difference is recorded minus target, for example 510 − 480 = 30.
            if (tl != null && tl.getTotalTime() > 0)
            {
                lblInOutRange.setVisibility(View.VISIBLE);
                lblInOutSum.setVisibility(VISIBLE);
                lblDifferenceSum.setVisibility(VISIBLE);
                lblDifference.setVisibility(VISIBLE);
                lblInOut.setVisibility(VISIBLE);
                divider.setVisibility(VISIBLE);

                int inOutTime = tl.getTotalTime();

                lblInOutRange.setText(String.format(context.getString(R.string.unicode_placeholder), inOutManager.formatTime(tl.getDayStart(), true, showAsDecimal), inOutManager.formatTime(tl.getDayEnd(), true, showAsDecimal)));
                lblInOutSum.setText(inOutManager.formatTime(inOutTime, showAsDecimal));
                lblDifferenceSum.setText(inOutManager.formatTime(inOutTime - workingTime, showAsDecimal));
            }
            else
            {
                lblInOutRange.setVisibility(View.GONE);
                lblInOutSum.setVisibility(View.GONE);
                lblDifferenceSum.setVisibility(View.GONE);
                lblDifference.setVisibility(GONE);
                lblInOut.setVisibility(GONE);
                divider.setVisibility(GONE);
            }

            preAddButtonLayout.setVisibility(footerExists ? View.VISIBLE : View.GONE);

            // Without consolidation, a footer with a previous slot keeps its layout and pre-add
            // button visible and hides most of the labels set above; without a previous slot, the
            // whole footer is hidden.
            if (showConsolidation == false)
            {

                if (footerExists)
                {
                    footerLayout.setVisibility(View.VISIBLE);
                    lblWorkingDay.setVisibility(View.GONE);
                    lblWorkingDayRange.setVisibility(View.GONE);
                    lblWorkingDaySum.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    lblInOut.setVisibility(View.GONE);
                    lblInOutRange.setVisibility(GONE);
                    lblDifference.setVisibility(GONE);
                    lblDifferenceSum.setVisibility(GONE);

                }
                else
                {
                    footerLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**************************************
     * *                               *****
     * ***   C L A S S : G A P   R O W   ***
     * ***                               ***
     */
    @SuppressWarnings("All")
    @InjectContent(value = R.layout.row_inout_item_gap)
    public class ItemViewHolderGap extends ButterKnifeViewHolder<DisplayItem, InOutItemActionListener>
    {
        @BindView(R.id.durationGap)
        TextView gapDuration;

        /**
         * Set by bind and read by onClick.
         */
        DisplayItem item;

        public ItemViewHolderGap(View itemView)
        {
            super(itemView);
        }

        /**
         * Follows the period tap's rules minus the start/end-date check: editable gaps open with a
         * result listener, and non-editable ones open only when their item is flagged.
         */
        @OnClick(R.id.durationGap)
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.durationGap:
                    if (item.isEditable(itemManager))
                    {
                        inOutManager.setOnHelperListener((synced, geoId) -> {
                            if (synced)
                            {
                                InOutListActivity.syncRefresh = true;
                                if (geoId > -1)
                                {
                                    inOutManager.startGeoService(geoId);
                                    updateList();
                                }
                                else
                                {
                                    updateList(true);
                                }
                            }
                        });
                        inOutManager.manageItem(item, styleId);
                    }
                    else if (item.getItem() != null && item.getItem().getStatusEnum() == FLAGGED)
                        inOutManager.manageItem(item, styleId);
                    break;
            }
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void bind(DisplayItem displayItem, int position)
        {
            item = displayItem;

            Resources res = itemView.getContext().getResources();
            // The duration is the absolute difference, so the order of start and end does not
            // matter; it is then split into hours and minutes.
            int duration = Math.abs(item.getEndTime() - item.getStartTime());

            int hours = duration / 60;
            // Under an hour, only minutes are shown; whole hours drop the minutes; otherwise both
            // appear. For example, 45 gives the minute template with 45, 120 gives the hour
            // template with 2, and 135 gives 2 hours and 15 minutes. Locale.US fixes number
            // formatting whatever the device locale.
            if (hours == 0)
                gapDuration.setText(String.format(Locale.US, res.getString(R.string.timesheets_template_m), duration % 60));
            else
            {
                int minutes = duration % 60;

                if (minutes == 0)
                    gapDuration.setText(String.format(Locale.US, res.getString(R.string.timesheets_template_h), hours));
                else
                    gapDuration.setText(String.format(Locale.US, res.getString(R.string.timesheets_template_hm), hours, minutes));
            }
        }
    }

}
