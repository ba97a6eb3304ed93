package ch.abacus.android.lib.viewmodel.butterknife;

import android.view.View;

import butterknife.ButterKnife;

import ch.abacus.android.lib.viewmodel.recyclerview.InjectedViewHolder;

/**
 * A RecyclerView row holder whose views and listeners are bound by ButterKnife when it is
 * created, so its {@code @BindView} fields can be used in the subclass constructor.
 */
public abstract class ButterKnifeViewHolder<Content, Listener> extends InjectedViewHolder<Content, Listener> {

    public ButterKnifeViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
