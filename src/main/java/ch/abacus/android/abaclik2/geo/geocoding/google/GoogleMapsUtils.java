/*
 * Static helpers that turn location data delivered in an Intent into stored records: saving the
 * origin as a GeoObject, writing destination and distance into an Item, looking up enumerators,
 * converting between addresses and coordinates with Android's Geocoder, and picking a color per
 * item type. LocationData reads the Intent extras once and the other methods take it as input.
 */
package ch.abacus.android.abaclik2.geo.geocoding.google;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import androidx.core.content.ContextCompat;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.ItemManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GoogleMapsUtils
{
    /**
     * Builds a GeoObject from the origin fields, inserts or updates it depending on whether an id
     * is set, then reloads it by id so the returned object reflects what the DAO stored.
     */
    public static GeoObject getSelectionResult(DaoSession session, ItemManager manager, LocationData result)
    {
        GeoObject geoObject = new GeoObject();

        geoObject.setLatitude(result.latOrigin);
        geoObject.setLongitude(result.lonOrigin);
        geoObject.setStreet(result.addOrigin);
        geoObject.setName(result.label);

        if (geoObject.getId() != null)
        {
            // update
            session.getGeoObjectDao().update(geoObject);
        } else
        {
            // insert
            geoObject.setId(session.getGeoObjectDao().insert(geoObject));
        }

        // reload it to get changes
        geoObject = session.getGeoObjectDao().load(geoObject.getId());

        return geoObject;
    }

    /**
     * A distance of exactly 0, which is also the value when the extra was missing, is reported as
     * null.
     */
    public static Float getDistanceResult(LocationData result)
    {
        Float distance = result.distance;

        if (distance.floatValue() == 0f)
        {
            return null;
        }

        return distance;
    }

    public static void setDestinationData(Item item, ItemManager manager, LocationData result)
    {
        if (result == null)
            return;
        if (item == null)
            return;
        // Missing destination coordinates arrive as NaN from LocationData, and the item is then
        // left untouched.
        if (Double.isNaN(result.latDestination) || Double.isNaN(result.lonDestination)) // ignore
            return;

        item.setDestLat(result.latDestination);
        item.setDestLon(result.lonDestination);
        item.setQuantityUnitCode("km");
        // The quantity is the distance truncated to a whole number, e.g. 12.7 becomes 12.
        item.setQuantity(new Float(result.distance.floatValue()).longValue());

        manager.update(item);
    }

    /**
     * Loads every enumerator and returns the first whose type matches and whose unit code equals
     * valueUnitCode ignoring case, or null when none does.
     */
    public static Enumerator getEnumerator(DaoSession session, Enumerator.Type type, String valueUnitCode)
    {
        List<Enumerator> enumerators = session.getEnumeratorDao().loadAll();
        for (Enumerator enumerator : enumerators)
        {
            if (enumerator.getTypeEnum() == type && enumerator.getValueUnitCode().equalsIgnoreCase(valueUnitCode))
                return enumerator;
        }

        return null;
    }

    /**
     * Reverse geocodes to the first address line of the best match; returns an empty string when
     * there is no match or the lookup throws IOException.
     */
    public static String getAddress(Context ctx, Double lat, Double lon)
    {
        String result = "";
        Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());

        try {
            List<Address> adresses = geocoder.getFromLocation(lat, lon, 1);
            if (adresses != null && adresses.size() > 0) {
                result = adresses.get(0).getAddressLine(0);
            }
        }
        catch (IOException ex) {
            System.out.println("[GeoError] " + ex.getMessage());
        }

        return result;
    }

    /**
     * Returns {latitude, longitude} of the first match for the address, or null when nothing is
     * found or the lookup throws IOException.
     */
    public static Double[] getCoords(Context ctx, String address)
    {
        Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());

        try {
            List<Address> adresses = geocoder.getFromLocationName(address, 1);
            if (adresses != null && adresses.size() > 0)
                return new Double[] { adresses.get(0).getLatitude(), adresses.get(0).getLongitude() };
        }
        catch (IOException ex) {
            System.out.println("[GeoError] " + ex.getMessage());
        }

        return null;
    }

    /**
     * Returns 0 for a null item or a type other than activity, presence and expense; activities
     * use the timesheet color when the item is a timesheet.
     */
    public static int getPrimaryColor(Context context, Item item)
    {
        int result = 0;

        if (item != null)
        {
            if (item.getTypeEnum() == Item.Type.ACTIVITY)
            {
                if (item.getTimesheet())
                    result = ContextCompat.getColor(context, R.color.primary_timesheets);
                else
                    result = ContextCompat.getColor(context, R.color.primary_activities);
            }
            else if (item.getTypeEnum() == Item.Type.PRESENCE)
                result = ContextCompat.getColor(context, R.color.primary_presence);
            else if (item.getTypeEnum() == Item.Type.EXPENSE)
                result = ContextCompat.getColor(context, R.color.primary_expenses);
        }

        return result;
    }

    public static class LocationData
    {
        public Double latOrigin;
        public Double lonOrigin;
        public String addOrigin;
        public Double latDestination;
        public Double lonDestination;
        public String addDestination;
        public Float distance;
        public String label;

        /**
         * Coordinates missing from the Intent become NaN and missing addresses become null.
         */
        public LocationData(Intent intent)
        {
            latOrigin = intent.getDoubleExtra("LBS_LATITUDE", Double.NaN);
            lonOrigin = intent.getDoubleExtra("LBS_LONGITUDE", Double.NaN);
            addOrigin = intent.getStringExtra("LBS_EXTRA_ORIGIN_ADDRESS");
            latDestination = intent.getDoubleExtra("LBS_EXTRA_DESTINATION_LATITUDE", Double.NaN);
            lonDestination = intent.getDoubleExtra("LBS_EXTRA_DESTINATION_LONGITUDE", Double.NaN);
            addDestination = intent.getStringExtra("LBS_EXTRA_DESTINATION_ADDRESS");
            // The distance extra is divided by 10 and defaults to 0, e.g. 125 becomes 12.5.
            distance = intent.getFloatExtra("LBS_EXTRA_DISTANCE", 0f) / 10;

            // The label is the origin address, or "origin <-> destination" when a destination
            // address exists; with no origin it starts with " <-> ".
            label = addOrigin;
            if (addDestination != null) {
                label = (addOrigin != null ? addOrigin : "") + " <-> " + addDestination;
            }
        }
    }
}
