package ch.abacus.android.abaclik2.manager;

import android.content.Context;
import android.content.pm.PackageManager;

import ch.abacus.android.abaclik2.data.ZoneTrigger;

import java.util.Comparator;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Holds the application's beacon manager, set up to recognize iBeacons (UUID, major, minor). It
 * scans in background mode unless a screen that lists beacons is shown. It monitors the region of
 * each activated beacon trigger (named by the trigger's id) and hands entering and leaving it to the
 * zone trigger manager.
 */
@Singleton
public class AbaClikBeaconManager {

    /** iBeacon advertisement: UUID, major and minor, then the calibrated transmission power. */
    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    /** Nearest beacon first. */
    public static final Comparator<Beacon> SORT_BY_DISTANCE = new Comparator<Beacon>() {
        @Override
        public int compare(Beacon lhs, Beacon rhs) {
            return Double.compare(lhs.getDistance(), rhs.getDistance());
        }
    };

    private final BeaconManager beaconManager;

    @Inject
    public AbaClikBeaconManager(final Context context, EventBus eventBus, final ZoneTriggerManager zoneTriggerManager) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            beaconManager = BeaconManager.getInstanceForApplication(context);
            // the beacon manager is shared by the application; its parsers are kept across instances
            boolean hasParser = false;
            for (BeaconParser parser : beaconManager.getBeaconParsers()) {
                hasParser |= IBEACON_LAYOUT.equals(parser.getLayout());
            }
            if (!hasParser) {
                beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
            }
            beaconManager.setBackgroundMode(true);
            beaconManager.addMonitorNotifier(new MonitorNotifier() {
                @Override
                public void didEnterRegion(Region region) {
                    zoneTriggerManager.handleAndNotify(context, Long.parseLong(region.getUniqueId()), ZoneTrigger.Action.ENTRY);
                }

                @Override
                public void didExitRegion(Region region) {
                    zoneTriggerManager.handleAndNotify(context, Long.parseLong(region.getUniqueId()), ZoneTrigger.Action.EXIT);
                }

                @Override
                public void didDetermineStateForRegion(int state, Region region) {
                }
            });
            eventBus.register(this);
        } else {
            beaconManager = null;
        }
    }

    /**
     * Returns the beacon manager, or null if the device has no Bluetooth LE.
     */
    public BeaconManager getBeaconManager() {
        return beaconManager;
    }

    @Subscribe
    public void onZoneTriggerActivated(ZoneTriggerActivatedEvent event) {
        beaconManager.startMonitoring(region(event.getZoneTrigger()));
    }

    @Subscribe
    public void onZoneTriggerDeactivated(ZoneTriggerDeactivatedEvent event) {
        beaconManager.stopMonitoring(region(event.getZoneTrigger()));
    }

    private static Region region(ZoneTrigger trigger) {
        return new Region(String.valueOf(trigger.getId()), Identifier.parse(trigger.getBeaconUniqueId()),
                Identifier.fromInt(trigger.getBeaconMajor()), Identifier.fromInt(trigger.getBeaconMinor()));
    }

    public void setBackgroundMode(boolean backgroundMode) {
        if (beaconManager != null) {
            beaconManager.setBackgroundMode(backgroundMode);
        }
    }

}
