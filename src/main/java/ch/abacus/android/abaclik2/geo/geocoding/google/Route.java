package ch.abacus.android.abaclik2.geo.geocoding.google;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One route found between two points: its path, its length in metres, and the map objects that
 * draw it (a polyline and a label marker in the middle of the path showing the length).
 */
public class Route {

    private final List<LatLng> points = new ArrayList<>();

    private final long distance;

    private String originAddress;

    private String destinationAddress;

    private Polyline polyline;

    private Marker label;

    /**
     * @param path     the points of the route, each a map with "lat" and "lng" as decimal strings
     * @param distance the length of the route in metres
     */
    public Route(ArrayList<HashMap<String, String>> path, long distance) {
        for (HashMap<String, String> point : path) {
            points.add(new LatLng(Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lng"))));
        }
        this.distance = distance;
    }

    /**
     * The length of the route in metres.
     */
    public long getDistance() {
        return distance;
    }

    public void setOriginAddress(String originAddress) {
        this.originAddress = originAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public Polyline getPolyline() {
        return polyline;
    }

    public void setPolyline(Polyline polyline) {
        this.polyline = polyline;
    }

    public Marker getLabel() {
        return label;
    }

    public void setLabel(Marker label) {
        this.label = label;
    }

    public PolylineOptions getPolylineOptions() {
        return new PolylineOptions().addAll(points).width(10f).clickable(true);
    }

    /**
     * An invisible marker in the middle of the path whose info window shows the length in km and,
     * if known, the start and end addresses.
     */
    public MarkerOptions getLabelOptions() {
        final LatLng position = points.isEmpty() ? new LatLng(0, 0) : points.get(points.size() / 2);
        final MarkerOptions options = new MarkerOptions()
                .position(position)
                .alpha(0f)
                .title(String.format(Locale.getDefault(), "%.1f km", distance / 1000f));
        if (originAddress != null && destinationAddress != null) {
            options.snippet(originAddress + " - " + destinationAddress);
        }
        return options;
    }

    /**
     * The smallest area containing the whole path, null for an empty path.
     */
    public LatLngBounds getBounds() {
        if (points.isEmpty()) {
            return null;
        }
        final LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        return builder.build();
    }

    /**
     * The route as a GeoJSON feature: a line string of [longitude, latitude] positions with the
     * length and the addresses as properties.
     */
    public String getJSON() {
        try {
            final JSONArray coordinates = new JSONArray();
            for (LatLng point : points) {
                coordinates.put(new JSONArray().put(point.longitude).put(point.latitude));
            }
            final JSONObject properties = new JSONObject()
                    .put("distance", distance)
                    .put("origin", originAddress != null ? originAddress : JSONObject.NULL)
                    .put("destination", destinationAddress != null ? destinationAddress : JSONObject.NULL);
            return new JSONObject()
                    .put("type", "Feature")
                    .put("geometry", new JSONObject().put("type", "LineString").put("coordinates", coordinates))
                    .put("properties", properties)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
