/*
 * Shows timesheet entries grouped by day. Each DayViewHolder card carries a nested list of the
 * day's periods, plus buttons to add an entry, start or stop the timer, expand or collapse the
 * card, and copy the day by long press. The outer adapter holds state shared by all cards: the
 * running timer item from TimesheetManager, the decimal-time preference, the bound holders and the
 * expanded dates. bind() fills a card from a DisplayDay and settles its expansion through
 * setToggleState(). Actions go through TimesheetManager, and then updateList() either reloads the
 * manager's data into this adapter or recreates the activity.
 */
package ch.abacus.android.abaclik2.activity.timesheet;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnLongClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.display.DisplayCopyMenu;
import ch.abacus.android.abaclik2.display.DisplayDay;
import ch.abacus.android.abaclik2.display.DisplayItem;
import ch.abacus.android.abaclik2.display.DisplayManager;
import ch.abacus.android.abaclik2.display.DisplayPrefs;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.widget.DividerItemDecorator;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.ItemActionListener;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconButton;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TimesheetListAdapter extends SimpleRecyclerViewAdapter<DisplayDay, String> {

    private final ItemManager itemManager;
    private Context context;
    private TimesheetManager timesheetManager;
    private int styleId;
    /**
     * The running timer item, or null when no timer runs. It hides the add button on today's card
     * and decides whether the timer button starts or stops a timer.
     */
    private DisplayItem timedItem;
    /**
     * Read once in the constructor, so a changed preference takes effect only in a new adapter.
     */
    private boolean showAsDecimal;

    /**
     * Holds bindings of all visible DayViewHolders
     */
    private Set<DayViewHolder> viewHolders = new HashSet<>();

    /**
     * Holds expanded state of all days
     * NOTE: All days are collapsed by default, dates of expanded
     * days are stored in this list.
     */
    private ArrayList<Date> expandedDates = new ArrayList<>();

    private final DisplayPrefs displayPrefs;

    /**
     * Reassigned by every DayViewHolder constructor, so it refers to the observer of the most
     * recently created holder.
     */
    private RecyclerView.AdapterDataObserver itemListObserver;

    public TimesheetListAdapter(Context context,
                                TimesheetManager timesheetManager,
                                int styleId,
                                DisplayPrefs displayPrefs,
                                ItemManager itemManager) {
        super(context, null, null, DayViewHolder.class);
        this.context = context;
        this.timesheetManager = timesheetManager;
        this.styleId = styleId;
        // Uses timesheetManager, so this call must stay after that assignment.
        checkTimerItem();

        this.itemManager = itemManager;

        this.displayPrefs = displayPrefs;
        showAsDecimal = displayPrefs.showDecimalTimes();

    }

    /**
     * Refreshes the timer item from the manager.
     */
    public void checkTimerItem() {
        // Must be called again after the timer is started or stopped elsewhere, or the add and
        // timer buttons will reflect the old state.
        timedItem = timesheetManager.getTimerItem();
    }

    /**
     * Starts the timer animation on an ImageView
     */
    private void startTimerAnimation(ImageView imageView) {
        // Drawables that are not Animatable are left untouched, so a static icon simply shows
        // without animation.
        Drawable drawable = imageView.getDrawable();
        if(drawable instanceof Animatable) {
            ((Animatable)drawable).start();
        }
    }

    /**
     * Stops the timer animation on an ImageView
     */
    private void stopTimerAnimation(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if(drawable instanceof Animatable) {
            ((Animatable)drawable).stop();
        }
    }

    /**
     * Represents a day, holds the item list of that day.
     */
    @InjectContent(R.layout.row_day)
    public class DayViewHolder extends ButterKnifeViewHolder<DisplayDay, ItemActionListener<DisplayDay>> {

        @BindView(R.id.dayHeader)
        View dayHeader;
        @BindView(R.id.date)
        TextView dateText;
        @BindView(R.id.total_time)
        TextView totalTimeText;
        @BindView(R.id.entryList)
        RecyclerView entryList;
        @BindView(R.id.entryListSwitch)
        ToggleButton entryListSwitch;
        @BindView(R.id.entryListSwitchImage)
        ImageView entryListSwitchImage;
        @BindView(R.id.addButton)
        IconButton addButton;
        @BindView(R.id.timerButton)
        ImageView timerButton;

        /**
         * One nested adapter per card. bind() swaps its data for the bound day's periods instead
         * of creating a new adapter.
         */
        private TimesheetItemListAdapter itemAdapter;

        @BindView(R.id.cardViewContent)
        LinearLayout cardViewContent;

        // Set to false if a collapsed day is tapped to expand have a one-item-card only.
        // If set to true, the card remains at the same height and the items appear below.
        private static final boolean EXPAND_ON_ADD = true;

        /**
         * The day currently bound. It is null between construction and the first bind(), and
         * during that time setToggleState() skips all date bookkeeping.
         */
        private DisplayDay day;


        @Override
        public void recycle() {
            // Pairs with viewHolders.add in bind(). Because viewHolders is a Set, rebinding the
            // same holder never adds it twice.
            viewHolders.remove(this);
            super.recycle();
        }

        public DayViewHolder(View itemView) {
            super(itemView);

            setIsRecyclable(true);

            itemAdapter = new TimesheetItemListAdapter(context, timesheetManager, TimesheetListAdapter.this, styleId, displayPrefs, itemManager);


            // The nested list's height changes as periods are added or removed, so fixed size is
            // turned off.
            entryList.setHasFixedSize(false);
            entryList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            entryList.addItemDecoration(new DividerItemDecorator(ContextCompat.getDrawable(context, R.drawable.divider)));
            entryList.setAdapter(itemAdapter);

            // Start collapsed
            setToggleState(false, false);

            itemListObserver = new RecyclerView.AdapterDataObserver() {

                private int lastSize = itemAdapter.getData().size();

                private void updateToggleState() {
                    int newSize = itemAdapter.getData().size();
                    boolean isItemAdded = newSize > lastSize;
                    boolean visible = itemAdapter.getData().size() > 0;
                    boolean expanded = EXPAND_ON_ADD ? entryListSwitch.isChecked() || isItemAdded : isItemAdded;
                    setToggleState(visible, expanded);
                    lastSize = newSize;
                }

                @Override
                public void onChanged() {
                    super.onChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                }
            };

            itemAdapter.registerAdapterDataObserver(itemListObserver);
        }

        /**
         * Applies a card's visible and expanded state to its views and to the shared
         * expandedDates. A card that is not visible is always collapsed. An expanded card shows
         * its content and hides the total; a collapsed card does the reverse. Example: calling
         * with true, true on a past day adds its date to expandedDates once and marks the
         * DisplayDay expanded; a later call with true, false removes that date again.
         */
        private void setToggleState(boolean visible, boolean expanded) {

            if (!visible) {
                expanded = false;
            }
            entryListSwitch.setEnabled(visible);
            dayHeader.setEnabled(visible);

            cardViewContent.setVisibility(expanded ? View.VISIBLE : View.GONE);

            // The add button shows only on an expanded card, and even then not on today's card
            // while a timer runs.
            addButton.setVisibility(expanded && !(day != null && day.isToday() && timedItem != null) ? View.VISIBLE : View.GONE);
            totalTimeText.setVisibility(expanded ? View.GONE : View.VISIBLE);

            if (expanded) {
                // The total is refreshed here even though it is hidden. The collapsed branch does
                // not rewrite it, so on collapse it shows the value last set.
                totalTimeText.setText(timesheetManager.formatTime(day.getTotalTime(), showAsDecimal));

                // The contains check keeps each date in the list at most once.
                if (day != null && !expandedDates.contains(day.getDate())) {
                    expandedDates.add(day.getDate());
                }
            } else if (day != null && expandedDates.contains(day.getDate())) {
                expandedDates.remove(day.getDate());
            }
            if (day != null) {
                day.setExpanded(expandedDates.contains(day.getDate()));
            }
            // setChecked fires the switch's checked listener, which calls onListSwitchToggled and
            // so runs setToggleState again with the same value. This check then finds the switch
            // already in step, which stops the re-entry.
            if (entryListSwitch.isChecked() != expanded) {
                entryListSwitch.setChecked(expanded);
            }
            entryListSwitchImage.setImageResource(expanded ? R.drawable.contract_24_px : R.drawable.expand_24_px);
            // Has the last word on the day's flag: it mirrors the expanded value just applied.
            if (day != null) {
                day.setExpanded(expanded);
            }
        }

        /**
         * Shared handler for the header, add and timer buttons, chosen by the clicked view's id.
         */
        @OnClick({R.id.dayHeader, R.id.addButton, R.id.timerButton})
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.addButton) {
                if (timedItem == null) {
                    // getNextSlot gives the next free entry for this card's date. A null result
                    // means there is nothing to add, and the click does nothing.
                    DisplayItem item = timesheetManager.getNextSlot(day.getDate());
                    if (item != null) {
                        item.setTimesheet(true);
                        item = timesheetManager.setItemCategories(item);
                        // The listener is set before manageItem. If the transaction fails or is
                        // canceled, the date is stored as the activity's selected day so this card
                        // comes back expanded after the list reloads.
                        timesheetManager.setOnHelperListener(new DisplayManager.OnHelperListener() {
                            @Override
                            public void onDataTrasacton(boolean errorOrCanceled, Long transactionId) {
                                if (errorOrCanceled) {
                                    TimesheetListActivity.selectedDay = day.getDate();
                                    updateList();
                                }
                            }
                        });
                        timesheetManager.manageItem(item, styleId);
                    }
                } else {
                    timesheetManager.notifyUser(R.string.info_timer_is_active);
                }
            } else if (id == R.id.dayHeader && !day.isToday()) {
                setToggleState(true, !entryListSwitch.isChecked());

            } else if (id == R.id.timerButton) {
                if(timedItem == null) {
                    DisplayItem item = new DisplayItem(Item.Type.ACTIVITY);
                    item.setTimesheet(true);
                    item = timesheetManager.setItemCategories(item);

                    // A result of -1 is reported as a start-time overlap. Any other value becomes
                    // the item's id, and the item becomes the running timer.
                    Long result = timesheetManager.timerStart(item, ZoneTrigger.Type.MANUALLY);
                    if (result == -1L) {
                        timesheetManager.notifyUser(R.string.timer_error_starttimeoverlap);
                    } else {
                        item.setId(result);
                        timedItem = item;
                        updateList();
                    }
                } else {
                    // stop, eventually
                    if (timesheetManager.timerStop(timedItem, ZoneTrigger.Type.MANUALLY, 1)
                            && timedItem.isEditable(itemManager)) {
                        updateList();
                        timedItem = null;
                    }
                }
            }
        }

        /**
         * Opens the copy menu for this day's periods only when the copy is valid, and otherwise
         * reports a conflict. Returning true in every case consumes the long press, so no click
         * follows it.
         */
        @OnLongClick(R.id.dayHeader)
        public boolean OnLongClick(View v) {
            DisplayCopyMenu menu = new DisplayCopyMenu(itemView.getContext(), itemManager);
            if(menu.copyPeriodsValid(v, timesheetManager, getItem().getPeriods(true))) {
                menu.setOnCopyMenuListener(new DisplayCopyMenu.OnCopyMenuListener() {
                    @Override
                    public void onCopyCompleted(Date copyStartDate) {
                        // A completed copy reloads through updateList(true), which recreates the
                        // activity.
                        updateList(true);
                    }
                });
                menu.showCopyMenu();
            } else {
                timesheetManager.notifyUser(R.string.timesheets_error_conflictcopy);
            }
            return true;
        }

        @OnCheckedChanged(R.id.entryListSwitch)
        public void onListSwitchToggled(boolean checked) {
            setToggleState(true, checked);
        }

        /**
         * Order matters here. day is set first so setToggleState() works on this day. Expansion
         * for today and for the selected day is decided before setToggleState() runs. The total is
         * written only after visibility is settled.
         */
        @Override
        public void bind(DisplayDay content, int position) {
            day = content;
            content.setPosition(position);

            viewHolders.add(this);

            addButton.setIconResource(R.drawable.add_blue_24);
            // A new drawable is set on every bind, so animation starts from a fresh drawable
            // rather than one carried over from another day.
            timerButton.setImageDrawable(TimesheetListAdapter.this.getContext().getDrawable(R.drawable.time_animator_timesheet));

            if (content.isToday()) {
                dateText.setText(R.string.timespinner_daytext_today);
                dateText.setTextColor(timesheetManager.barColors[1]);  // AbaclikBlau
                entryListSwitch.setEnabled(false);

                entryListSwitch.setVisibility(View.INVISIBLE);
                entryListSwitchImage.setVisibility(View.INVISIBLE);

                content.setExpanded(true);
                addButton.setVisibility(timedItem == null ? View.VISIBLE : View.GONE);

                // With period-based recording and no running timer, the timer button is hidden.
                // Otherwise it shows, and it is animated only while a timer runs.
                if (timedItem == null && timesheetManager.isPeriodSet()) {
                    // Disable timer button if time recording is by period and no task is active
                    timerButton.setVisibility(View.GONE);
                } else {
                    if(timedItem == null) {
                        stopTimerAnimation(timerButton);
                    } else {
                        startTimerAnimation(timerButton);
                    }
                    timerButton.setVisibility(View.VISIBLE);
                }

            } else {
                // Normal day
                dateText.setTextColor(ContextCompat.getColor(TimesheetListAdapter.this.getContext(), R.color.black));

                addButton.setVisibility(View.VISIBLE);
                timerButton.setVisibility(View.GONE);

                entryListSwitch.setVisibility(View.VISIBLE);
                entryListSwitchImage.setVisibility(View.VISIBLE);

                // Expand the selected day
                if(TimesheetListActivity.selectedDay != null && content.isSameDay(TimesheetListActivity.selectedDay)) {
                    content.setExpanded(true);
                }

                // Tomorrow and yesterday get fixed labels. Any other date uses the device's long
                // date format.
                if (content.isTomorrow()) {
                    dateText.setText(R.string.timespinner_daytext_tomorrow);
                } else if (content.isYesterday()) {
                    dateText.setText(R.string.timespinner_daytext_yesterday);
                } else {
                    DateFormat format = android.text.format.DateFormat.getLongDateFormat(itemView.getContext());
                    dateText.setText(format.format(content.getDate()));
                }

            }

            // Synchronize with expandedDates state
            setToggleState(true, content.isExpanded());

            // Only collapsed cards show the total, so only they need it written here. Expanded
            // cards get it in setToggleState().
            if(totalTimeText.getVisibility() == View.VISIBLE) {
                totalTimeText.setText(timesheetManager.formatTime(content.getTotalTime(), showAsDecimal));
            }

            // adapt item list
            itemAdapter.setDataByRef(Arrays.asList(content.getPeriods(false)));
            itemAdapter.notifyDataSetChanged();
        }

        public void updateList() {
            updateList(false);
        }

        /**
         * With true, the activity is recreated. With false, the manager reloads its item data, and
         * the outer adapter takes the new day list and redraws every card.
         */
        public void updateList(boolean supressed) {
            if(supressed) {
                ((AbaCliKActivity) context).recreate();
            } else {
                // refreshData must run before getData so the adapter receives the reloaded days.
                timesheetManager.refreshData(timesheetManager.getItemData());
                TimesheetListAdapter.this.setData(timesheetManager.getData());
                TimesheetListAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
