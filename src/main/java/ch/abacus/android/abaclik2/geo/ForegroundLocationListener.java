package ch.abacus.android.abaclik2.geo;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A basic location listener implementation. It can be started, stopped and restarted as many times
 * as needed. When stopped, no location updates from the underlying service will be provided even
 * if the service itself is started. The ForegroundLocationListener is stopped when the
 * timeoutRunnable has called back. It is the clients responsibility to restart a stopped
 * {@link ForegroundLocationListener}. It is never restarted automatically.
 * <p/>
 * The ForegroundLocationListener expects a non-blocking Handler to run on. The timeout callback
 * is run on this handler.
 * <p/>
 */
public abstract class ForegroundLocationListener {
	private static final String TAG = ForegroundLocationListener.class.getName();
	/**
	 * The handler for all listener actions.
	 */
	private final Handler handler;
	/**
	 * The location manager to request location updates from.
	 */
	private final LocationManager locationManager;
	/**
	 * The list of currently running listeners. Will be empty if currently not listening.
	 */
	private final List<LocationListener> locationListeners = new ArrayList<LocationListener>();
	/**
	 * An optional runnable that will be run after the location listener has timed out.
	 */
	private Runnable timeoutRunnable;

	/**
	 * @param handler
	 * 	  the handler that will receive the callbacks from
	 * @param context
	 * 	  the current context
	 */
	public ForegroundLocationListener(Handler handler, Context context) {
		this.handler = handler;
		Context applicationContext = context.getApplicationContext();
		locationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * @return true if the service was successfully started, false otherwise.
	 */
	public boolean isStarted() {
		// True only while at least one provider is registered.
		return !locationListeners.isEmpty();
	}

	/**
	 * Start the location service for the given providers. If the LocationListener is currently
	 * started it will be stopped completely first. The LocationListener receives the callbacks on
	 * this thread's message queue.
	 *
	 * @param providerNames
	 * 	  the providerNames that will be considered when looking for location updates
	 * @param minTimeInterval
	 * 	  the minimum time interval for notifications, in milliseconds. This field is only • used as
	 * 	  a hint to conserve power, and actual time between location updates may be greater or
	 * 	  lesser than this value.
	 * @param minDistance
	 * 	  the minimum distance interval for notifications, in meters
	 */
	public void start(List<String> providerNames, long minTimeInterval, float minDistance, final long timeout) {
		// Stopping first removes the previous listeners and any pending timeout, so calling start
		// twice never leaves duplicate registrations.
		stop();
		Log.v(TAG, "started with minTimeInterval=" + minTimeInterval + ", minDistance=" + minDistance + ", timeout=" + timeout);
		// onStart runs even if no provider can be registered below. In that case stop() does
		// nothing, so no matching onStop follows.
		onStart();
		for(String providerName : providerNames) {
			LocationListener locationListener = new LocationListenerProxy(providerName);
			try {
				// A listener is kept only after the request succeeds. Providers refused with a
				// SecurityException are skipped, and isStarted() reflects only registered
				// listeners.
				locationManager.requestLocationUpdates(providerName, minTimeInterval, minDistance,
					locationListener);
				locationListeners.add(locationListener);
			} catch (SecurityException ex) {
				Log.v(TAG, "Location data access not permitted", ex);
			}
		}
		// A timeout is scheduled only if at least one provider was registered. A negative timeout
		// means no timeout, and 0 stops on the next handler turn.
		if(!locationListeners.isEmpty() && timeout >= 0) {
			// The runnable is created once and reused so that stop() can remove the same instance
			// from the handler.
			if(timeoutRunnable == null) {
				timeoutRunnable = new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "location listener timed out after " + timeout + " ms");
						stop();
					}
				};
			}
			handler.postDelayed(timeoutRunnable, timeout);
		}
	}

	/**
	 * Start the location service for all available providers. If the LocationListener is currently
	 * started it will be stopped completely first. The LocationListener receives the callbacks on
	 * this thread's message queue.
	 *
	 * @param minTimeInterval
	 * 	  the minimum time interval for notifications, in milliseconds. This field is only • used as
	 * 	  a hint to conserve power, and actual time between location updates may be greater or
	 * 	  lesser than this value.
	 * @param minDistance
	 * 	  the minimum distance interval for notifications, in meters
	 */
	public void start(long minTimeInterval, float minDistance, long timeout) {
		// getAllProviders() lists every known provider, including disabled ones.
		start(locationManager.getAllProviders(), minTimeInterval, minDistance, timeout);
	}

	/**
	 * Stops listening and frees the resources used by the LocationListener.
	 */
	public void stop() {
		// Does nothing when not started, so repeated stop calls never fire onStop twice.
		if(!locationListeners.isEmpty()) {
			Log.v(TAG, "stopped");
			if(timeoutRunnable != null) {
				// The pending timeout is removed so it cannot stop a later start.
				handler.removeCallbacks(timeoutRunnable);
			}
			for(LocationListener l : locationListeners) {
				try {
					locationManager.removeUpdates(l);
				} catch (SecurityException ex) {
					Log.v(TAG, "Location data access not permitted", ex);
				}
			}
			// The list is cleared before onStop, so isStarted() already returns false inside
			// onStop.
			locationListeners.clear();
			onStop();
		}
	}

	@SuppressWarnings("unused")
	protected void onStart() {
	}

	@SuppressWarnings("unused")
	protected void onStop() {
	}

	/**
	 * @see LocationListener#onLocationChanged(Location)
	 */
	@SuppressWarnings("unused")
	protected void onLocationChanged(String providerName, Location location) {
	}

	/**
	 * @see LocationListener#onProviderDisabled(String)
	 */
	@SuppressWarnings("unused")
	protected void onProviderDisabled(String providerName) {
	}

	/**
	 * @see LocationListener#onProviderEnabled(String)
	 */
	@SuppressWarnings("unused")
	protected void onProviderEnabled(String providerName) {
	}

	/**
	 * @see LocationListener#onStatusChanged(String, int, android.os.Bundle)
	 */
	@SuppressWarnings("unused")
	protected void onStatusChanged(String providerName, int status, Bundle args) {
	}

	/**
	 * A LocationListener implementation that will be propagated to the concrete
	 * ForegroundLocationListener interface.
	 */
	private class LocationListenerProxy implements LocationListener {
		/**
		 * The providerName to which this LocationListener belongs.
		 */
		private final String providerName;

		/**
		 * One proxy per provider, so each update can be reported with the provider it was
		 * registered for.
		 */
		public LocationListenerProxy(String providerName) {
			this.providerName = providerName;
		}

		@Override
		public void onLocationChanged(Location location) {
			ForegroundLocationListener.this.onLocationChanged(providerName, location);
		}

		@Override
		public void onStatusChanged(String providerName, int status, Bundle extras) {
			// The parameter shadows the field, so this passes the provider name given by the
			// system rather than the registered one.
			ForegroundLocationListener.this.onStatusChanged(providerName, status, extras);
		}

		@Override
		public void onProviderEnabled(String providerName) {
			ForegroundLocationListener.this.onProviderEnabled(providerName);
		}

		@Override
		public void onProviderDisabled(String providerName) {
			ForegroundLocationListener.this.onProviderDisabled(providerName);
		}
	}
}
