/*
 * Holds the values of the expense form as public fields, one per input or bound property. The
 * annotations tie each field to a view id, name the converter between view and value, and for
 * choosers also the list adapter that supplies the choices; entity fields name
 * GreenDaoEntitySerializer and the user fields map names LinkedHashMapSerializer. The nested
 * converters each only override compare, which decides whether a held value and a listed choice
 * are the same, by entity id for accounts and enumerators and by attendee and reason for
 * hospitality entries.
 */
package ch.abacus.android.abaclik2.activity.expense;

import android.location.Location;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.activity.ItemPropertyComponentAdapter;
import ch.abacus.android.abaclik2.activity.activity.LinkedHashMapSerializer;
import ch.abacus.android.abaclik2.activity.bewirtung.Bewirtung;
import ch.abacus.android.abaclik2.activity.bewirtung.BewirtungSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.document.AttachmentsAdapter;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.geo.GeoObjectSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.signature.SignatureSpinnerAdapter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.persistence.conversion.CurrencyAmountConverter;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoEntitySerializer;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindList;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.annotation.BindProperty;
import ch.abacus.android.lib.viewmodel.conversion.AbstractNOOPConverter;
import ch.abacus.android.lib.viewmodel.conversion.NOOPConverter;
import ch.abacus.android.lib.viewmodel.conversion.numeric.LongFixedPointConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Form state for one expense or trip expense. Each input field is tied to the view id in its
 * annotation, and entity-valued fields name GreenDaoEntitySerializer for their stored state. The
 * unit has no view (its default comes from the default data): it decides whether the amount or the
 * quantity field is used.
 */
public class FormData {

    /**
     * Bound without a view; it is kept with the form state through the entity serializer.
     */
    @BindProperty(serializer = GreenDaoEntitySerializer.class)
    public AbaCliKAccount account;

    /**
     * Amount, quantity and rate are held as Long values; their converters do all mapping to and
     * from the text fields.
     */
    @BindInput(component = R.id.amount_text, converter = CurrencyAmountConverter.class)
    public Long amount;

    @BindInput(component = R.id.quantity_text, converter = LongFixedPointConverter.class)
    public Long quantity;

    @BindInput(component = R.id.rate_text, converter = CurrencyAmountConverter.class)
    public Long rate;

    @BindProperty
    public Unit unit;

    /**
     * ISO 4217 code.
     */
    @BindInput(component = R.id.currency_text, converter = TextConverter.class)
    public String currency;

    /**
     * Reuses the selection converter declared on the other FormData class in the activity package,
     * so both forms match a chosen location the same way.
     */
    @BindListInput(component = R.id.geo_object_chooser, converter = ch.abacus.android.abaclik2.activity.activity.FormData.GeoObjectSelectionConverter.class, listAdapter = GeoObjectSpinnerAdapter.class, serializer = GreenDaoEntitySerializer.class)
    public GeoObject geoObject;

    /**
     * No view and no serializer named, so it is only carried with the form state.
     */
    @BindProperty
    public Location location;

    /**
     * No converter is named here, so the annotation's default applies to the date and time view.
     */
    @BindInput(component = R.id.begin_date_time_view)
    public Date beginDate;

    /**
     * The five Enumerator choosers below share one converter and one list adapter and differ only
     * in view id.
     */
    @BindListInput(component = R.id.expense_type_spinner, converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class, serializer = GreenDaoEntitySerializer.class)
    public Enumerator expenseType;

    @BindListInput(component = R.id.project_spinner, converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class, serializer = GreenDaoEntitySerializer.class)
    public Enumerator project;

    @BindListInput(component = R.id.work_package_spinner, converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class, serializer = GreenDaoEntitySerializer.class)
    public Enumerator workPackage;

    @BindListInput(component = R.id.folder_spinner, converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class, serializer = GreenDaoEntitySerializer.class)
    public Enumerator folder;

    @BindListInput(component = R.id.payment_medium_spinner, converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class, serializer = GreenDaoEntitySerializer.class)
    public Enumerator paymentMedium;

    @BindInput(component = R.id.tax_identifier_text, converter = TextConverter.class)
    public String taxIdentifier;

    @BindInput(component = R.id.comment_text, converter = TextConverter.class)
    public String comment;

    @BindInput(component = R.id.internal_text, converter = TextConverter.class)
    public String internalText;

    @BindInput(component = R.id.external_text, converter = TextConverter.class)
    public String externalText;

    /**
     * Unlike the entity choosers no serializer is named; Bewirtung is Parcelable and has no entity
     * id.
     */
    @BindListInput(component = R.id.bewirtung_spinner, converter = BewirtungSelectionConverter.class, listAdapter = BewirtungSpinnerAdapter.class)
    public Bewirtung bewirtung;

    /**
     * A signature is held as an Attachment and matched with the converter of the other FormData
     * class, like the location.
     */
    @BindListInput(component = R.id.signature_spinner, converter = ch.abacus.android.abaclik2.activity.activity.FormData.SignatureSelectionConverter.class, listAdapter = SignatureSpinnerAdapter.class, serializer = GreenDaoEntitySerializer.class)
    public Attachment signature;

    /**
     * Bound with BindList rather than BindListInput and typed Object, the attachments are listed
     * by their adapter and not picked as one value.
     */
    @BindList(component = R.id.attachments, converter = NOOPConverter.class, listAdapter = AttachmentsAdapter.class)
    public Object attachments;

    /**
     * User field values by property key, kept in their order.
     */
    @BindInput(component = R.id.item_properties, serializer = LinkedHashMapSerializer.class, componentAdapter = ItemPropertyComponentAdapter.class)
    public Map<String, Serializable> customProperties;

    /**
     * Selections are matched by entity id through ID_COMPARATOR, not by instance, so a freshly
     * loaded copy of the chosen row still counts as the same choice.
     */
    public static class AccountSelectionConverter extends AbstractNOOPConverter<AbaCliKAccount> {
        @Override
        protected int compare(final AbaCliKAccount lhs, final AbaCliKAccount rhs) {
            return Objects.nullSafeCompare(AbaCliKAccount.ID_COMPARATOR, lhs, rhs);
        }
    }

    /**
     * Same id-based match as for accounts, used by all five Enumerator choosers, so a reloaded
     * copy of a chosen row stays selected.
     */
    public static class EnumeratorSelectionConverter extends AbstractNOOPConverter<Enumerator> {
        @Override
        protected int compare(final Enumerator lhs, final Enumerator rhs) {
            return Objects.nullSafeCompare(Enumerator.ID_COMPARATOR, lhs, rhs);
        }
    }

    /**
     * Two hospitality entries are the same if attendee and reason are.
     */
    public static class BewirtungSelectionConverter extends AbstractNOOPConverter<Bewirtung> {
        @Override
        protected int compare(final Bewirtung lhs, final Bewirtung rhs) {
            // The same instance, including both being null, is equal at once.
            if (lhs == rhs) {
                return 0;
            }
            if (lhs == null || rhs == null) {
                // Null sorts first: compare(null, x) gives -1 and compare(x, null) gives 1.
                return lhs == null ? -1 : 1;
            }
            // Attendee decides first and reason breaks the tie; for ("Ann", "lunch") against
            // ("Ann", "visit") the attendees give 0, so the result comes from comparing the
            // reasons.
            final int result = Objects.nullSafeCompare(lhs.getAttendee(), rhs.getAttendee());
            return result != 0 ? result : Objects.nullSafeCompare(lhs.getReason(), rhs.getReason());
        }
    }
}
