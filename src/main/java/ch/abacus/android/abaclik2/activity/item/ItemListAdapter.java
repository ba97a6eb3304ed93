/*
 * Builds a RecyclerView list of items grouped by calendar day, with one header row per day and one
 * row per item. Each item row has a slider that reveals action buttons, or a checkbox when
 * multiselect is on. The adapter shares several pieces of state with its holders: the set of
 * selected item ids, the set of expanded message lists, and the set of currently bound holders
 * that refresh() walks when multiselect or the selection changes. A refreshing counter is raised
 * while holders rewrite their own checkboxes, so that the resulting checkbox callbacks and
 * onSelectionChanged notifications are suppressed. User actions and selection changes reach the
 * screen through the ActionListener.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.util.ItemAction;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abaclik2.util.ItemUtils;
import ch.abacus.android.abaclik2.widget.CollapsibleMessageListAdapter;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.GroupedList;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;
import ch.abacus.android.lib.widget.Switch;

import java.text.Format;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

@SuppressWarnings("Duplicates")
public class ItemListAdapter extends SimpleRecyclerViewAdapter<Item, Long> {

	public static final boolean EXPAND_MESSAGE_LISTS_BY_DEFAULT = false;

	/**
	 * Used in bind to count the non-deleted accounts, which decides whether account names are
	 * shown.
	 */
	private final AbaCliKAccountManager accountManager;
	/**
	 * Reads per-item display values and message lists during holder refreshes.
	 */
	private final ItemManager itemManager;

	/**
	 * Supplies the set of actions allowed for an item, which bind caches per row.
	 */
	private final ItemActionUtils itemActionUtils;

	/* IDs of selected items (for multiselect) */
	private final Set<Long> selection = new HashSet<>();

	/**
	 * IDs of the items whose message list is expanded.
	 */
	private final Set<Long> messageListExpansionState = new HashSet<>();

	/**
	 * The view holders currently bound. They are refreshed when the multiselect or selection state changes.
	 */
	private final Set<MultiselectViewHolder> viewHolders = new HashSet<>();

	/**
	 * Switches the behavior between single item action and multiselect.
	 */
	private boolean multiselectEnabled = false;

	/**
	 * Greater than zero while any refresh is running. It is a counter because refreshes nest: the
	 * adapter's refresh raises it to 1, and each holder's refresh raises it to 2 and then back to
	 * 1. Checkbox listeners and the selection setters test it so that programmatic setChecked
	 * calls do not feed back into the selection.
	 */
	private int refreshing = 0;

	/**
	 * Id of the item to highlight. bind clears it as soon as the matching row has been activated,
	 * so the highlight transition plays only once.
	 */
	private Long activeItemId = null;

	public ItemListAdapter(Context context, AbaCliKAccountManager accountManager, ItemManager itemManager, ItemActionUtils itemActionUtils) {
		super(context, Item.ID_COMPARATOR, null, ItemViewHolder.class);
		this.accountManager = accountManager;
		this.itemActionUtils = itemActionUtils;
		this.itemManager = itemManager;
		// Splits the items into day groups using GroupKeyAdapter and shows an ItemGroupViewHolder
		// above each group.
		setGroupViewHolder(new GroupKeyAdapter(), ItemGroupViewHolder.class);
	}

	public Long getActiveItemId() {
		return activeItemId;
	}

	public void setActivatedItemId(Long activeItemId) {
		this.activeItemId = activeItemId;
		// Rebinds every row so that the row carrying this id picks up the activated state in bind.
		notifyDataSetChanged();
	}

	public boolean isMultiselectEnabled() {
		return multiselectEnabled;
	}

	public void setMultiselectEnabled(boolean enabled) {
		// Does nothing when the mode is unchanged. Otherwise each bound holder re-lays out its
		// checkbox and action buttons for the new mode.
		if (multiselectEnabled != enabled) {
			multiselectEnabled = enabled;
			refresh();
		}
	}

	public Set<Long> getSelection() {
		// Callers cannot modify the returned set, but it is a live view and reflects later
		// selection changes.
		return Collections.unmodifiableSet(selection);
	}

	public void clearSelection() {
		// Neither refreshes the holders nor notifies the listener, so checked boxes stay checked
		// until the next refresh or rebind.
		selection.clear();
	}

	public void refresh() {
		// A refresh that is already running blocks a nested one, so the adapter's refresh cannot
		// recurse through a holder.
		if (refreshing != 0) return;

		try {
			// Raised before the loop, so the checkbox callbacks triggered by holder.refresh()
			// return early.
			++refreshing;
			for (MultiselectViewHolder holder : viewHolders) holder.refresh();
		} finally {
			--refreshing;
		}
	}

	public void setActionListener(ItemListAdapter.ActionListener listener) {
		setViewHolderListener(ItemListAdapter.ItemViewHolder.class, listener);
	}

	public boolean setSelected(Long itemId, boolean selected) {
		// HashSet.add and remove report whether membership changed. For example, selecting id 5
		// when 5 is already selected returns false and notifies no one.
		boolean changed = selected ? selection.add(itemId) : selection.remove(itemId);
		// Notifies only for user-driven changes, never for changes made during a refresh.
		if (refreshing == 0 && changed) {
			ActionListener listener = getViewHolderListener(ItemViewHolder.class);
			if(listener != null) listener.onSelectionChanged();
		}
		return changed;
	}

	private boolean isWholeGroupSelected(Long groupId) {
		List<Item> items = getGroupItems(groupId);
		// Returns true only for a non-empty group whose every id is selected. For ids {3, 4} with
		// the selection {3} it returns false, and an empty or unknown group also returns false, so
		// its header is never shown checked.
		if(items != null) for (Item i : items) if(!selection.contains(i.getId())) return false;
		return items != null && !items.isEmpty();
	}

	private boolean setWholeGroupSelected(Long groupId, boolean selected) {
		List<Item> items = getGroupItems(groupId);
		boolean changed = false;
		// `|=` still evaluates every add or remove, so all items are processed. For example,
		// selecting group {3, 4} with 3 already selected adds only 4, yet changed becomes true.
		if(items != null) for (Item i : items) changed |= selected ? selection.add(i.getId()) : selection.remove(i.getId());
		if (refreshing == 0 && changed) {
			ActionListener listener = getViewHolderListener(ItemViewHolder.class);
			if(listener != null) listener.onSelectionChanged();
		}
		return changed;
	}

	/**
	 * Gives every item on the same day the same key: the millisecond time returned by
	 * CalendarUtils.getDayOfDate. Items without a date all fall into group 0. A single Calendar
	 * instance is reused across calls.
	 */
	private static class GroupKeyAdapter implements GroupedList.GroupKeyAdapter<Long, Item> {
		private final Calendar calendar = Calendar.getInstance();
		@Override public Long getGroupKey(Item item, int position, Long previousGroupId) {
			return item.getDate() != null ? CalendarUtils.getDayOfDate(item.getDate(), calendar).getTimeInMillis() : 0l;
		}
	}

	@InjectContent(value = R.layout.item_row)
	public class ItemViewHolder extends ButterKnifeViewHolder<Item, ActionListener> implements MultiselectViewHolder {

		@BindView(R.id.collapsibleMessageList) protected ViewGroup collapsibleMessageList;
		@BindView(R.id.multiselect_checkbox) protected CheckBox multiselectCheckbox;
		@BindView(R.id.slider) protected LayerSliderLayout slider;

		@BindView(R.id.button_unflag) protected IconButton unflagButton;
		@BindView(R.id.button_sync) protected IconButton syncButton;
		@BindView(R.id.button_mail) protected IconButton mailButton;
		@BindView(R.id.button_delete) protected IconButton deleteButton;
		@BindView(R.id.button_undelete) protected IconButton undeleteButton;
		@BindView(R.id.button_purge) protected IconButton purgeButton;

		@BindView(R.id.account_text) protected TextView accountText;
		@BindView(R.id.value_text) protected TextView valueText;
		@BindView(R.id.unit_text) protected TextView unitText;
		@BindView(R.id.range_text) protected TextView rangeText;
		@BindView(R.id.range_icon) protected View rangeIcon;

		@BindViews({R.id.itemLabel1, R.id.itemLabel2, R.id.itemLabel3}) protected TextView[] labels;
		@BindViews({R.id.itemRow1, R.id.itemRow2, R.id.itemRow3}) protected View[] rows;

		// cache enabled Actions for current item
		private final Set<ItemAction> availableActions = EnumSet.noneOf(ItemAction.class);

		private CollapsibleItemMessageListAdapter collapsibleMessageListAdapter;

		/**
		 * Reusable buffer that itemManager.readItemValues overwrites on each refresh.
		 */
		private final ItemValues itemValues = new ItemValues();

		public ItemViewHolder(View itemView) {
			super(itemView);

			collapsibleMessageListAdapter = new CollapsibleItemMessageListAdapter(collapsibleMessageList, context, itemManager);
			// Keeps the expanded state per item id in the adapter-wide set, so a recycled row
			// shows the same state again when the item is rebound.
			collapsibleMessageListAdapter.setOnListStateChangedListener(new CollapsibleMessageListAdapter.OnListStateChangedListener() {
				@Override
				public void onExpandedStateChanged(boolean expanded) {
					if (getItem() != null) {
						if (expanded) {
							messageListExpansionState.add(getItem().getId());
						} else {
							messageListExpansionState.remove(getItem().getId());
						}
					}
				}
			});

			// A tap on the row body toggles the checkbox in multiselect mode, which goes through
			// the checkbox listener and setSelected. Otherwise it reports a click. Without a
			// listener the tap does neither, but the slider still closes.
			slider.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					if (getListener() != null) {
						if (isMultiselectEnabled()) {
							multiselectCheckbox.toggle();
						} else {
							getListener().onClick(itemView, getItem());
						}
					}
					slider.close();
				}
			});

			// Each action button forwards the holder's current item to the matching listener
			// method and then closes the slider.
			unflagButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					if (getListener() != null) getListener().onUnflag(itemView, getItem());
					slider.close();
				}
			});

			syncButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					if (getListener() != null) getListener().onSync(itemView, getItem());
					slider.close();
				}
			});

			mailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getListener() != null) getListener().onSendMail(itemView, getItem());
					slider.close();
				}
			});

			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					if (getListener() != null) getListener().onDelete(itemView, getItem());
					slider.close();
				}
			});

			undeleteButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					if (getListener() != null) getListener().onUndelete(itemView, getItem());
					slider.close();
				}
			});

			purgeButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					if (getListener() != null) getListener().onPurge(itemView, getItem());
					slider.close();
				}
			});

			// Ignores changes made while a refresh is running. Only a change that actually alters
			// the selection marks the row as selected and re-renders this row through the holder's
			// own refresh.
			multiselectCheckbox.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(refreshing != 0) return;
					Item item = getItem();
					if (item == null || item.getId() == null) return;
					if (setSelected(item.getId(), isChecked)) {
						itemView.setSelected(isChecked);
						refresh();
					}
				}
			});
		}

		@Override
		public void bind(Item item, int position) {
			// Compares the id against activeItemId to decide whether this row is highlighted.
			itemView.setActivated(Objects.equals(getItem().getId(), activeItemId));
			if (itemView.isActivated()) {
				ViewUtils.startTransition(itemView);
				// Clearing the id here makes the activation transition one-shot; a later rebind of
				// the same row is not activated again.
				activeItemId = null;
			}

			// Account names appear only when there are two or more non-deleted accounts. With zero
			// or one account, the account text is cleared.
			boolean hasSingleAccount = accountManager.loadAllNonDeleted().size() < 2;
			AbaCliKAccount account = hasSingleAccount ? null : item.getAccount();

			accountText.setText(account != null ? item.getAccount().getName() : null);

			labels[0].setText(ItemUtils.makeLabel1(item));
			labels[1].setText(ItemUtils.makeLabel2(item, context));
			labels[2].setText(ItemUtils.makeLabel3(item));

			// The first row is hidden when label 1 is empty. The third row is hidden only when
			// both label 3 and the account text are empty; with a single account, the account text
			// is empty, so row 3 shows only if label 3 has text.
			rows[0].setVisibility(labels[0].length() > 0 ? View.VISIBLE : View.GONE);
			rows[2].setVisibility((labels[2].length() + accountText.length()) > 0 ? View.VISIBLE : View.GONE);

			availableActions.clear();
			// Actions are recomputed on every bind because a recycled holder may now show a
			// different item.
			availableActions.addAll(itemActionUtils.getActions(item));

			refresh();
			// Registered after rendering so that later adapter-wide refreshes also reach this
			// holder. recycle removes it again.
			viewHolders.add(this);
		}

		@Override
		public void refresh() {
			// Raised so that the setChecked call below does not come back through the checkbox
			// listener and change the selection.
			++ItemListAdapter.this.refreshing;
			try {
				Item item = getItem();
				itemManager.readItemValues(itemValues, item);
				// Restores the item's expanded or collapsed message list from
				// messageListExpansionState.
				collapsibleMessageListAdapter.setMessagesOfItem(item, messageListExpansionState.contains(item.getId()), false);

				AbaCliKAccount.Type accountType = null;
				Object selectionId = null;
				if(item != null) {
					if(item.getAccount() != null) {
						accountType = item.getAccount().getTypeEnum();
						selectionId = accountType;
					}
					selectionId = item.getId();
				}

				// Decided by whether the item's id is in the selection set.
				final boolean selected = selectionId != null && getSelection().contains(selectionId);
				// The checkbox is enabled when the item has an id and is shown in the slider only
				// while multiselect is on.
				updateViewState(multiselectCheckbox, selectionId != null, isMultiselectEnabled());
				multiselectCheckbox.setChecked(selected);
				itemView.setSelected(selected);

				rangeText.setText(itemValues.rangeStr);
				valueText.setText(itemValues.quantityStr);
				unitText.setText(itemValues.unitStr);

				// The range icon and the range text are shown or hidden together, depending on
				// whether the text is empty.
				rangeIcon.setVisibility(rangeText.length() > 0 ? View.VISIBLE : View.GONE);
				rangeText.setVisibility(rangeText.length() > 0 ? View.VISIBLE : View.GONE);
				unitText.setVisibility(unitText.length() > 0 ? View.VISIBLE : View.GONE);

				updateButtonState(unflagButton, availableActions, ItemAction.UNFLAG);
				// The sync button is governed by the FLAG action.
				updateButtonState(syncButton, availableActions, ItemAction.FLAG);
				// Mail also needs an account whose type is not remote, so items without an account
				// never show the mail button.
				updateButtonState(mailButton, availableActions, ItemAction.MAIL, accountType != null && !accountType.remote);
				updateButtonState(deleteButton, availableActions, ItemAction.DELETE);
				updateButtonState(undeleteButton, availableActions, ItemAction.UNDELETE);
				updateButtonState(purgeButton, availableActions, ItemAction.PURGE);
			} finally {
				--ItemListAdapter.this.refreshing;
			}
		}

		private void updateButtonState(View button, Set<ItemAction> actions, ItemAction action, boolean extraCondition) {
			// Every button is hidden in multiselect mode, and its enabled state and visibility
			// always match. For example, if DELETE is available and multiselect is off, the delete
			// button is enabled and shown; once multiselect is on, it is hidden.
			boolean actionEnabled = extraCondition && !isMultiselectEnabled() && actions.contains(action);
			updateViewState(button, actionEnabled, actionEnabled);
		}

		private void updateButtonState(View button, Set<ItemAction> actions, ItemAction action) {
			updateButtonState(button, actions, action, true);
		}

		@Override
		public void recycle() {
			// Unregistering prevents adapter-wide refreshes from touching a holder that is about
			// to show other data. Resetting the slider means the next item does not appear with
			// the slider open.
			viewHolders.remove(this);
			slider.reset();
			super.recycle();
		}

		/**
		 * In item rows, visibility goes through the slider's toggleChild, whereas the header
		 * version sets the view's visibility directly.
		 */
		private void updateViewState(View v, boolean valueVisible, boolean controlsVisible) {
			v.setEnabled(valueVisible);
			slider.toggleChild(v, controlsVisible);
		}
	}

	@SuppressWarnings("Duplicates")
	@InjectContent(R.layout.item_row_header)
	public class ItemGroupViewHolder extends ButterKnifeViewHolder<Long, Void> implements MultiselectViewHolder {

		@BindView(R.id.multiselect_checkbox) CheckBox multiselectCheckbox;
		@BindView(R.id.label_text) TextView labelText;
		@BindView(R.id.amount_text) TextView amountText;
		@BindView(R.id.unit_text) TextView unitText;

		/**
		 * The system's long date format for the view's context, used for the header label.
		 */
		private final Format dateFormat;
		private final ItemValues itemValues = new ItemValues();

		/**
		 * Group key of the bound header: the day's millisecond time, used to look up that day's
		 * items.
		 */
		private Long groupDate;

		public ItemGroupViewHolder(View view) {
			super(view);
			this.dateFormat = DateFormat.getLongDateFormat(view.getContext());
		}

		@Override
		public void bind(Long groupDate, int position) {
			this.groupDate = groupDate;
			// java.text.Format accepts a Long here and treats it as milliseconds.
			labelText.setText(dateFormat.format(groupDate));
			viewHolders.add(this);
			refresh();
		}

		public void refresh() {
			++ItemListAdapter.this.refreshing;
			try {
				boolean multiselectEnabled = isMultiselectEnabled();
				// The header checkbox is checked only when every item in the group is selected.
				boolean allSelected = isWholeGroupSelected(groupDate);
				updateViewState(multiselectCheckbox, groupDate != null, multiselectEnabled);
				// The header is clickable only in multiselect mode, where a click toggles the
				// checkbox.
				itemView.setClickable(multiselectEnabled);
				itemView.setSelected(allSelected);
				multiselectCheckbox.setChecked(allSelected);

				List<Item> allItems = getGroupItems(groupDate);

				if(allItems != null) for(Item item : allItems) {
					Unit.Type type = Unit.Type.forCode(item.getQuantityUnitCode());
					if(type != null && type.temporal) {
						itemManager.readItemValues(itemValues, item);
						ItemManager.TimerStats timerStats = itemValues.timerStats;
						if(timerStats.totalTimespanCount > 0 && timerStats.totalTimespanDuration >= 0) {
							int activeTimespanSign = Long.compare(timerStats.activeTimespanCount, 0l);
							continue;
						}
						if(item.getQuantity() != null) {
							item.getQuantity().longValue();
						}
					}
				}
			} finally {
				--ItemListAdapter.this.refreshing;
			}
		}

		@Override
		public void recycle() {
			viewHolders.remove(this);
			super.recycle();
		}

		@OnClick(R.id.item_header) public void onItemViewClicked() {
			// Toggling the checkbox fires onMultiselectCheckboxCheckedChanged through the binding
			// listener.
			if (isMultiselectEnabled()) {
				multiselectCheckbox.toggle();
			}
		}

		@OnCheckedChanged(R.id.multiselect_checkbox) public void onMultiselectCheckboxCheckedChanged(boolean checked) {
			// Ignores the setChecked calls made by refresh. A user-driven change selects or
			// deselects every item of the day and then refreshes all bound holders, so item rows
			// and headers agree again.
			if(refreshing != 0) return;
			setWholeGroupSelected(groupDate, checked);
			ItemListAdapter.this.refresh();
		}

		private void updateViewState(View v, boolean valueVisible, boolean controlsVisible) {
			v.setEnabled(valueVisible);
			v.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Receives row actions with the clicked view and its item. onSelectionChanged fires only after
	 * selection changes made outside a refresh.
	 */
	public interface ActionListener {
		void onClick(View view, Item item);
		void onLongClick(View view, Item item);
		void onSendMail(View view, Item item);
		void onFlag(View view, Item item);
		void onUnflag(View view, Item item);

		void onEdit(View view, Item item);
		void onSync(View view, Item item);
		void onDelete(View view, Item item);
		void onUndelete(View view, Item item);
		void onPurge(View view, Item item);

		void onSelectionChanged();
	}

	/**
	 * Lets the adapter refresh item rows and group headers through a single set.
	 */
	private interface MultiselectViewHolder {
		void refresh();
	}
}
