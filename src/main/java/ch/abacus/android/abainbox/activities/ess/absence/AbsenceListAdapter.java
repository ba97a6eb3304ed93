/*
 * Lists absence requests (Approval objects) in a RecyclerView grouped under header rows. The
 * constructor injects approvalManager from the context's object graph, registers AbsenceViewHolder
 * for rows with the caller's ItemListener, and registers AbsenceGroupViewHolder for headers whose
 * keys come from AbsenceGroupKeyAdapter. Unconfirmed requests share one group, the rest are
 * grouped by the year of their start date. Binding a row fills the type icon and label, the state
 * icon, the delete option, a date-range text and the comment; tapping the row or the delete button
 * passes the approval to the listener.
 */
package ch.abacus.android.abainbox.activities.ess.absence;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.ApprovalManager;
import ch.abacus.android.abainbox.data.Approval;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.calendar.RangeCalendarView;
import ch.abacus.android.lib.injection.ObjectGraphHolder;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.viewmodel.GroupedList;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

public class AbsenceListAdapter extends SimpleRecyclerViewAdapter<Approval, String>
{
    private final AbaCliKAccount account;

    @Inject
    ApprovalManager approvalManager;

    public AbsenceListAdapter(Context context, AbaCliKAccount account, ItemListener listener)
    {
        super(context, Approval.ID_COMPARATOR, null, AbsenceViewHolder.class);
        ((ObjectGraphHolder) context).getObjectGraph().inject(this);
        setViewHolderListener(AbsenceViewHolder.class, listener);
        setGroupViewHolder(new AbsenceGroupKeyAdapter(), AbsenceGroupViewHolder.class);

        this.account = account;
    }

    @InjectContent(R.layout.ess_absence_row)
    public class AbsenceViewHolder extends ButterKnifeViewHolder<Approval, ItemListener>
    {
        @BindView(R.id.absenceTypeText)
        TextView absenceTypeText;

        @BindView(R.id.dateRangeText)
        TextView dateRangeText;

        @BindView(R.id.absenceComment)
        TextView absenceComment;

        @BindView(R.id.absenceStateIcon)
        IconView absenceStateIconView;

        @BindView(R.id.absenceTypeIcon)
        IconView absenceTypeIconView;

        @BindView(ch.abacus.android.lib.R.id.slider)
        LayerSliderLayout slider;

        @BindView(R.id.buttonDelete)
        IconButton deleteIconButton;

        public AbsenceViewHolder(View view)
        {
            super(view);
        }

        @Override
        public void bind(Approval approval, int position)
        {
            // Holders are reused, so a slider left open by an earlier row is closed before the new
            // data is shown.
            slider.reset();

            // Icon resource 0 is set when the manager has none, so a reused holder does not keep
            // the previous row's icon.
            Integer iconResId = approvalManager.getApprovalIconResource(approval);
            if (iconResId != null)
                absenceTypeIconView.setIconResource(iconResId);
            else
                absenceTypeIconView.setIconResource(0);

            String label = approvalManager.getApprovalLabel(getContext(), account, approval);
            absenceTypeText.setText(label);
            // Delete is offered when the approval can be revoked, but the approved and denied
            // cases below turn it off again, so only unconfirmed revocable requests keep it.
            slider.toggleChild(deleteIconButton, approval.getCanRevoke());

            switch (approval.getApprovalStateEnum())
            {
                case UNCONFIRMED:
                    absenceStateIconView.setIconDrawable(null);
                    break;
                case APPROVED:
                    absenceStateIconView.setIconDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_row_absence_state_approved));
                    slider.toggleChild(deleteIconButton, false);
                    break;
                case DENIED:
                    absenceStateIconView.setIconDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_row_absence_state_denied));
                    slider.toggleChild(deleteIconButton, false);
                    break;
            }

            Date startDate = approval.getStartDate();
            Date endDate = approval.getEndDate();
            // Equal start and end dates give a one-day text; a null start date takes the range
            // branch. A one-day request with a morning-only end shows the date and the
            // only-morning label; one with an end time shows the start text, " - " and that time.
            if (startDate != null && startDate.compareTo(endDate) == 0)
            {
                StringBuilder dateRange = getFormattedStartDate(approval);
                if (approval.getEndHalfDay())
                {
                    // A one-day half day is labelled morning only, while in a range the start half
                    // day is marked pm and the end half day am.
                    dateRange.append(" ").append(context.getString(R.string.calendar_option_only_morning));
                }
                else if (approval.getEndTime() != null)
                {
                    dateRange.append(" - ");
                    dateRange.append(DateFormat.getTimeFormat(getContext()).format(approval.getEndTime()));
                }
                dateRangeText.setText(dateRange.toString());
            }
            else
            {
                StringBuilder dateRange = getFormattedStartDate(approval)
                    .append(" - ").append(getFormattedEndDate(approval));
                dateRangeText.setText(dateRange.toString());
            }

            absenceComment.setText(approval.getText());
            // The comment view is hidden when the text is null or empty, so the row keeps no blank
            // line.
            absenceComment.setVisibility(StringUtils.isNullOrEmpty(approval.getText()) ? View.GONE : View.VISIBLE);
        }

        private StringBuilder getFormattedStartDate(Approval approval)
        {
            StringBuilder ret = new StringBuilder(RangeCalendarView.getShortDate(getContext(), approval.getStartDate(), true));
            if (approval.getStartHalfDay())
            {
                // The non-breaking space keeps the date and its half-day marker or time on one
                // line.
                ret.append("\u00a0").append(context.getString(R.string.calendar_indicator_pm));
            }
            else if (approval.getStartTime() != null)
            {
                ret.append("\u00a0").append(DateFormat.getTimeFormat(getContext()).format(approval.getStartTime()));
            }
            return ret;
        }

        private StringBuilder getFormattedEndDate(Approval approval)
        {
            StringBuilder ret = new StringBuilder(RangeCalendarView.getShortDate(getContext(), approval.getEndDate(), true));
            if (approval.getEndHalfDay())
            {
                ret.append("\u00a0").append(context.getString(R.string.calendar_indicator_am));
            }
            else if (approval.getEndTime() != null)
            {
                ret.append("\u00a0").append(DateFormat.getTimeFormat(getContext()).format(approval.getEndTime()));
            }
            return ret;
        }

        @OnClick(ch.abacus.android.lib.R.id.slider)
        public void onClick()
        {
            // getItem is the approval last bound to this holder, so the listener gets the tapped
            // row's data.
            getListener().onClick(getItem());
        }


        @OnClick(R.id.buttonDelete)
        public void onClickDelete()
        {
            // Forwards to ItemListener.onDelete; the button is only reachable when the slider
            // shows it.
            getListener().onDelete(getItem());
        }
    }

    @InjectContent(R.layout.ess_absence_row_header)
    public class AbsenceGroupViewHolder extends ButterKnifeViewHolder<String, Void>
    {
        @BindView(R.id.label_text)
        TextView groupLabelTextView;

        public AbsenceGroupViewHolder(View view)
        {
            super(view);
        }

        @Override
        public void bind(String groupKey, int position)
        {
            groupLabelTextView.setText(groupKey);
        }
    }

    /**
     * Gives each approval its header text; consecutive approvals with the same key share a header.
     */
    private class AbsenceGroupKeyAdapter implements GroupedList.GroupKeyAdapter<String, Approval>
    {
        private final Calendar calendar = Calendar.getInstance();

        @Override
        public String getGroupKey(Approval approval, int position, String previousKey)
        {
            // Checked first, so all unconfirmed requests share one header regardless of their
            // year.
            if (approval.getApprovalStateEnum().equals(Approval.State.UNCONFIRMED))
                return getContext().getString(R.string.absence_group_unconfirmed);

            // The key is the start date's year as plain digits, since String.valueOf applies no
            // grouping separators.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(approval.getStartDate());
            return String.valueOf(calendar.get(Calendar.YEAR));
        }
    }

    /**
     * Implemented by the caller: onClick fires on a row tap, onDelete on the delete button.
     */
    interface ItemListener
    {
        void onClick(Approval approval);

        void onDelete(Approval approval);

    }

}
