/*
 * Dagger 1 binding that supplies an AbaClikApplication and fills its fields. attach resolves one
 * binding per injected dependency through the Linker. getDependencies reports those bindings so
 * the graph can link them. injectMembers copies each binding's value into the application's
 * package-visible fields and then delegates to the BaseApplication member binding. attach must run
 * before get or injectMembers, because both dereference the binding fields that only attach
 * assigns.
 */
package ch.abacus.android.abaclik2.application;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AbaClikBeaconManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.restriction.RestrictionProcessor;
import ch.abacus.android.lib.application.BaseApplication;
import ch.abacus.android.lib.debug.VersionHistory;
import ch.abacus.android.lib.https.IgnoreHttpsCertificateHackInstaller;
import ch.abacus.android.lib.https.IgnoreHttpsHostnameHackInstaller;
import ch.abacus.android.lib.lock.AppLock;
import ch.abacus.android.lib.manager.task.TaskManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Keys are fully qualified class names. A "members/" prefix marks a members-injection key, which
 * fills fields on an existing object, as opposed to a provision key, which supplies an instance.
 */
public final class AbaClikApplication$$InjectAdapter extends Binding<AbaClikApplication> {

    private Binding<AppLock> appLock;
    private Binding<SupportSQLiteDatabase> db;
    private Binding<DaoSession> daoSession;
    private Binding<IgnoreHttpsCertificateHackInstaller> ignoreHttpsCertificateHackInstaller;
    private Binding<IgnoreHttpsHostnameHackInstaller> ignoreHttpsHostnameHackInstaller;
    private Binding<AbaClikNotificationManager> notificationManager;
    private Binding<AbaCliKPreferenceManager> preferenceManager;
    private Binding<AbaCliKAccountManager> accountManager;
    private Binding<RestrictionProcessor> restrictionProcessor;
    private Binding<TaskManager> taskManager;
    private Binding<VersionHistory> versionHistory;
    private Binding<AbaClikApplicationProperties> applicationProperties;
    private Binding<ItemManager> itemManager;
    private Binding<AbaClikBeaconManager> abaClikBeaconManager;
    private Binding<ApiHelper> apiHelper;

    /**
     * Binding for the fields declared in BaseApplication; it is applied after this class's own
     * fields.
     */
    private Binding<BaseApplication> supertype;

    public AbaClikApplication$$InjectAdapter() {
        // Arguments are the provide key, the members key, false for not singleton, and the class
        // recorded as requester for error messages. Because the binding is not a singleton, each
        // get() constructs a new application object.
        super("ch.abacus.android.abaclik2.application.AbaClikApplication", "members/ch.abacus.android.abaclik2.application.AbaClikApplication", false, AbaClikApplication.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each request passes the dependency's key, the class that needs it (used when reporting a
        // missing binding), and this adapter's class loader for locating that binding's adapter.
        appLock = (Binding<AppLock>) linker.requestBinding("ch.abacus.android.lib.lock.AppLock", AbaClikApplication.class, AbaClikApplication$$InjectAdapter.class.getClassLoader());
        db = (Binding<SupportSQLiteDatabase>) linker.requestBinding("androidx.sqlite.db.SupportSQLiteDatabase", AbaClikApplication.class, AbaClikApplication$$InjectAdapter.class.getClassLoader());
        daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", AbaClikApplication.class, AbaClikApplication$$InjectAdapter.class.getClassLoader());
        ignoreHttpsCertificateHackInstaller = (Binding<IgnoreHttpsCertificateHackInstaller>) linker.requestBinding("ch.abacus.android.lib.https.IgnoreHttpsCertificateHackInstaller", AbaClikApplication.class, AbaClikApplication$$InjectAdapter.class.getClassLoader());
        ignoreHttpsHostnameHackInstaller = (Binding<IgnoreHttpsHostnameHackInstaller>) linker.requestBinding("ch.abacus.android.lib.https.IgnoreHttpsHostnameHackInstaller", AbaClikApplication.class, AbaClikApplication$$InjectAdapter.class.getClassLoader());
        notificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", AbaClikApplication.class, AbaClikApplication$$InjectAdapter.class.getClassLoader());
        preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", AbaClikApplication.class, AbaClikApplication$$InjectAdapter.class.getClassLoader());
        accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", AbaClikApplication.class, AbaClikApplication$$InjectAdapter.class.getClassLoader());
        restrictionProcessor = (Binding<RestrictionProcessor>) linker.requestBinding("ch.abacus.android.abaclik2.restriction.RestrictionProcessor", AbaClikApplication.class, AbaClikApplication$$InjectAdapter.class.getClassLoader());
        taskManager = (Binding<TaskManager>) linker.requestBinding("ch.abacus.android.lib.manager.task.TaskManager", AbaClikApplication.class, AbaClikApplication$$InjectAdapter.class.getClassLoader());
        versionHistory = (Binding<VersionHistory>) linker.requestBinding("ch.abacus.android.lib.debug.VersionHistory", AbaClikApplication.class, AbaClikApplication$$InjectAdapter.class.getClassLoader());
        applicationProperties = (Binding<AbaClikApplicationProperties>) linker.requestBinding("ch.abacus.android.abaclik2.application.AbaClikApplicationProperties", AbaClikApplication.class, AbaClikApplication$$InjectAdapter.class.getClassLoader());
        itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", AbaClikApplication.class, AbaClikApplication$$InjectAdapter.class.getClassLoader());
        abaClikBeaconManager = (Binding<AbaClikBeaconManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikBeaconManager", AbaClikApplication.class, AbaClikApplication$$InjectAdapter.class.getClassLoader());
        apiHelper = (Binding<ApiHelper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.ApiHelper", AbaClikApplication.class, AbaClikApplication$$InjectAdapter.class.getClassLoader());
        // Requested through its members/ key, because only field injection is wanted for the
        // superclass, not construction. The trailing false relaxes the rule that the superclass
        // must declare injectable members itself.
        supertype = (Binding<BaseApplication>) linker.requestBinding("members/ch.abacus.android.lib.application.BaseApplication", AbaClikApplication.class, AbaClikApplication$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(appLock);
        injectMembersBindings.add(db);
        injectMembersBindings.add(daoSession);
        injectMembersBindings.add(ignoreHttpsCertificateHackInstaller);
        injectMembersBindings.add(ignoreHttpsHostnameHackInstaller);
        injectMembersBindings.add(notificationManager);
        injectMembersBindings.add(preferenceManager);
        injectMembersBindings.add(accountManager);
        injectMembersBindings.add(restrictionProcessor);
        injectMembersBindings.add(taskManager);
        injectMembersBindings.add(versionHistory);
        injectMembersBindings.add(applicationProperties);
        injectMembersBindings.add(itemManager);
        injectMembersBindings.add(abaClikBeaconManager);
        injectMembersBindings.add(apiHelper);
        injectMembersBindings.add(supertype);
    }

    @Override
    public AbaClikApplication get() {
        AbaClikApplication result = new AbaClikApplication();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AbaClikApplication object) {
        object.appLock = appLock.get();
        object.db = db.get();
        object.daoSession = daoSession.get();
        object.ignoreHttpsCertificateHackInstaller = ignoreHttpsCertificateHackInstaller.get();
        object.ignoreHttpsHostnameHackInstaller = ignoreHttpsHostnameHackInstaller.get();
        object.notificationManager = notificationManager.get();
        object.preferenceManager = preferenceManager.get();
        object.accountManager = accountManager.get();
        object.restrictionProcessor = restrictionProcessor.get();
        object.taskManager = taskManager.get();
        object.versionHistory = versionHistory.get();
        object.applicationProperties = applicationProperties.get();
        object.itemManager = itemManager.get();
        object.abaClikBeaconManager = abaClikBeaconManager.get();
        object.apiHelper = apiHelper.get();
        // Fills the fields declared in BaseApplication using the binding resolved in attach.
        supertype.injectMembers(object);
    }

}
