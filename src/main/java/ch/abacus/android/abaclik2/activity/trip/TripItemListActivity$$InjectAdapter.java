/*
 * Dagger binding that builds and fills a TripItemListActivity. attach resolves one binding for
 * each of the six injected fields, plus the members binding of ListActivity. getDependencies
 * reports all seven as member-injection dependencies. get creates an instance and hands it to
 * injectMembers. injectMembers copies a value from each field binding and then lets the
 * ListActivity binding fill the inherited fields. attach must run before get or injectMembers,
 * because until then every binding field is null.
 */
package ch.abacus.android.abaclik2.activity.trip;

import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.item.tasks.MailReport;
import ch.abacus.android.abaclik2.manager.TripDayManager;
import ch.abacus.android.abaclik2.manager.TripItemManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abaclik2.util.TripActionUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * This class was automatically generated.
 */
public final class TripItemListActivity$$InjectAdapter extends Binding<TripItemListActivity> {
    private Binding<ItemActionUtils> itemActionUtils;
    private Binding<MailReport> mailReport;
    private Binding<TripActionUtils> tripActionUtils;
    private Binding<TripManager> tripManager;
    private Binding<TripDayManager> tripDayManager;
    private Binding<TripItemManager> tripItemManager;
    /**
     * Members binding of the superclass, used only to inject the fields ListActivity declares
     * itself.
     */
    private Binding<ListActivity> supertype;

    public TripItemListActivity$$InjectAdapter() {
        // The keys are the plain class name for provision and the "members/" form for field
        // injection; false marks the binding as not a singleton, so each get call builds a new
        // activity.
        super("ch.abacus.android.abaclik2.activity.trip.TripItemListActivity", "members/ch.abacus.android.abaclik2.activity.trip.TripItemListActivity", false, TripItemListActivity.class);
    }

    /**
     * This method was automatically generated.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        this.itemActionUtils = (Binding<ItemActionUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.ItemActionUtils", TripItemListActivity.class, TripItemListActivity$$InjectAdapter.class.getClassLoader());
        this.mailReport = (Binding<MailReport>) linker.requestBinding("ch.abacus.android.abaclik2.activity.item.tasks.MailReport", TripItemListActivity.class, TripItemListActivity$$InjectAdapter.class.getClassLoader());
        this.tripActionUtils = (Binding<TripActionUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.TripActionUtils", TripItemListActivity.class, TripItemListActivity$$InjectAdapter.class.getClassLoader());
        this.tripManager = (Binding<TripManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.TripManager", TripItemListActivity.class, TripItemListActivity$$InjectAdapter.class.getClassLoader());
        this.tripDayManager = (Binding<TripDayManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.TripDayManager", TripItemListActivity.class, TripItemListActivity$$InjectAdapter.class.getClassLoader());
        this.tripItemManager = (Binding<TripItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.TripItemManager", TripItemListActivity.class, TripItemListActivity$$InjectAdapter.class.getClassLoader());
        // The extra flags let the superclass members binding resolve even if ListActivity has no
        // @Inject fields of its own.
        this.supertype = (Binding<ListActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.ListActivity", TripItemListActivity.class, TripItemListActivity$$InjectAdapter.class.getClassLoader(), false, true);
    }

    /**
     * This method was automatically generated.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into injectMembersBindings and none into getBindings, since the
        // activity has no injected constructor and all its needs are field injections.
        injectMembersBindings.add(this.itemActionUtils);
        injectMembersBindings.add(this.mailReport);
        injectMembersBindings.add(this.tripActionUtils);
        injectMembersBindings.add(this.tripManager);
        injectMembersBindings.add(this.tripDayManager);
        injectMembersBindings.add(this.tripItemManager);
        injectMembersBindings.add(this.supertype);
    }

    /**
     * This method was automatically generated.
     */
    @Override
    public TripItemListActivity get() {
        // Uses the no-argument constructor, then fills the fields the same way as for an instance
        // created elsewhere.
        TripItemListActivity result = new TripItemListActivity();
        injectMembers(result);
        return result;
    }

    /**
     * This method was automatically generated.
     */
    @Override
    public void injectMembers(TripItemListActivity object) {
        object.itemActionUtils = this.itemActionUtils.get();
        object.mailReport = this.mailReport.get();
        object.tripActionUtils = this.tripActionUtils.get();
        object.tripManager = this.tripManager.get();
        object.tripDayManager = this.tripDayManager.get();
        object.tripItemManager = this.tripItemManager.get();
        // The subclass fields are set first, then the superclass fields, so a new superclass field
        // needs no change here.
        this.supertype.injectMembers(object);
    }

}
