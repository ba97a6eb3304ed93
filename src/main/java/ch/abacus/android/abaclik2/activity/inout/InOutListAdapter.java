/*
 * Shows one card per day in a RecyclerView, and each card's holder owns a nested adapter listing
 * that day's periods. A card is either expanded, showing the list and add button, or collapsed,
 * showing the total time. Holders share adapter state: the cached running timer item, the dates
 * the user has expanded (so expansion survives rebinding), and the display flags. The header, add
 * and timer buttons call InOutManager to create entries or to start and stop the timer. After
 * that, updateList reloads the manager data and rebinds every card, or recreates the activity
 * after a delete or a copy.
 */
package ch.abacus.android.abaclik2.activity.inout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.util.concurrent.TimeUnit;

public class InOutListAdapter extends SimpleRecyclerViewAdapter<DisplayDay, String> {

    private Context context;
    private InOutManager inOutManager;
    private int styleId;
    /**
     * The running timer item, or null when no timer runs; the timer button sets and clears it,
     * checkTimerItem re-reads it from the manager, and bind uses it for today's card.
     */
    private DisplayItem timedItem;
    private final ItemManager itemManager;
    private final DisplayPrefs displayPrefs;

    private boolean showAsDecimal;
    private boolean showConsolidation;

    /**
     * Holders that are currently bound: bind adds one and recycle removes it, and a Set keeps a
     * rebound holder from being counted twice.
     */
    private Set<DayViewHolder> viewHolders = new HashSet<>();
    /**
     * Dates of cards that are expanded; setToggleState adds a date only when it is absent, so each
     * date appears at most once, and bind restores expansion for days other than today from this
     * list.
     */
    private ArrayList<Date> expandedDates = new ArrayList<>();
    private RecyclerView.AdapterDataObserver itemListObserver;

    public InOutListAdapter(Context context, DisplayPrefs displayPrefs, InOutManager inOutManager, int styleId, ItemManager itemManager, boolean showAsDecimal, boolean showConsolidation) {
        // No initial data is passed; rows arrive later through setData in updateList.
        super(context, null, null, DayViewHolder.class);
        this.context = context;
        this.inOutManager = inOutManager;
        this.styleId = styleId;
        this.timedItem = inOutManager.getTimerItem();
        this.itemManager = itemManager;
        this.displayPrefs = displayPrefs;
        this.showAsDecimal = showAsDecimal;
        this.showConsolidation = showConsolidation;
        checkTimerItem();
    }

    /**
     * Call this after the timer was changed outside this adapter, so the next bind shows the right
     * add and timer buttons for today.
     */
    public void checkTimerItem() {
        this.timedItem = inOutManager.getTimerItem();
    }

    public void updateList() {
        updateList(false);
    }

    /**
     * With recreate true the whole activity restarts, so context must be an AbaCliKActivity.
     * Otherwise the data is reloaded, and setData and notifyDataSetChanged are posted to the UI
     * thread, which makes this callable from background callbacks. Either way context must be an
     * Activity.
     */
    public void updateList(boolean recreate) {
        if (recreate) {
            ((AbaCliKActivity) context).recreate();
        } else {
            // The reload runs on the calling thread; only the adapter update is posted, because
            // views may be touched only on the UI thread.
            inOutManager.refreshData(inOutManager.getItemData());
            ((Activity) context).runOnUiThread(() -> {
                setData(inOutManager.getData());
                notifyDataSetChanged();
            });
        }
    }

    /**
     * Nothing happens when the button's drawable is not Animatable; stopTimerAnimation below
     * follows the same rule.
     */
    private void startTimerAnimation(ImageView timerButton) {
        Drawable drawable = timerButton.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    private void stopTimerAnimation(ImageView timerButton) {
        Drawable drawable = timerButton.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    @InjectContent(R.layout.row_day)
    public class DayViewHolder extends ButterKnifeViewHolder<DisplayDay, ItemActionListener<DisplayDay>> {

        private static final boolean EXPAND_ON_ADD = true;
        @BindView(R.id.cardViewContent) LinearLayout cardViewContent;
        @BindView(R.id.date) TextView dateText;
        @BindView(R.id.dayHeader) View dayHeader;
        @BindView(R.id.addButton) IconButton addButton;
        @BindView(R.id.entryListSwitch) ToggleButton entryListSwitch;
        @BindView(R.id.entryListSwitchImage) ImageView entryListSwitchImage;
        @BindView(R.id.timerButton) ImageView timerButton;
        @BindView(R.id.total_time) TextView totalTimeText;
        @BindView(R.id.entryList) RecyclerView entryList;
        private InOutItemListAdapter itemAdapter;
        private DisplayDay day;

        public DayViewHolder(View itemView) {
            super(itemView);
            setIsRecyclable(true);
            // Each holder gets its own nested adapter, which shares the manager, the preferences
            // and this outer adapter so that item actions can trigger updateList.
            itemAdapter = new InOutItemListAdapter(context, inOutManager, InOutListAdapter.this, styleId, displayPrefs, itemManager, showAsDecimal, showConsolidation);

            entryList.setHasFixedSize(false);
            entryList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            entryList.addItemDecoration(new DividerItemDecorator(ContextCompat.getDrawable(context, R.drawable.divider)));
            entryList.setAdapter(itemAdapter);
            // Starts disabled and collapsed; because expand is then forced to false, day, which
            // stays null until bind, is only read behind null checks.
            setToggleState(false, false);
            itemListObserver = new RecyclerView.AdapterDataObserver() {

                // The item count is taken once, when the observer is created, and serves as the
                // baseline for later size comparisons.
                private int lastSize = itemAdapter.getData().size();

                private void updateToggleState() {
                    int newSize = itemAdapter.getData().size();
                    boolean sizeGrown = newSize > lastSize;

                    boolean isEnabled = itemAdapter.getData().size() > 0;
                    boolean isExpanded = entryListSwitch.isChecked() || sizeGrown;
                    setToggleState(isEnabled, isExpanded);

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
         * Puts the card into one of two layouts: expanded shows the list and add button and hides
         * the total, collapsed does the reverse. It also records the state in expandedDates and on
         * the day, so a recycled holder restores it. For example, expanding 3 March adds that
         * date, and collapsing it again removes it.
         */
        private void setToggleState(boolean enabled, boolean expand) {
            // Disable the expand/collapse toggling if list is empty
            if (!enabled) {
                expand = false;
            }
            entryListSwitch.setEnabled(enabled);
            dayHeader.setEnabled(enabled);
            cardViewContent.setVisibility(expand ? View.VISIBLE : View.GONE);
            totalTimeText.setVisibility(expand ? View.GONE : View.VISIBLE);
            addButton.setVisibility(expand ? View.VISIBLE : View.GONE);

            if (expand) {
                totalTimeText.setText(inOutManager.formatTime(day.getTotalTime(), showAsDecimal));
                if (day != null && !expandedDates.contains(day.getDate())) {
                    expandedDates.add(day.getDate());
                }
            } else {
                if (day != null && expandedDates.contains(day.getDate())) {
                    expandedDates.remove(day.getDate());
                }
            }

            // setChecked fires the checked listener, which calls setToggleState(true, isChecked)
            // again; that second pass finds the switch already matching and stops, so the guard
            // ends the loop.
            if (entryListSwitch.isChecked() != expand) {
                entryListSwitch.setChecked(expand);
            }
            entryListSwitchImage.setImageResource(expand ? R.drawable.contract_24_px : R.drawable.expand_24_px);
            if (day != null) day.setExpanded(expand);
        }

        @OnClick({R.id.dayHeader, R.id.addButton, R.id.timerButton})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.dayHeader:
                    // A header tap flips the current state and always enables the toggle. Today
                    // always stays expanded.
                    if (!day.isToday()) {
                        setToggleState(true, !entryListSwitch.isChecked());
                    }
                    break;

                case R.id.addButton:
                    if (day.isToday() && timedItem != null) {
                        // there is already a timer running - abort
                        inOutManager.notifyUser(R.string.info_timer_is_active);
                        return;
                    }
                    // The manager proposes the next free slot on this card's date; a null result
                    // means there is nothing to add, and the tap has no effect.
                    DisplayItem displayItem = inOutManager.getNextSlot(this.day.getDate());

                    if (displayItem != null) {
                        // The listener is set before manageItem so it is in place when the helper
                        // reports back; on success it remembers the day for the activity, starts
                        // the geo service for the new entry and reloads.
                        inOutManager.setOnHelperListener(((success, insertedId) -> {
                            if (success) {
                                InOutListActivity.selectedDay = day.getDate();
                                inOutManager.startGeoService(insertedId);
                                updateList();
                            }
                        }));
                        inOutManager.manageItem(displayItem, styleId);
                    }
                    break;

                case R.id.timerButton:
                    // With no cached timer, a tap starts a manual presence timer; otherwise it
                    // tries to stop the running one.
                    if (timedItem == null) {
                        DisplayItem activeItem = new DisplayItem(Item.Type.PRESENCE);
                        Long startedTimerId = inOutManager.timerStart(activeItem, ZoneTrigger.Type.MANUALLY);
                        // A result of -1 means the start time overlaps an existing entry; any
                        // other value is the id of the new entry.
                        if (startedTimerId == -1) {
                            inOutManager.notifyUser(R.string.timer_error_starttimeoverlap);
                        } else {
                            activeItem.setId(startedTimerId);

                            inOutManager.startGeoService(startedTimerId);
                            timedItem = activeItem;
                            updateList();
                        }
                    } else {
                        boolean stopped = inOutManager.timerStop(timedItem, ZoneTrigger.Type.MANUALLY, 1);
                        if (stopped) {
                            // The activity's sync flag is raised whenever an entry was stopped or
                            // deleted here.
                            InOutListActivity.syncRefresh = true;
                            timedItem = null;
                            updateList();
                        } else if (timedItem.getDate().getTime() + (TimeUnit.MINUTES.toMillis(1)) < System.currentTimeMillis()) {
                            new AlertDialog.Builder(context, R.style.dialogTheme_Alert_FatalError)
                                    .setIcon(R.drawable.ic_notification_level_error)
                                    .setTitle(R.string.dialog_title_internal_error)
                                    .setMessage(R.string.dialog_message_internal_error)
                                    .setCancelable(false)
                                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton(R.string.button_delete, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Delete removes the active time span first and then
                                            // the item itself, and the activity is recreated even
                                            // when no timer item was left to delete.
                                            if (timedItem != null && timedItem.getItem() != null) {
                                                itemManager.deleteActiveTimeSpan(timedItem.getItem());
                                                itemManager.delete(timedItem.getItem());
                                                InOutListActivity.syncRefresh = true;
                                                timedItem = null;
                                            }
                                            updateList(true);
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                    break;
            }
        }

        @SuppressWarnings("UnusedReturnValue")
        @OnLongClick(R.id.dayHeader)
        public boolean OnLongClick(View v) {
            DisplayCopyMenu copyMenu = new DisplayCopyMenu(itemView.getContext(), itemManager);
            // The day's periods, fetched with getPeriods(true), must pass the copy check before
            // the copy menu opens; otherwise the user sees the conflict message.
            if (copyMenu.copyPeriodsValid(v, inOutManager, getItem().getPeriods(true))) {
                copyMenu.setOnCopyMenuListener(new DisplayCopyMenu.OnCopyMenuListener() {
                    @Override
                    public void onCopyCompleted(Date date) {
                        // A completed copy recreates the whole activity rather than just reloading
                        // the list.
                        updateList(true);
                    }
                });
                copyMenu.showCopyMenu();
            } else {
                inOutManager.notifyUser(R.string.timesheets_error_conflictcopy);
            }
            // Returning true consumes the long press, so the header's click handler is not also
            // run.
            return true;
        }

        @SuppressWarnings("unused")
        @OnCheckedChanged(R.id.entryListSwitch)
        public void onListSwitchToggled(boolean isChecked) {
            // A manual toggle always re-enables the switch and header, then expands or collapses
            // to match the switch.
            setToggleState(true, isChecked);
        }

        @Override
        public void bind(DisplayDay day, int position) {
            this.day = day;
            // The position is stored on the day itself, so the day can report where it is shown.
            this.day.setPosition(position);
            viewHolders.add(this);
            addButton.setIconResource(R.drawable.add_cyan_24);
            // Today is always expanded, its switch is hidden, and its date is drawn in the
            // manager's second bar color.
            if (day.isToday()) {
                dateText.setText(R.string.timespinner_daytext_today);
                dateText.setTextColor(inOutManager.barColors[1]);
                entryListSwitch.setEnabled(false);

                entryListSwitch.setVisibility(View.INVISIBLE);
                entryListSwitchImage.setVisibility(View.INVISIBLE);
                day.setExpanded(true);
                addButton.setVisibility(timedItem == null ? View.VISIBLE : View.GONE);
                // Without a running timer, the timer button is hidden when the manager reports a
                // period as set; in every other case it is shown and animates only while a timer
                // runs.
                if (timedItem == null && inOutManager.isPeriodSet()) {
                    timerButton.setVisibility(View.GONE);
                } else {
                    if (timedItem == null) {
                        stopTimerAnimation(this.timerButton);
                    } else {
                        startTimerAnimation(this.timerButton);
                    }
                    timerButton.setVisibility(View.VISIBLE);
                }
            } else {
                addButton.setVisibility(View.VISIBLE);
                timerButton.setVisibility(View.GONE);
                entryListSwitch.setVisibility(View.VISIBLE);
                entryListSwitchImage.setVisibility(View.VISIBLE);
                dateText.setTextColor(ContextCompat.getColor(InOutListAdapter.this.getContext(), R.color.black));
                // Other days take their expansion from expandedDates, so a card keeps its state
                // after scrolling away and back.
                day.setExpanded(expandedDates.contains(day.getDate()));
                if (day.isTomorrow()) {
                    dateText.setText(R.string.timespinner_daytext_tomorrow);
                } else if (day.isYesterday()) {
                    dateText.setText(R.string.timespinner_daytext_yesterday);
                } else  {
                    DateFormat df = android.text.format.DateFormat.getLongDateFormat(itemView.getContext());
                    dateText.setText(df.format(day.getDate()));
                }
            }

            // setToggleState makes the add button visible whenever the card is expanded, so the
            // rule that hides it on today while a timer runs has to be applied again afterwards.
            setToggleState(true, day.isExpanded());
            if (day.isToday() && timedItem != null) {
                addButton.setVisibility(View.GONE);
            }
            // The total shows only on collapsed cards, and a total of zero or less leaves the
            // label blank.
            if (totalTimeText.getVisibility() == View.VISIBLE) {
                if (day.getTotalTime() > 0) {
                    totalTimeText.setText(inOutManager.formatTime(day.getTotalTime(), showAsDecimal));
                } else {
                    totalTimeText.setText("");
                }
            }
            // The nested list is filled from getPeriods(false), whereas the copy check uses
            // getPeriods(true).
            itemAdapter.setDataByRef(Arrays.asList(day.getPeriods(false)));
        }

        @Override
        public void recycle() {
            // The holder leaves viewHolders before the base recycle runs.
            viewHolders.remove(this);
            super.recycle();
        }

    }

}
