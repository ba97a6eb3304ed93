/*
 * Builds a system camera capture intent that saves the photo to a given content URI, with read and
 * write grants on that URI.
 */
package ch.abacus.android.abaclik2.util.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class CameraUtils {
    private static final String TAG = CameraUtils.class.getCanonicalName();

    public static Intent createSystemCameraAppIntent(final Context context,
                                                     final Uri contentUri) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The output extra is attached only when some activity can handle the capture action;
        // otherwise the error is logged and the intent is still returned, but without the extra.
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            Log.e(CameraUtils.TAG, "Failed to resolve activity: " + MediaStore.ACTION_IMAGE_CAPTURE);
        }

        // make provider access permissions explicit
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return takePictureIntent;
    }
}
