/*
 * Dagger binding for ZoneTriggerActivity. attach asks the linker for the ZoneTriggerManager
 * binding and for BaseActivity's members binding, and getDependencies reports both as member
 * dependencies. injectMembers sets the activity's own zoneTriggerManager field, then hands the
 * object to the BaseActivity binding so inherited fields are injected too. attach must run before
 * get or injectMembers, because both binding fields stay null until then.
 */
package ch.abacus.android.abaclik2.activity.zone.trigger;

import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.lib.activity.BaseActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/** Injector information for ZoneTriggerActivity. */
public final class ZoneTriggerActivity$$InjectAdapter extends Binding<ZoneTriggerActivity> {
  private Binding<ZoneTriggerManager> zoneTriggerManager;
  private Binding<BaseActivity> supertype;

  public ZoneTriggerActivity$$InjectAdapter() {
    // The first key provides the instance and the "members/" key injects its fields. The false
    // marks the binding as not a singleton.
    super("ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerActivity", "members/ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerActivity", false, ZoneTriggerActivity.class);
  }

  /** Used internally to link bindings/providers together at run time according to their dependency graph. */
  @Override
  public void attach(Linker linker) {
    zoneTriggerManager = (Binding<ZoneTriggerManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ZoneTriggerManager", ZoneTriggerActivity.class, getClass().getClassLoader());
    // Requests the superclass's members binding, not a provider, so only BaseActivity's @Inject
    // fields are handled through it.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/ch.abacus.android.lib.activity.BaseActivity", ZoneTriggerActivity.class, getClass().getClassLoader(), false, true);
  }

  /** Used internally to retrieve the list of dependencies of the type. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(zoneTriggerManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ZoneTriggerActivity get() {
    // Builds the activity with its no-argument constructor and injects it right away, so get
    // returns a fully injected object.
    ZoneTriggerActivity result = new ZoneTriggerActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ZoneTriggerActivity object) {
    object.zoneTriggerManager = zoneTriggerManager.get();
    // The field declared here is set first, and the superclass's fields after it.
    supertype.injectMembers(object);
  }
}
