package ch.abacus.android.lib.viewmodel;

import android.view.View;

/**
 * Receives clicks on the view showing an item, e.g. the selected value of a chooser.
 */
public interface ItemActionListener<T> {

    void onClick(View view, T item);

    /**
     * @return true if the long click was consumed
     */
    boolean onLongClick(View view, T item);
}
