package ch.abacus.android.abaclik2.manager;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.util.UuidGenerator;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing the constructor and members of
 * {@code TripManager}.
 */
public final class TripManager$$InjectAdapter extends Binding<TripManager> {


    /**
     * Constructs a new {@link Binding} to inject an instance of {@code TripManager}.
     */
    public TripManager$$InjectAdapter() {
        // Arguments are the provider key, the members-injection key, singleton scope true, and the
        // bound class.
        super("ch.abacus.android.abaclik2.manager.TripManager", "members/ch.abacus.android.abaclik2.manager.TripManager", true, TripManager.class);
    }

    private Binding<AbaCliKAccountManager> accountManager;
    private Binding<DaoSession> daoSession;
    private Binding<EnumeratorHelper> enumeratorHelper;
    private Binding<ItemHelper> itemHelper;
    private Binding<UuidGenerator> uuidGenerator;

    /**
     * Requests the bindings of all injected members from the linker.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Keys are fully qualified class names and must match the types of the injected fields, or
        // linking fails.
        accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", TripManager.class, TripManager$$InjectAdapter.class.getClassLoader());
        daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", TripManager.class, TripManager$$InjectAdapter.class.getClassLoader());
        enumeratorHelper = (Binding<EnumeratorHelper>) linker.requestBinding("ch.abacus.android.abaclik2.manager.EnumeratorHelper", TripManager.class, TripManager$$InjectAdapter.class.getClassLoader());
        itemHelper = (Binding<ItemHelper>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemHelper", TripManager.class, TripManager$$InjectAdapter.class.getClassLoader());
        uuidGenerator = (Binding<UuidGenerator>) linker.requestBinding("ch.abacus.android.abainbox.util.UuidGenerator", TripManager.class, TripManager$$InjectAdapter.class.getClassLoader());
    }

    /**
     * Add members that should be injected to the given {@link Set}. Each member added to the set must
     * be attached to a linker.
     *
     * @param getMembers The current set of members.
     * @param injectMembers The members injections.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getMembers, Set<Binding<?>> injectMembers) {
        // All dependencies are field injections, so getMembers stays empty.
        injectMembers.add(accountManager);
        injectMembers.add(daoSession);
        injectMembers.add(enumeratorHelper);
        injectMembers.add(itemHelper);
        injectMembers.add(uuidGenerator);
    }

    /** Returns a new instance of {@code TripManager}. */
    @Override
    public TripManager get() {
        // The no-arg constructor runs first, so injected fields are still null inside it; it only
        // builds the ObjectMapper.
        TripManager result = new TripManager();
        injectMembers(result);
        return result;
    }

    /** Injects any {@code @Inject}ed members into {@code object}. */
    @Override
    public void injectMembers(TripManager object) {
        // Every injected field is assigned here, after construction and before the instance is
        // handed out.
        object.accountManager = accountManager.get();
        object.daoSession = daoSession.get();
        object.enumeratorHelper = enumeratorHelper.get();
        object.itemHelper = itemHelper.get();
        object.uuidGenerator = uuidGenerator.get();
    }
}
