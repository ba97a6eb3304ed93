/*
 * Produces a bitmap preview of a file, chosen by its detected media type: PDFs render their first
 * page, Word and Excel files get a blank bitmap, and any other type is decoded by
 * BitmapUtils.load.
 */
package ch.abacus.android.abaclik2.util.android;

import android.graphics.Bitmap;
import android.os.Build;

import ch.abacus.android.abainbox.util.SafePdfPage;
import ch.abacus.android.abainbox.util.SafePdfRenderer;
import ch.abacus.android.abainbox.util.SafePdfRendererFactory;
import ch.abacus.android.lib.util.android.BitmapUtils;
import ch.abacus.android.lib.util.android.MimeUtils;

import com.google.common.net.MediaType;

import java.io.File;
import java.io.IOException;

public class ImageUtils {

    public static Bitmap createBitmap(final File contentFile, final int width, final int height,
                                      final boolean returnSmall, final Bitmap outBitmap) throws IOException {

        final MediaType fileType = MimeUtils.getMimeType(contentFile);
        // Exact equality, unlike the is() checks below, so a PDF media type carrying extra
        // parameters falls through to the later branches.
        if (fileType.equals(MediaType.PDF)) {
            Bitmap outBitmap1 = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SafePdfRenderer pdfRenderer = SafePdfRendererFactory.create(contentFile);
                try {
                    // Render only the first page
                    //
                    if (pdfRenderer.getPageCount() > 0) {
                        SafePdfPage pdfPage = pdfRenderer.openPage(0);
                        try {
                            outBitmap1 = pdfPage.render(width, height);
                        } finally {
                            pdfPage.close();
                        }
                    }
                } finally {
                    pdfRenderer.close();
                }
            } else {
                // Below Lollipop no renderer is used, and the caller gets a blank ARGB_8888 bitmap
                // of the requested size.
                outBitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            return outBitmap1;
        }
        if (fileType.is(MediaType.MICROSOFT_EXCEL) ||
                fileType.is(MediaType.OOXML_SHEET) ||
                fileType.is(MediaType.MICROSOFT_WORD) ||
                fileType.is(MediaType.OOXML_DOCUMENT)) {

            // Office documents get a blank placeholder bitmap
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // returnSmall and outBitmap matter only on this path; the PDF and office branches ignore
        // them.
        return BitmapUtils.load(contentFile, width, height, returnSmall, outBitmap);
    }
}
