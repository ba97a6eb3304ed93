/*
 * Dagger binding that builds SignatureApi with its no-argument constructor, then injects its own
 * rest-client field and the account-manager field it inherits from SigningApi. attach must run
 * before get or injectMembers, because both read the bindings that attach resolves.
 */
package ch.abacus.android.abaclik2.signing.client.api;

import ch.abacus.android.abaclik2.signing.client.SigningApi;
import ch.abacus.android.abaclik2.signing.client.SigningRestClient;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SignatureApi$$InjectAdapter extends Binding<SignatureApi> {
    private Binding<SigningRestClient> restClient;
    private Binding<SigningApi> supertype;

    public SignatureApi$$InjectAdapter() {
        super("ch.abacus.android.abaclik2.signing.client.api.SignatureApi", "members/ch.abacus.android.abaclik2.signing.client.api.SignatureApi", false, SignatureApi.class);
    }

    @Override
    public void attach(Linker linker) {
        restClient = (Binding<SigningRestClient>) linker.requestBinding("ch.abacus.android.abaclik2.signing.client.SigningRestClient", SignatureApi.class, SignatureApi$$InjectAdapter.class.getClassLoader());
        // Members binding of the SigningApi superclass; it only injects fields and never
        // constructs a SigningApi.
        supertype = (Binding<SigningApi>) linker.requestBinding("members/ch.abacus.android.abaclik2.signing.client.SigningApi", SignatureApi.class, SignatureApi$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> injections, Set<Binding<?>> dependencies) {
        dependencies.add(restClient);
        dependencies.add(supertype);
    }

    @Override
    public SignatureApi get() {
        SignatureApi result = new SignatureApi();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SignatureApi object) {
        // The subclass field is set first and the superclass field second; neither step reads the
        // other, and both are filled before the object is returned.
        object.restClient = restClient.get();
        supertype.injectMembers(object);
    }
}
