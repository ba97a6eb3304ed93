/*
 * Opens a PDF read-only through a ParcelFileDescriptor and wraps it in a platform PdfRenderer,
 * owning both until close. When the Uri constructor gets no descriptor back, both stay null. The
 * renderer then reports zero pages and openPage returns null.
 */
package ch.abacus.android.abainbox.util;

import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class SafePdfRendererV21 implements SafePdfRenderer {
    private PdfRenderer renderer;
    private ParcelFileDescriptor fd;

    SafePdfRendererV21(File file) throws IOException {
        fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        renderer = new PdfRenderer(fd);
    }

    SafePdfRendererV21(Context context, Uri uri) throws IOException {

        // The content resolver may return null here instead of throwing, which the check below
        // handles.
        fd = context.getContentResolver().openFileDescriptor(uri, "r");

        if (fd != null) {
            renderer = new PdfRenderer(fd);
        }

    }

    public void close() throws IOException {

        // The renderer is closed before the descriptor it reads from. Each field is nulled in
        // finally, so a second close does nothing. A failure closing one resource does not stop
        // the other from being closed. Both failures are then rethrown together as suppressed
        // exceptions of a single IOException.
        Throwable rendererException = null;
        if (renderer != null) {
            try {
                renderer.close();
            } catch (Throwable t) {
                rendererException = t;
            } finally {
                renderer = null;
            }
        }

        Throwable fdException = null;
        if (fd != null) {
            try {
                fd.close();
            } catch (Throwable t) {
                fdException = t;
            } finally {
                fd = null;
            }
        }

        if (rendererException != null || fdException != null) {
            IOException ioE = new IOException();
            if (rendererException != null) {
                ioE.addSuppressed(rendererException);
            }
            if (fdException != null) {
                ioE.addSuppressed(fdException);
            }
            throw ioE;
        }
    }

    public int getPageCount() {
        return renderer != null ?renderer.getPageCount() : 0;
    }

    public SafePdfPage openPage(int index) {
        // Each page is wrapped in a new SafePdfPageV21, which the caller must close.
        return renderer != null ? new SafePdfPageV21(renderer.openPage(index)) : null;
    }
}
