/*
 * Implements SafePdfPage over a platform PdfRenderer.Page, passing size, index and close straight
 * to the wrapped page and adding bitmap creation for rendering.
 */
package ch.abacus.android.abainbox.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import ch.abacus.android.lib.util.android.BitmapUtils;

public class SafePdfPageV21 implements SafePdfPage {
    private PdfRenderer.Page instance;
    public SafePdfPageV21(PdfRenderer.Page instance) {
        this.instance = instance;
    }

    public void close() {
        this.instance.close();
    }

    public int getHeight() {
        return this.instance.getHeight();
    }

    public int getIndex() {
        return this.instance.getIndex();
    }

    public int getWidth() {
        return this.instance.getWidth();
    }

    public void render(Bitmap bitmap) {
        // With no clip and no transform, the platform renderer scales the page to fill the whole
        // bitmap.
        this.instance.render(bitmap, (Rect)null, (Matrix)null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
    }


    public Bitmap render() {
        // Passes the page's own size as the preferred size.
        return render(this.getWidth(), this.getHeight());
    }

    public Bitmap render(int preferedWidth, int preferedHeight) {
        int pdfWidth = this.getWidth();
        int pdfHeight = this.getHeight();
        // Both page dimensions are divided by the factor from BitmapUtils.getSampleSize. For
        // example, a 600x800 page with a factor of 2 gives a 300x400 bitmap.
        int scale = BitmapUtils.getSampleSize(preferedWidth, preferedHeight, pdfWidth, pdfHeight);
        Bitmap bitmap = Bitmap.createBitmap(pdfWidth / scale, pdfHeight / scale, Bitmap.Config.ARGB_8888);
        // The renderer draws onto the existing pixels, so without this fill, areas the page leaves
        // unpainted would stay transparent.
        bitmap.eraseColor(Color.WHITE);
        this.render(bitmap);
        return bitmap;
    }
}
