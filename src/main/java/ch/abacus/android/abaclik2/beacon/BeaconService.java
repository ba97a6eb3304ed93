/*
 * Background service that ranges nearby beacons through the AltBeacon BeaconManager supplied by
 * the injected AbaClikBeaconManager. onCreate binds the manager, whose connect callback installs a
 * range notifier and starts ranging; each ranging result is merged into newBeacons and the static
 * listener is notified. Bound clients reach the service and set the listener through
 * BeaconServiceBinder, and onDestroy stops ranging in the same region and unbinds.
 */
package ch.abacus.android.abaclik2.beacon;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import ch.abacus.android.abaclik2.manager.AbaClikBeaconManager;
import ch.abacus.android.lib.service.BaseIntentService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class BeaconService extends BaseIntentService implements BeaconConsumer {
	
	public interface BeaconServiceListener {
		public void newBeaconsAvailable();
	}

	private static final String TAG = BeaconService.class.getName();

	@Inject
	AbaClikBeaconManager abaClikBeaconManager;
	
	private final IBinder mBinder = new BeaconServiceBinder();
	
	/**
	 * Static, so a listener set through any binder stays in place across service instances until
	 * replaced.
	 */
	private static BeaconServiceListener listener;

	private BeaconManager beaconManager;
	
	/**
	 * Keyed by Bluetooth address, so a beacon seen again replaces its earlier reading; entries are
	 * never removed here.
	 */
	private final HashMap<String, Beacon> newBeacons = new HashMap<String, Beacon>();
		
	@Override
	public void onCreate() {
		super.onCreate();
	    Log.i(TAG, "Beacon service created");
	    beaconManager = abaClikBeaconManager.getBeaconManager();
		
		// Binding leads the library to call onBeaconServiceConnect, which starts ranging.
		if (beaconManager != null) {
			beaconManager.bind(this);				
		}
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start id " + startId + ": " + intent);
        return START_STICKY;
    }

	@Override
	public void onDestroy() {
		Log.i(TAG, "Service destroyed");
		if (beaconManager != null) { 
			try {
				// Null identifiers match every beacon; the unique id equals the one used to start
				// ranging.
				beaconManager.stopRangingBeaconsInRegion(new Region("ch.abacus.android.abaclik.beacon.regions", null, null, null));
			} catch (RemoteException e) {   
				Log.e(TAG, "Could not stop ranging beacons in region!");
			}
			
			beaconManager.unbind(this);	
			beaconManager = null;
		}
		super.onDestroy();
	}
	
	@Override	
	protected void onIntent(Intent intent) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onBeaconServiceConnect() {
		beaconManager.setRangeNotifier(new RangeNotifier() {			
			@Override
			public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
				updateBeacons(beacons);
			}
		});

		try {
			beaconManager.startRangingBeaconsInRegion(new Region("ch.abacus.android.abaclik.beacon.regions", null, null, null));
		} catch (RemoteException e) {   
			throw new AssertionError();
		}			
		
	}
	
	public class BeaconServiceBinder extends Binder {
		public BeaconService getService() {
			return BeaconService.this;
		}
		
		public void setListener(BeaconServiceListener listener) {
			BeaconService.listener = listener;
		}
	}	
	
	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<String, Beacon> getNewBeacons() {
		return newBeacons;
	}
	
	/**
	 * Sorts a copy of the values with SORT_BY_DISTANCE, leaving the map untouched.
	 */
	public List<Beacon> getSortedNewBeacons() {
		ArrayList<Beacon> beacons = new ArrayList<Beacon>(newBeacons.values());
		Collections.sort(beacons, AbaClikBeaconManager.SORT_BY_DISTANCE);
		return beacons;
	}

	private void updateBeacons(Collection<Beacon> beacons) {
		Log.i(TAG, "Update beacons");
	                
		for (Beacon beacon : beacons) {
			newBeacons.put(beacon.getBluetoothAddress(), beacon);
		} 
		
		// The listener fires after every ranging pass once any beacon has been seen, even if this
		// pass added nothing.
		if (!newBeacons.isEmpty() && listener != null) {
			listener.newBeaconsAvailable();
		}
	}			
}
