package ch.abacus.android.abainbox.dashboard;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link AbaInboxTileProvider}'s members. This adapter ensures that the
 * dependency references on the {@code @Inject}-annotated and constructor
 * are linked. It also creates bindings for {@code @Inject}-annotated
 * fields, and use annotations on those fields are included in the binding key.
 */
public final class AbaInboxTileProvider$$InjectAdapter extends Binding<AbaInboxTileProvider>
{

	private Binding<ProcessDefinitionStore> processDefinitionStore;

	private Binding<AbaCliKAccountManager> abaCliKAccountManager;
	private Binding<AbaInboxTileListener> listener;

	/**
     * Creates a binding for {@code AbaInboxTileProvider}'s members.
     */
    public AbaInboxTileProvider$$InjectAdapter() {
        // Both keys must equal the fully qualified class name; false marks the binding as not a
        // singleton, so each get() builds a new provider.
        super("ch.abacus.android.abainbox.dashboard.AbaInboxTileProvider", "members/ch.abacus.android.abainbox.dashboard.AbaInboxTileProvider", false, AbaInboxTileProvider.class);
    }

    /**
     * Links the binding with its linked bindings
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
    	// Each key must match the fully qualified class name; the listener is requested through
    	// the linker like the other two, so its own adapter supplies it.
    	processDefinitionStore = (Binding<ProcessDefinitionStore>)linker.requestBinding("ch.abacus.android.abainbox.store.ProcessDefinitionStore", AbaInboxTileProvider.class, AbaInboxTileProvider$$InjectAdapter.class.getClassLoader());
    	abaCliKAccountManager = (Binding<AbaCliKAccountManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", AbaInboxTileProvider.class, AbaInboxTileProvider$$InjectAdapter.class.getClassLoader());
        listener = (Binding<AbaInboxTileListener>)linker.requestBinding("ch.abacus.android.abainbox.dashboard.AbaInboxTileListener", AbaInboxTileProvider.class, AbaInboxTileProvider$$InjectAdapter.class.getClassLoader());
    }

    /**
     * Adds the dependencies of this binding to the given sets.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    	// All three are field dependencies, so only the members set is filled.
    	injectMembersBindings.add(processDefinitionStore);
    	injectMembersBindings.add(abaCliKAccountManager);
        injectMembersBindings.add(listener);
    }

    /**
     * Returns the binding for {@code AbaInboxTileProvider}.
     */
    @Override
    public AbaInboxTileProvider get() {
        AbaInboxTileProvider result = new AbaInboxTileProvider();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject}-annotated fields in the
     * given instance.
     */
    @Override
    public void injectMembers(AbaInboxTileProvider object) {
    	object.processDefinitionStore = processDefinitionStore.get();
    	object.abaCliKAccountManager = abaCliKAccountManager.get();
        // Restored tiles and newly built tiles of one provider share this single listener
        // instance.
        object.listener = listener.get();
    }

}
