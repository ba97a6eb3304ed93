/*
 * Dagger binding that creates `PickTileActivity` instances and fills their injected fields.
 * `attach` must run before `get` or `injectMembers`, because it fills the two binding fields that
 * both of them read. `get` builds the activity with its no-argument constructor and then injects
 * it. Injection sets `dashboardLayoutManager` and then hands the object to the `AbaCliKActivity`
 * members binding, which fills the inherited fields.
 */
package ch.abacus.android.abaclik2.activity.inbox;

import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.dashboard.DashboardLayoutManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PickTileActivity$$InjectAdapter extends Binding<PickTileActivity> {
    private Binding<DashboardLayoutManager> dashboardLayoutManager;
    private Binding<AbaCliKActivity> supertype;

    public PickTileActivity$$InjectAdapter() {
        // Passes the provide key, the members key (prefixed `members/`), `false` for not
        // singleton, and the class that requires the binding.
        super("ch.abacus.android.abaclik2.activity.inbox.PickTileActivity", "members/ch.abacus.android.abaclik2.activity.inbox.PickTileActivity", false, PickTileActivity.class);
    }
    @Override
    public void attach(Linker linker) {
        dashboardLayoutManager = (Binding<DashboardLayoutManager>) linker.requestBinding("ch.abacus.android.abaclik2.dashboard.DashboardLayoutManager", PickTileActivity.class, PickTileActivity$$InjectAdapter.class.getClassLoader());
        // The `members/` key asks the linker for the supertype's members injector rather than for
        // a provided instance.
        supertype = (Binding<AbaCliKActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.AbaCliKActivity", PickTileActivity.class, PickTileActivity$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both dependencies are needed only to inject fields, not to construct the object, so
        // `getBindings` stays empty.
        injectMembersBindings.add(dashboardLayoutManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public PickTileActivity get() {
        PickTileActivity result = new PickTileActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PickTileActivity object) {
        object.dashboardLayoutManager = dashboardLayoutManager.get();
        // The supertype injection runs after this class's own field.
        supertype.injectMembers(object);
    }

}
