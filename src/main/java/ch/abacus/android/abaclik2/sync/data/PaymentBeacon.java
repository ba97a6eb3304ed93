/*
 * Data holder for a payment's location data; coordinates are nullable Doubles, while the other
 * measurements stay strings.
 */
package ch.abacus.android.abaclik2.sync.data;

public class PaymentBeacon {
    public String  venue;
    public String  timestamp;
    public Double  longitude;
    public Double  latitude;
    public String  altitude;
    public String  verticalAccuracy;
    public String  horizontalAccuracy;
    public String  course;
    public String  speed;
    public String  locationText;
}
