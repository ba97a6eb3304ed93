/*
 * RecyclerView adapter that shows summary Groups in sections by period. SummaryGroupKeyAdapter
 * turns each Group's "date" extra into a section key using the dateFormat chosen in setTimeSpan().
 * ItemGroupViewHolder draws each section header from that key, and ItemViewHolder fills each row's
 * quantity, unit and value depending on the item type. timeSpan and dateFormat are shared by the
 * key adapter and both holders, so keys and headers always follow the span that is currently set.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.persistence.conversion.CurrencyAmountConverter;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.viewmodel.GroupedList;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.numeric.LongFixedPointConverter;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;

import java.io.Serializable;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ItemSummaryListAdapter extends SimpleRecyclerViewAdapter<Group, String> {

    private final ItemManager itemManager;
    /**
     * Always set together with dateFormat in setTimeSpan(), so the two never disagree.
     */
    private ItemFilter.GroupTimeSpan timeSpan;
    private Format dateFormat;

    public ItemSummaryListAdapter(Context context, ItemManager itemManager) {
        super(context, null, null, ItemViewHolder.class);
        this.itemManager = itemManager;
        setGroupViewHolder(new SummaryGroupKeyAdapter(context), ItemGroupViewHolder.class);
        // The adapter starts in daily grouping until a caller changes the span.
        setTimeSpan(ItemFilter.GroupTimeSpan.DAILY);
    }

    public ItemFilter.GroupTimeSpan getTimeSpan() {
        return timeSpan;
    }

    /**
     * Passing null throws NullPointerException at the switch. DAILY and any span without its own
     * case use the locale's long date format.
     */
    public void setTimeSpan(ItemFilter.GroupTimeSpan timeSpan) {
        this.timeSpan = timeSpan;
        switch (timeSpan) {
            case WEEKLY:
                // "yyyy" is the calendar year and "w" the week of the year. SummaryGroupKeyAdapter
                // moves each date into the week's own year before formatting so the two parts
                // match.
                dateFormat = new SimpleDateFormat("yyyy/w");
                break;
            case MONTHLY:
                dateFormat = new SimpleDateFormat("MMMM y");
                break;
            case YEARLY:
                dateFormat = new SimpleDateFormat("y");
                break;
            default:
                dateFormat = DateFormat.getLongDateFormat(getContext());
                break;
        }
    }

    /**
     * The listener is registered only for item rows; header holders take a Void listener and get
     * no clicks.
     */
    public void setActionListener(final ActionListener listener) {
        setViewHolderListener(ItemViewHolder.class, listener);
    }


    public interface ActionListener {
        void onClick(Group group);
    }

    @InjectContent(R.layout.item_summary_row)
    public class ItemViewHolder extends ButterKnifeViewHolder<Group, ActionListener> {

        @BindView(R.id.quantity_text)
        TextView quantityText;
        @BindView(R.id.unit_text)
        TextView unitText;
        @BindView(R.id.value_text)
        TextView valueText;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @OnClick(R.id.row)
        public void onClick() {
            // With no listener set, a tap is ignored.
            if (getListener() != null)
                getListener().onClick(getItem());
        }

        @Override
        public void bind(Group group, int position) {
            String currencyCode = (String)group.getNamedExtra("currency");
            // Built on each bind from the group's "currency" extra, so every row formats amounts
            // in its own currency.
            LongFixedPointConverter currencyConverter = new CurrencyAmountConverter(true, Convert.currencyFromCode(currencyCode));

            Long quantity = (Long)group.getNamedExtra("quantity");
            String unitCode = (String)group.getNamedExtra("unitCode");
            String unitLabel = (String)group.getNamedExtra("unitName");
            // The unit is resolved from both its code and its display name, and it drives the unit
            // converter used below.
            Unit unit = itemManager.getUnit(unitCode, unitLabel);
            Long type = (Long)group.getNamedExtra("type");
            Long currencyValue = (Long)group.getNamedExtra("value");
            String zoneLabel = (String)group.getNamedExtra("zone");
            Converter unitConverter = itemManager.getUnitConverter(unit);

            // Activity rows put a non-zero currency amount in quantityText and the unit-converted
            // quantity in valueText; a null quantity is shown as 0.
            if (type == ch.abacus.android.abaclik2.data.Item.Type.ACTIVITY.id) {
                quantityText.setText(currencyValue != null && currencyValue != 0 ? (currencyCode + " " + currencyConverter.convertBack(currencyValue, null)) : null);
                unitText.setText(unit.getLabel());
                valueText.setText((CharSequence)unitConverter.convertBack(quantity != null ? quantity : 0L, null));
            } else if (type == ch.abacus.android.abaclik2.data.Item.Type.DOCUMENTS_ONLY.id) {
                quantityText.setText(null);
                // The count is cast to int only to pick the plural form; the full count is still
                // passed as the format argument.
                unitText.setText(itemView.getContext().getResources().getQuantityString(R.plurals.number_of_documents, (int)group.getCount(), group.getCount()));
                valueText.setText(null);
            } else if (type == ch.abacus.android.abaclik2.data.Item.Type.EXPENSE.id) {
                quantityText.setText(itemView.getContext().getResources().getQuantityString(R.plurals.number_of_expenses, (int)group.getCount(), group.getCount()));
                // Expenses in a currency unit show the currency code and amount. Other units show
                // the unit label and the converted quantity.
                if (unit.getType() == Unit.Type.CURRENCY) {
                    unitText.setText(currencyCode);
                    valueText.setText(currencyConverter.convertBack(currencyValue, null));
                } else {
                    unitText.setText(unit.getLabel());
                    valueText.setText((CharSequence)unitConverter.convertBack(quantity != null ? quantity : 0L, null));
                }
            } else if (type == ch.abacus.android.abaclik2.data.Item.Type.PRESENCE.id) {
                quantityText.setText(null);
                unitText.setText(zoneLabel);
                // Presence rows show the zone label in the unit slot and the quantity as an
                // hours:minutes duration.
                valueText.setText(Convert.DURATION_CONVERTER_HH_MM.convertBack(quantity, null));
            }

            // Empty text views are hidden so the row collapses around whichever fields the item
            // type filled.
            quantityText.setVisibility(quantityText.length() > 0 ? View.VISIBLE : View.GONE);
            valueText.setVisibility(valueText.length() > 0 ? View.VISIBLE : View.GONE);

        }
    }


    @InjectContent(R.layout.item_summary_row_header)
    public class ItemGroupViewHolder extends ButterKnifeViewHolder<String, Void>  {

        @BindView(R.id.label_text)
        TextView headerText;

        @BindView(R.id.details_text)
        TextView detailsText;

        public ItemGroupViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(String groupKey, int position) {

            String headerLabel;
            String detailsLabel = null;

            // In weekly mode, the key made by SummaryGroupKeyAdapter is parsed back with the same
            // "yyyy/w" format to get a date within that week.
            switch (timeSpan) {
                case WEEKLY:
                    Date date;
                    try {
                        date = (Date)dateFormat.parseObject(groupKey);
                    } catch (ParseException e) {
                        headerLabel = groupKey;
                        break;
                    }

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    // Moves to the locale's first day of the week at midnight. mondayCal keeps
                    // that start, and sundayCal becomes the week's last millisecond, exactly one
                    // week later minus 1 ms.
                    cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
                    CalendarUtils.setMidnight(cal);

                    Calendar mondayCal = (Calendar)cal.clone();
                    cal.add(Calendar.WEEK_OF_YEAR, 1);
                    cal.add(Calendar.MILLISECOND, -1);
                    Calendar sundayCal = cal;

                    int mondayMonth = mondayCal.get(Calendar.MONTH);
                    int mondayYear = mondayCal.get(Calendar.YEAR);
                    int sundayMonth = sundayCal.get(Calendar.MONTH);
                    int sundayYear = sundayCal.get(Calendar.YEAR);

                    // The header takes its week number from the week's start.
                    headerLabel = getContext().getString(R.string.header_week, mondayCal.get(Calendar.WEEK_OF_YEAR));
                    // A week inside one month gets the compact form (both days, the month name,
                    // the year). A week that crosses a month or year boundary shows both ends as
                    // medium dates instead.
                    if (mondayYear == sundayYear && mondayMonth == sundayMonth) {
                        detailsLabel = getContext().getString(R.string.header_details_week, mondayCal.get(Calendar.DAY_OF_MONTH), sundayCal.get(Calendar.DAY_OF_MONTH), mondayCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()), Integer.toString(mondayYear));
                    } else {
                        java.text.DateFormat format = DateFormat.getMediumDateFormat(getContext());
                        detailsLabel = getContext().getString(R.string.header_details_week_intersecting, format.format(mondayCal.getTime()), format.format(sundayCal.getTime()));
                    }
                    break;

                default:
                    headerLabel = groupKey;
                    break;
            }

            detailsText.setText(detailsLabel);
            headerText.setText(headerLabel);
        }

    }

    private class SummaryGroupKeyAdapter implements GroupedList.GroupKeyAdapter<String, Group> {

        private final Context context;

        public SummaryGroupKeyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public String getGroupKey(Group item, int index, String prevGroupKey) {
            Serializable date = item.getNamedExtra("date");
            if (date != null && timeSpan == ItemFilter.GroupTimeSpan.WEEKLY) {
                // The key takes the week's own year: the week's day at index 7 minus the minimal
                // days of a first week lies in the year the week belongs to.
                Calendar cal = Calendar.getInstance();
                // The "date" extra may be a Date or a Number of epoch milliseconds; any other type
                // throws ClassCastException.
                cal.setTimeInMillis(date instanceof Date ? ((Date) date).getTime() : ((Number) date).longValue());
                cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
                // With Monday as first day and 4 minimal days, the shift is 3 days, to the
                // Thursday. A week 1 that starts in late December therefore gets the next year in
                // its key, not the December year.
                cal.add(Calendar.DAY_OF_MONTH, 7 - cal.getMinimalDaysInFirstWeek());
                date = cal.getTime();
            }
            // Non-weekly spans format the raw date directly, so two items share a section only
            // when their formatted strings are equal.
            return date == null ? context.getResources().getString(R.string.value_unassigned) : dateFormat.format(date);
        }

    }
}
