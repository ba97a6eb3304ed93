/*
 * Chooses the PDF renderer by platform API level. Below 21, both create methods throw
 * UnsupportedOperationException, because the platform PdfRenderer starts at that level. Otherwise
 * they build a SafePdfRendererV21 from a file or from a content Uri.
 */
package ch.abacus.android.abainbox.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.IOException;

public class SafePdfRendererFactory {
    public SafePdfRendererFactory (){

    }
    public static SafePdfRenderer create(File file) throws IOException {
        if (Build.VERSION.SDK_INT < 21) {
            throw new UnsupportedOperationException();
        } else {
            return new SafePdfRendererV21(file);
        }
    }
    public static SafePdfRenderer create(Context context, Uri uri) throws IOException {
        if (Build.VERSION.SDK_INT < 21) {
            throw new UnsupportedOperationException();
        } else {
            return new SafePdfRendererV21(context, uri);
        }
    }
}
