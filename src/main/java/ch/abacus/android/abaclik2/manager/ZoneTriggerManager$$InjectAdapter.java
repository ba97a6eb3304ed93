/*
 * Dagger binding that builds ZoneTriggerManager. attach resolves one linked binding per
 * dependency. getDependencies reports the Context binding as needed for construction and the other
 * five as needed for field injection. get calls the constructor with the Context, then
 * injectMembers fills the package-private fields. attach must run before get or injectMembers,
 * since until then every binding field is null.
 */
package ch.abacus.android.abaclik2.manager;

import android.content.Context;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.util.event.EventReporter;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * A {@link Binding} implementation for {@link ch.abacus.android.abaclik2.manager.ZoneTriggerManager}.
 */
public final class ZoneTriggerManager$$InjectAdapter extends Binding<ZoneTriggerManager> {

    // fields
    private Binding<DaoSession>                  daoSessionBinding;
    private Binding<EventReporter>               eventReporterBinding;
    private Binding<ItemManager>                 itemManagerBinding;
    private Binding<AbaClikNotificationManager>  notificationManagerBinding;
    private Binding<Context>                     contextBinding;
    private Binding<EventBus>                eventBusBinding;

    public ZoneTriggerManager$$InjectAdapter() {
        super("ch.abacus.android.abaclik2.manager.ZoneTriggerManager", "members/ch.abacus.android.abaclik2.manager.ZoneTriggerManager", true, ZoneTriggerManager.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(final Linker linker) {
        // constructor parameter and fields
        contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", ZoneTriggerManager.class, getClass().getClassLoader());
        daoSessionBinding = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", ZoneTriggerManager.class, getClass().getClassLoader());
        eventReporterBinding = (Binding<EventReporter>) linker.requestBinding("ch.abacus.android.abaclik2.util.event.EventReporter", ZoneTriggerManager.class, getClass().getClassLoader());
        itemManagerBinding = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", ZoneTriggerManager.class, getClass().getClassLoader());
        notificationManagerBinding = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", ZoneTriggerManager.class, getClass().getClassLoader());
        eventBusBinding = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ZoneTriggerManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // Context is the only constructor argument, so it alone goes into getBindings; the
        // remaining bindings feed fields that are set after construction.
        getBindings.add(contextBinding);
        injectMembersBindings.add(daoSessionBinding);
        injectMembersBindings.add(eventReporterBinding);
        injectMembersBindings.add(itemManagerBinding);
        injectMembersBindings.add(notificationManagerBinding);
        injectMembersBindings.add(eventBusBinding);
    }

    @Override
    public ZoneTriggerManager get() {
        final ZoneTriggerManager result = new ZoneTriggerManager(contextBinding.get());
        // Fields are filled only after the constructor returns, so the ZoneTriggerManager
        // constructor can use the Context but none of the injected members.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(final ZoneTriggerManager object) {
        // Direct assignment works because the target fields are package-private and this adapter
        // sits in the same package.
        object.daoSession = daoSessionBinding.get();
        object.eventReporter = eventReporterBinding.get();
        object.itemManager = itemManagerBinding.get();
        object.notificationManager = notificationManagerBinding.get();
        object.eventBus = eventBusBinding.get();
    }

}
