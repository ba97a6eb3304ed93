/*
 * Dagger binding that creates BeaconFindListActivity instances and fills their injected fields.
 * The linker calls attach first to resolve the beacon manager binding and the ListActivity members
 * binding. getDependencies then reports both, and get and injectMembers use them, so neither works
 * before attach has run.
 */
package ch.abacus.android.abaclik2.activity.beacon;

import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.manager.AbaClikBeaconManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class BeaconFindListActivity$$InjectAdapter extends Binding<BeaconFindListActivity>
{
    private Binding<AbaClikBeaconManager> abaClikBeaconManager;
    private Binding<ListActivity> supertype;

    public BeaconFindListActivity$$InjectAdapter()
    {
        // The false flag marks the binding as not a singleton, so each get() creates a new
        // activity.
        super("ch.abacus.android.abaclik2.activity.beacon.BeaconFindListActivity", "members/ch.abacus.android.abaclik2.activity.beacon.BeaconFindListActivity", false, BeaconFindListActivity.class);
    }

    @Override
    public void attach(Linker linker)
    {
        abaClikBeaconManager = (Binding<AbaClikBeaconManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikBeaconManager", BeaconFindListActivity.class, BeaconFindListActivity$$InjectAdapter.class.getClassLoader());
        // The "members/" key asks for the binding that injects ListActivity's fields, not one that
        // constructs it.
        supertype = (Binding<ListActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.ListActivity", BeaconFindListActivity.class, BeaconFindListActivity$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(java.util.Set<Binding<?>> getBindings, java.util.Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(abaClikBeaconManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public BeaconFindListActivity get() {

        BeaconFindListActivity result = new BeaconFindListActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(BeaconFindListActivity t) {
        t.abaClikBeaconManager = abaClikBeaconManager.get();
        // The superclass fields are injected after this class's own field, through the
        // ListActivity members binding.
        supertype.injectMembers(t);
    }
}
