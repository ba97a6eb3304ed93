/*
 * Wires a DaySummaryViewHolder to its row. The constructor finds the count text and the icon in
 * the source view and stores them on the holder. It also gives the summary view a debounced click
 * listener that calls the holder's onClick. unbind reverses all of this and may run only once per
 * binding.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;

/**
 * Trip day summary.
 */
public class TripItemListAdapter$DaySummaryViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being bound. unbind sets it to null, which is how a second unbind call is detected
     * and rejected.
     */
    private TripItemListAdapter.DaySummaryViewHolder target;

    private View view2131296323;

    public TripItemListAdapter$DaySummaryViewHolder_ViewBinding(final TripItemListAdapter.DaySummaryViewHolder target, View source) {
        this.target = target;

        View view;
        target.summaryCount = Utils.findRequiredViewAsType(source, R.id.summaryCount, "field 'summaryCount'", TextView.class);
        target.summaryIcon = Utils.findRequiredViewAsType(source, R.id.summaryIcon, "field 'summaryIcon'", IconView.class);
        view = Utils.findRequiredView(source, R.id.summary, "method 'onClick'");
        // The summary view is kept here so unbind can detach the same listener; the holder itself
        // has no field for it.
        view2131296323 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        TripItemListAdapter.DaySummaryViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.summaryCount = null;
        target.summaryIcon = null;

        view2131296323.setOnClickListener(null);
        view2131296323 = null;
    }
}
