/*
 * Dagger binding that creates SigningApi objects and fills their account-manager field. The linker
 * must call attach first to resolve the AbaCliKAccountManager binding. get then builds a
 * SigningApi with its no-argument constructor and passes it to injectMembers, which copies an
 * instance from that binding into the field.
 */
package ch.abacus.android.abaclik2.signing.client;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SigningApi$$InjectAdapter extends Binding<SigningApi> {
    private Binding<AbaCliKAccountManager> abaCliKAccountManager;

    public SigningApi$$InjectAdapter() {
        // Both the provide key and the members key name SigningApi, and false marks the binding as
        // not a singleton. get always constructs a new object.
        super("ch.abacus.android.abaclik2.signing.client.SigningApi", "members/ch.abacus.android.abaclik2.signing.client.SigningApi", false, SigningApi.class);
    }

    @Override
    public void attach(Linker linker) {
        abaCliKAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", SigningApi.class, SigningApi$$InjectAdapter.class.getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> injections, Set<Binding<?>> dependencies) {
        dependencies.add(abaCliKAccountManager);
    }

    @Override
    public SigningApi get() {
        SigningApi result = new SigningApi();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SigningApi object) {
        object.abaCliKAccountManager = abaCliKAccountManager.get();
    }
}
