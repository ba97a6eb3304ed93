package ch.abacus.android.abainbox.dashboard;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link AbaInboxTileListener}'s members. This adapter ensures that the
 * dependency references on the {@code @Inject}-annotated and constructor
 * are linked. It also creates bindings for {@code @Inject}-annotated
 * fields, and use annotations on those fields are included in the binding key.
 */
public final class AbaInboxTileListener$$InjectAdapter extends Binding<AbaInboxTileListener>
{

    private Binding<AbaCliKAccountManager> accountManager;
	private Binding<ProcessDefinitionStore> processDefinitionStore;

	/**
     * Creates a binding for {@code AbaInboxTileListener}'s members.
     */
    public AbaInboxTileListener$$InjectAdapter() {
        // Both keys must equal the fully qualified class name; false marks the binding as not a
        // singleton, so each get() builds a new listener.
        super("ch.abacus.android.abainbox.dashboard.AbaInboxTileListener", "members/ch.abacus.android.abainbox.dashboard.AbaInboxTileListener", false, AbaInboxTileListener.class);
    }

    /**
     * Links the binding with its linked bindings
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Both linked bindings stay null until attach runs, so get and injectMembers need a linked
        // adapter.
        accountManager = (Binding<AbaCliKAccountManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", AbaInboxTileListener.class, AbaInboxTileListener$$InjectAdapter.class.getClassLoader());
        processDefinitionStore = (Binding<ProcessDefinitionStore>)linker.requestBinding("ch.abacus.android.abainbox.store.ProcessDefinitionStore", AbaInboxTileListener.class, AbaInboxTileListener$$InjectAdapter.class.getClassLoader());
    }

    /**
     * Adds the dependencies of this binding to the given sets.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only the members set is filled because the listener receives everything through fields
        // and has no injected constructor.
        injectMembersBindings.add(accountManager);
        injectMembersBindings.add(processDefinitionStore);
    }

    /**
     * Returns the binding for {@code AbaInboxTileListener}.
     */
    @Override
    public AbaInboxTileListener get() {
        AbaInboxTileListener result = new AbaInboxTileListener();
        // Fields are injected after construction, so they are still null inside the constructor.
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject}-annotated fields in the
     * given instance.
     */
    @Override
    public void injectMembers(AbaInboxTileListener object) {
        object.accountManager = accountManager.get();
        object.processDefinitionStore = processDefinitionStore.get();
    }

}
