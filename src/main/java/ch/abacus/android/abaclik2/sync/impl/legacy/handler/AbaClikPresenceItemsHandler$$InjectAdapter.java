/*
 * Provides AbaClikPresenceItemsHandler instances to a Dagger 1 object graph by calling the
 * no-argument constructor and then filling the injected fields. The Linker must call attach first,
 * because it resolves one binding per dependency by its key string and stores it in a field.
 * getDependencies reports those bindings for graph validation. get and injectMembers then read
 * them to set the handler's nine fields, and finally pass the object to the superclass members
 * binding.
 */
package ch.abacus.android.abaclik2.sync.impl.legacy.handler;

import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEntryMapper;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EntryToDBMapper;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.RequestBuilder;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A factory for {@link AbaClikPresenceItemsHandler}.
 * <p/>
 * Injects its constructor, annotated methods & fields, and all applicable superclasses.
 */
public final class AbaClikPresenceItemsHandler$$InjectAdapter extends Binding<AbaClikPresenceItemsHandler> {

    /**
     * Each binding stays null until attach runs, so calling get or injectMembers before linking
     * throws a NullPointerException.
     */
    private Binding<AbaCliKPreferenceManager> preferenceManager;
    private Binding<AbaClikNotificationManager> notificationManager;
    private Binding<AbaCliKAccountManager> accountManager;
    private Binding<RequestBuilder> requestBuilder;
    private Binding<CommunicationUtil> communicationUtil;
    private Binding<ItemManager> itemManager;
    private Binding<DaoSession> daoSession;
    private Binding<DBToEntryMapper> dbToEntryMapper;
    private Binding<EntryToDBMapper> entryToDBMapper;
    /**
     * Members-only binding for the superclass, used to inject the fields declared there after this
     * class's own fields are set.
     */
    private Binding<BaseAbaClikSyncHandlerWithoutDependencies> supertype;

    public AbaClikPresenceItemsHandler$$InjectAdapter() {
        // The first key is used to provide instances and the second, with the "members/" prefix,
        // to inject an existing object. NOT_SINGLETON makes every get call build a new handler.
        super("ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikPresenceItemsHandler", "members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikPresenceItemsHandler", NOT_SINGLETON, AbaClikPresenceItemsHandler.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void attach(Linker linker) {
        // Each request names the dependency by its fully qualified key string, passes the handler
        // class as the requester, and loads through this adapter's class loader.
        preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", AbaClikPresenceItemsHandler.class, AbaClikPresenceItemsHandler$$InjectAdapter.class.getClassLoader());
        notificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", AbaClikPresenceItemsHandler.class, AbaClikPresenceItemsHandler$$InjectAdapter.class.getClassLoader());
        accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", AbaClikPresenceItemsHandler.class, AbaClikPresenceItemsHandler$$InjectAdapter.class.getClassLoader());
        requestBuilder = (Binding<RequestBuilder>) linker.requestBinding("ch.abacus.android.abainbox.util.RequestBuilder", AbaClikPresenceItemsHandler.class, AbaClikPresenceItemsHandler$$InjectAdapter.class.getClassLoader());
        communicationUtil = (Binding<CommunicationUtil>) linker.requestBinding("ch.abacus.android.abainbox.util.CommunicationUtil", AbaClikPresenceItemsHandler.class, AbaClikPresenceItemsHandler$$InjectAdapter.class.getClassLoader());
        itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", AbaClikPresenceItemsHandler.class, AbaClikPresenceItemsHandler$$InjectAdapter.class.getClassLoader());
        daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", AbaClikPresenceItemsHandler.class, AbaClikPresenceItemsHandler$$InjectAdapter.class.getClassLoader());
        dbToEntryMapper = (Binding<DBToEntryMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEntryMapper", AbaClikPresenceItemsHandler.class, AbaClikPresenceItemsHandler$$InjectAdapter.class.getClassLoader());
        entryToDBMapper = (Binding<EntryToDBMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EntryToDBMapper", AbaClikPresenceItemsHandler.class, AbaClikPresenceItemsHandler$$InjectAdapter.class.getClassLoader());
        // Asks for the superclass under its "members/" key, which binds only injection into an
        // existing object and not construction.
        supertype = (Binding<BaseAbaClikSyncHandlerWithoutDependencies>) linker.requestBinding("members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.BaseAbaClikSyncHandlerWithoutDependencies", AbaClikPresenceItemsHandler.class, AbaClikPresenceItemsHandler$$InjectAdapter.class.getClassLoader(), false, true);
    }

    /**
     * Used internally to collect dependencies at run time.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every dependency goes into injectMembersBindings and none into getBindings, because the
        // constructor takes no arguments and all values arrive through fields.
        injectMembersBindings.add(preferenceManager);
        injectMembersBindings.add(notificationManager);
        injectMembersBindings.add(accountManager);
        injectMembersBindings.add(requestBuilder);
        injectMembersBindings.add(communicationUtil);
        injectMembersBindings.add(itemManager);
        injectMembersBindings.add(daoSession);
        injectMembersBindings.add(dbToEntryMapper);
        injectMembersBindings.add(entryToDBMapper);
        injectMembersBindings.add(supertype);
    }

    @Override
    public AbaClikPresenceItemsHandler get() {
        // Builds the object first and then injects it, so the fields are still null while the
        // constructor runs.
        AbaClikPresenceItemsHandler result = new AbaClikPresenceItemsHandler();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AbaClikPresenceItemsHandler object) {
        // Each get() asks the linked binding for a value, so scoping of the managers and the DAO
        // session depends on their own bindings, not on this adapter.
        object.preferenceManager = preferenceManager.get();
        object.notificationManager = notificationManager.get();
        object.accountManager = accountManager.get();
        object.requestBuilder = requestBuilder.get();
        object.communicationUtil = communicationUtil.get();
        object.itemManager = itemManager.get();
        object.daoSession = daoSession.get();
        object.dbToEntryMapper = dbToEntryMapper.get();
        object.entryToDBMapper = entryToDBMapper.get();
        // Runs last, so the superclass's injected members are set after this class's fields.
        supertype.injectMembers(object);
    }

}
