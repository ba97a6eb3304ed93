/*
 * Shows a list of items narrowed by an ItemFilter taken from the launch intent, or summed groups
 * of items per day, week or month. It also lets the user delete, restore, purge, upload or mail
 * items. The mode bit flags drive the screen: onModeChanged updates multi-select, the status
 * filter and the tab menu, then reloads. createLoader chooses between the item loader and the
 * group loader from those same bits. Sync work runs through AbacusSyncTask. When it succeeds and
 * has follow-up requests, a second remote refresh is posted after a delay. The sync listener,
 * registered in onStart and removed in onStop, reloads the list after a sync of a matching
 * account.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Optional;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.activity.item.tasks.MailReport;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Item.Status;
import ch.abacus.android.abaclik2.data.Item.Type;
import ch.abacus.android.abaclik2.display.DisplayFab;
import ch.abacus.android.abaclik2.display.ReportSyncDialog.ReportSyncDialogLegacy;
import ch.abacus.android.abaclik2.display.ReportSyncDialog.ReportSyncDialogLegacy.TYPE;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.abaclik2.sync.AbacusContentProvider;
import ch.abacus.android.abaclik2.sync.AbacusSyncListener;
import ch.abacus.android.abaclik2.sync.AbacusSyncService;
import ch.abacus.android.abaclik2.sync.AbacusSyncTask;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.util.ItemAction;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abaclik2.util.ItemSyncUtils;
import ch.abacus.android.abaclik2.util.event.EventReporter;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.manager.task.TaskManager.LifecycleScope;
import ch.abacus.android.lib.overlay.OverlayView;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.LazyCursorList;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.util.message.MessageCallback;
import ch.abacus.android.lib.viewmodel.Visitor;
import ch.abacus.android.message.LogMessage.Level;
import ch.abacus.android.persistence.Order;

import com.google.android.material.tabs.TabLayout;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import io.zerocopy.json.validator.SchemaViolation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.inject.Inject;

/**
 * Item rows come from ItemListAdapter, and summed groups from ItemSummaryListAdapter. A load swaps
 * the list's content to whichever adapter the current mode needs.
 */
public class ItemListActivity extends ListActivity<Item> {

	private static final String												TAG							= ItemListActivity.class.getName();

	public static final int													REQUEST_OPEN_ITEM			= 1;
	public static final int													REQUEST_CREATE_ITEM			= 2;

	public static final String												EXTRA_FILTER				= TAG + ":filter";
	/**
	 * The mode flags sit at bit 15 and above. MODE_SUM is 1 << 15 = 32768, MODE_SUM_DAILY is
	 * 65536, and MODE_SUM_WEEKLY is 131072. Each later flag doubles.
	 */
	public static final int													MODE_SUM					= 1 << 15;

	public static final int													MODE_SUM_DAILY				= MODE_SUM << 1;
	public static final int													MODE_SUM_WEEKLY				= MODE_SUM << 2;
	public static final int													MODE_SUM_MONTHLY			= MODE_SUM << 3;
	public static final int													MODE_SUM_YEARLY				= MODE_SUM << 4;
	public static final int													MODE_SYNCHRONIZE			= MODE_SUM << 5;
	public static final int													MODE_FILTER_NOT_COMPLETED	= MODE_SUM << 6;
	public static final int													MODE_FILTER_COMPLETED		= MODE_SUM << 7;
	/**
	 * MODES_SUM leaves out MODE_SUM itself. MODE_SUM lets the summarize action appear, and a sum
	 * bit from this mask makes the list show groups.
	 */
	public static final int													MODES_SUM					= MODE_SUM_DAILY | MODE_SUM_WEEKLY | MODE_SUM_MONTHLY | MODE_SUM_YEARLY;
	public static final int													MODES_FILTER				= MODE_FILTER_NOT_COMPLETED | MODE_FILTER_COMPLETED;
	/**
	 * The delay in milliseconds before the second refresh that follows a successful upload with
	 * follow-up requests.
	 */
	private static final int												REMOTE_REFRESH_DELAY		= 8000;

	public static final ItemToId											ITEM_TO_ID					= new ItemToId();

	@Inject
	EventReporter															eventReporter;

	@Inject
	ItemActionUtils															itemActionUtils;

	@Inject
	ItemManager																itemManager;

	@Inject
	ItemSyncUtils															itemSyncUtils;

	@Inject
	AbaCliKAccountManager													accountManager;

	@Inject
	MailReport																mailReport;

	@Inject
	ZoneTriggerManager														zoneTriggerManager;

	/**
	 * Tab labels and mode bits are matched by index: the tab at position i switches to
	 * filterModes[i] or sumModes[i]. The sum tabs offer no yearly entry.
	 */
	private final int[]														filterLabels				= new int[] { R.string.item_filter_pending, R.string.item_filter_completed	};
	private final int[]														filterModes					= new int[] { MODE_FILTER_NOT_COMPLETED, MODE_FILTER_COMPLETED				};
	private final int[]														sumLabels					= new int[] { R.string.sum_daily, R.string.sum_weekly, R.string.sum_monthly	};
	private final int[]														sumModes					= new int[] { MODE_SUM_DAILY, MODE_SUM_WEEKLY, MODE_SUM_MONTHLY				};

	private DisplayFab														fab;
	private ItemListAdapter													itemListAdapter;
	private ItemSummaryListAdapter											itemSummaryListAdapter;
	private ItemFilter														itemFilter;
	private Filter															filter;
	private OverlayView														helpOverlayView;

	/**
	 * An empty runnable handed to startUIUpdates and stopUIUpdates, so the UI-update hooks run
	 * with no work to do.
	 */
	private Runnable														listUIUpdate;
	private ItemSyncUtils.SyncCallbacks										callbacks;
	private ItemSyncUtils.SyncBatchCallbacks								multiCallbacks;
	private AbacusSyncListener												syncListener;

	/**
	 * Builds a filter for one item's type, newest first, restricted to that item's account when
	 * the account id is set.
	 */
	private static ItemFilter makeFilter(Item item) {
		ItemFilter filter = ItemFilter.inboxWithType(item.getTypeEnum(), Order.DESC, Boolean.FALSE, Boolean.TRUE);
		if (item.getAccountId() != null) {
			filter.inAccount(item.getAccountId());
		}
		return filter;
	}

	/**
	 * Any type other than the four listed cases ends in an AssertionError.
	 */
	private static int makeTitle(Item item) {
		Type type = item.getTypeEnum();
		switch (type) {
			case ACTIVITY:
				return R.string.tile_activities;
			case DOCUMENTS_ONLY:
				return R.string.tile_documents;
			case EXPENSE:
				return R.string.tile_expenses;
			case PRESENCE:
				return R.string.tile_presence;
		}
		throw new AssertionError();
	}

	/**
	 * The theme extra is picked from the filter's single type, or from null when the filter holds
	 * no type or several.
	 */
	public static Intent createIntent(Context context, int mode, Serializable title, ItemFilter filter) {
		Intent intent = new Intent(context, ItemListActivity.class);
		intent.putExtra(EXTRA_MODE, mode);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_FILTER, filter);
		intent.putExtra(ActivityUtils.EXTRA_THEME, ActivityUtils.pickTheme(ItemFilter.getSingleTypeOrNull(filter)));
		return intent;
	}

	public static Intent createFilterListIntent(Context context, Serializable title, ItemFilter filter) {
		// Both launch variants start in pending-status mode with summing allowed. They differ only
		// in the fixed bits combined into the mode.
		return createIntent(context, MODE_FILTER_NOT_COMPLETED | MODE_SUM | 0x92, title, filter);
	}

	public static Intent createTileIntent(Context context, Serializable title, ItemFilter filter) {
		return createIntent(context, MODE_FILTER_NOT_COMPLETED | MODE_SUM | 0x97, title, filter);
	}

	public static Intent createTileIntent(Context context, Item item) {
		// Derives the title and filter from the item, so the list shows its type's open,
		// non-deleted items in its account.
		return createTileIntent(context, makeTitle(item), makeFilter(item));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Context applicationContext = getApplicationContext();
		final Bundle intentExtras = getIntent().getExtras();

		// A launch without a filter extra gets an empty ItemFilter, so later code can call
		// itemFilter methods without null checks.
		itemFilter = (ItemFilter) intentExtras.getParcelable(EXTRA_FILTER);
		if (itemFilter == null) {
			itemFilter = new ItemFilter();
		}

		itemListAdapter = new ItemListAdapter(this, accountManager, itemManager, itemActionUtils);
		itemSummaryListAdapter = new ItemSummaryListAdapter(this, itemManager);

		// Callbacks for syncing a single item. execute runs the requests, and the other methods
		// react when an item is flagged, locked or fails validation.
		callbacks = new ItemSyncUtils.SyncCallbacks() {

			@Override
			public void execute(List<SyncRequest> requests, final List<SyncRequest> followUpRequests) {
				// The task runs in LifecycleScope.NONE and finishes with a refresh. Follow-up
				// requests are acted on only after a true result.
				scheduleAsyncTask(LifecycleScope.NONE, new AbacusSyncTask(ItemListActivity.this, requests), new AbstractExecutionListener<Boolean>() {
					@Override
					public void onExecutionFinished(Boolean item) {
						// A null or false result skips the delayed follow-up, but the list still
						// refreshes at once.
						if (item != null && item.booleanValue() && followUpRequests != null) {
							taskManager.getHandler().postDelayed(
									()-> refreshAfterSync(followUpRequests),
									REMOTE_REFRESH_DELAY);
						}
						refresh();
					}

					private void refreshAfterSync(List<SyncRequest> followUpRequests) {
						// Checks the activity's state when the delay ends, not when the sync
						// finishes. A started activity refreshes through its own task, and
						// otherwise the account manager asks the sync service to run the follow-up
						// requests.
						if (ItemListActivity.this.isStarted()) {
							// If the activity is in foreground, use the
							// activity's own task.
							ItemListActivity.this.refreshRemoteData(false, false);
						} else {
							// Otherwise, use the sync service.
							accountManager.requestSync(applicationContext, followUpRequests);
						}
					}
				}, null);
			}

			@Override
			public void onItemFlagged() {
				refresh();
			}

			@Override
			public void onItemLocked() {
				newMessage().
						withLevel(Level.ERROR).
						withTitle(R.string.error_title_cannot_modify).
						withMessage(R.string.error_message_item_locked_by_background_operation).
						show();
			}

			@Override
			public void onValidationFailed(final Item item, Collection<SchemaViolation> violations) {
				// Refreshes the adapter before showing the message, so the row no longer appears
				// flagged.
				itemListAdapter.refresh();
				showValidationMessage(
						ItemListActivity.this, item.getAccountId(),
						getResources().getString(R.string.error_title_cannot_flag),
						violations,
						new MessageCallback() {

							@Override
							public CharSequence getActionLabel(Context context, int id) {
								return context.getString(id);
							}

							// The only action offered is "show", which opens the item for editing.
							// Any other id reports that it was not handled.
							@Override
							public boolean onActionClicked(Activity activity, int id) {
								switch (id) {
									case R.string.action_show:
										activity.startActivity(ItemDetailsActivity.createEditIntent(activity, item));
										return true;
								}
								return false;
							}

							@Override
							public int[] getActions() {
								return new int[] { R.string.action_show };
							}

							@Override
							public void onDismissed() {
							}

							@Override
							public void onShown() {
							}
						});

			}

		};

		// Batch callbacks follow the same success and follow-up steps as the single-item
		// callbacks. They run as a job with a notification, and a failed job also triggers a
		// refresh.
		multiCallbacks = new ItemSyncUtils.SyncBatchCallbacks() {

			@Override
			public void execute(List<SyncRequest> requests, final List<SyncRequest> followUpRequests) {
				newJob(new AbacusSyncTask(ItemListActivity.this, requests)).
						inScope(LifecycleScope.NONE).
						withNotification(true).
						withTitle(R.string.progress_synchronizing_items).
						notify(new AbstractExecutionListener<Boolean>() {

							@Override
							public void onExecutionFailed(Throwable error) {
								super.onExecutionFailed(error);
								refresh();
							}

							@Override
							public void onExecutionFinished(Boolean success) {
								super.onExecutionFinished(success);
								if (success != null && success.booleanValue()) {
									taskManager.getHandler().postDelayed(
											()-> refreshAfterSync(followUpRequests),
											REMOTE_REFRESH_DELAY);
								}
								refresh();
							}

							private void refreshAfterSync(List<SyncRequest> followUpRequests) {
								if (ItemListActivity.this.isStarted()) {
									// If the activity is in foreground, use the
									// activity's own task.
									ItemListActivity.this.refreshRemoteData(false, false);
								} else {
									// Otherwise, use the sync service.
									accountManager.requestSync(applicationContext, followUpRequests);

								}
							}
						}).
						schedule();
			}

			@Override
			public void onItemBatchFlagged() {
				refresh();
			}

		};

		menuLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>() {

			@Override
			public void onTabSelected(final TabLayout.Tab tab) {
				// updateMenu sets menuUpdating while it rebuilds the tabs, so its own tab
				// selection does not start a mode switch here.
				if (!menuUpdating) {
					postToUiThread(new Runnable() {

						@Override
						public void run() {
							// The tab position is read as a sum mode while any sum bit is set, and
							// as a status filter otherwise.
							if (anyModeBitsSet(MODES_SUM)) {
								switchModeBits(MODES_SUM, sumModes[tab.getPosition()]);
							} else {
								switchModeBits(MODES_FILTER, filterModes[tab.getPosition()]);
							}
						}
					});
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

		});

		ItemListAdapter.ActionListener actionListener = new ItemListAdapter.ActionListener() {

			@Override
			public void onClick(View view, Item item) {
				itemClicked(item);
			}

			@Override
			public void onLongClick(View view, Item item) {
				itemLongClicked(view, item);
			}

			@Override
			public void onEdit(View view, Item item) {
				onEditItem(item);
			}

			@Override
			public void onDelete(View view, Item item) {
				// Delete, undelete, purge and unflag all stop with an error message when the
				// manager reports the item as locked.
				if (itemManager.isLocked(item)) {
					newMessage().
							withLevel(Level.ERROR).
							withTitle(R.string.error_title_cannot_modify).
							withMessage(R.string.error_message_item_locked_by_background_operation).
							show();
					return;
				}

				itemManager.delete(item);
				refresh();
			}

			@Override
			public void onUndelete(View view, Item item) {
				if (itemManager.isLocked(item)) {
					newMessage().
							withLevel(Level.ERROR).
							withTitle(R.string.error_title_cannot_modify).
							withMessage(R.string.error_message_item_locked_by_background_operation).
							show();
					return;
				}

				itemManager.undelete(item);
				refresh();
			}

			@Override
			public void onPurge(View view, Item item) {
				if (itemManager.isLocked(item)) {
					newMessage().
							withLevel(Level.ERROR).
							withTitle(R.string.error_title_cannot_modify).
							withMessage(R.string.error_message_item_locked_by_background_operation).
							show();
					return;
				}

				itemManager.purge(item);
				refresh();
			}

			@Override
			public void onFlag(View view, Item item) {

				// Flagging does not check the lock here. The sync utility reports a locked item
				// through onItemLocked.
				itemSyncUtils.sync(ItemListActivity.this, callbacks, item, itemFilter, 0);
			}

			@Override
			public void onUnflag(View view, Item item) {
				if (itemManager.isLocked(item)) {
					newMessage().
							withLevel(Level.ERROR).
							withTitle(R.string.error_title_cannot_modify).
							withMessage(R.string.error_message_item_locked_by_background_operation).
							show();
					return;
				}

				// Unflagging sets the status back to CREATED and saves it, then reports the event
				// after the refresh.
				item.setStatusEnum(Status.CREATED);
				itemManager.update(item);
				refresh();
				eventReporter.reportItemUnflagged(item);

			}

			@Override
			public void onSync(View view, Item item) {
				// Sync and mail on a single row both open the upload dialog with no preset type,
				// so the user picks the action.
				processUpload(Collections.singletonList(item.getId()));
			}

			@Override
			public void onSendMail(View view, Item item) {
				processUpload(Collections.singletonList(item.getId()));
			}

			@Override
			public void onSelectionChanged() {
				updateActions();
			}
		};

		itemListAdapter.setActionListener(actionListener);

		itemSummaryListAdapter.setActionListener(new ItemSummaryListAdapter.ActionListener() {

			@Override
			public void onClick(Group group) {
				// Narrows the group filter that the last group load stored in filter to the
				// clicked group, and copies type, order and business from the current filter.
				// Deleted items are excluded.
				ItemFilter filter = new ItemFilter().inGroup(
						ItemListActivity.this.filter,
						group);
				filter.withTypes(itemFilter.getTypes());
				filter.setOrder(itemFilter.getOrder());
				filter.withBusiness(itemFilter.getBusiness());
				filter.withDeleted(Boolean.FALSE);

				CharSequence title = getTitle();

				Intent intent = createIntent(
						ItemListActivity.this,
						getMode() & ~(MODE_SYNCHRONIZE | MODE_SUM | MODES_SUM | MODE_REFRESH),
						(title != null ? title.toString() : null),
						filter
						);
				startActivity(intent);
			}

		});

		syncListener = new AbacusSyncListener(new Handler(), null) {

			@Override
			protected void onSyncSucceeded(String accountType, boolean extras, Uri url) {
				onSyncEnded(url);
			}

			@Override
			protected void onSyncFailed(String accountType, boolean extras, Uri url) {
				onSyncEnded(url);
			}

			private void onSyncEnded(Uri url) {
				// Only syncs whose URI resolves to an account trigger a reload.
				if (AbacusContentProvider.getRequestUriAccount(url) != null) {
					refresh();
				}
			}

			@Override
			protected void onSyncStarted(String authority, boolean extras, Uri url) {
			}

		};

		// Marks the item whose id came in the EXTRA_ACTIVATED_ITEM extra; the value may be null.
		itemListAdapter.setActivatedItemId((Long) intentExtras.getSerializable(EXTRA_ACTIVATED_ITEM));
		listUIUpdate = new Runnable() {

			@Override
			public void run() {
			}

		};

		// The add button exists only when the filter names types, and it takes its color from the
		// first type. With no types, fab stays null and no scroll listener is added.
		if (itemFilter.getTypes() != null) {
			fab = new DisplayFab(this);
			fab.setFabColor(itemFilter.getTypes()[0]);
			fab.setFabImageResource(R.drawable.fab_add);
			fab.setOnDisplayFabListener(new DisplayFab.OnDisplayFabListener() {

				@Override
				public void onClicked(int id) {
					addNew(false);
				}
			});
			fab.create();

			listView.addOnScrollListener(new RecyclerView.OnScrollListener() {

				int scrollDy = 0;

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					// scrollDy adds up the total vertical scroll. Scrolling down 40 and back up 40
					// brings it to 0, which shows the button again; any net downward scroll hides
					// it.
					scrollDy += dy;
					if (scrollDy <= 0 && !fab.isVisible()) {
						fab.setVisibility(true);
					} else if (scrollDy > 0 && fab.isVisible()) {
						fab.setVisibility(false);
					}
				}

			});
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		startUIUpdates(listUIUpdate);

		// The listener is removed again in onStop, so list reloads from sync events happen only
		// while the activity is started.
		AbacusSyncService.addSyncListener(AbacusContentProvider.BASE_URI, true, syncListener);

		// Scrolls to the activated item each time the activity starts.
		setActivatedElement(itemListAdapter.getActiveItemId(), true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The help overlay needs a non-empty list and the preference still on. The preference is
		// switched off before attaching, so the overlay appears once. Any other resume detaches an
		// existing overlay.
		if ((listView.getAdapter() != null && listView.getAdapter().getItemCount() > 0) && preferenceManager.getBoolean(R.string.pref_key_help_overlays_item_list)) {
			preferenceManager.putBoolean(R.string.pref_key_help_overlays_item_list, false);
			ViewGroup activityContentView = (ViewGroup) ch.abacus.android.lib.util.android.ActivityUtils.getContentView(this);
			ViewGroup rootView = (ViewGroup) activityContentView.getRootView();

			if (helpOverlayView == null) {
				helpOverlayView = new OverlayView(this);
			}

			helpOverlayView.attach(this, rootView, new ItemListOverlayRenderer(this, activityContentView));
		} else if (helpOverlayView != null) {
			helpOverlayView.detach();
			helpOverlayView = null;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		stopUIUpdates(listUIUpdate);
		AbacusSyncService.removeSyncListener(syncListener);
	}

	public void setActivatedElement(final Long itemId, boolean scroll) {
		itemListAdapter.setActivatedItemId(itemId);

		if (scroll) {
			// Whether the activity is resumed is read now and passed on as the ensure-visible flag
			// for the scroll.
			final boolean ensureVisible = isResumedCompat();
			scrollToFirstMatching(itemListAdapter, new Visitor<Item>() {
				@Override
				public boolean visit(Item item) {
					// Objects.equals lets a null itemId match an item with a null id and compare
					// Long values safely.
					return Objects.equals(item.getId(), itemId);
				}
			}, true, ensureVisible);
		}
	}

	private List<Item> loadSelectedItems() {
		return itemManager.loadItems(itemListAdapter.getSelection());
	}

	@Override
	protected List<Action> getActions() {
		List<Action> actions = new ArrayList<>(super.getActions());

		// The edit toggle is left out while sums are shown. It turns MODE_MULTI off, or sets
		// MODE_MULTI while switching off the fixed bit named in the call.
		if (!anyModeBitsSet(MODES_SUM)) {
			actions.add(new Action(
					modeBitsSet(MODE_MULTI) ? R.drawable.ic_action_edit2 : R.drawable.ic_action_edit1,
					R.string.action_edit,
					new Runnable() {

						@Override
						public void run() {
							if (modeBitsSet(MODE_MULTI)) {
								switchModeBits(MODE_MULTI, 0);
							} else {
								switchModeBits(262144, MODE_MULTI);
							}
							refresh();
						}
					}
					)
			);
		}

		if (!modeBitsSet(MODE_MULTI)) {
			// The summarize action needs MODE_SUM. It switches all sum bits off, or turns daily
			// summing on when none is set.
			if (modeBitsSet(MODE_SUM)) {
				final boolean isSum = anyModeBitsSet(MODES_SUM);
				actions.add(new Action(
						isSum ? R.drawable.ic_action_summarize2 : R.drawable.ic_action_summarize1,
						R.string.action_summarize,
						new Runnable() {

							@Override
							public void run() {
								switchModeBits(MODES_SUM, !isSum ? MODE_SUM_DAILY : 0);
								refresh();
							}
						}
						)
				);
			}
		}

		actions.addAll(getItemActions());

		return actions;

	}

	private List<Action> getItemActions() {
		List<Action> actions = new ArrayList<Action>();

		// With no selection, the offered actions come from all listed items. A non-empty selection
		// replaces that set with the actions available for the selected items.
		List<Item> allItems = itemListAdapter.getElements();
		List<Item> selectedItems = loadSelectedItems();
		Set<ItemAction> available = itemManager.getAllItemActions(allItems);
		if (!selectedItems.isEmpty()) {
			available = itemManager.getAvailableItemActions(selectedItems);
		}

		if (available.contains(ItemAction.DELETE)) {
			actions.add(new Action(
					R.drawable.selector_foobar_button_delete,
					R.string.action_delete,
					new Runnable() {

						@Override
						public void run() {
							onClickFoobarButtonDelete();
						}

					}));
		}

		if (available.contains(ItemAction.UPLOAD)) {
			actions.add(new Action(
					R.drawable.selector_foobar_button_synchronize,
					R.string.action_synchronize,
					new Runnable() {

						@Override
						public void run() {
							onClickFoobarButtonSynchronize();
						}

					}));
		}

		if (available.contains(ItemAction.MAIL)) {
			actions.add(new Action(
					R.drawable.selector_foobar_button_mail,
					R.string.action_send,
					new Runnable() {

						@Override
						public void run() {
							onClickFoobarButtonSendMail();
						}

					}));
		}

		if (available.contains(ItemAction.UNDELETE)) {
			actions.add(new Action(
					R.drawable.selector_foobar_button_undelete,
					R.string.action_undelete,
					new Runnable() {

						@Override
						public void run() {
							onClickFoobarButtonUndelete();
						}

					}));
		}

		// Purge reuses the delete icon and label. It appears in place of, or next to, delete
		// whenever the manager offers it.
		if (available.contains(ItemAction.PURGE)) {
			actions.add(new Action(
					R.drawable.selector_foobar_button_delete,
					R.string.action_delete,
					new Runnable() {

						@Override
						public void run() {
							onClickFoobarButtonPurge();
						}

					}));
		}

		return actions;
	}

	@Override
	protected void onModeChanged() {
		super.onModeChanged();
		// Multi-select needs MODE_MULTI with the fixed bit 262144 cleared. Any other state clears
		// the current selection.
		boolean isMultiselectable = modeBitsSet(MODE_MULTI) && !modeBitsSet(262144);

		// The adapter can still be null when a mode change arrives before onCreate has created it.
		if (itemListAdapter != null) {
			itemListAdapter.setMultiselectEnabled(isMultiselectable);

			if (!isMultiselectable) {
				itemListAdapter.clearSelection();
			}
		}

		// The status filter must be updated before refresh, because the next loader reads
		// itemFilter.
		updateFilter();
		updateMenu();
		refresh();
	}

	@Override
	protected Task<Boolean> createRemoteRefreshTask(boolean force) {
		// Builds the remote refresh from the sync requests the manager derives from the current
		// filter. The force flag is not used.
		List<SyncRequest> requests = itemManager.createSyncRequests(itemFilter);
		return new AbacusSyncTask(this, requests.toArray(new SyncRequest[requests.size()]));
	}

	@Override
	protected AsyncLoader<?> createLoader(final String constraint) {
		// The filter reference is captured when the loader is created, so the background load uses
		// that object.
		final ItemFilter finalItemFilter = itemFilter;

		if (anyModeBitsSet(MODES_SUM)) {
			final ItemFilter.GroupTimeSpan timeSpan;
			// Exactly one sum bit selects the time span. Two bits set together, or none, fall to
			// the default and give a null span.
			switch (getMode() & MODES_SUM) {
				case MODE_SUM_DAILY:
					timeSpan = ItemFilter.GroupTimeSpan.DAILY;
					break;
				case MODE_SUM_WEEKLY:
					timeSpan = ItemFilter.GroupTimeSpan.WEEKLY;
					break;
				case MODE_SUM_MONTHLY:
					timeSpan = ItemFilter.GroupTimeSpan.MONTHLY;
					break;
				case MODE_SUM_YEARLY:
					timeSpan = ItemFilter.GroupTimeSpan.YEARLY;
					break;
				default:
					timeSpan = null;
			}

			return new AsyncLoader<LazyCursorList<Group>>() {

				Filter newFilter;

				@Override
				public LazyCursorList<Group> load(TaskCallbacks callbacks) throws Exception {
					newFilter = ItemFilter.createGroupFilter(ItemListActivity.this, daoSession, timeSpan, finalItemFilter);

					// Groups are sorted by date newest first, then by unit code, then by currency,
					// ignoring case for currency.
					return itemManager.getItemGroups(
							newFilter,
							null,
							null,
							new String[] { "date", "unitCode", "currency" },
							new Order[] { Order.DESC, Order.ASC, Order.ASC_CI }
							);
				}

				@Override
				public void onApplyResult(final LazyCursorList<Group> result) {
					setListContent(itemSummaryListAdapter, new ViewUtils.AdapterUpdateCallback<ItemSummaryListAdapter>() {

						@Override
						public void updateAdapter(ItemSummaryListAdapter adapter) {
							// The group filter is stored only when the result is applied, so the
							// group click handler uses the filter behind the groups on screen.
							filter = newFilter;
							adapter.setTimeSpan(timeSpan);
							adapter.setDataByRef(result);
						}
					});
				}
			};
		} else {
			return new AsyncLoader<List<Item>>() {

				@Override
				public List<Item> load(TaskCallbacks callbacks) throws Exception {
					return itemManager.getItems(
							finalItemFilter,
							constraint);
				}

				@Override
				public void onApplyResult(final List<Item> result) {
					setListContent(itemListAdapter, new ViewUtils.AdapterUpdateCallback<ItemListAdapter>() {

						@Override
						public void updateAdapter(ItemListAdapter adapter) {
							// Multi-select is set from MODE_MULTI alone here, and the actions are
							// rebuilt from the new data.
							itemListAdapter.setMultiselectEnabled(modeBitsSet(MODE_MULTI));
							itemListAdapter.setDataByRef(result);
							updateActions();
						}
					});
				}
			};
		}
	}

	@Override
	protected void onPreLoad(String constraint) {
		// Search is turned off while groups are shown, since the group loader ignores the
		// constraint.
		setSearchEnabled(!anyModeBitsSet(MODES_SUM));
	}

	@Override
	public void onAddNewItem(String accountId) {
		// Switches to the pending tab before opening the form, so the new item can appear in the
		// list on return.
		switchModeBits(MODES_FILTER, MODE_FILTER_NOT_COMPLETED);
		addNew(true);
	}

	private void addNew(boolean addAlways) {
		// With no accounts in the filter, a toast is shown instead. Otherwise the new item goes to
		// the first account, and a null or false timesheet flag counts as false.
		if (itemFilter.getAccounts() == null || itemFilter.getAccounts().length == 0) {
			Toast.makeText(this, R.string.no_account_found, Toast.LENGTH_SHORT).show();
		} else {
			boolean isTimesheet = (itemFilter.getTimesheet() != null && itemFilter.getTimesheet().booleanValue());
			startActivityForResult(ItemDetailsActivity.createNewItemIntent(
					this,
					itemFilter.getAccounts()[0],
					ItemFilter.getSingleTypeOrNull(itemFilter),
					itemFilter.getBusiness(),
					addAlways,
					false,
					isTimesheet),
					REQUEST_CREATE_ITEM,
					null);
		}
	}

	@Override
	public void onDeleteItem(Item item) {
		try {
			// A failing delete is logged and the list still refreshes.
			itemManager.delete(item);
		} catch (Exception ex) {
			Log.e(TAG, "Failed to delete item", ex);
		}

		refresh();
	}

	@Optional
	void onClickFoobarButtonDelete() {
		// With no selection, the action covers every listed item. The flag telling whether that
		// fallback happened goes to executeActionYesNo with the confirmation text.
		List<Item> items = loadSelectedItems();
		boolean noSelection = items.isEmpty();
		if (noSelection) {
			items = itemListAdapter.getElements();
		}
		if (!items.isEmpty()) {
			final List<Item> affectedItems = items;
			executeActionYesNo(
					noSelection,
					R.string.confirmation_delete_all_items,
					new Runnable() {

						@Override
						public void run() {
							itemManager.delete(affectedItems);

							refresh();
						}
					});
		}

	}

	@Optional
	void onClickFoobarButtonSynchronize() {
		Set<Long> items = itemListAdapter.getSelection();
		// Without a selection, all listed items are mapped to their ids through a transformed
		// collection view.
		processUpload(items.isEmpty() ? Collections2.transform(itemListAdapter.getElements(), ITEM_TO_ID) : items, TYPE.SYNC);
	}

	@Optional
	void onClickFoobarButtonSendMail() {
		Set<Long> items = itemListAdapter.getSelection();
		processUpload(items.isEmpty() ? Collections2.transform(itemListAdapter.getElements(), ITEM_TO_ID) : items, TYPE.MAIL);
	}

	@Optional
	void onClickFoobarButtonUndelete() {
		List<Item> items = loadSelectedItems();
		boolean noSelection = items.isEmpty();
		if (noSelection) {
			items = itemListAdapter.getElements();
		}
		if (!items.isEmpty()) {
			final List<Item> affectedItems = items;
			executeActionYesNo(
					noSelection,
					R.string.confirmation_undelete_all_items,
					new Runnable() {

						@Override
						public void run() {
							itemManager.undelete(affectedItems);
							refresh();
						}
					});
		}
	}

	@Optional
	void onClickFoobarButtonPurge() {
		List<Item> items = loadSelectedItems();
		boolean noSelection = items.isEmpty();
		if (noSelection) {
			items = itemListAdapter.getElements();
		}
		if (!items.isEmpty()) {
			final List<Item> affectedItems = items;
			executeActionYesNo(
					noSelection,
					R.string.confirmation_purge_all_items,
					new Runnable() {

						@Override
						public void run() {
							itemManager.purge(affectedItems);
							// The selection is cleared after a purge, and the refresh follows.
							itemListAdapter.clearSelection();
							refresh();
						}
					});
		}

	}

	@Override
	protected void onEditItem(Item item) {
		Bundle bundle = new Bundle();
		bundle.putLong("itemId", item.getId());

		startActivityForResult(ItemDetailsActivity.createEditIntent(this, item), REQUEST_OPEN_ITEM, null);
	}

	@OnActivityResult({
					REQUEST_OPEN_ITEM, REQUEST_CREATE_ITEM
	})
	public void onItemClosed(int resultCode, Intent data) {
		// The returned item id is activated and scrolled to. With no result data, the activation
		// is cleared.
		setActivatedElement((data != null ? (Long) data.getSerializableExtra(ItemDetailsActivity.RESULT_EXTRA_ITEM_ID) : null), true);
	}

	private void updateFilter() {
		// Neither filter bit, or both together, leaves the filter's statuses as they are.
		switch (getMode() & MODES_FILTER) {
			case MODE_FILTER_NOT_COMPLETED:
				itemFilter.withStatuses(Status.STATUSES_NOT_COMPLETED);
				break;
			case MODE_FILTER_COMPLETED:
				itemFilter.withStatuses(Status.STATUSES_COMPLETED);
				break;
		}
	}

	private void updateMenu() {
		try {
			menuUpdating = true;

			final boolean isSum = anyModeBitsSet(MODES_SUM);

			final int[] labels = (isSum) ? sumLabels : filterLabels;
			final int[] modes = (isSum) ? sumModes : filterModes;

			// The tab bar shows whenever any sum or filter bit is set, and its tabs follow the sum
			// or filter arrays.
			menuLayout.setVisibility((anyModeBitsSet(MODES_SUM | MODES_FILTER) ? View.VISIBLE : View.GONE));
			menuLayout.removeAllTabs();

			TabLayout.Tab selectedTab = null;
			for (int i = 0; i < labels.length; i++) {
				int label = labels[i];
				TabLayout.Tab tab = menuLayout.newTab();
				tab.setText(getText(label));
				menuLayout.addTab(tab);
				if (selectedTab == null) {
					// Selects the first tab whose mode bit is set. With none set, no tab is
					// selected.
					if (modeBitsSet(modes[i])) {
						selectedTab = tab;
					}
				}
			}

			if (selectedTab != null) {
				selectedTab.select();
			}
		} finally {
			// The finally block resets the flag even when rebuilding throws, so tab clicks keep
			// working afterwards.
			menuUpdating = false;
		}
	}

	private void processUpload(Collection<Long> itemIds) {
		processUpload(itemIds, null);
	}

	private void processUpload(Collection<Long> itemIds, TYPE pType) {
		TYPE type = pType;

		System.out.println("[Foobar] " + (type == null ? "Null" : type.name()));
		// An empty id list, or ids that match no item under the current filter, ends the upload
		// without a dialog.
		if (itemIds.isEmpty()) {
			return;
		}

		if (itemManager.getItems(itemFilter.clone().withIds(itemIds), "").isEmpty()) {
			return;
		}

		Item item = itemManager.getItems(itemFilter.clone().withIds(itemIds), "").get(0);
		AbaCliKAccount account = item.getAccount();
		// The first matching item's account decides the dialog. Only an ABACUS-type account with
		// business set can choose the upload type; any other account is limited to mail.
		boolean isBusiness = (account.getType() == AbaCliKAccount.Type.ABACUS.id && account.getBusiness());

		ReportSyncDialogLegacy reportSyncDialog = new ReportSyncDialogLegacy(this, itemManager);
		reportSyncDialog.setData(itemManager, itemIds);
		reportSyncDialog.setDaoSession(daoSession);

		if (itemFilter.getTypes() != null && itemFilter.getTypes().length > 0) {
			reportSyncDialog.setStyleColor(DisplayFab.getStyleColor(itemFilter.getTypes()[0]));
		}
		reportSyncDialog.setOnReportSyncDialogListener(new ReportSyncDialogLegacy.OnReportSyncDialogListener() {

			@Override
			public void onItemsSelected(Collection<Long> itemIds, TYPE type) {
				// SYNC uploads the chosen ids as a batch, and any other type mails a report. An
				// empty choice does nothing.
				if (type == TYPE.SYNC) {
					if (itemIds.size() > 0) {
						itemSyncUtils.syncBatch(ItemListActivity.this, multiCallbacks, itemIds, itemFilter);
					}
				} else {
					if (itemIds.size() > 0) {
						mailReport.send(ItemListActivity.this, itemIds);
					}
				}
			}
		});

		if (isBusiness) {
			if (type == null) {
				reportSyncDialog.show();
			} else {
				reportSyncDialog.show(type);
			}
		} else {
			reportSyncDialog.show(TYPE.MAIL);
		}
	}

	/**
	 * Converts an item to its id for Collections2.transform.
	 */
	private static class ItemToId implements Function<Item, Long> {

		@Override
		public Long apply(Item input) {
			return input.getId();
		}

	}

}
