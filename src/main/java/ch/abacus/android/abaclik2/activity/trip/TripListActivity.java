/*
 * Shows the trips of the account whose id arrives in the intent and turns each row action into
 * work on that trip. The adapter's listener sends clicks, mail, sync, flag, unflag, edit and
 * delete to methods of this activity. Lists are reloaded through the loader from createLoader,
 * which asks TripManager by account and search query. The pull-to-refresh task and the per-trip
 * sync both start from createTripSyncRequest, so both are skipped for an account that cannot sync
 * trips. Start the activity through makeIntent, because onCreate throws without an account id.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncAdapterLoader;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.activity.item.tasks.MailReport;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EntryRestSyncHandler;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.ItemHelper;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.sync.AbacusSyncTask;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.util.TripActionUtils;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.ParcelableUtils;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.message.LogMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Lists the trips of one account, unapproved trips first, then by year. A trip opens its item
 * list; the slide-out buttons offer the actions TripActionUtils allows for the trip.
 */
public class TripListActivity extends ListActivity<Trip> {

    /**
     * The class name prefixes the extra keys, so they cannot clash with keys of the base
     * activities.
     */
    private static final String TAG = TripListActivity.class.getName();

    public static final String EXTRA_ACCOUNT_ID = TAG + ":accountId";

    @Inject
    TripManager tripManager;

    @Inject
    TripActionUtils tripActionUtils;

    @Inject
    MailReport mailReport;

    @Inject
    ItemHelper itemHelper;

    private TripListAdapter adapter;

    private long accountId;

    /**
     * Besides the account id, this sets the browse mode, the empty-list hint, the title and the
     * trips theme that the base activities read.
     */
    public static Intent makeIntent(Context context, long accountId) {
        final Intent intent = new Intent(context, TripListActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(ListActivity.EXTRA_MODE, ListActivity.DEFAULT_BROWSE_MODE);
        intent.putExtra(ListActivity.EXTRA_HINT_NO_DATA, R.string.hint_list_empty);
        intent.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.list_trips);
        intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_trips);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A value of -1 marks a missing extra, because a real account id is never expected to be
        // -1.
        accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1L);
        if (accountId == -1L) {
            throw new IllegalArgumentException("missing account");
        }

        // The adapter gets the managers and tripActionUtils so each row can decide which slide-out
        // buttons it offers.
        adapter = new TripListAdapter(this, accountManager, tripManager, new TripListAdapter.ItemListener() {
            @Override
            public void onClick(Trip trip) {
                itemClicked(trip);
            }

            @Override
            public void onMail(Trip trip) {
                // This gathers the ids of all items on the trip, so the report covers the whole
                // trip rather than one entry.
                final List<Long> itemIds = new ArrayList<>();
                for (Item item : itemHelper.loadAllForTrip(trip)) {
                    itemIds.add(item.getId());
                }
                mailReport.send(TripListActivity.this, itemIds);
            }

            @Override
            public void onSynchronize(Trip trip) {
                synchronize(trip);
            }

            @Override
            public void onFlag(Trip trip) {
                // The list is refreshed after the flag changes so that the row shows the new
                // state.
                tripManager.flag(trip);
                refresh();
            }

            @Override
            public void onUnflag(Trip trip) {
                tripManager.unflag(trip);
                refresh();
            }

            @Override
            public void onEdit(Trip trip) {
                onEditItem(trip);
            }

            @Override
            public void onDelete(final Trip trip) {
                // The delete runs only inside the Runnable that is handed to the yes/no
                // confirmation, so it depends on that prompt.
                executeActionYesNo(true, R.string.confirmation_delete_all_items, new Runnable() {
                    @Override
                    public void run() {
                        onDeleteItem(trip);
                    }
                });
            }
        }, tripActionUtils);
        setListContent(adapter, null);
    }

    /**
     * Leads to the trip settings (the country rules trips are recorded by).
     */
    @Override
    protected List<Action> getActions() {
        // The base actions are copied into a new list so that super's list is not changed when the
        // preferences action is appended.
        final List<Action> actions = new ArrayList<>(super.getActions());
        actions.add(new Action(R.drawable.ic_property, R.string.activity_preferences, new Intent(this, TripPreferencesActivity.class)));
        return actions;
    }

    @Override
    protected void onAddNewItem(String query) {
        // The search query is passed on to the create screen, and the theme is set again so the
        // details screen matches the trips section.
        final Intent intent = TripDetailsActivity.makeCreateIntent(this, accountId, query, false);
        intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_trips);
        startActivity(intent);
    }

    @Override
    protected void onShowItem(Trip trip) {
        // The trip's allowed actions are worked out here and passed along, so the item list offers
        // the same actions as this row.
        startActivity(TripItemListActivity.makeIntent(this, trip, tripActionUtils.getActions(trip)));
    }

    @Override
    protected void onEditItem(Trip trip) {
        startActivity(TripDetailsActivity.makeEditIntent(this, trip));
    }

    @Override
    protected void onDeleteItem(Trip trip) {
        tripManager.delete(trip.getId(), false);
        refresh();
    }

    /**
     * This returns false for every trip, so the base list's generic delete is never offered. Trips
     * can only be deleted from the row's delete button, which asks for confirmation first.
     */
    @Override
    protected boolean canDeleteItem(Trip trip) {
        return false;
    }

    @Override
    protected AsyncLoader<?> createLoader(final String query) {
        // The query reaches TripManager unchanged and may be null or empty.
        return new AsyncAdapterLoader<Trip>(listView, adapter) {
            @Override
            public List<Trip> load(TaskCallbacks callbacks) throws Exception {
                return tripManager.findByAccountAndPattern(accountId, query);
            }
        };
    }

    @Override
    protected Task<Boolean> createRemoteRefreshTask(boolean forceRefresh) {
        final SyncRequest request = createTripSyncRequest();
        // A null task means no remote refresh takes place when the account cannot sync trips.
        return request != null ? new AbacusSyncTask(this, request) : null;
    }

    /**
     * Flags the trip's items for upload, then uploads them and fetches the server's state of the
     * account's trips. The trip's own status is left as it is.
     */
    private void synchronize(Trip trip) {
        // The items are flagged before the request is built so that the upload includes them.
        itemManager.flagItems(this, tripManager.getItemIdsForFlagging(trip));
        final SyncRequest request = createTripSyncRequest();
        if (request != null) {
            // The filter is serialised to a hex string because the invocation extras are strings.
            // It limits the entry upload to this trip's items.
            request.addInvocation(EntryRestSyncHandler.class, Collections.singletonMap(EntryRestSyncHandler.EXTRA_ITEM_FILTER,
                    ParcelableUtils.parcelableToHexString(new ItemFilter().withTripId(trip.getId()))));
            accountManager.requestSync(this, request);
        }
    }

    /**
     * Null, with a message shown, when the account has no system account to sync with.
     */
    private SyncRequest createTripSyncRequest() {
        // A missing account, or one that cannot sync trips down, returns null without any message.
        // Only the exception path below shows one.
        final AbaCliKAccount account = accountManager.loadById(accountId);
        if (account == null || !accountManager.canSyncTripsDown(account)) {
            return null;
        }
        try {
            final SyncRequest request = new SyncRequest(accountManager.getSystemAccount(account));
            request.syncTrips();
            return request;
        } catch (AccountNotFoundException e) {
            // The error is shown to the user and null is returned, so callers skip the sync.
            newMessage().withLevel(LogMessage.Level.ERROR).forThrowable(e).show();
            return null;
        }
    }
}
