package ch.abacus.android.lib.viewmodel.recyclerview;

import android.content.Context;

import java.util.Comparator;

/**
 * {@link RecyclerViewAdapter} showing all elements with one holder class.
 */
public class SimpleRecyclerViewAdapter<Element, GroupKey> extends RecyclerViewAdapter<Element, GroupKey> {

    /**
     * @param holderClass the holder of all elements, with its layout named by
     *                    {@code @InjectContent}
     */
    public SimpleRecyclerViewAdapter(Context context, Comparator<Element> idComparator, Comparator<Element> contentComparator,
                                     Class<? extends ViewHolder<? extends Element, ?>> holderClass) {
        this(context, idComparator, contentComparator, 0, holderClass);
    }

    /**
     * @param layoutId    the row layout of the elements, or 0 to take it from {@code @InjectContent}
     * @param holderClass the holder of all elements
     */
    public SimpleRecyclerViewAdapter(Context context, Comparator<Element> idComparator, Comparator<Element> contentComparator,
                                     int layoutId, Class<? extends ViewHolder<? extends Element, ?>> holderClass) {
        super(context, idComparator, contentComparator);
        registerViewHolder(0, holderClass, layoutId);
    }
}
