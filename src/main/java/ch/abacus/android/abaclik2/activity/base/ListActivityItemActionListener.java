/*
 * Forwards item clicks and long clicks from a list to its owning ListActivity, whose itemClicked
 * and itemLongClicked choose between select, edit, show and the action popup; the long-click
 * result tells whether the event was consumed.
 */
package ch.abacus.android.abaclik2.activity.base;

import android.view.View;

import ch.abacus.android.lib.viewmodel.ListItemActionListener;

public class ListActivityItemActionListener<Item> implements ListItemActionListener<Item> {

    private final ListActivity<Item> listActivity;

    public ListActivityItemActionListener(ListActivity<Item> listActivity) {
        this.listActivity = listActivity;
    }

    @Override
    public void onClick(final View v, final Item item) {
        listActivity.itemClicked(item);
    }

    @Override
    public boolean onLongClick(final View view, final Item item) {
        return listActivity.itemLongClicked(view, item);
    }

}
