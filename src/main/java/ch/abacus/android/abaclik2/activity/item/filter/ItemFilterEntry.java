/*
 * Pairs a display icon and label with an ItemFilter and a list mode, so an entry can show how many
 * items match and open the item list for that filter. The label is resolved through ResourceUtils
 * when displayed and passed unresolved to the list intent.
 */
package ch.abacus.android.abaclik2.activity.item.filter;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import ch.abacus.android.abaclik2.activity.item.ItemListActivity;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.lib.util.android.ResourceUtils;

import java.io.Serializable;

public class ItemFilterEntry {
    private final @Nullable Object icon;

    private final @Nullable Serializable label;

    private final ItemFilter filter;

    /**
     * Holds -1 until the first count query.
     */
    private long count;

    private final int listMode;

    public ItemFilterEntry(@Nullable Serializable icon, @Nullable Serializable label, ItemFilter filter, int listMode) {
        this.icon = icon;
        this.label = label;
        this.filter = filter;
        this.count = -1;
        this.listMode = listMode;
    }

    public @Nullable Object getIcon() {
        return icon;
    }

    public String getLabel(Context context) {
        return ResourceUtils.getStringFromAbstractValue(context, label);
    }

    public ItemFilter getFilter() {
        return filter;
    }

    /**
     * Queries the manager on every call instead of reusing count, then stores the result there.
     */
    public long getCount(ItemManager itemManager) {
        return this.count = itemManager.getItemCount(filter, null);
    }

    public Intent createListIntent(Context context) {
        return ItemListActivity.createIntent(context, listMode, label, filter);
    }
}
