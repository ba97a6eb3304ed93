/*
 * Connects AbsenceViewHolder's fields to the views of its row and wires two click handlers, then
 * undoes all of it in unbind. The five text and icon fields are looked up and type-checked in one
 * step. The slider and delete button are found first, cast separately and kept in fields of this
 * binding so unbind can detach their listeners; their DebouncingOnClickListeners call the holder's
 * onClick and onClickDelete. unbind works once and throws IllegalStateException if called again.
 */
package ch.abacus.android.abainbox.activities.ess.absence;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

/**
 * ButterKnife view binding for AbsenceListAdapter.AbsenceViewHolder.
 */
public class AbsenceListAdapter$AbsenceViewHolder_ViewBinding implements Unbinder
{

    private AbsenceListAdapter.AbsenceViewHolder target;

    /**
     * Kept here because unbind nulls the holder's fields, yet still needs these views to remove
     * their listeners.
     */
    private View sliderView;

    private View deleteButtonView;

    public AbsenceListAdapter$AbsenceViewHolder_ViewBinding(final AbsenceListAdapter.AbsenceViewHolder target, View view)
    {
        this.target = target;
        target.absenceTypeText = Utils.findRequiredViewAsType(view, ch.abacus.android.abaclik2.R.id.absenceTypeText,
                "field 'absenceTypeText'", TextView.class);
        target.dateRangeText = Utils.findRequiredViewAsType(view, ch.abacus.android.abaclik2.R.id.dateRangeText, "field 'dateRangeText'",
                TextView.class);
        target.absenceComment = Utils.findRequiredViewAsType(view, ch.abacus.android.abaclik2.R.id.absenceComment,
                "field 'absenceComment'", TextView.class);
        target.absenceStateIconView = Utils.findRequiredViewAsType(view, ch.abacus.android.abaclik2.R.id.absenceStateIcon,
                "field 'absenceStateIconView'", IconView.class);
        target.absenceTypeIconView = Utils.findRequiredViewAsType(view, ch.abacus.android.abaclik2.R.id.absenceTypeIcon,
                "field 'absenceTypeIconView'", IconView.class);
        View view2;
        // The description string appears in the exception thrown when the view is missing.
        view2 = Utils.findRequiredView(view, ch.abacus.android.lib.R.id.slider, "field 'slider' and method 'onClick'");
        target.slider = Utils.castView(view2, ch.abacus.android.lib.R.id.slider, "field 'slider'", LayerSliderLayout.class);
        sliderView = view2;
        // The debouncing listener drops a click that arrives before the previous one has been
        // released, so a fast double tap calls onClick once.
        view2.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onClick();
            }
        });
        view2 = Utils.findRequiredView(view, ch.abacus.android.abaclik2.R.id.buttonDelete, "field 'deleteIconButton' and method 'onClickDelete'");
        target.deleteIconButton = Utils.castView(view2, ch.abacus.android.abaclik2.R.id.buttonDelete,
                "field 'deleteIconButton'", IconButton.class);
        deleteButtonView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onClickDelete();
            }
        });
    }

    @Override
    public void unbind()
    {
        AbsenceListAdapter.AbsenceViewHolder target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Set to null first so a second unbind is caught by the check above.
        this.target = null;

        target.absenceTypeText = null;
        target.dateRangeText = null;
        target.absenceComment = null;
        target.absenceStateIconView = null;
        target.absenceTypeIconView = null;
        target.slider = null;
        target.deleteIconButton = null;

        // Removing the listeners stops the views from keeping the holder reachable through the
        // anonymous listeners.
        sliderView.setOnClickListener(null);
        sliderView = null;
        deleteButtonView.setOnClickListener(null);
        deleteButtonView = null;
    }
}
