package ch.abacus.android.lib.util.android;

import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

/**
 * Builders of common intents.
 */
public class IntentUtils {

    private IntentUtils() {
    }

    /**
     * Thrown when a file to be taken over is larger than allowed.
     */
    public static class FileSizeLimitException extends IOException {

        private static final long serialVersionUID = 1L;

        public FileSizeLimitException(String message) {
            super(message);
        }

    }

    /**
     * Returns a chooser intent to pick an openable document of one of the MIME types.
     */
    public static Intent createSelectDocument(String[] mimeTypes, CharSequence title) {
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mimeTypes != null && mimeTypes.length == 1) {
            intent.setType(mimeTypes[0]);
        } else {
            intent.setType("*/*");
            if (mimeTypes != null && mimeTypes.length > 1) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
        }
        return Intent.createChooser(intent, title);
    }

    /**
     * Returns a chooser intent to send (share) the content URI with another app, which is granted read access to it.
     * The MIME type is taken from the file name.
     */
    public static Intent createShareIntent(Uri uri, String fileName) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        final String mimeType = fileName != null ? MimeUtils.getMimeTypeFromUrl(fileName) : null;
        intent.setType(mimeType != null ? mimeType : "application/octet-stream");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (fileName != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final Intent chooser = Intent.createChooser(intent, fileName);
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return chooser;
    }

}
