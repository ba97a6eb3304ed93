package ch.abacus.android.lib.viewmodel;

import android.view.View;

/**
 * Receives clicks on the rows of a list.
 */
public interface ListItemActionListener<Item> {

    void onClick(View view, Item item);

    /**
     * @return true if the long click was consumed
     */
    boolean onLongClick(View view, Item item);
}
