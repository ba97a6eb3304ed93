/*
 * Dagger binding that builds an AbaClikExternalStorageHandler and fills its injected fields. The
 * linker calls attach first to resolve bindings for the PDF signer, the preference manager and the
 * superclass members. getDependencies then reports all three as member-injection dependencies. get
 * creates the handler with its no-argument constructor and injects it. Injection sets the two own
 * fields before delegating to the superclass binding for inherited members.
 */
package ch.abacus.android.abaclik2.sync.impl.common.handler;

import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.signing.PdfSigner;
import ch.abacus.android.abaclik2.sync.impl.legacy.handler.BaseAbaClikSyncHandler;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * {@link Binding} for {@link AbaClikExternalStorageHandler}.
 * <p/>
 * Injects the dependencies into their corresponding fields.
 *
 */
public final class AbaClikExternalStorageHandler$$InjectAdapter extends Binding<AbaClikExternalStorageHandler> {

    private Binding<PdfSigner> attachmentSigner;
    private Binding<AbaCliKPreferenceManager> preferenceManager;
    private Binding<BaseAbaClikSyncHandler> supertype;

    /**
     * Create an AbaClikExternalStorageHandler Binding object.
     */
    public AbaClikExternalStorageHandler$$InjectAdapter() {
        // The first key provides instances and the members/ key injects fields into existing ones;
        // false marks the binding as not a singleton.
        super("ch.abacus.android.abaclik2.sync.impl.common.handler.AbaClikExternalStorageHandler", "members/ch.abacus.android.abaclik2.sync.impl.common.handler.AbaClikExternalStorageHandler", false, AbaClikExternalStorageHandler.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        attachmentSigner = (Binding<PdfSigner>) linker.requestBinding("ch.abacus.android.abaclik2.signing.PdfSigner", AbaClikExternalStorageHandler.class, AbaClikExternalStorageHandler$$InjectAdapter.class.getClassLoader());
        preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", AbaClikExternalStorageHandler.class, AbaClikExternalStorageHandler$$InjectAdapter.class.getClassLoader());
        // The members/ key requests only the superclass's member injector, and the flags mark it
        // as a library binding that need not have injections.
        supertype = (Binding<BaseAbaClikSyncHandler>) linker.requestBinding("members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.BaseAbaClikSyncHandler", AbaClikExternalStorageHandler.class, AbaClikExternalStorageHandler$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(attachmentSigner);
        injectMembersBindings.add(preferenceManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public AbaClikExternalStorageHandler get() {
        AbaClikExternalStorageHandler result = new AbaClikExternalStorageHandler();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AbaClikExternalStorageHandler object) {
        // Each get here assumes attach has already run, otherwise these bindings are still null.
        object.attachmentSigner = attachmentSigner.get();
        object.preferenceManager = preferenceManager.get();
        supertype.injectMembers(object);
    }

}
