package ch.abacus.android.abaclik2.sync;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * All data operations return null or 0. The class is used for building and parsing the
 * notification URIs below.
 */
public class AbacusContentProvider extends ContentProvider
{
   public static final String AUTHORITY = "ch.abacus.android.abaclik2.provider";
   public static final String SCHEME    = "content";
   public static final Uri BASE_URI = Uri.parse(SCHEME + "://" + AUTHORITY);

   /**
    * This type represents the FENCE_ style parameters.
    * <p>These are translated into a query parameter in the createFenceUri API.</p>
    */
   public enum UriType
   {
      /**
       * Type indicating that the source sync has started.
       */
      SYNC_STARTED,

      /**
       * Type indicating the the source sync has completed successfully.
       */
      SYNC_SUCCEEDED,

      /**
       * Type indicating that the source sync has failed to complete.
       * <p>Listeners can consider the client in an uncertain state from which they may not recover.</p>
       */
      SYNC_FAILED,

      /**
       * Type indicating a non-sync related notification.
       * <p>These include all other changes that occur locally on the device, but for some reason do not kick off
       * a sync event.</p>
       */
      CHANGE
   }

   /**
    * This counter is shared by every caller in the process and starts again after a restart. The
    * first call gives "1", and the tenth gives "a".
    */
   private static final AtomicLong currentRequestId = new AtomicLong();

   /**
    * Create a unique request ID.
    *
    * @return String request id
    */
   public static String createRequestId()
   {
      return Long.toHexString(currentRequestId.incrementAndGet());
   }

   /**
    * Get the request id for the specified FENCE_ style uri.
    *
    * @param uri FENCE_ style uri
    * @return String request id
    */
   public static String getUriRequestId(Uri uri)
   {
      return uri.getQueryParameter("requestId");
   }

   /**
    * Get the fence uri type.
    *
    * @param uri fence uri
    * @return uri type
    */
   public static UriType getUriType(Uri uri)
   {
      try
      {
         // A missing fence parameter (null) or an unknown name lands in the catch and is treated
         // as CHANGE.
         return UriType.valueOf(uri.getQueryParameter("fence").toUpperCase());
      }
      catch(Exception e)
      {
         return UriType.CHANGE;
      }
   }

   public static String getRequestUriAccount(Uri uri)
   {
      // Paths have the shape /<account name>/<path>. Segment 0 is the account and segment 1 is the
      // path, and either is null when absent.
      List<String> segments = uri.getPathSegments();
      return (null != segments && segments.size() > 0) ? segments.get(0) : null;
   }

   public static String getUriContentPath(Uri uri)
   {
      List<String> segments = uri.getPathSegments();
      return (null != segments && segments.size() > 1) ? segments.get(1) : null;
   }

   private static Uri.Builder createContentUriBuilder(Account account, String path)
   {
      Uri.Builder uriBuilder = new Uri.Builder();
      uriBuilder.scheme(SCHEME);
      uriBuilder.authority(AUTHORITY);
      // appendPath encodes the name, so a "/" in it stays inside the first segment.
      uriBuilder.appendPath(account.name);
      if(path != null)
         uriBuilder.appendPath(path);
      return uriBuilder;
   }

   /**
    * Create a content uri for the specified account.
    *
    * @param account account to build content uri for.
    * @return content uri
    */
   public static Uri createContentUri(Account account, String path)
   {
      return createContentUriBuilder(account, path).build();
   }

   /**
    * Get a fence style uri for the specified account (and request id) and fence type.
    *
    * @param account account to build fence uri for.
    * @param requestId request id.  this is used by listeners to filter out notifications from other requests.
    * @param uriType fence type
    * @return fence uri
    */
   public static Uri createFenceUri(Account account, String path, String requestId, UriType uriType)
   {
      Uri.Builder uriBuilder = createContentUriBuilder(account, path);
      if (requestId != null)
      {
         uriBuilder.appendQueryParameter("requestId", requestId);
      }
      // The enum name is stored as is, and getUriType uppercases before valueOf so it parses back.
      uriBuilder.appendQueryParameter("fence", uriType.name());
      return uriBuilder.build();
   }

   @Override
   public boolean onCreate()
   {
      return true;
   }

   @Override
   public void shutdown()
   {
   }

   @Override
   public String getType(Uri uri)
   {
      return null;
   }

   @Override
   public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
   {
      return null;
   }

   @Override
   public Uri insert(Uri uri, ContentValues values)
   {
      return null;
   }

   @Override
   public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
   {
      return 0;
   }

   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs)
   {
      return 0;
   }
}
