/*
 * Runs one trip sync for an account against the clik API 2.1. onPerformSync checks the requested
 * collection type, builds the API client, uploads the account's trips in status NONE or CLOSING
 * and then lists all trips from the server. Both the upload response and the listing go through
 * store, which maps each server trip to a local trip with its days and saves it over the local row
 * with the same remote id. A failed call is recorded on the execution context rather than thrown,
 * so a failed upload does not prevent the download.
 */
package ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler;

import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.base.RestSyncHandlerV2;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.DBToEntryMapper;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EntryToDBMapper;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripDayManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryCollection;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryCollectionType;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Response;

/**
 * Syncs the entry collections (trips) of an account with the clik API 2.1: uploads the open and
 * the closing trips of the account, then stores the account's trips as the server lists them.
 * Trips deleted locally are neither uploaded nor restored by the download.
 */
public class EntryCollectionRestSyncHandler extends RestSyncHandlerV2 {
    private static final String TAG = EntryCollectionRestSyncHandler.class.getCanonicalName();

    /**
     * The value of the {@link EntryCollectionType} to sync, e.g. "trip".
     */
    public static final String EXTRA_ENTRY_COLLECTION_TYPE = "entryCollectionType";

    @Inject
    DaoSession daoSession;
    @Inject
    ItemManager itemManager;
    @Inject
    TripManager tripManager;
    @Inject
    TripDayManager tripDayManager;
    @Inject
    AbaCliKAccountManager abaCliKAccountManager;
    @Inject
    DBToEntryMapper dbToEntryMapper;
    @Inject
    EntryToDBMapper entryToDBMapper;
    @Inject
    UuidGenerator uuidGenerator;

    @Override
    public void onPerformSync(final Context context, final SyncHandler.Params params, final SyncResult syncResult, final ExecutionContext executionContext) throws Exception {
        // Any type other than TRIP aborts the sync before the client is built or any request is
        // sent.
        final String typeValue = params.extras.getString(EXTRA_ENTRY_COLLECTION_TYPE);
        final EntryCollectionType type = EntryCollectionType.fromValue(typeValue);
        if (type != EntryCollectionType.TRIP) {
            throw new IllegalArgumentException("unsupported entry collection type: " + typeValue);
        }

        final ClikApi clikApi = getClikApi(executionContext, params);
        // getMandant returns an Integer that is unboxed here, so an account without a mandant
        // fails with a NullPointerException.
        final String mandant = Integer.toString(params.abaclikAccount.getMandant());
        final AbaCliKAccount account = params.abaclikAccount;

        // Upload: open and closing trips; new ones get their remote id first.
        final List<Trip> trips = tripManager.findByAccountAndStatus(account.getId(), Optional.of(false),
                Trip.Status.NONE, Trip.Status.CLOSING);
        if (!trips.isEmpty()) {
            final List<EntryCollection> collections = new ArrayList<>();
            for (Trip trip : trips) {
                // The remote id is generated and saved before the upload. The trip echoed by the
                // server, and the same trip in the later listing, is then found again by
                // loadByRemoteId and overwrites this row instead of creating a second one.
                if (trip.getRemoteId() == null) {
                    trip.setRemoteId(uuidGenerator.generate());
                    daoSession.getTripDao().update(trip);
                }
                collections.add(dbToEntryMapper.createEntryCollection(tripManager, tripDayManager, trip));
            }
            // The server's answer is stored right away, so local trips take the server's version
            // before the listing is fetched.
            final Response<List<EntryCollection>> uploaded = RestSyncHandler.execute(executionContext,
                    clikApi.createOrUpdateEntryCollections(mandant, collections));
            if (uploaded.isSuccessful()) {
                store(account, uploaded.body());
            } else {
                // The error is only recorded; the download below still runs.
                RestSyncHandler.addError(executionContext, "Failed to upload trips", uploaded);
            }
        }

        // Download: the account's trips as the server has them.
        final Response<List<EntryCollection>> listed = RestSyncHandler.execute(executionContext,
                clikApi.listEntryCollections(mandant, Collections.singletonList(EntryCollectionType.TRIP), null));
        if (listed.isSuccessful()) {
            store(account, listed.body());
        } else {
            RestSyncHandler.addError(executionContext, "Failed to fetch trips", listed);
        }
    }

    /**
     * Stores the trips of the server, each with its days, over the local trips of the same remote
     * id.
     */
    private void store(final AbaCliKAccount account, final List<EntryCollection> collections) {
        // A response without a body stores nothing.
        if (collections == null) {
            return;
        }
        for (EntryCollection collection : collections) {
            // Only Trip models are handled; other entry collections in the list are logged and
            // skipped.
            if (!(collection instanceof ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Trip)) {
                Log.w(TAG, "skipping entry collection of type " + collection.getType());
                continue;
            }
            final ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Trip remoteTrip =
                    (ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Trip) collection;
            final Trip localTrip = tripManager.loadByRemoteId(remoteTrip.getId());
            // A matching local trip flagged as deleted keeps its local state; with no local match
            // at all, a new trip is created further down.
            if (localTrip != null && localTrip.getDeleted()) {
                continue;
            }
            final Trip trip;
            final List<TripDay> tripDays;
            try {
                trip = entryToDBMapper.createTrip(itemManager, tripManager, abaCliKAccountManager, account, remoteTrip);
                tripDays = entryToDBMapper.createTripDays(itemManager, account, remoteTrip);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "invalid trip " + remoteTrip.getId(), e);
                continue;
            }
            // Reusing the local primary key makes the save replace the existing row. For example,
            // a server trip whose remote id matched local trip 7 is saved as id 7, while an
            // unmatched one is saved with whatever id the mapper set.
            if (localTrip != null) {
                trip.setId(localTrip.getId());
            }
            tripManager.save(trip, tripDays);
        }
    }
}
