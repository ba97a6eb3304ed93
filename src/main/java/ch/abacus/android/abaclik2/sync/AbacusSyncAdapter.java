/*
 * Runs sync requests that the Android sync framework hands over. onPerformSync reads a SyncRequest
 * from the extras and falls back to a full sync of the account. It then passes the request to
 * AbacusSyncWorker and blocks the sync thread until the returned Future completes, so the
 * framework sees the sync as running for that whole time.
 */
package ch.abacus.android.abaclik2.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import ch.abacus.android.abaclik2.sync.base.SyncRequest;

import dagger.ObjectGraph;

import java.util.concurrent.Future;

public class AbacusSyncAdapter extends AbstractThreadedSyncAdapter
{
   public static final boolean DEFAULT_PARALLEL_SYNC = true;

   /**
    * SyncAdapter constructor.
    *
    * @param context context
    * @param objectGraph object graph (unused)
    * @param autoInitialize auto initialize
    * @param allowParallelSyncs multiple client syncs for the same account can be run concurrently.
    */
   private AbacusSyncAdapter(Context context, ObjectGraph objectGraph, boolean autoInitialize, boolean allowParallelSyncs)
   {
      super(context, autoInitialize, allowParallelSyncs);
   }

   public AbacusSyncAdapter(Context context, ObjectGraph objectGraph)
   {
      // Enables auto-initialize and, through DEFAULT_PARALLEL_SYNC, parallel syncs; the object
      // graph argument is passed on but not stored.
      this(context, objectGraph, true, DEFAULT_PARALLEL_SYNC);
   }

   @Override
   public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
   {
      SyncRequest request = SyncRequest.fromJSON(extras.getString(AbacusAccountSync.EXTRAS_SYNC_REQUESTS));

      if(request == null)
      {
         request = AbacusAccountSync.createFullSyncRequest(account);
      }

      Future<Boolean> task = AbacusSyncWorker.schedule(getContext(), request);

      try
      {
         // Any failure, including interruption of the waiting thread or an exception thrown by the
         // worker, is recorded only as one I/O exception in the sync stats.
         task.get();
      }
      catch(Exception e)
      {
         ++syncResult.stats.numIoExceptions;
      }
   }

   @Override
   public void onSyncCanceled(Thread thread)
   {
      super.onSyncCanceled(thread);
   }
}
