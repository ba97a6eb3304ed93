/*
 * Builds the identity for a beacon auto-configured for a zone: a localized name, a UUID derived
 * from the account's verification code through MD5.md5HexUuid, and major and minor numbers parsed
 * from the zone number. The Zone constructor fills all three, and the setters can apply them one
 * at a time.
 */
package ch.abacus.android.abaclik2.beacon;

import android.content.Context;
import android.util.Log;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.lib.util.MD5;
import ch.abacus.android.lib.util.StringUtils;

import java.util.UUID;

public class BeaconAutoConfiguration {
	
	private static final String TAG = BeaconAutoConfiguration.class.getName();
	
	private String name;
	
	private String uuid;

	private Integer major;

	private Integer minor;
	
	public BeaconAutoConfiguration() {
	}
	
	public BeaconAutoConfiguration(Context context, Zone zone) {
		setZoneName(context, zone.getName());
		setVerificationCode(zone.getAccount().getVerificationCode());
		setZoneNumber(zone.getNumber());
	}

	public String getName() {
		return name;
	}
	
	public String getUuid() {
		return uuid;
	}	
	
	public Integer getMajor() {
		return major;
	}	

	public Integer getMinor() {
		return minor;
	}
	
	public void setZoneName(Context context, String zoneName) {
		this.name = context.getString(R.string.name_beacon_auto_configured, zoneName);
	}
	
	/**
	 * A null or blank code, or a null result from md5HexUuid, leaves any earlier uuid unchanged.
	 */
	public void setVerificationCode(String verificationCode) {
		if (!StringUtils.isNullOrBlank(verificationCode)) {
			UUID uuid = MD5.md5HexUuid(verificationCode);
			
			if (uuid != null) {
				this.uuid = uuid.toString();
			}
		}	
	}
	
	public void setZoneNumber(String zoneNumber) {
		extractZoneNumber(zoneNumber);
	}
	
	/**
	 * Splits on dots: "12.7" gives major 12 and minor 7, "12.7.3" ignores the third part, and "12"
	 * gives minor null; a blank number leaves both fields as they were.
	 */
	private void extractZoneNumber(String zoneNumber) {
		if (StringUtils.isNullOrBlank(zoneNumber)) {
			return;
		}
		
		String[] zoneNumberParts = zoneNumber.split("\\.");
		String major, minor;
		
		if (zoneNumberParts.length > 1) {
			major = zoneNumberParts[0];
			minor = zoneNumberParts[1];
		} else {
			major = zoneNumber;
			minor = null;
		}
		
		// Bound values to the range 0..65535:
		this.major = bound(major);
		this.minor = minor != null ? bound(minor) : null;
	}	
	
	/**
	 * Clamps the parsed number, e.g. "70000" gives 65535 and "-4" gives 0; non-numeric text is
	 * logged and gives null.
	 */
	private Integer bound(String value) {
		Integer i = null;
		try {
			i = Integer.parseInt(value);
			i = Math.max(0, i);
			i = Math.min(0xFFFF, i);
		} catch (NumberFormatException e) {
			Log.d(TAG, "Number format exception", e);
		}

		return i;
	}			
}
