/*
 * Base class that turns SyncEvent notifications from an EventBus into onSyncStarted,
 * onSyncSucceeded and onSyncFailed calls. Each event URI passes two filters, the request ids given
 * at construction and the watched base URIs, before its fence query parameter picks the callback.
 * Events arrive only after the instance is registered on an EventBus. The MAIN thread mode makes
 * every callback run on the main thread.
 */
package ch.abacus.android.abaclik2.sync;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import ch.abacus.android.abaclik2.sync.events.SyncEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbacusSyncListener
{
   private static final String TAG = AbacusSyncListener.class.getName();

   /**
    * Maps each watched base URI to whether its sub-paths also match; nothing in this class adds
    * entries, and with an empty map every notification is dropped.
    */
   final Map<Uri, Boolean> baseUris = new HashMap<Uri, Boolean>();

   private final Set<String> requestIds;

   /**
    * Constructor for sync listeners.
    *
    * @param handler handler (unused).
    * @param requestIds request Ids used to filter other change events unrelated to this listener.
    */
   public AbacusSyncListener(final Handler handler, final Set<String> requestIds)
   {
      super();

      this.requestIds = requestIds;
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onEventMainThread(final SyncEvent event)
   {
      // Notifications from the bus always carry initial as false.
      notify(event.uri, false);
   }

   private void notify(Uri uri, boolean initial)
   {
      Log.d(TAG, "received notification: " + uri);
      String requestId = AbacusContentProvider.getUriRequestId(uri);

      // A null set accepts every request id; otherwise a URI without a requestId parameter yields
      // null and is dropped unless the set contains null.
      if(requestIds != null && !requestIds.contains(requestId))
      {
         return;
      }

      boolean found = false;
      for(Map.Entry<Uri, Boolean> entry : baseUris.entrySet())
      {
         Uri baseUri = entry.getKey();
         Boolean matchSubs = entry.getValue();
         // Rebuilding the URI from scheme, authority and path strips the query, so the fence and
         // requestId parameters do not prevent equality with a base URI.
         Uri normalizedUri = new Uri.Builder().scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority())
                 .encodedPath(uri.getEncodedPath()).build();
         if(normalizedUri.equals(baseUri))
         {
            found = true;
            break;
         }
         else if(matchSubs && normalizedUri.toString().startsWith(baseUri.toString() + "/"))
         {
            found = true;
            break;
         }
      }

      if(!found)
         return;

      // CHANGE, which getUriType also returns for a missing or unknown fence value, reaches the
      // default branch and triggers no callback.
      switch(AbacusContentProvider.getUriType(uri))
      {
         case SYNC_STARTED:
            onSyncStarted(requestId, initial, uri);
            break;

         case SYNC_SUCCEEDED:
            onSyncSucceeded(requestId, initial, uri);
            break;

         case SYNC_FAILED:
            onSyncFailed(requestId, initial, uri);
            break;

         default:
            break;
      }
   }

   protected abstract void onSyncStarted(String requestId, boolean initial, Uri uri);

   protected abstract void onSyncSucceeded(String requestId, boolean initial, Uri uri);

   protected abstract void onSyncFailed(String requestId, boolean initial, Uri uri);
}
