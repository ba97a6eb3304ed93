package ch.abacus.android.lib.viewmodel.butterknife;

import android.view.View;

import butterknife.ButterKnife;

import ch.abacus.android.lib.widget.ItemView;

/**
 * An {@link ItemView.ViewHolder} whose views and listeners are bound by ButterKnife when it is
 * created, so its {@code @BindView} fields can be used in the subclass constructor.
 */
public abstract class ButterKnifeItemViewHolder<Bean, Listener> extends ItemView.ViewHolder<Bean, Listener> {

    public ButterKnifeItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
