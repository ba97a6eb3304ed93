/*
 * Binds the group header holder's label field to the label_text view when the holder is created
 * and clears it on unbind. findRequiredViewAsType throws if the view is missing or of another
 * type. unbind works once; a second call finds target null and throws IllegalStateException.
 */
package ch.abacus.android.abainbox.activities.ess.absence;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * ButterKnife view binding for AbsenceListAdapter.AbsenceGroupViewHolder.
 */
public class AbsenceListAdapter$AbsenceGroupViewHolder_ViewBinding implements Unbinder
{

    private AbsenceListAdapter.AbsenceGroupViewHolder target;

    public AbsenceListAdapter$AbsenceGroupViewHolder_ViewBinding(AbsenceListAdapter.AbsenceGroupViewHolder target, View view)
    {
        this.target = target;
        target.groupLabelTextView = Utils.findRequiredViewAsType(view, ch.abacus.android.abaclik2.R.id.label_text,
                "field 'groupLabelTextView'", TextView.class);
    }

    @Override
    public void unbind()
    {
        AbsenceListAdapter.AbsenceGroupViewHolder target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first is what makes a repeated unbind detectable.
        this.target = null;

        target.groupLabelTextView = null;
    }
}
