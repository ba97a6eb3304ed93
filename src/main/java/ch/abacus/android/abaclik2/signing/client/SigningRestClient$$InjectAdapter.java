/*
 * Dagger binding that builds SigningRestClient through its Gson constructor and then injects the
 * fields it inherits from RestClient; attach must run first to resolve both bindings.
 */
package ch.abacus.android.abaclik2.signing.client;

import ch.abacus.android.rest.rest.RestClient;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SigningRestClient$$InjectAdapter extends Binding<SigningRestClient> {
    private Binding<Gson> gson;
    private Binding<RestClient> supertype;

    public SigningRestClient$$InjectAdapter() {
        super("ch.abacus.android.abaclik2.signing.client.SigningRestClient", "members/ch.abacus.android.abaclik2.signing.client.SigningRestClient", false, SigningRestClient.class);
    }

    @Override
    public void attach(Linker linker) {
        gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", SigningRestClient.class, SigningRestClient$$InjectAdapter.class.getClassLoader());
        // Members-only key, so this binding injects RestClient's fields into the object built here
        // rather than creating a RestClient of its own.
        supertype = (Binding<RestClient>) linker.requestBinding("members/ch.abacus.android.rest.rest.RestClient", SigningRestClient.class, SigningRestClient$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> injections, Set<Binding<?>> dependencies) {
        injections.add(gson);
        dependencies.add(supertype);
    }

    @Override
    public SigningRestClient get() {
        // Constructor injection comes first and field injection second, so the converters are
        // already set when the superclass members are filled.
        SigningRestClient result = new SigningRestClient(gson.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SigningRestClient object) {
        // SigningRestClient declares no injected fields of its own, so member injection consists
        // only of RestClient's.
        supertype.injectMembers(object);
    }
}
