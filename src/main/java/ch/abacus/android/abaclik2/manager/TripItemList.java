/*
 * Turns a list of trip Items into rows through chained steps. decorateItems links each item to the
 * TripDay of its calendar date, and decorateTripDays sets that day's flat and paid flags and calls
 * its addItem or addItemIf. sortBy orders the list in place, and addItems returns a new list with
 * summary and separator rows after each day. addItems groups only adjacent items, so the list must
 * already be sorted by day before that call.
 */
package ch.abacus.android.abaclik2.manager;

import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.util.TripDateUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class TripItemList extends ArrayList<Item> {

    public TripItemList() {
    }

    public TripItemList(Collection<Item> items) {
        super(items);
    }

    /**
     * Trip days are keyed by their yyyy-MM-dd text, so the time of day is ignored when matching.
     * When two trip days share a date the later one in the collection wins. An item with no
     * matching day gets a null trip day, which decorateTripDays then skips.
     */
    public TripItemList decorateItems(Collection<TripDay> tripDays) {
        final Map<String, TripDay> tripDayMap = new TreeMap<>();
        final DateFormat df = TripDateUtils.getDateFormat("yyyy-MM-dd");
        for (final TripDay tripDay : tripDays) {
            tripDayMap.put(df.format(tripDay.getDate()), tripDay);
        }
        for (final Item item : this) {
            item.setTripDay(tripDayMap.get(df.format(item.getDate())));
        }
        return this;
    }

    public TripItemList decorateTripDays(ItemManager itemManager) {
        for (final Item item : this) {
            final TripDay tripDay = item.getTripDay();
            if (tripDay == null) {
                continue;
            }
            final Enumerator expenseType = item.getExpenseType();
            // Items without an expense type or global id, and non-flat items, always go through
            // addItem; only flat items reach the switch below.
            if (expenseType == null || expenseType.getGlobalId() == null || !item.getFlat()) {
                tripDay.addItem();
                continue;
            }
            switch (expenseType.getGlobalId()) {
                case "{17570A79-3FF7-4022-B289-11D3BBC37BAB}":
                    // A flat item counts through addItemIf only when the day has a tariff for that
                    // slot and no deduction. For example, a flat lunch item on a day with a lunch
                    // tariff but lunchDeduction true passes false, and the day's lunch flat flag
                    // is also set to false.
                    tripDay.addItemIf(tripDay.getBreakfastTariff() != null && !tripDay.getBreakfastDeduction());
                    tripDay.setBreakfastFlat(tripDay.getBreakfastTariff() != null && !tripDay.getBreakfastDeduction());
                    tripDay.setBreakfastPaid(itemManager.isPaidItemExisting(tripDay, "{17570A79-3FF7-4022-B289-11D3BBC37BAB}"));
                    break;
                case "{0F37DC1B-BA79-47F7-BC43-B467B71FA2D1}":
                    tripDay.addItemIf(tripDay.getLunchTariff() != null && !tripDay.getLunchDeduction());
                    tripDay.setLunchFlat(tripDay.getLunchTariff() != null && !tripDay.getLunchDeduction());
                    tripDay.setLunchPaid(itemManager.isPaidItemExisting(tripDay, "{0F37DC1B-BA79-47F7-BC43-B467B71FA2D1}"));
                    break;
                case "{35572EF8-6AE3-46CF-AB2B-0233D54F2753}":
                    tripDay.addItemIf(tripDay.getDinnerTariff() != null && !tripDay.getDinnerDeduction());
                    tripDay.setDinnerFlat(tripDay.getDinnerTariff() != null && !tripDay.getDinnerDeduction());
                    tripDay.setDinnerPaid(itemManager.isPaidItemExisting(tripDay, "{35572EF8-6AE3-46CF-AB2B-0233D54F2753}"));
                    break;
                case "{986FDBC6-909B-47EA-B527-AE301C0ED0E6}":
                    tripDay.addItemIf(tripDay.getLodgingTariff() != null && !tripDay.getLodgingDeduction());
                    tripDay.setLodgingFlat(tripDay.getLodgingTariff() != null && !tripDay.getLodgingDeduction());
                    tripDay.setLodgingPaid(itemManager.isPaidItemExisting(tripDay, "{986FDBC6-909B-47EA-B527-AE301C0ED0E6}"));
                    break;
                default:
                    tripDay.addItem();
                    break;
            }
        }
        return this;
    }

    public TripItemList addItems() {
        final TripItemList tripItems = new TripItemList();

        // Example with items dated A, A, B in this order: the output is A, A, summary A, separator
        // A, B, summary B, separator B. A summary row is added only when the day is set and
        // getItems() is above zero. An empty list gives an empty result.
        final int size = this.size();
        int i = 0;
        for (final Item item : this) {
            tripItems.add(item);
            final DateFormat df = TripDateUtils.getDateFormat("yyyy-MM-dd");
            final String date = df.format(item.getDate());
            i++;
            // append summary and separator rows after the last item of each day
            if (i != size && date.equals(df.format(get(i).getDate()))) {
                continue;
            }
            // Summary and separator rows are new Items that carry only the date, the type and, for
            // the summary, the trip day.
            final TripDay tripDay = item.getTripDay();
            if (tripDay != null && tripDay.getItems() > 0) {
                final Item record = new Item();
                record.setDate(item.getDate());
                record.setTripDay(tripDay);
                record.setTypeEnum(Item.Type.TRIP_DAY_SUMMARY);
                tripItems.add(record);
            }
            final Item record = new Item();
            record.setDate(item.getDate());
            record.setTypeEnum(Item.Type.TRIP_DAY_SEPARATOR);
            tripItems.add(record);
        }
        return tripItems;
    }

    /**
     * Sorts this list in place and returns it so the chain can continue.
     */
    public TripItemList sortBy(final Comparator<Item> comparator) {
        Collections.sort(this, comparator);
        return this;
    }
}
