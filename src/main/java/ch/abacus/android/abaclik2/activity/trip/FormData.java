/*
 * Holds the values of the trip form. Each field is bound by annotation either to a view component
 * or, for the account, to a plain property, and each binding names its converter, list adapter or
 * serializer. The view model library moves dates, text, enumerator selections and the unit between
 * the widgets and these fields. The nested converter keeps the trip end as an exclusive midnight
 * on one side and as the inclusive last millisecond of the previous day on the other.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.widget.ArrayAdapter;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.AccountSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorSpinnerAdapter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoEntitySerializer;
import ch.abacus.android.abaclik2.util.TripDateUtils;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.annotation.BindProperty;
import ch.abacus.android.lib.viewmodel.conversion.AbstractNOOPConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

public class FormData {

    @BindInput(component = R.id.dateFrom)
    public Date dateFrom;

    /**
     * Only dateTo goes through the end-date converter, and dateFrom is bound without a converter.
     */
    @BindInput(component = R.id.dateTo, converter = ExclusiveInclusivDateConverter.class)
    public Date dateTo;

    /**
     * The account has no view component, so it is kept as a property and stored through the entity
     * serializer.
     */
    @BindProperty(serializer = GreenDaoEntitySerializer.class)
    public AbaCliKAccount account;

    @BindInput(component = R.id.name_text, converter = TextConverter.class)
    public String name;

    @BindInput(component = R.id.destinationLocality, converter = TextConverter.class)
    public String destinationLocality;

    @BindInput(component = R.id.destinationZipCode, converter = TextConverter.class)
    public String destinationZipCode;

    /**
     * The selection converter comes from the expense form's FormData and is shared by all four
     * enumerator spinners here.
     */
    @BindListInput(component = R.id.defaultWorkPackageSpinner, listAdapter = AccountSpinnerAdapter.class,
            converter = ch.abacus.android.abaclik2.activity.expense.FormData.EnumeratorSelectionConverter.class, serializer = GreenDaoEntitySerializer.class)
    public Enumerator defaultWorkPackage;

    @BindListInput(component = R.id.defaultProjectSpinner, listAdapter = AccountSpinnerAdapter.class,
            converter = ch.abacus.android.abaclik2.activity.expense.FormData.EnumeratorSelectionConverter.class, serializer = GreenDaoEntitySerializer.class)
    public Enumerator defaultProject;

    @BindListInput(component = R.id.defaultTariffSpinner, listAdapter = EnumeratorSpinnerAdapter.class,
            converter = ch.abacus.android.abaclik2.activity.expense.FormData.EnumeratorSelectionConverter.class, serializer = GreenDaoEntitySerializer.class)
    public Enumerator defaultTariff;

    @BindListInput(component = R.id.destinationCountrySpinner, listAdapter = EnumeratorSpinnerAdapter.class,
            converter = ch.abacus.android.abaclik2.activity.expense.FormData.EnumeratorSelectionConverter.class, serializer = GreenDaoEntitySerializer.class)
    public Enumerator destinationCountry;

    /**
     * No converter or serializer is given for the unit, unlike the enumerator spinners.
     */
    @BindListInput(component = R.id.unit_spinner, listAdapter = ArrayAdapter.class)
    public Unit unit;

    /**
     * Maps an internal date that is exactly midnight to the millisecond before it, and maps an
     * external date one millisecond before midnight forward to that midnight. Any other time
     * passes through unchanged, so a round trip keeps every value.
     */
    public static class ExclusiveInclusivDateConverter extends AbstractNOOPConverter<Date> {
        /**
         * The comparison is null-safe, so an empty date can be compared with a set one.
         */
        @Override
        protected int compare(Date a, Date b) {
            return Objects.nullSafeCompare(a, b);
        }

        @Override
        public Date convertBack(Date internal, Set<ValidationError> validationErrors) {
            if (internal == null) {
                return null;
            }
            // Midnight is judged in the calendar that TripDateUtils supplies, so its time zone
            // decides which instants count as midnight.
            Calendar c = TripDateUtils.getCalendar();
            c.setTime(internal);
            if (CalendarUtils.isMidnight(c)) {
                // For example, midnight at the start of the 5th becomes 23:59:59.999 on the 4th,
                // while 14:30 on the 5th is returned as it is.
                return new Date(internal.getTime() - 1);
            } else {
                return internal;
            }

        }

        @Override
        public Date convert(Date external, Set<ValidationError> validationErrors) {
            if (external == null) {
                return null;
            }
            Calendar c = TripDateUtils.getCalendar();
            // This adds one millisecond and keeps the result only if it lands on midnight, so
            // 23:59:59.999 on the 4th becomes midnight of the 5th.
            Date modified = new Date(external.getTime() + 1);
            c.setTime(modified);
            if (CalendarUtils.isMidnight(c)) {
                return modified;
            } else {
                return external;
            }
        }
    }
}
