/*
 * Feeds trips into a grouped recycler list: GroupKeyAdapter assigns each trip to the unapproved
 * group or to the year of its start date, GroupViewHolder renders that key as a header, and
 * ItemViewHolder fills a trip row. Row binding reads the enclosing adapter's account manager, trip
 * manager and action helper, which decide whether the account name shows, which slider buttons
 * appear and which validation errors are listed. Taps on the slider and its buttons are forwarded
 * with the row's trip to the ItemListener registered in the constructor.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.util.TripAction;
import ch.abacus.android.abaclik2.util.TripActionUtils;
import ch.abacus.android.abaclik2.util.TripDateUtils;
import ch.abacus.android.abaclik2.util.TripFilter;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.TextUtils2;
import ch.abacus.android.lib.viewmodel.GroupedList;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import com.google.common.base.Strings;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

public class TripListAdapter extends SimpleRecyclerViewAdapter<Trip,Integer>
{
    private final TripManager tripManager;
    private AbaCliKAccountManager accountManager;
    private final TripActionUtils tripActionUtils;

    public TripListAdapter(final Context context, final AbaCliKAccountManager accountManager, final TripManager tripManager, final ItemListener itemListener, final TripActionUtils tripActionUtils)
    {
        // Items are compared with Trip.ID_COMPARATOR; the group key adapter and the row listener
        // are registered right after the superclass is set up.
        super(context, Trip.ID_COMPARATOR, null, ItemViewHolder.class);

        this.accountManager = accountManager;
        this.tripManager = tripManager;
        this.tripActionUtils = tripActionUtils;

        setGroupViewHolder(new GroupKeyAdapter(), GroupViewHolder.class);
        setViewHolderListener(ItemViewHolder.class, itemListener);
    }

    /**
     * <ul>
     * <li>
     * Keys für nicht genehmigte Reisen: {@link #GROUP_KEY_UNAPPROVED}
     * </li>
     * <li>
     * Sonst: Jahr des Startdatums
     * </li>
     * </ul>
     */
    private static final int GROUP_KEY_UNAPPROVED = -1;

    private static class GroupKeyAdapter implements GroupedList.GroupKeyAdapter<Integer, Trip>
    {
        /**
         * Every unapproved trip gets key -1 whatever its date, so all of them form one group; any
         * other trip gets the YEAR field of its start date from the TripDateUtils calendar, so a
         * start in year N gives key N. index and lastGroupKey are not used.
         */
        @Override
        public Integer getGroupKey(final Trip item, final int index, final Integer lastGroupKey)
        {
            if (TripFilter.UNAPPROVED.predicate.apply(item))
            {
                return GROUP_KEY_UNAPPROVED;
            }

            final Calendar calendar = TripDateUtils.getCalendar();
            calendar.setTime(item.getDateFrom());
            return calendar.get(Calendar.YEAR);
        }
    }

    @InjectContent(R.layout.trip_row_header)
    public static class GroupViewHolder extends ButterKnifeViewHolder<Integer, Void>
    {
        @BindView(R.id.title)
        TextView title;

        public GroupViewHolder(final View itemView)
        {
            super(itemView);
        }

        @Override
        public void bind(final Integer item, final int position)
        {
            // item is unboxed here, so the key is compared by value with -1 and a null key would
            // throw; year keys are printed as plain numbers.
            if (item == GROUP_KEY_UNAPPROVED)
            {
                title.setText(R.string.trip_group_unapproved);
            }
            else
            {
                title.setText(String.valueOf(item));
            }
        }
    }

    /**
     * Inner rather than static because binding and the handlers use the enclosing adapter's
     * managers, action helper and context; the row's trip and listener come from the base class
     * through getItem and getListener.
     */
    @InjectContent(R.layout.trip_row)
    public class ItemViewHolder extends ButterKnifeViewHolder<Trip, ItemListener>
    {
        @BindView(R.id.account)
        TextView account;
        @BindView(R.id.approvalDenied)
        View approvalDenied;
        @BindView(R.id.approvalGranted)
        View approvalGranted;
        @BindView(R.id.dayFrom1)
        TextView dayFrom1;
        @BindView(R.id.dayFrom2)
        TextView dayFrom2;
        @BindView(R.id.dayTo1)
        TextView dayTo1;
        @BindView(R.id.dayTo2)
        TextView dayTo2;

        @BindView(R.id.slider)
        LayerSliderLayout slider;
        @BindView(R.id.sliderButtonMail)
        View sliderButtonMail;
        @BindView(R.id.sliderButtonSynchronize)
        View sliderButtonSynchronize;
        @BindView(R.id.sliderButtonUnflag)
        View sliderButtonUnflag;
        @BindView(R.id.sliderButtonEdit)
        View sliderButtonEdit;
        @BindView(R.id.sliderButtonDelete)
        View sliderButtonDelete;

        @BindView(R.id.synchronizationMessage)
        View synchronizationMessage;
        @BindView(R.id.synchronizationMessageBody)
        TextView synchronizationMessageBody;
        @BindView(R.id.synchronizationMessageHeader)
        TextView synchronizationMessageHeader;
        @BindView(R.id.wasSynchronized)
        View wasSynchronized;

        @BindView(R.id.validationMessage)
        View validationMessage;
        @BindView(R.id.validationMessageBody)
        TextView validationMessageBody;

        @BindViews({R.id.tripLabel1, R.id.tripLabel2, R.id.tripLabel3})
        TextView[] labels;

        public ItemViewHolder(final View itemView)
        {
            super(itemView);
        }

        /**
         * Formats are held per holder: FORMAT_DAY_1 prints day and month as two digits each
         * separated by a dot, FORMAT_DAY_2 a short weekday name.
         */
        private final DateFormat FORMAT_DAY_1 = TripDateUtils.getDateFormat("dd.MM");
        private final DateFormat FORMAT_DAY_2 = TripDateUtils.getDateFormat("EEE");

        @Override
        public void bind(final Trip item, final int position)
        {
            // Holders are recycled, so the slider is reset before rebinding; otherwise a row could
            // appear still slid open from the previous trip.
            slider.reset();

            // The account name shows only when at least two non-deleted accounts exist; with zero
            // or one account, or a trip without account, the text is cleared. The account list is
            // loaded on every bind.
            account.setText(accountManager.loadAllNonDeleted().size() < 2 ? null : item.getAccount() == null ? null : item.getAccount().getName());

            final Trip.Status status = item.getStatusEnum();
            approvalDenied.setVisibility(status == Trip.Status.REJECTED ? View.VISIBLE : View.GONE);
            approvalGranted.setVisibility(status == Trip.Status.APPROVED ? View.VISIBLE : View.GONE);

            final Date dateFrom = item.getDateFrom();
            final Date dateTo = item.getDateTo();
            dayFrom1.setText(FORMAT_DAY_1.format(dateFrom));
            dayFrom2.setText(FORMAT_DAY_2.format(dateFrom));

            // Example: an end at midnight starting day 6 becomes 23:59:59.999 on day 5, so the row
            // shows day 5 as the last trip day.
            final Date dateToMinusOne = new Date(dateTo.getTime() - 1); // 00:00 -> 23:59
            dayTo1.setText(FORMAT_DAY_1.format(dateToMinusOne));
            dayTo2.setText(FORMAT_DAY_2.format(dateToMinusOne));

            // Order matches the labels array: project label (empty when there is no project), trip
            // name, destination.
            labels[0].setText(item.getDefaultProject() == null ? "" : item.getDefaultProject().getLabel());
            labels[1].setText(item.getName());
            labels[2].setText(item.getDestinationLocality());

            // Each slider button is shown exactly when the trip's action set contains its action.
            final Set<TripAction> actions = tripActionUtils.getActions(item);

            slider.toggleChild(sliderButtonMail, actions.contains(TripAction.MAIL));
            slider.toggleChild(sliderButtonSynchronize, actions.contains(TripAction.SYNCHRONIZE));
            slider.toggleChild(sliderButtonUnflag, actions.contains(TripAction.UNFLAG));
            slider.toggleChild(sliderButtonEdit, actions.contains(TripAction.EDIT_HEADER));
            slider.toggleChild(sliderButtonDelete, actions.contains(TripAction.DELETE));

            // The synchronized marker is hidden only for status NONE and shown for every other
            // status.
            wasSynchronized.setVisibility(status == Trip.Status.NONE ? View.GONE : View.VISIBLE);

            updateStatus(item);
            updateValidationMessage(item);
        }

        @OnClick(R.id.slider)
        void onClick()
        {
            getListener().onClick(getItem());
        }

        @OnClick(R.id.sliderButtonMail)
        void onClickMail()
        {
            getListener().onMail(getItem());
        }

        @OnClick(R.id.sliderButtonSynchronize)
        void onClickSynchronize()
        {
            // Only synchronize closes the slider after notifying the listener; the other buttons
            // leave it as it is.
            getListener().onSynchronize(getItem());
            slider.reset();
        }

        @OnClick(R.id.sliderButtonUnflag)
        void onClickUnflag()
        {
            getListener().onUnflag(getItem());
        }

        @OnClick(R.id.sliderButtonEdit)
        void onClickEdit()
        {
            getListener().onEdit(getItem());
        }

        @OnClick(R.id.sliderButtonDelete)
        void onClickDelete()
        {
            getListener().onDelete(getItem());
        }

        /**
         * Each handled status sets a background color and a header, and only REJECTED passes the
         * trip's status message as body. Any other status, NONE included, just hides the panel and
         * leaves its earlier color and text in place.
         */
        private void updateStatus(final Trip trip)
        {
            boolean visible;
            switch (trip.getStatusEnum())
            {
                case APPROVAL_PENDING:
                {
                    updateStatusColor(R.color.background_statusInfo);
                    updateStatusMessage(null, R.string.trip_status_approval_pending);
                    visible = true;
                    break;
                }
                case APPROVED:
                {
                    updateStatusColor(R.color.background_statusSuccess);
                    updateStatusMessage(null, R.string.trip_status_approved);
                    visible = true;
                    break;
                }
                case REJECTED:
                {
                    updateStatusColor(R.color.background_statusError);
                    updateStatusMessage(trip.getStatusMessage(), R.string.trip_status_rejected);
                    visible = true;
                    break;
                }
                case CLOSING:
                {
                    updateStatusColor(R.color.background_statusInfo);
                    updateStatusMessage(null, R.string.trip_status_closing);
                    visible = true;
                    break;
                }
                case CLOSED:
                {
                    updateStatusColor(R.color.background_statusSuccess);
                    updateStatusMessage(null, R.string.trip_status_processed);
                    visible = true;
                    break;
                }
                default:
                {
                    visible = false;
                    break;
                }
            }
            synchronizationMessage.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        private void updateStatusMessage(final String message, @StringRes final int header)
        {
            updateStatusMessage(message, TripListAdapter.this.context.getString(header));
        }

        private void updateStatusMessage(final String message, final String header)
        {
            // A null or empty message hides the body so the header stands alone; the header is set
            // in every case.
            if (Strings.isNullOrEmpty(message))
            {
                synchronizationMessageBody.setVisibility(View.GONE);
            }
            else
            {
                synchronizationMessageBody.setText(message);
                synchronizationMessageBody.setVisibility(View.VISIBLE);
            }

            synchronizationMessageHeader.setText(header);
        }

        private void updateStatusColor(@ColorRes int resId)
        {
            // Only the success color can be overridden: if the theme defines colorAccent, its
            // attribute data, read with references left unresolved, replaces the resource id
            // passed to getColor.
            if (resId == R.color.background_statusSuccess)
            {
                // Theme mit einer anderen Farbe?
                final TypedValue tv = new TypedValue();
                if (TripListAdapter.this.context.getTheme().resolveAttribute(R.attr.colorAccent, tv, false))
                {
                    resId = tv.data;
                }
            }

            // The background must be a GradientDrawable or the cast fails; mutate gives this row
            // its own drawable state, so recoloring it leaves other rows with the same background
            // untouched.
            final int color = ContextCompat.getColor(TripListAdapter.this.getContext(), resId);
            ((GradientDrawable) synchronizationMessage.getBackground().mutate()).setColor(color);
        }

        private void updateValidationMessage(final Trip trip)
        {
            // The trip manager's last errors for this trip become bullet text, and the panel shows
            // only when that text is non-empty.
            validationMessageBody.setText(TextUtils2.createBulletList(tripManager.getLastErrors(TripListAdapter.this.context, trip)));
            validationMessage.setVisibility(validationMessageBody.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each callback receives the trip of the row whose slider or button was tapped.
     */
    interface ItemListener
    {
        void onClick(Trip trip);

        void onMail(Trip trip);

        void onSynchronize(Trip trip);

        void onFlag(Trip trip);

        void onUnflag(Trip trip);

        void onEdit(Trip trip);

        void onDelete(Trip trip);
    }
}
