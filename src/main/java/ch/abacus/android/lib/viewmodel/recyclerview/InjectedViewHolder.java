package ch.abacus.android.lib.viewmodel.recyclerview;

import android.view.View;

import ch.abacus.android.lib.annotation.InjectContent;

/**
 * A {@link BasicRecyclerViewAdapter.ViewHolder} whose row layout is named by the
 * {@link InjectContent} annotation of its class.
 */
public abstract class InjectedViewHolder<Content, Listener> extends BasicRecyclerViewAdapter.ViewHolder<Content, Listener> {

    public InjectedViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * @return the layout named by the {@link InjectContent} annotation of the holder class, or 0
     * if it has none
     */
    public static int getContentLayout(Class<?> holderClass) {
        final InjectContent injectContent = holderClass.getAnnotation(InjectContent.class);
        return injectContent != null ? injectContent.value() : 0;
    }
}
