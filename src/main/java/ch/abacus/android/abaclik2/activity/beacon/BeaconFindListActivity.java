/*
 * Shows nearby Bluetooth beacons in a list and hands the one the user picks back to the caller.
 * While the activity is started it is bound to BeaconService. The connection callback stores the
 * binder and the service, registers this activity as listener, turns background mode off and
 * refreshes the list, and onStop undoes these steps. Service notifications arrive through
 * newBeaconsAvailable and are posted to IncomingHandler, which refreshes the list on the thread
 * that created it. The list loader reads the sorted beacons from the bound service, and Bluetooth
 * and coarse location access are checked on every start.
 */
package ch.abacus.android.abaclik2.activity.beacon;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncAdapterLoader;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.beacon.BeaconService;
import ch.abacus.android.abaclik2.manager.AbaClikBeaconManager;
import ch.abacus.android.lib.annotation.OnPermissionRequestResult;
import ch.abacus.android.lib.util.android.PermissionUtils;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.message.LogMessage;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

import org.altbeacon.beacon.Beacon;

public class BeaconFindListActivity extends ListActivity<Beacon> implements BeaconService.BeaconServiceListener {

	private static final String TAG = BeaconFindListActivity.class.getName();

	/**
	 * Separate request codes let onActivityResult and the permission callback tell their results
	 * apart.
	 */
	private static final int REQUEST_BLUETOOTH_ENABLE = 1;
	private static final int REQUEST_PERMISSION_COARSE_LOCATION = 2;

	/**
	 * This is the only message what-value that IncomingHandler acts on; any other message goes to
	 * the default Handler handling.
	 */
	private static final int MSG_UPDATE_LAYOUT = 0;

	@Inject
	AbaClikBeaconManager abaClikBeaconManager;
	/**
	 * The beacon find adapter.
	 */
	private BeaconFindListAdapter beaconFindListAdapter;
	/**
	 * The beacon service.
	 */
	private BeaconService beaconService;
	/**
	 * Set in onServiceConnected and kept so that onStop and onServiceDisconnected can remove the
	 * listener again.
	 */
	private BeaconService.BeaconServiceBinder beaconServiceBinder;
	/**
	 * True from bindService in onStart until unbindService in onStop, whether or not the
	 * connection is up.
	 */
	private boolean beaconServiceBound;
	/**
	 * Created in onCreate on the main thread, so its messages are handled there.
	 */
	private Handler incomingHandler;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		beaconFindListAdapter = new BeaconFindListAdapter(this);
		beaconFindListAdapter.setItemActionListener(new BeaconFindListAdapter.Listener() {
			@Override
			public void onClick(Beacon beacon) {
				itemClicked(beacon);
			}
		});
		setListContent(beaconFindListAdapter, null);

		incomingHandler = new IncomingHandler(this);
	}

	/**
	 * Creates the {@link Intent} to start the activity.
	 *
	 * @param context use the owner context.
	 * @return the created intent.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, BeaconFindListActivity.class);
		intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
		intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
		intent.putExtra(ListActivity.EXTRA_MODE, ListActivity.MODE_SELECT);
		return intent;
	}

	@Override
	public void newBeaconsAvailable() {
		// Posting a message instead of refreshing here moves the refresh onto the handler's
		// thread, whatever thread the service calls from.
		incomingHandler.sendEmptyMessage(MSG_UPDATE_LAYOUT);
	}

	@Override
	protected void onStart() {
		super.onStart();

		Intent gattServiceIntent = new Intent(this, BeaconService.class);
		// bindService returns whether the bind was requested. The flag records this so that onStop
		// unbinds exactly once, even if onServiceConnected never runs.
		beaconServiceBound = bindService(gattServiceIntent, beaconServiceConnection, BIND_AUTO_CREATE);

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null default adapter means the device has no Bluetooth. The user is only told; the
		// service binding stays in place.
		if (bluetoothAdapter == null) {
			// the device doesn't have bluetooth
			Toast.makeText(getApplicationContext(), R.string.error_bluetooth_unsupported, Toast.LENGTH_LONG).show();
		} else if (!bluetoothAdapter.isEnabled()) {
			// bluetooth is not enabled - ask the user to enable it
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The user's answer comes back in onActivityResult under REQUEST_BLUETOOTH_ENABLE.
			startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH_ENABLE);
		}

		// Runs on each start, so a denied permission is requested again the next time the activity
		// becomes visible.
		requestCoarseLocationAccess();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data, Bundle options) {
		if (requestCode == REQUEST_BLUETOOTH_ENABLE) {
			// Result codes other than OK or CANCELED show no toast.
			if (resultCode == RESULT_OK) {
				Toast.makeText(getApplicationContext(), R.string.info_bluetooth_enabled, Toast.LENGTH_LONG).show();
			}
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), R.string.error_bluetooth_cannot_enable, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onStop() {
		// beaconService is non-null only while connected, so the listener removal and the switch
		// to background mode happen only for a live connection.
		if (beaconService != null) {
			abaClikBeaconManager.setBackgroundMode(true);
			// Removing the listener stops newBeaconsAvailable calls once the activity is stopped.
			beaconServiceBinder.setListener(null);
			beaconService = null;
		}
		// The binding stays until unbound, also when the connection never came up or was lost.
		if (beaconServiceBound) {
			beaconServiceBound = false;
			unbindService(beaconServiceConnection);
		}

		super.onStop();
	}

	@Override
	protected boolean onItemSelected(Beacon beacon, Intent resultIntent) {
		super.onItemSelected(beacon, resultIntent);
		// The beacon is stored as a Parcelable so that getSelectedItem can read it back with
		// getParcelableExtra under the same key.
		resultIntent.putExtra(ListActivity.RESULT_SELECTED_ITEM, (android.os.Parcelable) beacon);
		return true;
	}

	@Override
	protected AsyncLoader<?> createLoader(String query) {
		return new AsyncAdapterLoader<Beacon>(listView, beaconFindListAdapter) {
			@Override
			public List<Beacon> load(TaskCallbacks taskCallbacks) throws Exception {
				// Reads the service field when load runs, not when the loader is created.
				return beaconService.getSortedNewBeacons();
			}
		};
	}

	/**
	 * Updates the layout with new data.
	 */
	private void updateBeacons() {
		// Only delegates to the inherited refresh. It is the single entry point used by both the
		// connection callback and IncomingHandler.
		refresh();
	}

	private boolean requestCoarseLocationAccess() {
		// Returns whether access was already granted. When it was not, the outcome arrives later
		// in onLocationAccessPermissionResult.
		boolean hasLocationPermission = PermissionUtils.isLocationAccessGranted(this);
		if (!hasLocationPermission) {
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
					REQUEST_PERMISSION_COARSE_LOCATION);
		}
		return hasLocationPermission;
	}

	@OnPermissionRequestResult(REQUEST_PERMISSION_COARSE_LOCATION)
	public void onLocationAccessPermissionResult(String[] permissions, int[] grantResults) {
		// One permission is requested, so exactly one result is expected. An empty array, as when
		// the request is interrupted, also counts as denied and shows the error.
		if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			newMessage().withLevel(LogMessage.Level.ERROR)
					.withTitle(R.string.error_title_location_disabled)
					.withMessage(R.string.error_message_location_disabled)
					.show();
		}
	}

	/**
	 * The connection handler for the {@link BeaconService}.
	 */
	private final ServiceConnection beaconServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes that BeaconService returns its BeaconServiceBinder from onBind.
			beaconServiceBinder = (BeaconService.BeaconServiceBinder) service;
			beaconServiceBinder.setListener(BeaconFindListActivity.this);
			beaconService = beaconServiceBinder.getService();
			// While this activity is connected the manager is out of background mode; onStop
			// switches it back.
			abaClikBeaconManager.setBackgroundMode(false);
			// Loads the list once right away, so beacons that are already known show without
			// waiting for a notification.
			updateBeacons();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the listener and the service are cleared. The binding itself stays and is
			// released by unbindService in onStop.
			beaconServiceBinder.setListener(null);
			beaconService = null;
		}
	};

	/**
	 * Handles all incoming messages.
	 */
	static class IncomingHandler extends Handler {
		/**
		 * The weak reference lets the activity be collected while messages are still queued;
		 * messages that arrive after that are dropped.
		 */
		private final WeakReference<BeaconFindListActivity> weakReferenceActivity;

		/**
		 * Creates an incoming handler.
		 *
		 * @param activity the owner activity.
		 */
		IncomingHandler(BeaconFindListActivity activity) {
			weakReferenceActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BeaconFindListActivity activity = weakReferenceActivity.get();
			if (activity != null) {
				switch (msg.what) {
					case MSG_UPDATE_LAYOUT:
						activity.updateBeacons();
						break;
					default:
						super.handleMessage(msg);
						break;
				}
			}
		}
	}

	/**
	 * Gets the selected beacon item.
	 *
	 * @param activityResultIntent the activity result intent.
	 * @return the selected beacon item.
	 */
	public static Beacon getSelectedItem(Intent activityResultIntent) {
		// Reads the beacon that onItemSelected put into the result intent, and gives null when the
		// key is absent.
		return activityResultIntent.getParcelableExtra(RESULT_SELECTED_ITEM);
	}
}
