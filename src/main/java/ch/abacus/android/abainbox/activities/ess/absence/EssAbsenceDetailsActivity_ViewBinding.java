/*
 * Fills the four view fields of EssAbsenceDetailsActivity with views looked up by id and clears
 * them again on unbind. The one-argument constructor searches the activity's window decor view.
 * The parent binding runs first, so inherited view fields are bound before these. Each lookup
 * fails if its view is missing or has a different type, so the layout must contain all four ids
 * with matching view classes.
 */
package ch.abacus.android.abainbox.activities.ess.absence;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;
import ch.abacus.android.lib.calendar.RangeCalendarView;
import ch.abacus.android.lib.widget.ItemView;

public class EssAbsenceDetailsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
    private EssAbsenceDetailsActivity target;

    public EssAbsenceDetailsActivity_ViewBinding(EssAbsenceDetailsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public EssAbsenceDetailsActivity_ViewBinding(EssAbsenceDetailsActivity target, View source) {
        super(target, source);

        this.target = target;

        target.rangeCalendarView = Utils.findRequiredViewAsType(source, R.id.range_calendar_view, "field 'rangeCalendarView'", RangeCalendarView.class);
        target.approverAddressSpinner = Utils.findRequiredViewAsType(source, R.id.approver_address_spinner, "field 'approverAddressSpinner'", ItemView.class);
        target.approverDecisionRow = Utils.findRequiredViewAsType(source, R.id.approver_decision_row, "field 'approverDecisionRow'", LinearLayout.class);
        target.approverDecisionText = Utils.findRequiredViewAsType(source, R.id.approver_decision, "field 'approverDecisionText'", TextView.class);
    }

    /**
     * Clears the subclass fields before the parent's; a second call finds target null and throws,
     * so unbind may run only once per binding.
     */
    @Override
    public void unbind() {
        EssAbsenceDetailsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rangeCalendarView = null;
        target.approverAddressSpinner = null;
        target.approverDecisionRow = null;
        target.approverDecisionText = null;

        super.unbind();
    }
}
