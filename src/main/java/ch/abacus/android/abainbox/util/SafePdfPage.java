/*
 * Describes one PDF page: its size and index, rendering it to a new or a supplied bitmap, and
 * closing it.
 */
package ch.abacus.android.abainbox.util;

import android.graphics.Bitmap;

public interface SafePdfPage {
    Bitmap render();
    Bitmap render(int preferedWidth, int preferedHeight);

    void render(Bitmap bitmap);

    int getHeight();

    int getWidth();

    int getIndex();

    void close();
}
