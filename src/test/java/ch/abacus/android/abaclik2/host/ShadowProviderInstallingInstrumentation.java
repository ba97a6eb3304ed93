package ch.abacus.android.abaclik2.host;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import ch.abacus.android.abaclik2.application.AbaClikApplicationModule;
import ch.abacus.android.lib.manager.task.TaskManager;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Host stand-in: Android creates the content providers that the manifest declares before
 * Application.onCreate (Firebase initialises itself that way); Robolectric creates them only when they
 * are first used. This creates them first, as the device does. Each test starts a new application, as a
 * new process would, so the app's statics (its database connection), its event bus (which would hold the
 * last tests' screens as subscribers, and a main-thread delivery that the last test's end dropped) and the
 * beacon library's (its manager, with the last app's monitor notifiers, and its monitored regions) start
 * empty too; and the last app's running tasks end first, their callbacks dropped, as a process's threads end
 * with it (a late list load of the last test could else reopen its database in the new app's statics).
 */
@Implements(Instrumentation.class)
public class ShadowProviderInstallingInstrumentation extends ShadowInstrumentation {

    private static TaskManager lastTaskManager;

    @Implementation
    protected void callApplicationOnCreate(Application app) throws Exception {
        if (lastTaskManager != null) {
            final ScheduledThreadPoolExecutor executor = ReflectionHelpers.getField(lastTaskManager, "executor");
            executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
            executor.shutdown();
            executor.awaitTermination(10, TimeUnit.SECONDS);
            lastTaskManager.getHandler().removeCallbacksAndMessages(null);
        }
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
        lastTaskManager = ReflectionHelpers.getField(app, "taskManager");
    }
}
