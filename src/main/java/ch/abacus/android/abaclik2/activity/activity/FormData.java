/*
 * Holds the values of an activity entry form and declares, through binding annotations, which view
 * component each value is tied to and how it is converted, listed and serialized. Plain inputs
 * bind amounts, dates and text, while list inputs pair a spinner adapter with a selection
 * converter and the GreenDao entity serializer. The nested converters compare entities through
 * Objects.nullSafeCompare with each entity type's ID comparator. SignatureSelectionConverter turns
 * signature data into an Attachment that takes over the stored attachment's identity, and it needs
 * its ItemManager and DaoSession injected before use.
 */
package ch.abacus.android.abaclik2.activity.activity;

import android.location.Location;
import android.text.InputFilter;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.document.AttachmentsAdapter;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.geo.GeoObjectSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.signature.SignatureDetailsActivity;
import ch.abacus.android.abaclik2.activity.signature.SignatureSpinnerAdapter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.conversion.CurrencyAmountConverter;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoEntitySerializer;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindList;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.annotation.BindProperty;
import ch.abacus.android.lib.viewmodel.conversion.AbstractNOOPConverter;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.conversion.NOOPConverter;
import ch.abacus.android.lib.viewmodel.conversion.numeric.LongFixedPointConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class FormData {
    /**
     * The account has no view component; it is bound as a property and serialized with the
     * GreenDao entity serializer.
     */
    @BindProperty(serializer = GreenDaoEntitySerializer.class)
    public AbaCliKAccount account;

    /**
     * Amount and rate are held as Long and shown through CurrencyAmountConverter, while quantity
     * is a Long shown through LongFixedPointConverter.
     */
    @BindInput(component = R.id.amount_text, converter = CurrencyAmountConverter.class)
    public Long amount;

    @BindInput(component = R.id.quantity_text, converter = LongFixedPointConverter.class)
    public Long quantity;

    /**
     * UnitConverter shows the unit's label, but its convert returns null for any text, so typing
     * into this field never yields a Unit.
     */
    @BindInput(component = R.id.quantity_unit_text, converter = UnitConverter.class)
    public Unit  unit;

    @BindInput(component = R.id.rate_text, converter = CurrencyAmountConverter.class)
    public Long  rate;

    @BindInput(component = R.id.currency_spinner)
    public String currency;

    /**
     * Each list input pairs a spinner adapter with a selection converter, and the GreenDao
     * serializer handles the selected entity.
     */
    @BindListInput(component = R.id.geo_object_chooser, converter = GeoObjectSelectionConverter.class, listAdapter = GeoObjectSpinnerAdapter.class, serializer = GreenDaoEntitySerializer.class)
    public GeoObject geoObject;

    /**
     * The location is bound as a property with no component, converter or serializer.
     */
    @BindProperty
    public Location location;

    @BindInput(component = R.id.begin_date_time_view)
    public Date beginDate;

    @BindInput(component = R.id.end_date_time_view)
    public Date endDate;

    /**
     * The four enumerator spinners use the same converter, adapter and serializer and differ only
     * in the component they bind.
     */
    @BindListInput(component = R.id.activity_type_spinner, converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class, serializer = GreenDaoEntitySerializer.class)
    public Enumerator activityType;

    @BindListInput(component = R.id.project_spinner, converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class, serializer = GreenDaoEntitySerializer.class)
    public Enumerator project;

    @BindListInput(component = R.id.folder_spinner, converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class, serializer = GreenDaoEntitySerializer.class)
    public Enumerator folder;

    @BindListInput(component = R.id.work_package_spinner, converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class, serializer = GreenDaoEntitySerializer.class)
    public Enumerator workPackage;

    @BindInput(component = R.id.internal_text, converter = TextConverter.class)
    public String internalText;

    @BindInput(component = R.id.external_text, converter = TextConverter.class)
    public String externalText;

    // barcode analog zu internaltext / externaltext
    @BindInput(component = R.id.barcode_text, converter = TextConverter.class)
    public String barcode;


    /**
     * The spinner works with signature screen data while the field holds an Attachment;
     * SignatureSelectionConverter maps between the two.
     */
    @BindListInput(component = R.id.signature_spinner, converter = SignatureSelectionConverter.class, listAdapter = SignatureSpinnerAdapter.class, serializer = GreenDaoEntitySerializer.class)
    public Attachment signature;

    /**
     * Attachments are bound as a list rather than an input, through NOOPConverter and
     * AttachmentsAdapter.
     */
    @BindList(component = R.id.attachments, converter = NOOPConverter.class, listAdapter = AttachmentsAdapter.class)
    public Object attachments;

    @BindInput(component = R.id.comment_text, converter = TextConverter.class)
    public String comment;

    /**
     * Custom item properties go through ItemPropertyComponentAdapter and are serialized by
     * LinkedHashMapSerializer, which works on a LinkedHashMap and turns it into an ordered list of
     * entries.
     */
    @BindInput(component = R.id.item_properties, serializer = LinkedHashMapSerializer.class, componentAdapter = ItemPropertyComponentAdapter.class)
    public Map<String, Serializable> customProperties;


    /**
     * Each of the three entity selection converters differs only in the ID comparator it passes to
     * Objects.nullSafeCompare.
     */
    public static class AccountSelectionConverter extends AbstractNOOPConverter<AbaCliKAccount> {
        @Override
        protected int compare(final AbaCliKAccount lhs, final AbaCliKAccount rhs) {
            return Objects.nullSafeCompare(AbaCliKAccount.ID_COMPARATOR, lhs, rhs);
        }
    }

    public static class GeoObjectSelectionConverter extends AbstractNOOPConverter<GeoObject> {
        @Override
        protected int compare(final GeoObject lhs, final GeoObject rhs) {
            return Objects.nullSafeCompare(GeoObject.ID_COMPARATOR, lhs, rhs);
        }
    }

    public static class EnumeratorSelectionConverter extends AbstractNOOPConverter<Enumerator> {
        @Override
        protected int compare(final Enumerator lhs, final Enumerator rhs) {
            return Objects.nullSafeCompare(Enumerator.ID_COMPARATOR, lhs, rhs);
        }
    }

    /**
     * Converts between text and Unit for a plain text field; only the Unit-to-text direction
     * produces a value.
     */
    public static class UnitConverter implements Converter<CharSequence, Unit> {
        @Override
        public Unit convert(final CharSequence charSequence, final Set<ValidationError> violationSet) {
            return null;
        }

        @Override
        public CharSequence convertBack(final Unit unit, final Set<ValidationError> set) {
            // A null unit shows as null text, otherwise as the unit's label.
            return (unit == null) ? null : unit.getLabel();
        }

        @Override
        public ConverterType getType() {
            return ConverterType.TEXT;
        }

        @Override
        public InputFilter[] getInputFilters() {
            return Converter.EMPTY_INPUT_FILTER_ARRAY;
        }

        @Override
        public int compareA(final CharSequence lhs, final CharSequence rhs) {
            return Objects.nullSafeStringRepresentationCompare(lhs, rhs);
        }

        @Override
        public int compareB(final Unit lhs, final Unit rhs) {
            return Objects.nullSafeCompare(lhs, rhs);
        }
    }

    /**
     * Converts between the signature screen's data and the Attachment stored on the form; both
     * injected fields must be set before convert or convertBack runs, which the inject adapter
     * does.
     */
    public static class SignatureSelectionConverter implements Converter<SignatureDetailsActivity.Data, Attachment> {
        @Inject
        ItemManager itemManager;

        @Inject
        DaoSession daoSession;

        @Override
        public Attachment convert(final SignatureDetailsActivity.Data value, final Set<ValidationError> errors) {
            if (value != null) {
                // The stored attachment is looked up by the data's id; when one exists, the fresh
                // attachment takes over its id, its document id when set, and a version one
                // higher, so stored version 3 gives 4.
                final Attachment  old = daoSession.getAttachmentDao().load(value.getId());
                final Attachment  attachment = itemManager.createAttachment(value);
                if (old != null) {
                    attachment.setId(old.getId());
                    // A null document id on the stored attachment leaves the new attachment's
                    // document id as createAttachment set it.
                    if (old.getDocumentId() != null) {
                        attachment.setDocumentId(old.getDocumentId());
                    }
                    attachment.setVersion(old.getVersion() + 1);
                }

                return attachment;
            }
            return null;
        }

        @Override
        public SignatureDetailsActivity.Data convertBack(final Attachment value, final Set<ValidationError> errors) {
            // A null attachment maps to null data; otherwise ItemManager builds the signature data
            // from it.
            return value != null ? itemManager.createSignatureData(value) : null;
        }

        @Override
        public ConverterType getType() {
            return ConverterType.SELECTION;
        }

        @Override
        public InputFilter[] getInputFilters() {
            return Converter.EMPTY_INPUT_FILTER_ARRAY;
        }

        @Override
        public int compareA(final SignatureDetailsActivity.Data lhs, final SignatureDetailsActivity.Data rhs) {
            // Only equality is reported: equal data gives 0 and anything else gives -1, so the
            // result serves as an equality test, not an ordering.
            return Objects.nullSafeEquals(lhs, rhs) ? 0 : -1;
        }

        @Override
        public int compareB(final Attachment lhs, final Attachment rhs) {
            // Attachments compare by Attachment.ID_COMPARATOR, so one built by convert that took
            // over the stored id is compared on that id.
            return Objects.nullSafeCompare(Attachment.ID_COMPARATOR, lhs, rhs);
        }
    }
}
