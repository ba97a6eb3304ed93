/*
 * Dagger binding that creates InboxSyncMessagesHandler with its no-argument constructor and fills
 * four fields: the message store, the messaging-file store, the app config helper and the
 * notification manager. attach resolves one binding for each of them plus the members binding of
 * BaseInboxSyncHandler. getDependencies hands these to the graph, and get or injectMembers may run
 * only once attach has set the fields.
 */
package ch.abacus.android.abainbox.services.sync;

import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.MessagingFileStore;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding} implementation which injects the members of {@link InboxSyncMessagesHandler} and its {@code @Inject}-annotated
 * super classes.
 **/
public final class InboxSyncMessagesHandler$$InjectAdapter extends Binding<InboxSyncMessagesHandler> {

    private Binding<MessageStore> m_MessageStore;
    private Binding<MessagingFileStore> m_MessagingFileStore;
    private Binding<AppConfigUtils> appConfigUtils;
    private Binding<AbaClikNotificationManager> m_NotificationManager;
    private Binding<BaseInboxSyncHandler> supertype;

    public InboxSyncMessagesHandler$$InjectAdapter() {
        // Registers the handler under its class name for provision and under the "members/" key
        // for field injection. The false flag means it is not a singleton, so every get builds a
        // fresh handler.
        super("ch.abacus.android.abainbox.services.sync.InboxSyncMessagesHandler", "members/" +
                        "ch.abacus.android.abainbox.services.sync.InboxSyncMessagesHandler",
                false, InboxSyncMessagesHandler.class);
    }

    @Override
    public void attach(Linker linker) {
        // The requests are made in a different order from the field declarations. The order has no
        // effect, because each result is kept in its own field.
        appConfigUtils = (Binding<AppConfigUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.AppConfigUtils", InboxSyncMessagesHandler.class, getClass().getClassLoader());
        m_MessagingFileStore = (Binding<MessagingFileStore>) linker.requestBinding("ch.abacus.android.abainbox.store.MessagingFileStore", InboxSyncMessagesHandler.class, getClass().getClassLoader());
        m_MessageStore = (Binding<MessageStore>) linker.requestBinding("ch.abacus.android.abainbox.store.MessageStore", InboxSyncMessagesHandler.class, getClass().getClassLoader());
        m_NotificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", InboxSyncMessagesHandler.class, getClass().getClassLoader());
        // Asks only for members injection of the superclass, so that its inherited fields can be
        // filled on the same handler object.
        supertype = (Binding<BaseInboxSyncHandler>) linker.requestBinding("members/" +
                        "ch.abacus.android.abainbox.services.sync.BaseInboxSyncHandler", InboxSyncMessagesHandler.class,
                getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every dependency is a field dependency, so the getBindings set is left empty.
        injectMembersBindings.add(appConfigUtils);
        injectMembersBindings.add(m_MessagingFileStore);
        injectMembersBindings.add(m_MessageStore);
        injectMembersBindings.add(m_NotificationManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public InboxSyncMessagesHandler get() {
        InboxSyncMessagesHandler result = new InboxSyncMessagesHandler();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(InboxSyncMessagesHandler object) {
        // Subclass fields are set before the superclass binding fills the inherited ones.
        // appConfigUtils must be set, because onPerformSync reads it before anything else.
        object.appConfigUtils = appConfigUtils.get();
        object.m_MessagingFileStore = m_MessagingFileStore.get();
        object.m_MessageStore = m_MessageStore.get();
        object.m_NotificationManager = m_NotificationManager.get();
        supertype.injectMembers(object);
    }

}
