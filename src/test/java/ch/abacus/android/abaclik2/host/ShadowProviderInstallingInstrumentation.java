package ch.abacus.android.abaclik2.host;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import ch.abacus.android.abaclik2.application.AbaClikApplicationModule;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in: Android creates the content providers that the manifest declares before
 * Application.onCreate (Firebase initialises itself that way); Robolectric creates them only when they
 * are first used. This creates them first, as the device does. Each test starts a new application, as a
 * new process would, so the app's statics (its database connection), its event bus (which would hold the
 * last tests' screens as subscribers, and a main-thread delivery that the last test's end dropped) and the
 * beacon library's (its manager, with the last app's monitor notifiers, and its monitored regions) start
 * empty too.
 */
@Implements(Instrumentation.class)
public class ShadowProviderInstallingInstrumentation extends ShadowInstrumentation {

    @Implementation
    protected void callApplicationOnCreate(Application app) throws Exception {
        AbaClikApplicationModule.destroyStatics();
        ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(MonitoringStatus.class, "sInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        final PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                @SuppressWarnings("unchecked")
                final Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
                Robolectric.buildContentProvider(type).create(provider);
            }
        }
        app.onCreate();
    }
}
