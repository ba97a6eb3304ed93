/*
 * Shows a trip's items as a grouped RecyclerView list. GroupKeyAdapter groups consecutive items by
 * day and lodging tariff, and GroupViewHolder draws each group's header. getElementViewType picks
 * one of three holders for each element: ordinary items, day summaries and day separators. Row
 * actions are not handled here; they are forwarded to the three listener interfaces supplied to
 * the constructor. activatedItemId is state shared with ItemViewHolder: setActivatedItemId marks
 * an item, and that item's next bind highlights it and clears the field, so the highlight plays
 * once.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;
import butterknife.OnLongClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.ItemValues;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.util.ItemUtils;
import ch.abacus.android.abaclik2.util.TripDateUtils;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.TextUtils2;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.GroupedList;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import com.google.common.base.Strings;

import java.text.DateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * Adapter for the trip item list.
 */
public class TripItemListAdapter extends RecyclerViewAdapter<Item, TripItemListAdapter.GroupKey> {

    public TripItemListAdapter(final Context context, final Trip trip, final ItemManager itemManager, final DaySummaryListener daySummaryListener, final GroupListener groupListener, final ItemListener itemListener) {
        // Two comparators go to the base adapter, and both return 1 for items of different types.
        // For equal types, the second one compares i1's type with TRIP_DAY_SEPARATOR. It yields 0
        // for separators, a negative value for types declared before it and a positive value for
        // types declared after it.
        super(context, (i1, i2) -> {
            // Within one type, separators and summaries order by date and everything else by id.
            // For example, two ordinary items with ids 5 and 9 give a negative result, so id 5
            // comes first.
            if (i1.getType() != i2.getType())
                return 1;
            switch (i1.getTypeEnum()) {
                case TRIP_DAY_SEPARATOR:
                case TRIP_DAY_SUMMARY:
                    // Sort day summary and separator by date
                    return i1.getDate().compareTo(i2.getDate());
                default:
                    // Default sort => ID
                    return i1.getId().compareTo(i2.getId());
            }
        }, (i1, i2) -> {
            // Same type
            if (i1.getType() != i2.getType())
                return 1;
            // Group sort relative to the day separator
            return i1.getTypeEnum().compareTo(Item.Type.TRIP_DAY_SEPARATOR);
        });
        this.trip = trip;
        this.itemManager = itemManager;

        // Setup this adapter
        // ==================
        // => Group view holder
        this.setGroupViewHolder(new GroupKeyAdapter(), GroupViewHolder.class);
        // => Element view holders
        this.setElementViewHolder(0, ItemViewHolder.class);
        // These view type numbers must match getElementViewType (0 item, 1 summary, 2 separator);
        // changing one side alone binds an item with the wrong holder class.
        this.setElementViewHolder(1, DaySummaryViewHolder.class);
        this.setElementViewHolder(2, DaySeparatorViewHolder.class);
        // => Listener
        this.setViewHolderListener(GroupViewHolder.class, groupListener);
        this.setViewHolderListener(DaySummaryViewHolder.class, daySummaryListener);
        this.setViewHolderListener(ItemViewHolder.class, itemListener);
    }

    private final Trip trip;
    /**
     * Id of the item to highlight once, or null when none is pending. It is set through
     * setActivatedItemId and cleared by the first ItemViewHolder.bind whose item id matches it.
     */
    private Long activatedItemId;
    private final ItemManager itemManager;

    @Override
    public int getElementViewType(Item element) {
        // Any type other than separator or summary falls to 0, so every ordinary item uses
        // ItemViewHolder.
        switch (element.getTypeEnum()) {
            case TRIP_DAY_SEPARATOR:
                return 2;
            case TRIP_DAY_SUMMARY:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * The full rebind is what lets the matching row's bind see the new id and start its highlight.
     */
    public void setActivatedItemId(final Long activatedItemId) {
        this.activatedItemId = activatedItemId;
        this.notifyDataSetChanged();
    }

    /**
     * Returns null again once the matching row has been bound, because that bind clears the field.
     */
    public Long getActivatedItemId() {
        return this.activatedItemId;
    }

    // Listeners
    // =========

    // *** GROUP (trip day) ***

    interface GroupListener {
        /**
         * Receives the group's date from the header's Add slider button, after which the slider is
         * closed.
         */
        void onAdd(final Date date);

        void onAddBreakfast(final Date date);

        void onAddDinner(final Date date);

        void onAddLodging(final Date date);

        void onAddLunch(final Date date);

        void onEdit(final Date date);

        /**
         * Checked on every header bind to offer the Add and Edit buttons, and on every meal-button
         * tap or long press; false makes the meal buttons ignore input.
         */
        boolean isEditable();

        /**
         * Receives the new flat state after the button's selected state has been flipped and
         * copied into the group key.
         */
        void onToggleBreakfast(final Date date, final boolean breakfastFlat);

        void onToggleDinner(final Date date, final boolean dinnerFlat);

        void onToggleLodging(final Date date, final boolean lodgingFlat);

        void onToggleLunch(final Date date, final boolean lunchFlat);
    }

    // *** ITEM ***

    interface ItemListener {
        /**
         * Called for taps on the item's slider. Flat items are forwarded only when
         * isEditable(item) returns true.
         */
        void onClick(View v, final Item item);

        void onDelete(final Item item);

        void onEdit(final Item item);

        void onMail(final Item item);

        /**
         * Asked on each expanded bind to show or hide the delete and edit buttons in that item's
         * slider.
         */
        boolean isDeleteable(final Item item);

        boolean isEditable(final Item item);

    }

    // *** DAY SUMMARY ***

    interface DaySummaryListener {
        /**
         * Receives the summary item's date. The holder does not change the expansion itself; it
         * reads the TripDay's expanded flag on its next bind.
         */
        void onExpand(final Date date);
    }

    // Item view holder
    // ================

    @InjectContent(R.layout.trip_item_row)
    public class ItemViewHolder extends ButterKnifeViewHolder<Item, ItemListener> {

        // Content
        // =======

        @BindView(R.id.slider)
        LayerSliderLayout slider;

        @BindView(R.id.validationMessage)
        View synchronizationMessage, validationMessage;

        @BindView(R.id.value)
        TextView synchronizationMessageHeader, synchronizationMessageBody, validationMessageBody, unit, value;

        @BindViews({R.id.itemLabel1, R.id.itemLabel2, R.id.itemLabel3})
        TextView[] labels;

        @BindViews({R.id.itemRow1, R.id.itemRow2, R.id.itemRow3})
        View[] rows;

        @BindView(R.id.sliderButtonMail)
        View sliderButtonDelete, sliderButtonEdit, sliderButtonMail;

        /**
         * The item values.
         */
        private final ItemValues itemValues = new ItemValues();

        public ItemViewHolder(final View itemView) {
            super(itemView);
        }

        // Implementation
        // ==============

        @Override
        public void bind(final Item item, final int index) {
            // Reset first, because a recycled holder may still carry slider state from the item it
            // showed before.
            this.slider.reset();
            // For example, if activatedItemId is 42 and this item's id is 42, the row is activated
            // and its transition starts. The field is then set to null, so a later rebind of the
            // same row shows no highlight.
            this.itemView.setActivated(Objects.equals(item.getId(), TripItemListAdapter.this.activatedItemId));
            if (this.itemView.isActivated()) {
                ViewUtils.startTransition(this.itemView);
                TripItemListAdapter.this.activatedItemId = null;
            }
            // Fills the holder's reused itemValues for this item before anything reads unitStr or
            // quantityStr; it runs even for rows that end up collapsed.
            TripItemListAdapter.this.itemManager.readItemValues(itemValues, item);
            final TripDay tripDay = item.getTripDay();
            // Items without a trip day are always drawn expanded; only items whose trip day is
            // collapsed take the collapsed path.
            if ((tripDay != null && !tripDay.getExpanded())) {
                this.bindCollapsed();
            }
            else {

                this.bindExpanded(item);
            }
        }

        /**
         * Only the slider is hidden; labels, values and messages are not rebound in this case.
         */
        private void bindCollapsed() {
            this.slider.setVisibility(View.GONE);
        }

        private void bindExpanded(final Item item) {
            // Labels
            labels[0].setText(ItemUtils.makeLabel1(item));
            labels[1].setText(ItemUtils.makeLabel2(item, TripItemListAdapter.this.context));
            labels[2].setText(ItemUtils.makeLabel3(item));
            this.unit.setText(this.itemValues.unitStr);
            this.value.setText(this.itemValues.quantityStr);
            // Slider
            this.rows[0].setVisibility(this.labels[0].length() > 0 ? View.VISIBLE : View.GONE);
            this.rows[2].setVisibility(this.labels[2].length() > 0 ? View.VISIBLE : View.GONE);
            // A disabled item hides its whole slider even inside an expanded day.
            this.slider.setVisibility(
                    !item.getDisabled()
                            ? View.VISIBLE
                            : View.GONE);
            this.unit.setVisibility(this.unit.length() > 0 ? View.VISIBLE : View.GONE);

            // Buttons in slider
            this.slider.toggleChild(this.sliderButtonDelete, this.getListener().isDeleteable(item));
            this.slider.toggleChild(this.sliderButtonEdit, this.getListener().isEditable(item));
            this.slider.toggleChild(this.sliderButtonMail, !item.getFlat());

            // Synchronization & validation messages
            updateSynchronizationMessage(item);
            updateValidationMessage(item);
        }

        @OnClick(R.id.slider)
        void onClick() {
            final Item item = this.getItem();
            // Flat items only react when they are editable
            if (!item.getFlat() || this.getListener().isEditable(item))
                this.getListener().onClick(itemView, this.getItem());
        }

        @OnClick(R.id.sliderButtonDelete)
        void onClickDelete() {
            this.getListener().onDelete(this.getItem());
        }

        @OnClick(R.id.sliderButtonEdit)
        void onClickEdit() {
            this.getListener().onEdit(this.getItem());
        }

        @OnClick(R.id.sliderButtonMail)
        void onClickMail() {
            this.getListener().onMail(this.getItem());
        }

        private void updateSynchronizationMessage(final Item item) {
            final int visibility;
            // Only REMOTE_FAILED shows the banner. Every other status just hides it and leaves its
            // previous text and color as they were.
            switch (item.getStatusEnum()) {
                case REMOTE_FAILED: // Failed - with error message
                    // 1) Update color
                    updateSynchronizationMessageColor(R.color.background_statusError);
                    // 2) Update error message
                    updateSynchronizationMessageText(TripItemListAdapter.this.itemManager.getLastErrorsAsMultiLineString(TripItemListAdapter.this.context, item), R.string.item_status_processing_failed);
                    visibility = View.VISIBLE;
                    break;

                default: // Other statuses - no message
                    visibility = View.GONE;
                    break;
            }
            synchronizationMessage.setVisibility(visibility);
        }

        private void updateSynchronizationMessageColor(int colorId) {
            // mutate gives this row its own drawable state, so recoloring does not leak to other
            // views sharing the same background. The cast throws ClassCastException if the
            // background is not a GradientDrawable.
            final int color = ContextCompat.getColor(TripItemListAdapter.this.getContext(), colorId);
            ((GradientDrawable) synchronizationMessage.getBackground().mutate()).setColor(color);
        }

        private void updateSynchronizationMessageText(final String errors, final int messageHeader) {
            // Null or empty error text hides the body, but the header is still set, so a failed
            // item shows a header-only banner.
            if (!Strings.isNullOrEmpty(errors)) {
                synchronizationMessageBody.setText(errors);
                synchronizationMessageBody.setVisibility(View.VISIBLE);
            }
            else {
                synchronizationMessageBody.setVisibility(View.GONE);
            }
            synchronizationMessageHeader.setText(messageHeader);
        }

        private void updateValidationMessage(final Item item) {
            // Visibility follows the length of the bullet-list text: when it comes out empty, the
            // whole validation banner is hidden.
            validationMessageBody.setText(TextUtils2.createBulletList(TripItemListAdapter.this.itemManager.getLastErrors(TripItemListAdapter.this.context, item)));
            final int visibility = validationMessageBody.length() > 0 ? View.VISIBLE : View.GONE;
            validationMessage.setVisibility(visibility);
        }
    }

    /**
     * Trip day summary.
     */
    @InjectContent(R.layout.trip_day_summary)
    public static class DaySummaryViewHolder extends ButterKnifeViewHolder<Item, DaySummaryListener> {
        // Content
        // =======

        @BindView(R.id.summaryIcon)
        IconView summaryIcon;

        @BindView(R.id.summaryCount)
        TextView summaryCount;

        // Implementation
        // ==============

        public DaySummaryViewHolder(final View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final Item item, final int index) {
            // Reads the item's trip day without a null check, so a summary item must have one. For
            // a collapsed day with count 3, the plural form for 3 is chosen and 3 is its format
            // argument; an expanded day clears the text.
            final int count = item.getTripDay().getItems();
            this.summaryCount.setText(item.getTripDay().getExpanded() ? null : this.itemView.getContext().getResources().getQuantityString(R.plurals.number_of_items, count, count));
            // The icon shows what a tap will do: collapse when the day is expanded, expand when it
            // is collapsed.
            this.summaryIcon.setIconResource(item.getTripDay().getExpanded() ? R.drawable.ic_hint_row_collapse : R.drawable.ic_hint_row_expand);
        }

        @OnClick(R.id.summary)
        public void onClick() {
            // Passes the summary item's own date, not the trip day's date.
            this.getListener().onExpand(this.getItem().getDate());
        }
    }

    /**
     * Trip day separator.
     */
    @InjectContent(R.layout.trip_day_separator)
    public static class DaySeparatorViewHolder extends ButterKnifeViewHolder<Item, Void> {

        public DaySeparatorViewHolder(final View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final Item item, final int index) {
            // Nothing to show...
        }
    }

    // Group view holder
    // =================

    public class GroupKey implements Comparable<GroupKey> {
        /**
         * All fields are filled by GroupKeyAdapter.getGroupKey. When tripDay is false, the meal
         * flags stay false and the tariff ids stay null.
         */
        Date date;
        String tariff; // Tariff label
        /**
         * tariffChange marks the first group showing a tariff label different from the previous
         * group's; tripDay tells whether the group's item has a TripDay.
         */
        boolean tariffChange, tripDay;
        boolean breakfastFlat, breakfastPaid;
        boolean dinnerFlat, dinnerPaid;
        boolean lunchFlat, lunchPaid;
        boolean lodgingFlat, lodgingPaid;

        /**
         * A null tariff id makes the matching meal button ignore short taps when the trip supports
         * tariffs. Lodging has no such id and is not checked.
         */
        Long breakfastTariffId;
        Long dinnerTariffId;
        Long lunchTariffId;

        /**
         * Throws on every call, so GroupKey cannot be sorted or kept in a sorted collection.
         */
        @Override
        public int compareTo(GroupKey k) {
            // Group keys are not ordered
            throw new UnsupportedOperationException();
        }

        /**
         * Compares date, tariff, tariffChange, tripDay and all flat and paid flags; the three
         * tariff ids are not part of equality.
         */
        @Override
        public boolean equals(Object o) {
            GroupKey rhs = (GroupKey) o;
            return this.breakfastFlat == rhs.breakfastFlat
                    && this.breakfastPaid == rhs.breakfastPaid
                    && com.google.common.base.Objects.equal(this.date, rhs.date)
                    && this.dinnerFlat == rhs.dinnerFlat
                    && this.dinnerPaid == rhs.dinnerPaid
                    && this.lodgingFlat == rhs.lodgingFlat
                    && this.lodgingPaid == rhs.lodgingPaid
                    && this.lunchFlat == rhs.lunchFlat
                    && this.lunchPaid == rhs.lunchPaid
                    && com.google.common.base.Objects.equal(this.tariff, rhs.tariff)
                    && this.tariffChange == rhs.tariffChange
                    && this.tripDay == rhs.tripDay;
        }
    }

    @InjectContent(R.layout.trip_item_row_header)
    public class GroupViewHolder extends ButterKnifeViewHolder<GroupKey, GroupListener> {

        // Content
        // =======

        @BindView(R.id.slider)
        LayerSliderLayout slider;

        @BindView(R.id.sliderButtonEdit)
        View sliderButtonAdd, sliderButtonEdit;

        @BindView(R.id.day2)
        TextView tariff, day1, day2;

        @BindView(R.id.tariffLayout)
        View tariffLayout;

        @BindView(R.id.tripButtonLunch)
        IconButton tripButtonBreakfast, tripButtonDinner, tripButtonLodging, tripButtonLunch;

        private final DateFormat FORMAT_DAY_1 = TripDateUtils.getDateFormat("dd.MM");
        private final DateFormat FORMAT_DAY_2 = TripDateUtils.getDateFormat("EEE");

        // Implementation
        // ==============

        public GroupViewHolder(final View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final GroupKey groupKey, final int index) {
            // Reset before binding, since a recycled header may still carry slider state from
            // another day.
            this.slider.reset();
            this.day1.setText(this.FORMAT_DAY_1.format(groupKey.date));
            this.day2.setText(this.FORMAT_DAY_2.format(groupKey.date));
            // Add needs a trip day and an editable listener; Edit also needs tariff support. For
            // example, an editable trip without tariff support shows only Add.
            this.slider.toggleChild(this.sliderButtonAdd, groupKey.tripDay && this.getListener().isEditable());
            this.slider.toggleChild(this.sliderButtonEdit, groupKey.tripDay && this.getListener().isEditable() && trip.getSupportTariff());
            //	Tariff & paid meals
            this.tariff.setText(groupKey.tariff);
            // The tariff label row appears only on the group where the lodging tariff changes, and
            // only for trips that support tariffs.
            this.tariffLayout.setVisibility(groupKey.tariffChange && trip.getSupportTariff() ? View.VISIBLE : View.GONE);
            // Meal buttons show paid as activated and flat as selected. Groups without a trip day
            // hide all four buttons.
            if (groupKey.tripDay) {
                tripButtonBreakfast.setActivated(groupKey.breakfastPaid);
                tripButtonBreakfast.setSelected(groupKey.breakfastFlat);
                tripButtonBreakfast.setVisibility(View.VISIBLE);
                tripButtonDinner.setActivated(groupKey.dinnerPaid);
                tripButtonDinner.setSelected(groupKey.dinnerFlat);
                tripButtonDinner.setVisibility(View.VISIBLE);
                tripButtonLodging.setActivated(groupKey.lodgingPaid);
                tripButtonLodging.setSelected(groupKey.lodgingFlat);
                tripButtonLodging.setVisibility(View.VISIBLE);
                tripButtonLunch.setActivated(groupKey.lunchPaid);
                tripButtonLunch.setSelected(groupKey.lunchFlat);
                tripButtonLunch.setVisibility(View.VISIBLE);
            }
            else {
                tripButtonBreakfast.setVisibility(View.GONE);
                tripButtonDinner.setVisibility(View.GONE);
                tripButtonLodging.setVisibility(View.GONE);
                tripButtonLunch.setVisibility(View.GONE);
            }
        }

        @OnClick(R.id.sliderButtonAdd)
        void onClickAdd() {
            // The slider is closed after forwarding, so the header returns to its resting state.
            this.getListener().onAdd(this.getItem().date);
            this.slider.close();
        }

        @OnClick(R.id.sliderButtonEdit)
        void onClickEdit() {
            this.getListener().onEdit(this.getItem().date);
            this.slider.close();
        }

        @OnClick({R.id.tripButtonBreakfast, R.id.tripButtonDinner, R.id.tripButtonLodging, R.id.tripButtonLunch})
        void onClickTripButton(View v) {
            // Without tariff support, a short tap behaves like a long press and asks the listener
            // to add that meal.
            if (!this.getListener().isEditable())
                return;
            if (!trip.getSupportTariff()) {
                onLongClick(v);
            }
            else {
                // With tariff support, a tap flips the button's selected (flat) state and writes
                // it into the group key, so a later rebind shows the same state. For example,
                // selected breakfast becomes unselected, breakfastFlat turns false and
                // onToggleBreakfast(date, false) is called.
                GroupKey gk = this.getItem();
                switch (v.getId()) {
                    case R.id.tripButtonBreakfast:
                        if (gk.breakfastTariffId == null)
                            return;
                        v.setSelected(!v.isSelected());
                        // The assignment inside the call updates the group key and passes the same
                        // value to the listener in one step.
                        this.getListener().onToggleBreakfast(gk.date, gk.breakfastFlat = v.isSelected());
                        break;
                    case R.id.tripButtonDinner:
                        if (gk.dinnerTariffId == null)
                            return;
                        v.setSelected(!v.isSelected());
                        this.getListener().onToggleDinner(gk.date, gk.dinnerFlat = v.isSelected());
                        break;
                    case R.id.tripButtonLodging:
                        v.setSelected(!v.isSelected());
                        this.getListener().onToggleLodging(gk.date, gk.lodgingFlat = v.isSelected());
                        break;
                    case R.id.tripButtonLunch:
                        if (gk.lunchTariffId == null)
                            return;
                        v.setSelected(!v.isSelected());
                        this.getListener().onToggleLunch(gk.date, gk.lunchFlat = v.isSelected());
                        break;
                    default:
                        // Reached only if a view other than the four meal buttons is routed here.
                        throw new AssertionError();
                }
            }
        }

        @OnLongClick({R.id.tripButtonBreakfast, R.id.tripButtonDinner, R.id.tripButtonLodging, R.id.tripButtonLunch})
        boolean onLongClick(View v) {
            // Returning false when not editable leaves the long press unconsumed.
            if (!this.getListener().isEditable())
                return false;
            final Date date = this.getItem().date;
            switch (v.getId()) {
                case R.id.tripButtonBreakfast:
                    this.getListener().onAddBreakfast(date);
                    break;
                case R.id.tripButtonDinner:
                    this.getListener().onAddDinner(date);
                    break;
                case R.id.tripButtonLodging:
                    this.getListener().onAddLodging(date);
                    break;
                case R.id.tripButtonLunch:
                    this.getListener().onAddLunch(date);
                    break;
                default:
                    throw new AssertionError();
            }
            // True tells the framework the long press was handled, which keeps it from also being
            // taken as a click.
            return true;
        }
    }

    // Grouping
    // ========

    private class GroupKeyAdapter implements GroupedList.GroupKeyAdapter<GroupKey, Item> {
        /**
         * Get the key for the given item. Group key is used to group items.
         */
        @Override
        public GroupKey getGroupKey(final Item item, final int position, final GroupKey current) {
            // Day separators and summaries keep the current group
            switch (item.getTypeEnum()) {
                // Separators and summaries reuse current, so they stay in the group of the item
                // before them. For the first item in the list, current may be null.
                case TRIP_DAY_SEPARATOR:
                case TRIP_DAY_SUMMARY:
                    return current;
                default: // Most work done here...
                    break;
            }
            final TripDay tripDay = item.getTripDay();
            // The group's day is the trip day's date; for items without a trip day it is the item
            // date passed through TripDateUtils.setTime with 0 and 0.
            final Date date = tripDay != null ? tripDay.getDate() : TripDateUtils.setTime(item.getDate(), 0, 0);
            // The tariff label is the trip day's lodging tariff label, or null when there is no
            // trip day or no lodging tariff.
            final String tariff = tripDay != null && tripDay.getLodgingTariff() != null ? tripDay.getLodgingTariff().getLabel() : null;

            // Group key does not change?
            if (current == null ? false : com.google.common.base.Objects.equal(date, current.date) && com.google.common.base.Objects.equal(tariff, current.tariff))
                return current;

            // Create a new group key
            final GroupKey result = new GroupKey();
            // A new key is created whenever the date or the tariff differs from current; meal
            // flags are not compared when deciding this.
            result.date = date;
            result.tariff = tariff;
            // For example, a first day with tariff A gets true. A next day also at A gets false. A
            // day with no tariff gets false, and the following day at A gets true again because
            // current.tariff was null.
            result.tariffChange = current == null ? tariff != null : tariff != null && !com.google.common.base.Objects.equal(tariff, current.tariff);
            result.tripDay = tripDay != null;
            // Meal state is copied only for trip days; other keys keep their defaults, so their
            // headers hide the meal buttons.
            if (result.tripDay) {
                result.breakfastFlat = tripDay.isBreakfastFlat();
                result.breakfastPaid = tripDay.isBreakfastPaid();
                result.breakfastTariffId = tripDay.getBreakfastTariffId();
                result.dinnerFlat = tripDay.isDinnerFlat();
                result.dinnerPaid = tripDay.isDinnerPaid();
                result.dinnerTariffId = tripDay.getDinnerTariffId();
                result.lodgingFlat = tripDay.isLodgingFlat();
                result.lodgingPaid = tripDay.isLodgingPaid();
                result.lunchFlat = tripDay.isLunchFlat();
                result.lunchPaid = tripDay.isLunchPaid();
                result.lunchTariffId = tripDay.getLunchTariffId();
            }
            return result;
        }
    }
}
