package ch.abacus.android.lib.application;

import android.app.Application;
import android.content.Context;

import ch.abacus.android.lib.injection.ObjectGraphHolder;
import ch.abacus.android.lib.lock.AppLock;
import ch.abacus.android.lib.lock.AppLockConfig;
import ch.abacus.android.lib.lock.AppLockState;
import ch.abacus.android.lib.manager.notification.NotificationManager;
import ch.abacus.android.lib.manager.task.TaskManager;

import javax.inject.Singleton;

/**
 * Provides the application-wide objects of the library: the application (also as context and as holder of the
 * object graph), the task manager, the notification manager and the app lock.
 */
public class BaseApplicationModule {

    private final Application application;

    public BaseApplicationModule(Application application) {
        this.application = application;
    }

    public Application provideApplication() {
        return application;
    }

    public Context provideContext() {
        return application;
    }

    /**
     * The application must implement {@link ObjectGraphHolder}.
     */
    public ObjectGraphHolder provideObjectGraphHolder() {
        return (ObjectGraphHolder) application;
    }

    @Singleton
    public TaskManager provideTaskManager() {
        return new TaskManager(application);
    }

    /**
     * The application's notification manager; see {@link NotificationManager#instance(Application)}.
     */
    public NotificationManager provideNotificationManager() {
        return NotificationManager.instance(application);
    }

    @Singleton
    public AppLock provideAppLock(final AppLockConfig appLockConfig, final AppLockState appLockState) {
        return new AppLock(appLockConfig, appLockState);
    }

}
