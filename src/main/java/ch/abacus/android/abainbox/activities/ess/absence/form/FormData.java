/*
 * Holds the values of the absence request form, one public field per input, each tied by its
 * annotation to a view resource id, a converter and, for two of them, an adapter and serializer.
 * The approver spinner and the range calendar use the nested converter and
 * RangeCalendarViewAdapter, and the comment field uses CommentConverter to cap its length. The
 * remaining text fields use the plain TextConverter.
 */
package ch.abacus.android.abainbox.activities.ess.absence.form;

import android.text.InputFilter;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.persistence.BeanSerializer;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoEntitySerializer;
import ch.abacus.android.abainbox.activities.ess.absence.ApproverSpinnerAdapter;
import ch.abacus.android.abainbox.data.Approver;
import ch.abacus.android.lib.calendar.RangeSelection;
import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.conversion.AbstractNOOPConverter;
import ch.abacus.android.lib.viewmodel.conversion.NOOPConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;

public class FormData {

    public FormData() {
    }

    @BindInput(component = R.id.approver_decision, converter = TextConverter.class)
    public String approverDecision;

    @BindInput(component = R.id.approver, converter = TextConverter.class)
    public String approverReadOnly;

    /**
     * The selected approver comes from a spinner filled by ApproverSpinnerAdapter and is stored
     * with the GreenDao entity serializer.
     */
    @BindListInput(component = R.id.approver_address_spinner, converter = ApproverSelectionConverter.class, listAdapter = ApproverSpinnerAdapter.class, serializer = GreenDaoEntitySerializer.class)
    public Approver approver;

    @BindInput(component = R.id.comment, converter = CommentConverter.class)
    public String comment;

    /**
     * The date range is read from and written to the calendar view through
     * RangeCalendarViewAdapter and saved with BeanSerializer.
     */
    @BindInput(component = R.id.range_calendar_view, converter = NOOPConverter.class, componentAdapter = RangeCalendarViewAdapter.class, serializer = BeanSerializer.class)
    public RangeSelection calendarRangeSelection;

    /**
     * Orders approvers with the spinner adapter's ID_COMPARATOR, so two approvers are matched by
     * that comparator and not by the instance.
     */
    public static class ApproverSelectionConverter extends AbstractNOOPConverter<Approver> {
        @Override
        protected int compare(Approver left, Approver right) {
            // Both sides, either of which may be null, go through Objects.nullSafeCompare before
            // the comparator is applied.
            return Objects.nullSafeCompare(ApproverSpinnerAdapter.ID_COMPARATOR, left, right);
        }
    }

    public static class CommentConverter extends TextConverter {

        @Override
        public InputFilter[] getInputFilters() {
            // LengthFilter keeps the comment at most 60 characters by cutting off typed or pasted
            // text past that limit.
            return new InputFilter[]{new InputFilter.LengthFilter(60)};
        }
    }
}
