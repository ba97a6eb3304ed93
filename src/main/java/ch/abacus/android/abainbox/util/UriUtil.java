/*
 * Grants read, write and persistable access to a content Uri, to the package named by a fixed
 * string. Failures are logged instead of being thrown to the caller.
 */
package ch.abacus.android.abainbox.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class UriUtil
{
    private static final String TAG = UriUtil.class.getName();

    public static void grantPermissions(Context context, Uri uri)
    {
        String authority = "ch.abacus.android.abainbox";
        // All three grants share one try block, so a failure in an earlier grant skips the later
        // ones.
        try
        {
            context.grantUriPermission(authority, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.grantUriPermission(authority, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.grantUriPermission(authority, uri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        catch (Exception e)
        {
            Log.e(TAG, "failed to set flag", e);
        }
    }
}
