/*
 * Dagger binding for ZoneTriggerListActivity. attach gets the ZoneTriggerManager binding and
 * ListActivity's members binding from the linker, and getDependencies reports both as member
 * dependencies. injectMembers sets the activity's zoneTriggerManager field and then delegates to
 * the ListActivity binding, which fills the fields of ListActivity and the classes above it. get
 * and injectMembers depend on attach having run first.
 */
package ch.abacus.android.abaclik2.activity.zone.trigger;

import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/** Injector information for ZoneTriggerListActivity. */
public final class ZoneTriggerListActivity$$InjectAdapter extends Binding<ZoneTriggerListActivity> {
  private Binding<ZoneTriggerManager> zoneTriggerManager;
  private Binding<ListActivity> supertype;

  public ZoneTriggerListActivity$$InjectAdapter() {
    // Two keys are given: the plain class name for providing instances and the "members/" key for
    // field injection. The false marks the binding as not a singleton.
    super("ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerListActivity", "members/ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerListActivity", false, ZoneTriggerListActivity.class);
  }

  /** Used internally to link bindings/providers together at run time according to their dependency graph. */
  @Override
  public void attach(Linker linker) {
    zoneTriggerManager = (Binding<ZoneTriggerManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ZoneTriggerManager", ZoneTriggerListActivity.class, getClass().getClassLoader());
    // Uses ListActivity's members binding, not BaseActivity's, because ListActivity is the direct
    // superclass. Inherited fields are reached through that chain.
    supertype = (Binding<ListActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.ListActivity", ZoneTriggerListActivity.class, getClass().getClassLoader(), false, true);
  }

  /** Used internally to retrieve the list of dependencies of the type. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(zoneTriggerManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ZoneTriggerListActivity get() {
    ZoneTriggerListActivity result = new ZoneTriggerListActivity();
    // The object is injected before it is returned, so callers never see a null
    // zoneTriggerManager.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ZoneTriggerListActivity object) {
    object.zoneTriggerManager = zoneTriggerManager.get();
    // The own field is set before the superclass's fields are injected.
    supertype.injectMembers(object);
  }
}
