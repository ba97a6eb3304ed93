/*
 * Sets up one sync adapter per process, lazily under a static lock, and returns its binder when
 * the sync framework binds. A start command with the upload or download action builds one request
 * per Abacus account that has a matching system account and hands them to AbacusSyncWorker; the
 * service stops itself after every command. The static notifyChange posts events on the default
 * EventBus, and listeners receive them once addSyncListener has registered their base URIs.
 */
package ch.abacus.android.abaclik2.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.sync.events.SyncEvent;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abaclik2.sync.events.SyncStartedEvent;
import ch.abacus.android.lib.injection.ObjectGraphHolder;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * Hosts the {@link AbacusSyncAdapter} for Android's sync framework, runs the "upload" and
 * "download" sync alarms, and passes sync progress notifications on to the listeners.
 */
public class AbacusSyncService extends Service {

    private static final String ACTION_UPLOAD = "upload";
    private static final String ACTION_DOWNLOAD = "download";

    /**
     * Guards the lazy creation of syncAdapter, which is static and shared by every instance of
     * this service.
     */
    private static final Object lock = new Object();
    private static AbacusSyncAdapter syncAdapter = null;

    @Inject
    AbaCliKAccountManager accountManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application must implement ObjectGraphHolder; injection has to happen here so
        // accountManager is set before onStartCommand uses it.
        final ObjectGraphHolder objectGraphHolder = (ObjectGraphHolder) getApplication();
        objectGraphHolder.getObjectGraph().inject(this);
        // one adapter for the whole process, as the sync framework expects
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new AbacusSyncAdapter(getApplicationContext(), objectGraphHolder.getObjectGraph());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having created syncAdapter, which Android runs before onBind.
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action schedules nothing but still reaches stopSelf below.
        final String action = intent != null ? intent.getAction() : null;
        if (ACTION_UPLOAD.equals(action) || ACTION_DOWNLOAD.equals(action)) {
            final List<SyncRequest> requests = new ArrayList<>();
            for (AbaCliKAccount account : accountManager.loadAllAbacusAccounts()) {
                final Account systemAccount = accountManager.findSystemAccount(account);
                // Accounts without a system account are skipped, so the list may be empty.
                if (systemAccount != null) {
                    requests.add(ACTION_UPLOAD.equals(action)
                            ? AbacusAccountSync.createUploadSyncRequest(systemAccount)
                            : AbacusAccountSync.createDownloadSyncRequest(systemAccount));
                }
            }
            // The worker merges requests by account; an empty list schedules nothing.
            AbacusSyncWorker.schedule(this, requests);
        }
        // stopSelf(startId) stops the service only if no newer start command has arrived;
        // START_NOT_STICKY keeps a killed service from being restarted.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Posts a sync notification for the account. Without a path it concerns the whole sync pass:
     * its start is posted as {@link SyncStartedEvent}, its end as {@link SyncFinishedEvent}.
     */
    public static void notifyChange(Account systemAccount, AbaCliKAccount abaclikAccount, String path,
                                    String requestId, AbacusContentProvider.UriType uriType) {
        final Uri uri = AbacusContentProvider.createFenceUri(systemAccount, path, requestId, uriType);
        final Long accountId = abaclikAccount != null ? abaclikAccount.getId() : null;
        final SyncEvent event;
        // Only path-less notifications get the specific event types: for example, a null path with
        // SYNC_FAILED gives SyncFinishedEvent, but any non-null path with SYNC_STARTED gives a
        // plain SyncEvent.
        if (path == null && uriType == AbacusContentProvider.UriType.SYNC_STARTED) {
            event = new SyncStartedEvent(accountId, systemAccount, uri);
        } else if (path == null && (uriType == AbacusContentProvider.UriType.SYNC_SUCCEEDED
                || uriType == AbacusContentProvider.UriType.SYNC_FAILED)) {
            event = new SyncFinishedEvent(accountId, systemAccount, uri);
        } else {
            event = new SyncEvent(accountId, systemAccount, uri);
        }
        EventBus.getDefault().post(event);
    }

    /**
     * Delivers the notifications for the base URI (and, with matchSubs, the URIs below it) to the
     * listener until it is removed.
     */
    public static void addSyncListener(Uri baseUri, boolean matchSubs, AbacusSyncListener listener) {
        synchronized (listener.baseUris) {
            // A second call for the same base URI overwrites its matchSubs flag.
            listener.baseUris.put(baseUri, matchSubs);
        }
        final EventBus eventBus = EventBus.getDefault();
        // EventBus rejects registering the same subscriber twice, so further base URIs for a
        // registered listener only extend its map.
        if (!eventBus.isRegistered(listener)) {
            eventBus.register(listener);
        }
    }

    public static void removeSyncListener(AbacusSyncListener listener) {
        final EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(listener)) {
            eventBus.unregister(listener);
        }
        synchronized (listener.baseUris) {
            // All base URIs are dropped at once; calling this for a listener that is not
            // registered only clears the map.
            listener.baseUris.clear();
        }
    }
}
