/*
 * Connects a GroupViewHolder to its day header row. The constructor looks up each required child
 * view and assigns it to the matching holder field, casting the four meal buttons to IconButton.
 * Clicks go to onClickAdd, onClickEdit or onClickTripButton, and long presses on the meal buttons
 * go to onLongClick. Every view that gets a listener is also kept in a view field, so unbind can
 * remove its listeners after clearing the holder fields. A second unbind throws.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class TripItemListAdapter$GroupViewHolder_ViewBinding implements Unbinder {
    private TripItemListAdapter.GroupViewHolder target;

    private View view2131296331;

    private View view2131296333;

    private View view2131296334;

    private View view2131296335;

    private View view2131296337;

    private View view2131296338;

    /**
     * Each required lookup throws when the id is missing or the view has the wrong type. A layout
     * lacking any of these views therefore fails here, before the holder is ever bound. The
     * description string only feeds that error message.
     */
    public TripItemListAdapter$GroupViewHolder_ViewBinding(final TripItemListAdapter.GroupViewHolder target, View source) {
        this.target = target;

        View view;
        target.day1 = Utils.findRequiredViewAsType(source, R.id.day1, "field 'day1'", TextView.class);
        target.day2 = Utils.findRequiredViewAsType(source, R.id.day2, "field 'day2'", TextView.class);
        target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", LayerSliderLayout.class);
        view = Utils.findRequiredView(source, R.id.sliderButtonAdd, "field 'sliderButtonAdd' and method 'onClickAdd'");
        target.sliderButtonAdd = view;
        view2131296331 = view;
        // The debouncing listener drops rapid repeated clicks, so a fast double tap on Add reaches
        // onClickAdd once instead of adding twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickAdd();
            }
        });
        view = Utils.findRequiredView(source, R.id.sliderButtonEdit, "field 'sliderButtonEdit' and method 'onClickEdit'");
        target.sliderButtonEdit = view;
        view2131296338 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickEdit();
            }
        });
        target.tariff = Utils.findRequiredViewAsType(source, R.id.tariff, "field 'tariff'", TextView.class);
        target.tariffLayout = Utils.findRequiredView(source, R.id.tariffLayout, "field 'tariffLayout'");
        view = Utils.findRequiredView(source, R.id.tripButtonBreakfast, "field 'tripButtonBreakfast', method 'onClickTripButton', and method 'onLongClick'");
        // The same view is stored twice: on the holder as an IconButton, and untyped in
        // view2131296333 for listener removal. Breakfast, dinner, lodging and lunch repeat this
        // pattern.
        target.tripButtonBreakfast = Utils.castView(view, R.id.tripButtonBreakfast, "field 'tripButtonBreakfast'", IconButton.class);
        view2131296333 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All four meal buttons share onClickTripButton and onLongClick. The holder tells
                // them apart by the id of the view passed in, so p0 must be forwarded unchanged.
                target.onClickTripButton(p0);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                // The holder's boolean goes straight back to the framework. True consumes the long
                // press. False (when the header is not editable) leaves it unconsumed, so the
                // touch can still end as an ordinary click.
                return target.onLongClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tripButtonDinner, "field 'tripButtonDinner', method 'onClickTripButton', and method 'onLongClick'");
        target.tripButtonDinner = Utils.castView(view, R.id.tripButtonDinner, "field 'tripButtonDinner'", IconButton.class);
        view2131296334 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTripButton(p0);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tripButtonLodging, "field 'tripButtonLodging', method 'onClickTripButton', and method 'onLongClick'");
        target.tripButtonLodging = Utils.castView(view, R.id.tripButtonLodging, "field 'tripButtonLodging'", IconButton.class);
        view2131296335 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTripButton(p0);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tripButtonLunch, "field 'tripButtonLunch', method 'onClickTripButton', and method 'onLongClick'");
        target.tripButtonLunch = Utils.castView(view, R.id.tripButtonLunch, "field 'tripButtonLunch'", IconButton.class);
        view2131296337 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTripButton(p0);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        TripItemListAdapter.GroupViewHolder target = this.target;
        // target doubles as the bound flag: once it is null, every further unbind call throws
        // instead of touching the released views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.day1 = null;
        target.day2 = null;
        target.slider = null;
        target.sliderButtonAdd = null;
        target.sliderButtonEdit = null;
        target.tariff = null;
        target.tariffLayout = null;
        target.tripButtonBreakfast = null;
        target.tripButtonDinner = null;
        target.tripButtonLodging = null;
        target.tripButtonLunch = null;

        // Only listeners and references are dropped; the views stay in the layout, so anything
        // holding the row can still reach them.
        view2131296331.setOnClickListener(null);
        view2131296331 = null;
        view2131296338.setOnClickListener(null);
        view2131296338 = null;
        // Meal buttons carry both a click and a long-click listener, so both are cleared before
        // the reference is dropped.
        view2131296333.setOnClickListener(null);
        view2131296333.setOnLongClickListener(null);
        view2131296333 = null;
        view2131296334.setOnClickListener(null);
        view2131296334.setOnLongClickListener(null);
        view2131296334 = null;
        view2131296335.setOnClickListener(null);
        view2131296335.setOnLongClickListener(null);
        view2131296335 = null;
        view2131296337.setOnClickListener(null);
        view2131296337.setOnLongClickListener(null);
        view2131296337 = null;
    }
}
