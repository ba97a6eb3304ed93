package ch.abacus.android.abaclik2.sync;

import android.accounts.Account;
import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.lib.injection.ObjectGraphHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs sync requests in the background, one {@link AbacusAccountSync} pass per account and request.
 * Passes of different accounts run in parallel; those of one account run one after another, as the
 * sync framework runs them, so that two passes never send the same outbox entries.
 */
public class AbacusSyncWorker {

    private static final String TAG = AbacusSyncWorker.class.getName();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private static final Map<Account, Object> ACCOUNT_LOCKS = new ConcurrentHashMap<>();

    /**
     * Schedules one sync pass for the request's account. The future gives true if the pass ended
     * without errors.
     */
    public static Future<Boolean> schedule(final Context context, final SyncRequest request) {
        final Context appContext = context.getApplicationContext();
        final Future<Boolean> future = EXECUTOR.submit(() -> run(appContext, request));
        request.future = future;
        return future;
    }

    /**
     * Merges the requests by account and schedules one sync pass per account.
     */
    public static List<Future<Boolean>> schedule(final Context context, final Iterable<SyncRequest> requests) {
        final Map<Account, SyncRequest> merged = SyncRequest.merge(requests);
        if (merged.isEmpty()) {
            return Collections.emptyList();
        }
        final List<Future<Boolean>> futures = new ArrayList<>();
        for (final SyncRequest request : merged.values()) {
            futures.add(schedule(context, request));
        }
        return futures;
    }

    private static boolean run(final Context context, final SyncRequest request) {
        final Account systemAccount = request.getSystemAccount();
        synchronized (ACCOUNT_LOCKS.computeIfAbsent(systemAccount, a -> new Object())) {
            Log.d(TAG, "sync " + systemAccount);
            final AbacusAccountSync sync = new AbacusAccountSync(context, AbacusSyncAdapter.DEFAULT_PARALLEL_SYNC);
            ((ObjectGraphHolder) context).getObjectGraph().inject(sync);
            final SyncResult syncResult = new SyncResult();
            sync.onPerformSync(systemAccount, AbaCliKAccountManager.createSyncExtras(request), syncResult);
            return !syncResult.hasError();
        }
    }
}
