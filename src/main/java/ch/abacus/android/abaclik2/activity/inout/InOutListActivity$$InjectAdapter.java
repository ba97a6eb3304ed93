/*
 * Supplies InOutListActivity instances to a Dagger 1 object graph and fills their injected fields.
 * attach asks the Linker for one Binding per injected field, plus the member binding of
 * ListActivity. getDependencies reports all of them as member-injection dependencies, and get or
 * injectMembers later pulls a value from each. attach must therefore run before get or
 * injectMembers; until then every binding field is still null.
 */
package ch.abacus.android.abaclik2.activity.inout;

import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.item.tasks.MailReport;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.display.DisplayPrefs;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abaclik2.util.ItemSyncUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * A Binding provides instances of a given type.
 * It is an abstraction for Factories and Singletons.
 * In this case it gives an instance of InOutListActivity and injects its members.
 */
public final class InOutListActivity$$InjectAdapter extends Binding<InOutListActivity> {

    /**
     * One binding per injected field of InOutListActivity. Each one stays null until attach
     * assigns it.
     */
    private Binding<AbaCliKAccountManager> accountManager;
    private Binding<AppConfigUtils> appConfigUtils;
    private Binding<DaoSession> daoSession;
    private Binding<DisplayPrefs> displayPrefs;
    private Binding<ItemManager> itemManager;
    private Binding<MailReport> mailReport;
    private Binding<ItemActionUtils> itemActionUtils;
    private Binding<ZoneTriggerManager> zoneTriggerManager;
    private Binding<EventBus> eventBus;
    private Binding<ItemSyncUtils> itemSyncUtils;
    /**
     * Member-injection binding of the base class, used to fill the fields that ListActivity itself
     * declares.
     */
    private Binding<ListActivity> supertype;

    public InOutListActivity$$InjectAdapter() {
        // Registers both the provide key and the members/ key for the activity. The false flag
        // marks the binding as not a singleton, so every get() call builds a new instance.
        super(
                "ch.abacus.android.abaclik2.activity.inout.InOutListActivity",
                "members/ch.abacus.android.abaclik2.activity.inout.InOutListActivity",
                false,
                InOutListActivity.class);
    }

    /**
     * Used for initialization to resolve the dependencies of the bindings.
     * The Linker associated with the injector is passed as argument.
     */
    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified type name, and InOutListActivity is passed as the type
        // that requires the binding.
        accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding(
                "ch.abacus.android.abaclik2.manager.AbaCliKAccountManager",
                InOutListActivity.class, getClass().getClassLoader());
        appConfigUtils = (Binding<AppConfigUtils>) linker.requestBinding(
                "ch.abacus.android.abaclik2.util.AppConfigUtils",
                InOutListActivity.class, getClass().getClassLoader());
        daoSession = (Binding<DaoSession>) linker.requestBinding(
                "ch.abacus.android.abaclik2.data.DaoSession",
                InOutListActivity.class, getClass().getClassLoader());
        displayPrefs = (Binding<DisplayPrefs>) linker.requestBinding(
                "ch.abacus.android.abaclik2.display.DisplayPrefs",
                InOutListActivity.class, getClass().getClassLoader());
        itemManager = (Binding<ItemManager>) linker.requestBinding(
                "ch.abacus.android.abaclik2.manager.ItemManager",
                InOutListActivity.class, getClass().getClassLoader());
        mailReport = (Binding<MailReport>) linker.requestBinding(
                "ch.abacus.android.abaclik2.activity.item.tasks.MailReport",
                InOutListActivity.class, getClass().getClassLoader());
        itemActionUtils = (Binding<ItemActionUtils>) linker.requestBinding(
                "ch.abacus.android.abaclik2.util.ItemActionUtils",
                InOutListActivity.class, getClass().getClassLoader());
        zoneTriggerManager = (Binding<ZoneTriggerManager>) linker.requestBinding(
                "ch.abacus.android.abaclik2.manager.ZoneTriggerManager",
                InOutListActivity.class, getClass().getClassLoader());

        eventBus = (Binding<EventBus>) linker.requestBinding(
                "org.greenrobot.eventbus.EventBus", InOutListActivity.class, getClass().getClassLoader());

        itemSyncUtils = (Binding<ItemSyncUtils>) linker.requestBinding(
                "ch.abacus.android.abaclik2.util.ItemSyncUtils", InOutListActivity.class, getClass().getClassLoader());

        // Requested by its members/ key rather than its type name, so only field injection into
        // ListActivity is linked and no way of constructing a ListActivity is needed.
        supertype = (Binding<ListActivity>) linker.requestBinding(
                "members/ch.abacus.android.abaclik2.activity.base.ListActivity",
                InOutListActivity.class,
                getClass().getClassLoader(),
                false,
                true);
    }

    /**
     * Collects the bindings needed to inject the members.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every dependency goes into the members set and none into getBindings, because get() uses
        // the no-argument constructor and needs nothing to build the activity. A new injected
        // field in the activity needs a matching binding here, in attach and in injectMembers.
        injectMembersBindings.add(accountManager);
        injectMembersBindings.add(appConfigUtils);
        injectMembersBindings.add(daoSession);
        injectMembersBindings.add(displayPrefs);
        injectMembersBindings.add(itemManager);
        injectMembersBindings.add(mailReport);
        injectMembersBindings.add(itemActionUtils);
        injectMembersBindings.add(zoneTriggerManager);
        injectMembersBindings.add(eventBus);
        injectMembersBindings.add(itemSyncUtils);
        injectMembersBindings.add(supertype);
    }

    /**
     * Returns an instance of InOutListActivity.
     * It also injects the members of the provided instance.
     */
    @Override
    public InOutListActivity get() {
        // Builds the activity with its default constructor, then fills its fields the same way as
        // for an instance created elsewhere.
        InOutListActivity result = new InOutListActivity();
        injectMembers(result);
        return result;
    }

    /**
     * Injects the members of the provided instance.
     */
    @Override
    public void injectMembers(InOutListActivity object) {
        // Assigns straight to the activity's fields, which only compiles because those fields are
        // not private and sit in this package. Each value is fetched from its binding at the
        // moment of injection.
        object.accountManager = accountManager.get();
        object.appConfigUtils = appConfigUtils.get();
        object.daoSession = daoSession.get();
        object.displayPrefs = displayPrefs.get();
        object.itemManager = itemManager.get();
        object.mailReport = mailReport.get();
        object.itemActionUtils = itemActionUtils.get();
        object.zoneTriggerManager = zoneTriggerManager.get();
        object.eventBus = eventBus.get();
        object.itemSyncUtils = itemSyncUtils.get();
        // Fills the fields declared in ListActivity after the subclass's own fields have been set.
        supertype.injectMembers(object);
    }
}
