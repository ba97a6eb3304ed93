package ch.abacus.android.lib.util.android;

import android.webkit.MimeTypeMap;

import com.google.common.net.MediaType;

import java.io.File;
import java.net.URLConnection;
import java.util.Locale;

/**
 * MIME type helpers, based on the file name extension.
 */
public class MimeUtils {

    private MimeUtils() {
    }

    /**
     * Returns the MIME type of the file named by the URL or file name, from its extension; null if unknown. The
     * platform's {@link MimeTypeMap} is asked first, then the JDK's file name map.
     */
    public static String getMimeTypeFromUrl(String url) {
        if (url == null) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.isEmpty()) {
            // getFileExtensionFromUrl rejects names with characters not allowed in URLs (e.g. spaces).
            String name = url;
            final int query = name.indexOf('?');
            if (query >= 0) {
                name = name.substring(0, query);
            }
            final int slash = name.lastIndexOf('/');
            final int dot = name.lastIndexOf('.');
            extension = dot > slash ? name.substring(dot + 1) : null;
        }
        if (extension == null || extension.isEmpty()) {
            return null;
        }
        extension = extension.toLowerCase(Locale.ROOT);
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType != null) {
            return mimeType;
        }
        return URLConnection.getFileNameMap().getContentTypeFor("file." + extension);
    }

    /**
     * Returns the MIME type of the file from its name, or null if unknown.
     */
    public static MediaType getMimeType(File file) {
        final String mimeType = getMimeTypeFromUrl(file.getName());
        if (mimeType == null) {
            return null;
        }
        try {
            return MediaType.parse(mimeType);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * True if the MIME type is within the range of the given media type (e.g. "image/png" is {@code ANY_IMAGE_TYPE}).
     * A null or malformed MIME type is none.
     */
    public static boolean is(String mimeType, MediaType range) {
        if (mimeType == null) {
            return false;
        }
        try {
            return MediaType.parse(mimeType).is(range);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

}
