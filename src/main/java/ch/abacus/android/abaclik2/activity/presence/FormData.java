/*
 * Holds the inputs of a presence form, tied to views and properties through annotations read by
 * the viewmodel library. The zone and geo object come from list-backed pickers and are stored with
 * the GreenDAO entity serializer. Each picker matches its selection through a comparison
 * converter. The begin and end dates bind directly to date-time views, while the account and
 * location are bound as properties with no view. The nested converters supply only the comparison.
 */
package ch.abacus.android.abaclik2.activity.presence;

import android.location.Location;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.geo.GeoObjectSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.zone.ZoneSpinnerAdapter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoEntitySerializer;
import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.annotation.BindProperty;
import ch.abacus.android.lib.viewmodel.conversion.AbstractNOOPConverter;

import java.util.Date;

public class FormData {
   
   @BindListInput(component = R.id.zone_spinner, converter = ZoneSelectionConverter.class, listAdapter = ZoneSpinnerAdapter.class, serializer = GreenDaoEntitySerializer.class)
   public Zone zone;

   /**
    * The geo object picker reuses the selection converter defined in the FormData of the activity
    * package rather than one declared here.
    */
   @BindListInput(component = R.id.geo_object_chooser, converter = ch.abacus.android.abaclik2.activity.activity.FormData.GeoObjectSelectionConverter.class, listAdapter = GeoObjectSpinnerAdapter.class, serializer = GreenDaoEntitySerializer.class)
   public GeoObject geoObject;
   
   @BindInput(component = R.id.begin_date_time_view)
   public Date beginDate;
   
   @BindInput(component = R.id.end_date_time_view)
   public Date endDate;
   
   @BindProperty(serializer = GreenDaoEntitySerializer.class)
   public AbaCliKAccount account;
   
   @BindProperty()
   public Location location;
   
   public static class ZoneSelectionConverter extends AbstractNOOPConverter<Zone> {
      
      /**
       * Delegates to Zone.ID_COMPARATOR through Objects.nullSafeCompare, which also receives a
       * null on either side, so the bound value and a list entry are compared by that comparator
       * rather than by instance.
       */
      @Override
      protected int compare(Zone lhs, Zone rhs) {
         return Objects.nullSafeCompare(Zone.ID_COMPARATOR, lhs, rhs);
      }

   }
   
   public static class AccountSelectionConverter extends AbstractNOOPConverter<AbaCliKAccount> {
      
      /**
       * Same comparison as for zones, using the account's ID comparator.
       */
      @Override
      protected int compare(AbaCliKAccount lhs, AbaCliKAccount rhs) {
         return Objects.nullSafeCompare(AbaCliKAccount.ID_COMPARATOR, lhs, rhs);
      }

   }
   
   
}
