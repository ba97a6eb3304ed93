/*
 * Handles the dashboard's tile actions (add, long-press add, open, refresh and counting) by
 * comparing each tile's id against fixed id strings. Each branch either starts an activity through
 * an Intent or builds a fresh DisplayManager to start, stop or redraw a timer on the tile's
 * IconButton. The injected managers must be set before any handler runs. Three show flags, stored
 * by onRefreshPreferences, are read only by refreshTimer, while add and onRefresh read
 * displayPrefs directly. makeFilter and makeTitle map the same five ids, and every unknown id
 * makes them throw.
 */
package ch.abacus.android.abaclik2.dashboard;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.inout.InOutListActivity;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.activity.item.ItemListActivity;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.activity.timesheet.TimesheetListActivity;
import ch.abacus.android.abaclik2.activity.trip.TripDetailsActivity;
import ch.abacus.android.abaclik2.activity.trip.TripListActivity;
import ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.display.DisplayItem;
import ch.abacus.android.abaclik2.display.DisplayManager;
import ch.abacus.android.abaclik2.display.DisplayPrefs;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik2.util.TripFilter;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.persistence.Order;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;

import javax.inject.Inject;

/**
 * Implementation specific for the AbaCliK application.
 */
public class AbaCliKTileListener implements DashboardTileListener {
	@Inject
	AbaCliKAccountManager accountManager;
	@Inject
	AppConfigUtils appConfigUtils;
	@Inject
	ItemManager itemManager;
	@Inject
	TripManager tripManager;
	@Inject
	DisplayPrefs displayPrefs;
	@Inject
	ZoneTriggerManager zoneTriggerManager;
	@Inject
	protected DaoSession daoSession;
	/**
	 * All three stay false until onRefreshPreferences runs; only refreshTimer reads them.
	 */
	boolean showTimesheet;
	boolean showScanner;
	boolean showInOutTimer;

	/**
	 * Returns a ZoneTriggerActivity intent only when the filter has the single type PRESENCE,
	 * newItem is true and at least one barcode zone trigger exists. ztManager is queried only
	 * after the first conditions hold. Every other case opens a new-item details screen.
	 */
	public static Intent createIntent(final Context context, final ItemFilter filter, ZoneTriggerManager ztManager,boolean newItem) {

		final Intent intent;
		Item.Type type = ItemFilter.getSingleTypeOrNull(filter);
		if (type != null
				&& type == Item.Type.PRESENCE
				&& newItem
				&& !ztManager.findAllBarcode().isEmpty()) {
			intent = new Intent(context, ZoneTriggerActivity.class);
		} else {
			// A filter with a null or empty account array is rejected here with
			// IllegalArgumentException.
			if (filter.getAccounts() == null || filter.getAccounts().length == 0) {
				throw new IllegalArgumentException("at least one account must be specified in the filter");
			}
			// Only the first account is used. A null timesheet flag on the filter counts as false.
			intent = ItemDetailsActivity.createNewItemIntent(context,
			                                                 filter.getAccounts()[0],
			                                                 ItemFilter.getSingleTypeOrNull(filter),
			                                                 filter.getBusiness(),newItem,true,filter.getTimesheet() != null && filter.getTimesheet());

		}
		return intent;
	}

	/**
	 * Dispatches by tile id; newItem matters only in the final branch, which goes through
	 * createIntent. The timer branches cast view to IconButton, so the view passed for those tiles
	 * must be one, or a ClassCastException follows.
	 */
	private void add(final View view, DashboardTile item, boolean newItem, AbaCliKAccount account) {
		if(item.getId().equals("{62CEF364-9219-4FC3-B0CA-58395A4BE46B}")) {
			final Intent intent = TripDetailsActivity.makeCreateIntent(view.getContext(), account.getId(), null, true);
			intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_trips);
			view.getContext().startActivity(intent);
		} else if(item.getId().equals("{968A9F57-C238-4E1C-9EC7-E6F118061DF5}")) {
			// With the timesheet timer pref on, a tap toggles the timer in place. Otherwise the
			// timesheet list opens with the INOUT_ADD extra set.
			if (displayPrefs.showTimesheetTimer()) {
			final DisplayManager timerDisplayManager = new DisplayManager(DisplayManager.Type.TIMESHEET,view.getContext(),accountManager,appConfigUtils,itemManager,daoSession, displayPrefs);
			final DisplayItem timerItem = timerDisplayManager.getTimerItem();
			// A null timer item means no timer is running. A timesheet ACTIVITY item is filled by
			// setItemCategories, and the item it returns is the one started. A result of -1 shows
			// the start-overlap message and leaves the icon unchanged.
			if (timerItem == null) {
				DisplayItem activity = new DisplayItem(Item.Type.ACTIVITY);
				activity.setTimesheet(true);
				activity = timerDisplayManager.setItemCategories(activity);
				final Long result = timerDisplayManager .timerStart(activity, ZoneTrigger.Type.MANUALLY);
				if (result.longValue() == -1L) {
					timerDisplayManager.notifyUser(R.string.timer_error_starttimeoverlap);
				} else {
					((IconButton)view).setIconResource(DisplayManager.TimerIcons.PLAYING);
				}
			} else {

				// Stops with a one-minute minimum. The icon switches back only on success, and
				// unlike accessTimer a failed stop shows no message.
				final boolean timerStopped = timerDisplayManager.timerStop(timerItem,ZoneTrigger.Type.MANUALLY,1);
				if (timerStopped) {
					((IconButton)view).setIconResource(DisplayManager.TimerIcons.PLAY);
				}
			}
			} else {
				final Intent intent = TimesheetListActivity.makeIntent(view.getContext(),account);
				intent.putExtra("INOUT_ADD", true);
				view.getContext().startActivity(intent);
			}
		} else if(item.getId().equals("{E71D900F-E4E4-4CB8-B2EA-F3AE4B1942FE}")) {
			// The intent is built first but used only by the scanner and default branches. The
			// scanner pref is checked first, so it wins when both prefs are set.
			final Intent intent = InOutListActivity.makeIntent(view.getContext(), account);
			if (displayPrefs.showInOutScanner()) {
				intent.putExtra("INOUT_SCAN", true);
				view.getContext().startActivity(intent);
			} else if (displayPrefs.showInOutTimer()) {
				final DisplayManager timerDisplayManager = new DisplayManager(DisplayManager.Type.INOUT,view.getContext(),accountManager,appConfigUtils,itemManager,daoSession, displayPrefs);
				final DisplayItem timerItem = timerDisplayManager.getTimerItem();
				if (timerItem == null) {
					// Unlike the timesheet branch, the PRESENCE item gets no categories and no
					// timesheet flag before it starts.
					final DisplayItem activity = new DisplayItem(Item.Type.PRESENCE);
					final Long result = timerDisplayManager .timerStart(activity, ZoneTrigger.Type.MANUALLY);
					if (result.longValue() == -1L) {
						timerDisplayManager.notifyUser(R.string.timer_error_starttimeoverlap);
					} else {
						((IconButton)view).setIconResource(DisplayManager.TimerIcons.PLAYING);
					}
				} else {
					final boolean timerStopped = timerDisplayManager.timerStop(timerItem,ZoneTrigger.Type.MANUALLY,1);
					if (timerStopped) {
						((IconButton)view).setIconResource(DisplayManager.TimerIcons.PLAY);
					}
				}

			} else {
				intent.putExtra("INOUT_ADD", true);
				view.getContext().startActivity(intent);
			}
		} else {
			// Every other id goes through makeFilter with a null forCount. makeFilter throws
			// IllegalStateException for ids outside its switch, or when there is no current
			// account.
			final ItemFilter filter = makeFilter(item,null);
			final Intent intent = createIntent(view.getContext(), filter, zoneTriggerManager, newItem);
			view.getContext().startActivity(intent);
		}
	}
	/**
	 * Toggles the timer for the given type. When it starts, the item is ACTIVITY with the
	 * timesheet flag for TIMESHEET and PRESENCE without it for INOUT.
	 */
	public void accessTimer(final View view,final DisplayManager.Type type) {
		final DisplayManager timerDisplayManager = new DisplayManager(type,view.getContext(),accountManager,appConfigUtils,itemManager,daoSession, displayPrefs);
		final DisplayItem timerItem = timerDisplayManager.getTimerItem();
		if (timerItem == null) {
			DisplayItem activity = new DisplayItem(type == DisplayManager.Type.TIMESHEET ? Item.Type.ACTIVITY : Item.Type.PRESENCE);
			activity.setTimesheet(type == DisplayManager.Type.TIMESHEET ? true : false);
			activity = timerDisplayManager.setItemCategories(activity);
			final Long result = timerDisplayManager .timerStart(activity, ZoneTrigger.Type.MANUALLY);
			if (result.longValue() == -1L) {
				timerDisplayManager.notifyUser(R.string.timer_error_starttimeoverlap);
			} else {
				((IconButton)view).setIconResource(DisplayManager.TimerIcons.PLAYING);
			}
		} else {
			// Both the stop call and the message use this value, so the minimum shown to the user
			// matches the one enforced.
			final int minminutes = 1;
			final boolean timerStopped = timerDisplayManager.timerStop(timerItem,ZoneTrigger.Type.MANUALLY,minminutes);
			if (!timerStopped) {
				// getQuantityString picks the plural form for minminutes and formats the number
				// into it.
				timerDisplayManager.notifyUser(view.getContext().getResources().getQuantityString(R.plurals.error_timer_tooshort,minminutes,minminutes));
			}
			((IconButton)view).setIconResource(type == DisplayManager.Type.TIMESHEET ? DisplayManager.TimerIcons.PLAY : DisplayManager.TimerIcons.PLAY);
		}
	}

	/**
	 * The trip tile counts the current account's trips that match the pending or the unapproved
	 * predicate. A trip matching both is counted once. For example, 2 pending, 1 unapproved and 4
	 * others give 3. Every other tile is counted by itemManager with a filter built for counting.
	 */
	public long calculateCount(DashboardTile item) {
		if("{62CEF364-9219-4FC3-B0CA-58395A4BE46B}".equals(item.getId())) {
			return FluentIterable.from(tripManager.findByAccountAndPattern(accountManager.getCurrentAccountId().longValue(), null))
					.filter(Predicates.or(TripFilter.PENDING.predicate,
					TripFilter.UNAPPROVED.predicate)).size();
		}

		return itemManager.getItemCount(makeFilter(item, true),null);
	}

	/**
	 * Maps five tile ids to an inbox filter of one item type in descending order. Two ids both
	 * give ACTIVITY and differ only in the third argument, which is true only for the first id.
	 * The trip id is absent, so callers must handle it before calling this.
	 */
	private ItemFilter makeFilter(DashboardTile item, Boolean forCount) {
		final ItemFilter filter;
		switch (item.getId()) {
			case "{968A9F57-C238-4E1C-9EC7-E6F118061DF5}":
				filter = ItemFilter.inboxWithType(Item.Type.ACTIVITY, Order.DESC, true,forCount);
				break;
			case "{E71D900F-E4E4-4CB8-B2EA-F3AE4B1942FE}":
				filter = ItemFilter.inboxWithType(Item.Type.PRESENCE, Order.DESC, false,forCount);
				break;
			case "{155A9844-740F-4C3C-86F2-19A95B32620D}":
				filter = ItemFilter.inboxWithType(Item.Type.EXPENSE, Order.DESC, false,forCount);
				break;
			case "{D4CF4CD0-9203-456B-BC99-98DDD993B7C9}":
				filter = ItemFilter.inboxWithType(Item.Type.DOCUMENTS_ONLY, Order.DESC, false,forCount);
				break;
			case "{9358F84D-9DEF-4833-AC9F-D5924A6F40E1}":
				filter = ItemFilter.inboxWithType(Item.Type.ACTIVITY, Order.DESC, false,forCount);
				break;
			default:
				filter = null;
		}
		if (filter == null) {
			throw new IllegalStateException();
		}
		// The filter is limited to accountManager's current account, not to the account passed to
		// the click handlers.
		final AbaCliKAccount account = accountManager.getCurrentAccount();
		if (account == null) {
			throw new IllegalStateException();
		}
		filter.inAccount(account.getId());
		return filter;
	}

	/**
	 * Gives the title string for the same five ids as makeFilter. Any other id throws
	 * AssertionError. Only onClickOpen's fallback branch calls it, and that branch never receives
	 * the trip, timesheet or in/out ids.
	 */
	private static int makeTitle(DashboardTile item) {
		switch (item.getId()) {
			case "{968A9F57-C238-4E1C-9EC7-E6F118061DF5}":
				return R.string.tile_timesheets;
			case "{E71D900F-E4E4-4CB8-B2EA-F3AE4B1942FE}":
				return R.string.tile_presence;
			case "{155A9844-740F-4C3C-86F2-19A95B32620D}":
				return R.string.tile_expenses;
			case "{D4CF4CD0-9203-456B-BC99-98DDD993B7C9}":
				return R.string.tile_documents;
			case "{9358F84D-9DEF-4833-AC9F-D5924A6F40E1}":
				return R.string.tile_activities;
			default:
				throw new AssertionError();
		}
	}

	@Override
	public void onClickAdd(AbaCliKAccount account, View view, DashboardTile item) {
		// A normal tap passes newItem as true; the long press below passes false.
		add(view, item, true, account);
	}

	@Override
	public boolean onLongClickAdd(AbaCliKAccount account, View view, DashboardTile item) {
		add(view, item, false, account);
		// Returning true reports the long click as consumed.
		return true;
	}

	@Override
	public void onClickOpen(AbaCliKAccount account, View view, DashboardTile item) {

		final Intent intent;
		// The trip, timesheet and in/out tiles open their own list screens, and every other id
		// opens the generic item list.
		if("{62CEF364-9219-4FC3-B0CA-58395A4BE46B}".equals(item.getId())) {
			intent = TripListActivity.makeIntent(view.getContext(), account.getId().longValue());
		} else if ("{968A9F57-C238-4E1C-9EC7-E6F118061DF5}".equals(item.getId())) {
			intent = TimesheetListActivity.makeIntent(view.getContext(),account);
		} else if ("{E71D900F-E4E4-4CB8-B2EA-F3AE4B1942FE}".equals(item.getId())) {
			intent = InOutListActivity.makeIntent(view.getContext(), account);
		} else {
			//default behaviour, open the generic item list
			intent = ItemListActivity.createTileIntent(view.getContext(), makeTitle(item), makeFilter(item, null));
		}
		view.getContext().startActivity(intent);
	}

	@Override
	public void onRefresh(@SuppressWarnings("unused") AbaCliKAccount account, View view, DashboardTile item) {
		// Sets the tile's button and label from displayPrefs, then always writes the count. Every
		// tile reaching this method must therefore have an id that calculateCount can handle.
		if (item.getId().equals("{968A9F57-C238-4E1C-9EC7-E6F118061DF5}")) {
			if (displayPrefs.showTimesheetTimer()) {
				final View label = view.findViewById(R.id.tileButtonLabel);
				label.setVisibility(View.VISIBLE);
				final DisplayManager timerDisplayManager = new DisplayManager(DisplayManager.Type.TIMESHEET,view.getContext(),accountManager,appConfigUtils,itemManager,daoSession, displayPrefs);
				final DisplayItem timerItem = timerDisplayManager.getTimerItem();
				refreshTimer(view,timerItem,item.getId(),timerDisplayManager);
			} else {
				final View label = view.findViewById(R.id.tileButtonLabel);
				label.setVisibility(View.INVISIBLE);
				final IconButton button = (IconButton)view.findViewById(R.id.tileButton);
				button.setIconResource(R.drawable.ic_tile_button_add);
			}
		} else if (item.getId().equals("{E71D900F-E4E4-4CB8-B2EA-F3AE4B1942FE}")){
			// In scanner mode refreshTimer runs first, and then the icon is forced to the in/out
			// drawable whatever icon refreshTimer chose.
			if (displayPrefs.showInOutScanner()) {
				final DisplayManager timerDisplayManager = new DisplayManager(DisplayManager.Type.INOUT,view.getContext(),accountManager,appConfigUtils,itemManager,daoSession, displayPrefs);
				final DisplayItem timerItem = timerDisplayManager.getTimerItem();
				refreshTimer(view,timerItem,item.getId(),timerDisplayManager);
				final IconButton button = (IconButton)view.findViewById(R.id.tileButton);
				button.setIconResource(R.drawable.ic_in_out);
			} else if (displayPrefs.showInOutTimer()) {
				final DisplayManager timerDisplayManager = new DisplayManager(DisplayManager.Type.INOUT,view.getContext(),accountManager,appConfigUtils,itemManager,daoSession, displayPrefs);
				final DisplayItem timerItem = timerDisplayManager.getTimerItem();
				refreshTimer(view,timerItem,item.getId(),timerDisplayManager);
			} else {
				final IconButton button = (IconButton)view.findViewById(R.id.tileButton);
				button.setIconResource(R.drawable.ic_tile_button_add);
			}
		}
		final TextView countText = (TextView) view.findViewById(R.id.tileCount);
		countText.setText(String.valueOf(calculateCount(item)));
	}

	@Override
	public void onRefreshTimer(@SuppressWarnings("unused") AbaCliKAccount account, View view, DashboardTile item) {
		// Only the two timer tiles are redrawn; other ids are ignored. No pref is checked here, so
		// visibility depends on refreshTimer's stored flags.
		switch (item.getId()) {
			case "{E71D900F-E4E4-4CB8-B2EA-F3AE4B1942FE}":
				final DisplayManager inoutTimerDisplayManager = new DisplayManager(DisplayManager.Type.INOUT,view.getContext(),accountManager,appConfigUtils,itemManager,daoSession, displayPrefs);
				final DisplayItem inoutTimerItem = inoutTimerDisplayManager.getTimerItem();
				refreshTimer(view,inoutTimerItem,item.getId(),inoutTimerDisplayManager);
				break;
			case "{968A9F57-C238-4E1C-9EC7-E6F118061DF5}":
				final DisplayManager tsTimerDisplayManager = new DisplayManager(DisplayManager.Type.TIMESHEET,view.getContext(),accountManager,appConfigUtils,itemManager,daoSession, displayPrefs);
				final DisplayItem tsTimerItem = tsTimerDisplayManager.getTimerItem();
				refreshTimer(view,tsTimerItem,item.getId(),tsTimerDisplayManager);
				break;
		}

	}
	@Override
	public void onRefreshPreferences(boolean newShowTimesheet, boolean newShowScanner, boolean newShowInOutTimer) {
		this.showInOutTimer = newShowInOutTimer;
		this.showScanner = newShowScanner;
		this.showTimesheet = newShowTimesheet;
	}

	/**
	 * Picks the show flag and an idle/running icon pair for the tile. When no timer is running but
	 * a period is set, it hides both button and label. Otherwise, if shown, it draws the idle icon
	 * with a start label, or the running icon with the elapsed time from item. When neither case
	 * holds, the views are left as they are.
	 */
	private void refreshTimer(View view, DisplayItem item, String tileId,
	                          DisplayManager timerDisplayManager) {
		boolean show = false;
		DisplayManager.Type type = DisplayManager.Type.INOUT;
		// icons for the idle and the running state
		int[] timer = {DisplayManager.TimerIcons.PLAY, DisplayManager.TimerIcons.PLAYING};
		switch (tileId) {
			case "{E71D900F-E4E4-4CB8-B2EA-F3AE4B1942FE}":
				if (showScanner) {
					show = true;
					// In scanner mode the tile is always shown, and its idle icon is the in/out
					// drawable instead of play.
					timer = new int[]{R.drawable.ic_in_out, DisplayManager.TimerIcons.PLAYING};
				} else {
					show = showInOutTimer;
				}
				break;
			case "{968A9F57-C238-4E1C-9EC7-E6F118061DF5}":
				show = showTimesheet;
				type = DisplayManager.Type.TIMESHEET;
				break;
		}
		// Asks the manager again rather than testing the item parameter.
		final boolean newStart = timerDisplayManager.getTimerItem() == null && timerDisplayManager.isPeriodSet();
		if (newStart) {
			((IconButton)view.findViewById(R.id.tileButton)).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.tileButtonLabel)).setVisibility(View.GONE);
		} else if (show) {
			final TextView tileButtonLabel = ((TextView)view.findViewById(R.id.tileButtonLabel));
			tileButtonLabel.setVisibility(View.VISIBLE);
			final IconButton button = (IconButton)view.findViewById(R.id.tileButton);
			button.setVisibility(View.VISIBLE);
			if (item == null) {
				button.setIconResource(timer[0]);
				tileButtonLabel.setText(R.string.label_timer_start);
			} else {
				button.setIconResource(timer[1]);
				// The elapsed time is measured from the item's timer time and formatted for
				// display.
				final String elapsedTime = DisplayManager.formatTimer(DisplayManager.getTimeElapsed(item.getTimerTime()));
				// The text is replaced only when it differs, ignoring case, so repeated refreshes
				// with the same value leave the label alone.
				if (!tileButtonLabel.getText().toString().equalsIgnoreCase(elapsedTime)) {
					tileButtonLabel.setText(elapsedTime);
				}
			}
		}
	}

}
