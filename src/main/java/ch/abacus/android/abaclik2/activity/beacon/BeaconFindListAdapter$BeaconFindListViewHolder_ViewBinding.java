/*
 * Connects a BeaconFindListViewHolder to its row views. The constructor looks up five required
 * TextViews and the row container, assigns them to the holder's fields and routes row clicks to
 * the holder's onClick. unbind reverses this so that the holder no longer references the views.
 */
package ch.abacus.android.abaclik2.activity.beacon;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class BeaconFindListAdapter$BeaconFindListViewHolder_ViewBinding implements Unbinder {
    private BeaconFindListAdapter.BeaconFindListViewHolder target;

    private View beaconRowView;

    public BeaconFindListAdapter$BeaconFindListViewHolder_ViewBinding(final BeaconFindListAdapter.BeaconFindListViewHolder target,
                                                                      View source) {
        this.target = target;

        View view;
        // Each lookup throws an exception naming the field when the view id is missing from the
        // row or the view has another type.
        target.nameText = Utils.findRequiredViewAsType(source, R.id.nameText, "field 'nameText'", TextView.class);
        target.distanceText = Utils.findRequiredViewAsType(source, R.id.distanceText, "field 'distanceText'", TextView.class);
        target.numberText = Utils.findRequiredViewAsType(source, R.id.numberText, "field 'numberText'", TextView.class);
        target.majorText = Utils.findRequiredViewAsType(source, R.id.beaconMajor, "field 'majorText'", TextView.class);
        target.minorText = Utils.findRequiredViewAsType(source, R.id.beaconMinor, "field 'minorText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.beaconRow, "method 'onClick'");
        beaconRowView = view;
        // The debouncing listener filters rapid repeated clicks, so a double tap does not reach
        // onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        BeaconFindListAdapter.BeaconFindListViewHolder target = this.target;
        // target also serves as the bound flag, so a second unbind throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nameText = null;
        target.distanceText = null;
        target.numberText = null;
        target.majorText = null;
        target.minorText = null;

        // Clearing the click listener stops a tap on the kept row view from reaching the released
        // holder.
        beaconRowView.setOnClickListener(null);
        beaconRowView = null;
    }
}
