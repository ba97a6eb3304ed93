/*
 * Filters out null and empty requests, schedules the rest through AbacusSyncWorker and blocks on
 * each future in turn, reporting progress as each one completes.
 */
package ch.abacus.android.abaclik2.sync;

import android.content.Context;

import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Runs sync requests and waits for them to finish. The result is true if a sync was performed and
 * ended without errors, false if there was nothing to sync or a sync failed.
 */
public class AbacusSyncTask implements Task<Boolean> {

    private final Context context;
    private final List<SyncRequest> requests;

    public AbacusSyncTask(Context context, SyncRequest... requests) {
        this(context, Arrays.asList(requests));
    }

    public AbacusSyncTask(Context context, List<SyncRequest> requests) {
        this.context = context.getApplicationContext();
        // Copied so later changes to the caller's list do not affect the task.
        this.requests = new ArrayList<>(requests);
    }

    @Override
    public Boolean execute(TaskCallbacks callbacks) throws Exception {
        final List<SyncRequest> pending = new ArrayList<>();
        for (SyncRequest request : requests) {
            if (request != null && !request.isEmpty()) {
                pending.add(request);
            }
        }
        if (pending.isEmpty() || callbacks.isCancelled()) {
            return false;
        }

        final List<Future<Boolean>> futures = AbacusSyncWorker.schedule(context, pending);
        // If merging leaves no futures the result is false.
        boolean success = !futures.isEmpty();
        for (int i = 0; i < futures.size(); i++) {
            callbacks.notifyProgressChanged(i, futures.size());
            // get() blocks until that pass ends and rethrows its failure; a null result counts as
            // failure.
            success &= Boolean.TRUE.equals(futures.get(i).get());
        }
        // Reports completion, e.g. 2 of 2 after two futures.
        callbacks.notifyProgressChanged(futures.size(), futures.size());
        return success;
    }
}
