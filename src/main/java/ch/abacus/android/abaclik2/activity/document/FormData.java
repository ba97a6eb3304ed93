/*
 * Holds the values of the document form. Each field is tied by annotation to a view id, a
 * converter, a list adapter or a serializer, which the view-model library uses to move data
 * between the widgets and this object. The three selection converters do no conversion; they
 * compare entities by their id comparators, and Objects.nullSafeCompare lets either side be null.
 * Entity-typed fields name GreenDaoEntitySerializer for storing their value.
 */
package ch.abacus.android.abaclik2.activity.document;

import android.location.Location;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.geo.GeoObjectSpinnerAdapter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoEntitySerializer;
import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindList;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.annotation.BindProperty;
import ch.abacus.android.lib.viewmodel.conversion.AbstractNOOPConverter;
import ch.abacus.android.lib.viewmodel.conversion.NOOPConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;

import java.util.Date;

public class FormData {

    public static class AccountSelectionConverter extends AbstractNOOPConverter<AbaCliKAccount> {

        @Override
        protected int compare(AbaCliKAccount lhs, AbaCliKAccount rhs) {
            // Accounts are compared by id through AbaCliKAccount.ID_COMPARATOR, not by reference,
            // so two loaded instances of the same account compare as 0.
            return Objects.nullSafeCompare(AbaCliKAccount.ID_COMPARATOR, lhs, rhs);
        }
    }

    public static class EnumeratorSelectionConverter extends AbstractNOOPConverter<Enumerator> {

        @Override
        protected int compare(Enumerator lhs, Enumerator rhs) {
            return Objects.nullSafeCompare(Enumerator.ID_COMPARATOR, lhs, rhs);
        }
    }

    public static class GeoObjectSelectionConverter extends AbstractNOOPConverter<GeoObject> {

        @Override
        protected int compare(GeoObject lhs, GeoObject rhs) {
            return Objects.nullSafeCompare(GeoObject.ID_COMPARATOR, lhs, rhs);
        }
    }

    /**
     * Bound as a property with a serializer but with no component id, unlike the input fields
     * below.
     */
    @BindProperty(serializer = GreenDaoEntitySerializer.class)
    public AbaCliKAccount account;

    /**
     * TextConverter converts between the comment text view and this String.
     */
    @BindInput(component = R.id.comment_text, converter = TextConverter.class)
    public String comment;

    @BindInput(component = R.id.begin_date_time_view)
    public Date beginDate;

    /**
     * Work package, project and folder share one converter, adapter and serializer; they differ
     * only in the spinner they bind to.
     */
    @BindListInput(component = R.id.work_package_spinner,
            converter = EnumeratorSelectionConverter.class,
            listAdapter = EnumeratorSpinnerAdapter.class,
            serializer = GreenDaoEntitySerializer.class)
    public Enumerator workPackage;

    @BindListInput(component = R.id.project_spinner,
            converter = EnumeratorSelectionConverter.class,
            listAdapter = EnumeratorSpinnerAdapter.class,
            serializer = GreenDaoEntitySerializer.class)
    public Enumerator project;

    @BindListInput(component = R.id.folder_spinner,
            converter = EnumeratorSelectionConverter.class,
            listAdapter = EnumeratorSpinnerAdapter.class,
            serializer = GreenDaoEntitySerializer.class)
    public Enumerator folder;

    /**
     * Uses the geo-object converter and adapter rather than the enumerator ones.
     */
    @BindListInput(component = R.id.geo_object_chooser,
            converter = GeoObjectSelectionConverter.class,
            listAdapter = GeoObjectSpinnerAdapter.class,
            serializer = GreenDaoEntitySerializer.class)
    public GeoObject geoObject;

    /**
     * Typed as Object and passed through NOOPConverter, with AttachmentsAdapter as the list
     * adapter for the attachments view.
     */
    @BindList(component = R.id.attachments,
            converter = NOOPConverter.class,
            listAdapter = AttachmentsAdapter.class)
    public Object attachments;

    /**
     * Bound as a property with no view and no serializer.
     */
    @BindProperty
    public Location location;
}
