/*
 * Describes an open PDF document: how many pages it has, opening a page by index, and closing the
 * document.
 */
package ch.abacus.android.abainbox.util;

import java.io.IOException;

public interface SafePdfRenderer {
    int getPageCount();
    SafePdfPage openPage(int index);
    void close() throws IOException;
}
