/*
 * Dagger binding that builds StorageApi with its no-argument constructor and fills both its
 * SigningRestClient field and the account manager inherited from SigningApi. attach resolves the
 * two bindings and must run before get or injectMembers.
 */
package ch.abacus.android.abaclik2.signing.client.api;

import ch.abacus.android.abaclik2.signing.client.SigningApi;
import ch.abacus.android.abaclik2.signing.client.SigningRestClient;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class StorageApi$$InjectAdapter extends Binding<StorageApi> {
    private Binding<SigningRestClient> restClient;
    private Binding<SigningApi> supertype;

    public StorageApi$$InjectAdapter() {
        super("ch.abacus.android.abaclik2.signing.client.api.StorageApi", "members/ch.abacus.android.abaclik2.signing.client.api.StorageApi", false, StorageApi.class);
    }

    @Override
    public void attach(Linker linker) {
        restClient = (Binding<SigningRestClient>) linker.requestBinding("ch.abacus.android.abaclik2.signing.client.SigningRestClient", StorageApi.class, StorageApi$$InjectAdapter.class.getClassLoader());
        // Members-only binding for SigningApi, so the superclass field is injected without
        // creating a separate SigningApi.
        supertype = (Binding<SigningApi>) linker.requestBinding("members/ch.abacus.android.abaclik2.signing.client.SigningApi", StorageApi.class, StorageApi$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> injections, Set<Binding<?>> dependencies) {
        dependencies.add(restClient);
        dependencies.add(supertype);
    }

    @Override
    public StorageApi get() {
        // The constructor takes no arguments, so all wiring happens in injectMembers.
        StorageApi result = new StorageApi();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(StorageApi object) {
        // A rest client from its binding first, then the superclass account manager.
        object.restClient = restClient.get();
        supertype.injectMembers(object);
    }
}
