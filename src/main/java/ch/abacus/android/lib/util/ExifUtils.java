package ch.abacus.android.lib.util;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads EXIF metadata of images.
 */
public class ExifUtils {

    private ExifUtils() {
    }

    /**
     * Returns the clockwise rotation in degrees (0, 90, 180 or 270) that the EXIF orientation of the JPEG data asks
     * for. Data without orientation, or with a flipped orientation, gives 0.
     */
    public static int getJPEGOrientation(byte[] data) throws IOException {
        final ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

}
