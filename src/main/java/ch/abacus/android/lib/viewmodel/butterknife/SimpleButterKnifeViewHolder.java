package ch.abacus.android.lib.viewmodel.butterknife;

import android.view.View;

import ch.abacus.android.lib.viewmodel.ListItemActionListener;

/**
 * A {@link ButterKnifeViewHolder} that reports clicks and long clicks on its row to a
 * {@link ListItemActionListener}.
 */
public abstract class SimpleButterKnifeViewHolder<Content> extends ButterKnifeViewHolder<Content, ListItemActionListener<Content>> {

    /**
     * @param clickViewId the id of the view inside the row that takes the clicks, or 0 for the
     *                    whole row
     */
    public SimpleButterKnifeViewHolder(View itemView, int clickViewId) {
        super(itemView);
        final View clickView = clickViewId != 0 ? itemView.findViewById(clickViewId) : itemView;
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onClick(v, getItem());
                }
            }
        });
        clickView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return getListener() != null && getListener().onLongClick(v, getItem());
            }
        });
    }
}
