/*
 * Connects an ItemViewHolder to an item row. The constructor assigns every required view to a
 * holder field. The delete, edit and mail slider buttons and the slider itself get debounced click
 * listeners, routed to onClickDelete, onClickEdit, onClickMail and onClick. These four views are
 * also kept in view fields for later listener removal. The numbered label and row views are
 * gathered into arrays in the order 1, 2, 3, which is the order bindExpanded indexes them. unbind
 * nulls every holder field, detaches the four listeners and throws if called twice.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.LayerSliderLayout;

/**
 * Item view holder.
 */
public class TripItemListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private TripItemListAdapter.ItemViewHolder target;

    private View view2131296327;

    private View view2131296331;

    private View view2131296336;

    private View view2131296332;

    public TripItemListAdapter$ItemViewHolder_ViewBinding(final TripItemListAdapter.ItemViewHolder target, View source) {
        this.target = target;

        View view;
        // Any missing id stops construction with an exception that names the field and method from
        // the description string.
        view = Utils.findRequiredView(source, R.id.sliderButtonDelete, "field 'sliderButtonDelete' and method 'onClickDelete'");
        target.sliderButtonDelete = view;
        view2131296327 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDelete();
            }
        });
        view = Utils.findRequiredView(source, R.id.sliderButtonEdit, "field 'sliderButtonEdit' and method 'onClickEdit'");
        target.sliderButtonEdit = view;
        view2131296331 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickEdit();
            }
        });
        view = Utils.findRequiredView(source, R.id.sliderButtonMail, "field 'sliderButtonMail' and method 'onClickMail'");
        target.sliderButtonMail = view;
        view2131296336 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMail();
            }
        });
        view = Utils.findRequiredView(source, R.id.slider, "field 'slider' and method 'onClick'");
        // The slider is both a click target and a typed field. The untyped view goes into
        // view2131296332 for unbind, while the holder field gets the LayerSliderLayout cast.
        target.slider = Utils.castView(view, R.id.slider, "field 'slider'", LayerSliderLayout.class);
        view2131296332 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        // The message, unit and value views have no listeners. They are only assigned here and
        // nulled in unbind, never tracked in a view field.
        target.synchronizationMessage = Utils.findRequiredView(source, R.id.synchronizationMessage, "field 'synchronizationMessage'");
        target.synchronizationMessageBody = Utils.findRequiredViewAsType(source, R.id.synchronizationMessageBody, "field 'synchronizationMessageBody'", TextView.class);
        target.synchronizationMessageHeader = Utils.findRequiredViewAsType(source, R.id.synchronizationMessageHeader, "field 'synchronizationMessageHeader'", TextView.class);
        target.unit = Utils.findRequiredViewAsType(source, R.id.unit, "field 'unit'", TextView.class);
        target.validationMessage = Utils.findRequiredView(source, R.id.validationMessage, "field 'validationMessage'");
        target.validationMessageBody = Utils.findRequiredViewAsType(source, R.id.validationMessageBody, "field 'validationMessageBody'", TextView.class);
        target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
        // arrayFilteringNull drops null entries, but each lookup here is required and throws
        // instead of returning null. The labels and rows arrays therefore hold three entries each,
        // indexed 0 to 2 as itemLabel1 to itemLabel3 and itemRow1 to itemRow3.
        target.labels = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.itemLabel1, "field 'labels'", TextView.class), Utils.findRequiredViewAsType(source, R.id.itemLabel2, "field 'labels'", TextView.class), Utils.findRequiredViewAsType(source, R.id.itemLabel3, "field 'labels'", TextView.class));
        target.rows = Utils.arrayFilteringNull(Utils.findRequiredView(source, R.id.itemRow1, "field 'rows'"), Utils.findRequiredView(source, R.id.itemRow2, "field 'rows'"), Utils.findRequiredView(source, R.id.itemRow3, "field 'rows'"));
    }

    @Override
    public void unbind() {
        TripItemListAdapter.ItemViewHolder target = this.target;
        // Once target is null, the binding counts as cleared and any further call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sliderButtonDelete = null;
        target.sliderButtonEdit = null;
        target.sliderButtonMail = null;
        target.slider = null;
        target.synchronizationMessage = null;
        target.synchronizationMessageBody = null;
        target.synchronizationMessageHeader = null;
        target.unit = null;
        target.validationMessage = null;
        target.validationMessageBody = null;
        target.value = null;
        target.labels = null;
        target.rows = null;

        // Listeners are detached before the references are nulled, because once the field is null
        // there is no longer a way to reach the view.
        view2131296327.setOnClickListener(null);
        view2131296327 = null;
        view2131296331.setOnClickListener(null);
        view2131296331 = null;
        view2131296336.setOnClickListener(null);
        view2131296336 = null;
        view2131296332.setOnClickListener(null);
        view2131296332 = null;
    }
}
