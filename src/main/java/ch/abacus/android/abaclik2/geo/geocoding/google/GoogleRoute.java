/*
 * Holds a route as a list of decoded path points and a list of legs with start, end and distance.
 * It is built either from a Google Maps Services DirectionsRoute or from the JSON text that
 * toString produces, so toString and the String constructor must use the same keys. Java
 * serialization writes the path by hand as a count followed by latitude and longitude pairs,
 * because the path field is transient.
 */
package ch.abacus.android.abaclik2.geo.geocoding.google;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.DirectionsRoute;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleRoute implements Serializable
{
    /**
     * Decoded points of the overview polyline, in order along the route.
     */
    transient ArrayList<LatLng> encodedPath = new ArrayList<LatLng>();
    ArrayList<Leg>    legs        = new ArrayList<Leg>();

    public GoogleRoute(DirectionsRoute route)
    {
        // a missing overview polyline is logged and only the legs are taken over
        try
        {
        	// Dereferences the polyline first, so a route without one throws before any point is
        	// added and the path stays empty.
        	route.overviewPolyline.getEncodedPath();

        	for (com.google.maps.model.LatLng l : route.overviewPolyline.decodePath())
        	{
        		encodedPath.add(new LatLng(l.lat, l.lng));
        	}
        } catch (NullPointerException e)
        {
        	Log.e("CLIKA-670", e.getMessage() + " [routeNull: " + (route == null) + "][overviewPolylineNull: " + (route.overviewPolyline == null) + "]");
        }

        // Legs are copied whether or not the polyline was read; distances stay in meters.
        for (DirectionsLeg leg : route.legs)
        {
            Leg l = new Leg();
            l.start_lat = leg.startLocation.lat;
            l.start_lon = leg.startLocation.lng;
            l.end_lat = leg.endLocation.lat;
            l.end_lon = leg.endLocation.lng;
            l.distance_meters = leg.distance.inMeters;

            legs.add(l);
        }
    }

    /**
     * Reads the format written by toString. A malformed point or leg is skipped and the others are
     * kept; a missing "legs" array leaves the parsed path in place, while a missing "decoded_path"
     * array or unparsable text leaves both lists empty.
     */
    public GoogleRoute(String jsonString)
    {
        try {
            JSONObject jRoute = new JSONObject(jsonString);
            JSONArray jPath = jRoute.getJSONArray("decoded_path");

            for (int i = 0; i < jPath.length(); i++)
            {
                try
                {
                    JSONObject loc = jPath.getJSONObject(i);
                    // Points use the keys "lat" and "lon", matching toString.
                    encodedPath.add(new LatLng(loc.getDouble("lat"), loc.getDouble("lon")));
                } catch (JSONException ex)
                {
                }
            }

            JSONArray jLegs = jRoute.getJSONArray("legs");
            for (int i = 0; i < jLegs.length(); i++)
            {
                try
                {
                    JSONObject jLeg = jLegs.getJSONObject(i);
                    Leg l = new Leg();
                    l.start_lat = jLeg.getDouble("start_lat");
                    l.start_lon = jLeg.getDouble("start_lon");
                    l.end_lat = jLeg.getDouble("end_lat");
                    l.end_lon = jLeg.getDouble("end_lon");
                    l.distance_meters = jLeg.getLong("distance_meters");
                    legs.add(l);
                } catch (JSONException e)
                {
                }
            }
        }
        catch (JSONException e) {
            System.out.println("[JSONException] " + e.getMessage());
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        // The count comes first so readObject knows how many pairs follow; e.g. three points write
        // 3 and then six doubles.
        out.writeInt(encodedPath.size());
        for (LatLng loc : encodedPath) {
            out.writeDouble(loc.latitude);
            out.writeDouble(loc.longitude);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // Field initializers do not run on deserialization, so the transient list would be null
        // here and is recreated before the pairs are read back.
        encodedPath = new ArrayList<LatLng>();
        for (int i = in.readInt(); i > 0; i--) {
            encodedPath.add(new LatLng(in.readDouble(), in.readDouble()));
        }
    }

    public List<LatLng> getEncodedPath()
    {
        return encodedPath;
    }

    public List<Leg> getLegs()
    {
        return legs;
    }

    /**
     * Produces the JSON read by the String constructor; an entry that fails to serialize is left
     * out.
     */
    @Override
    public String toString()
    {
        JSONObject jRoute = new JSONObject();

        JSONArray jPath = new JSONArray();
        for (LatLng loc : encodedPath) {
            try {
                JSONObject jLoc = new JSONObject();

                jLoc.put("lat", loc.latitude);
                jLoc.put("lon", loc.longitude);

                jPath.put(jLoc);
            }
            catch (JSONException ex) {
            }
        }
        try{ jRoute.put("decoded_path", jPath); } catch (JSONException ex) { }

        JSONArray jLegs = new JSONArray();
        for (Leg leg : legs) {
            try {
                JSONObject jLeg = new JSONObject();

                jLeg.put("start_lat", leg.start_lat);
                jLeg.put("start_lon", leg.start_lon);
                jLeg.put("end_lat", leg.end_lat);
                jLeg.put("end_lon", leg.end_lon);
                jLeg.put("distance_meters", leg.distance_meters);

                jLegs.put(jLeg);
            }
            catch (JSONException ex) {
            }
        }
        try{ jRoute.put("legs", jLegs); } catch (JSONException ex) { }

        return jRoute.toString();
    }

    /**
     * A leg's coordinates are boxed Doubles and its distance is a whole number of meters.
     */
    public class Leg implements Serializable
    {
        public Double  start_lat;
        public Double  start_lon;
        public Double  end_lat;
        public Double  end_lon;
        public long distance_meters;
    }
}
