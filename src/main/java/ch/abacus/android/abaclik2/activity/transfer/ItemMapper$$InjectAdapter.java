/*
 * Builds ItemMapper instances for Dagger's object graph and fills their eight injected
 * collaborators. The linker first calls attach, which looks up one binding per field by its fully
 * qualified type key. getDependencies then reports those bindings as members-injection
 * dependencies so the graph can link them before use. get creates the mapper with its no-arg
 * constructor and runs injectMembers, which copies each binding's current instance into the
 * matching package-private field. attach must run before get or injectMembers, because until then
 * every binding field is null.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EntryToDBMapper;
import ch.abacus.android.abaclik2.manager.ItemManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<ItemMapper>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the public no-arg constructor
 * <li>Injecting fields annotated {@code @javax.inject.Inject}
 * </ul>
 */
public final class ItemMapper$$InjectAdapter extends Binding<ItemMapper> {
    /**
     * Each field holds the resolved binding for one injected ItemMapper field, not the object
     * itself. The instance is fetched only when injectMembers runs.
     */
    private Binding<AccountLoader> accountLoader;
    private Binding<AccountMapper> accountMapper;
    private Binding<EnumeratorLoader> enumeratorLoader;
    private Binding<EnumeratorMapper> enumeratorMapper;
    private Binding<ZoneLoader> zoneLoader;
    private Binding<ZoneMapper> zoneMapper;
    private Binding<ItemManager> itemManager;
    private Binding<EntryToDBMapper> entryToDBMapper;

    public ItemMapper$$InjectAdapter() {
        // The first key is used when an ItemMapper is requested, the "members/" key when only
        // field injection is requested. The true flag makes the binding a singleton, which matches
        // the @Singleton annotation on ItemMapper.
        super("ch.abacus.android.abaclik2.activity.transfer.ItemMapper", "members/ch.abacus.android.abaclik2.activity.transfer.ItemMapper", true, ItemMapper.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each request passes ItemMapper.class as the requester, so a missing binding can be
        // traced to this type. This adapter's class loader is used to load the key's class.
        accountLoader = (Binding<AccountLoader>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.AccountLoader", ItemMapper.class, ItemMapper$$InjectAdapter.class.getClassLoader());
        accountMapper = (Binding<AccountMapper>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.AccountMapper", ItemMapper.class, ItemMapper$$InjectAdapter.class.getClassLoader());
        enumeratorLoader = (Binding<EnumeratorLoader>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.EnumeratorLoader", ItemMapper.class, ItemMapper$$InjectAdapter.class.getClassLoader());
        enumeratorMapper = (Binding<EnumeratorMapper>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.EnumeratorMapper", ItemMapper.class, ItemMapper$$InjectAdapter.class.getClassLoader());
        zoneLoader = (Binding<ZoneLoader>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.ZoneLoader", ItemMapper.class, ItemMapper$$InjectAdapter.class.getClassLoader());
        zoneMapper = (Binding<ZoneMapper>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.ZoneMapper", ItemMapper.class, ItemMapper$$InjectAdapter.class.getClassLoader());
        itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", ItemMapper.class, ItemMapper$$InjectAdapter.class.getClassLoader());
        entryToDBMapper = (Binding<EntryToDBMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EntryToDBMapper", ItemMapper.class, ItemMapper$$InjectAdapter.class.getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All eight go into the members-injection set and the get set stays empty, because
        // ItemMapper's constructor takes no arguments.
        injectMembersBindings.add(accountLoader);
        injectMembersBindings.add(accountMapper);
        injectMembersBindings.add(enumeratorLoader);
        injectMembersBindings.add(enumeratorMapper);
        injectMembersBindings.add(zoneLoader);
        injectMembersBindings.add(zoneMapper);
        injectMembersBindings.add(itemManager);
        injectMembersBindings.add(entryToDBMapper);
    }

    @Override
    public ItemMapper get() {
        // The mapper is complete only after injectMembers returns. Its map method dereferences
        // these fields without any null checks.
        ItemMapper result = new ItemMapper();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ItemMapper object) {
        // Each get() call goes through the target binding, so a singleton dependency hands every
        // ItemMapper the same shared instance.
        object.accountLoader = accountLoader.get();
        object.accountMapper = accountMapper.get();
        object.enumeratorLoader = enumeratorLoader.get();
        object.enumeratorMapper = enumeratorMapper.get();
        object.zoneLoader = zoneLoader.get();
        object.zoneMapper = zoneMapper.get();
        object.itemManager = itemManager.get();
        object.entryToDBMapper = entryToDBMapper.get();
    }

}
