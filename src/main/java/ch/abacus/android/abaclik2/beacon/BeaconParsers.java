/*
 * Shared layouts for the AltBeacon library: the standard AltBeacon parser plus two custom layouts
 * that match four prefix bytes, then read three identifiers and a power byte.
 */
package ch.abacus.android.abaclik2.beacon;

import org.altbeacon.beacon.AltBeaconParser;
import org.altbeacon.beacon.BeaconParser;

public final class BeaconParsers {

	public static final BeaconParser ALTBEACON_BEACON_PASER = new AltBeaconParser();

	public static final BeaconParser ESTIMOTE_KONTAKT_BEACON_PARSER = new BeaconParser().setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24");

	public static final BeaconParser IBEACON_BEACON_PARSER = new BeaconParser().setBeaconLayout("m:0-3=4c000c0e,i:4-19,i:20-21,i:22-23,p:24-24");
    
}
