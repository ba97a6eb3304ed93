/*
 * Supplies Dagger with the field injection for AddressListActivity: it fills the activity's five
 * injected fields and then the members inherited from ListActivity. attach must run first, because
 * it resolves every dependency binding through the Linker by its key string. getDependencies then
 * reports those bindings so the graph can check and link them. get and injectMembers read the
 * resolved bindings, so calling either before attach fails on null binding fields. The field
 * assignments here need the activity's injected fields to stay non-private and in this package.
 */
package ch.abacus.android.abainbox.activities.ess.absence;

import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.store.AddressStore;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.UuidNormalizer;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * A {@code dagger.internal.Binding} implementation which injects the annotated fields.
 * This is a generated class please do not modify.
 */
public final class AddressListActivity$$InjectAdapter extends dagger.internal.Binding<AddressListActivity> {

    private dagger.internal.Binding<AbaCliKAccountManager> accountManager;

    private dagger.internal.Binding<AddressStore> addressStore;

    private dagger.internal.Binding<CommunicationUtil> communicationUtil;

    private dagger.internal.Binding<EventBus> eventBus;

    private dagger.internal.Binding<UuidNormalizer> uuidNormalizer;

    /**
     * Binding for the members ListActivity declares, so inherited injected fields are filled
     * through the same graph.
     */
    private dagger.internal.Binding<ListActivity> supertype;

    public AddressListActivity$$InjectAdapter() {
        // Passes the provide key, the members key (with the "members/" prefix), a non-singleton
        // flag, and the class that requires the binding, in that order.
        super("ch.abacus.android.abainbox.activities.ess.absence.AddressListActivity", "members/ch.abacus.android.abainbox.activities.ess.absence.AddressListActivity", false, AddressListActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(dagger.internal.Linker linker) {
        // Each key is the fully qualified type name and must match how the graph binds that type;
        // an unmatched key makes linking fail.
        accountManager = (dagger.internal.Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", AddressListActivity.class, AddressListActivity$$InjectAdapter.class.getClassLoader());
        addressStore = (dagger.internal.Binding<AddressStore>) linker.requestBinding("ch.abacus.android.abainbox.store.AddressStore", AddressListActivity.class, AddressListActivity$$InjectAdapter.class.getClassLoader());
        communicationUtil = (dagger.internal.Binding<CommunicationUtil>) linker.requestBinding("ch.abacus.android.abainbox.util.CommunicationUtil", AddressListActivity.class, AddressListActivity$$InjectAdapter.class.getClassLoader());
        eventBus = (dagger.internal.Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", AddressListActivity.class, AddressListActivity$$InjectAdapter.class.getClassLoader());
        uuidNormalizer = (dagger.internal.Binding<UuidNormalizer>) linker.requestBinding("ch.abacus.android.abainbox.util.UuidNormalizer", AddressListActivity.class, AddressListActivity$$InjectAdapter.class.getClassLoader());
        // Asks for the supertype's members binding rather than a provide binding, with the two
        // extra flags the Linker accepts for this lookup.
        supertype = (dagger.internal.Binding<ListActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.ListActivity", AddressListActivity.class, AddressListActivity$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<dagger.internal.Binding<?>> getBindings, Set<dagger.internal.Binding<?>> injectMembersBindings) {
        // Every binding goes into the members-injection set and none into getBindings, because the
        // activity is built with its no-argument constructor and nothing is injected through a
        // constructor.
        injectMembersBindings.add(accountManager);
        injectMembersBindings.add(addressStore);
        injectMembersBindings.add(communicationUtil);
        injectMembersBindings.add(eventBus);
        injectMembersBindings.add(uuidNormalizer);
        injectMembersBindings.add(supertype);
    }

    @Override
    public AddressListActivity get() {
        // Creates the activity directly and fills it through the same path as injectMembers.
        AddressListActivity result = new AddressListActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AddressListActivity object) {
        object.accountManager = accountManager.get();
        object.addressStore = addressStore.get();
        object.communicationUtil = communicationUtil.get();
        object.eventBus = eventBus.get();
        object.uuidNormalizer = uuidNormalizer.get();
        // The supertype's members are injected after this class's own fields.
        supertype.injectMembers(object);
    }

}
