/*
 * A mutable circular fence given by a centre latitude/longitude and a radius, which defaults to
 * DEFAULT_RADIUS. Constructors and setters store values unchecked. The static helpers clamp or
 * wrap raw values for callers that need them in range. equals and hashCode compare all three
 * fields, so a fence that is changed after being put in a hash collection changes its hash.
 */
package ch.abacus.android.abaclik2.geofence;

import com.google.android.gms.maps.model.LatLng;

public class GeoFence {
    /**
     * boundRadius uses these three values: below the minimum it falls back to the default, and
     * above the maximum it caps.
     */
    public final static int DEFAULT_RADIUS = 100;
    public final static int MINIMUM_RADIUS = 10;
    public final static int MAXIMUM_RADIUS = 10000;

    public double lat = 0.0;
    public double lon = 0.0;
    public int radius = DEFAULT_RADIUS;

    public GeoFence() {

    }

    public GeoFence(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public GeoFence(double lat, double lon, int radius) {
        this.lat = lat;
        this.lon = lon;
        this.radius = radius;
    }

    public GeoFence(GeoFence geoFence) {
        this.lat = geoFence.lat;
        this.lon = geoFence.lon;
        this.radius = geoFence.radius;
    }

    /**
     * The radius stays at DEFAULT_RADIUS.
     */
    public GeoFence(LatLng position) {
        this.lat = position.latitude;
        this.lon = position.longitude;
    }

    public GeoFence(LatLng position, int radius) {
        this.lat = position.latitude;
        this.lon = position.longitude;
        this.radius = radius;
    }

    /**
     * Clamps to -90..90; null becomes 0.0.
     */
    public static double normalizeLatitude(Double value) {
        // latitude -90..90
        return value == null ? 0.0 : Math.max(-90, Math.min(90, value));
    }

    /**
     * Wraps out-of-range values into range. For example, 190 becomes 190 - floor(370/360)*360 =
     * -170, and -190 becomes -190 - floor(-10/360)*360 = 170. Values already within -180..180 are
     * returned unchanged.
     */
    public static double normalizeLongitude(Double value) {
        // longitude -180..180
        return value == null ? 0.0 : (value > 180 || value < -180) ? (value - Math.floor((180 + value) / 360) * 360) : value;
    }

    /**
     * A null value or one below 10 gives the default 100, not the minimum: 5 gives 100, and 20000
     * gives 10000.
     */
    public static int boundRadius(Integer radius) {
        if (radius == null || radius < MINIMUM_RADIUS) {
            return DEFAULT_RADIUS;
        }

        return radius > MAXIMUM_RADIUS ? MAXIMUM_RADIUS : radius;
    }

    public LatLng getPosition() {
        return new LatLng(lat, lon);
    }

    public void setPosition(LatLng position) {
        this.lat = position.latitude;
        this.lon = position.longitude;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches the
     * doubleToLongBits hashing below.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GeoFence geoFence = (GeoFence) o;

        if (Double.compare(geoFence.lat, lat) != 0) return false;
        if (Double.compare(geoFence.lon, lon) != 0) return false;
        return radius == geoFence.radius;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(lat);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lon);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + radius;
        return result;
    }

    @Override
    public String toString() {
        return "GeoFence{" +
                "lat=" + lat +
                ", lon=" + lon +
                ", radius=" + radius +
                '}';
    }
}
