/*
 * Dagger binding that creates WorkinghoursListActivity instances and fills their injected fields.
 * attach looks up the AppConfigUtils binding and the members binding of ListActivity, and
 * injectMembers assigns appConfigUtils before handing the object to the supertype binding for its
 * inherited fields.
 */
package ch.abacus.android.abaclik2.activity.workinghours;

import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.util.AppConfigUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of ch.abacus.android.abaclik2.activity.workinghours.WorkinghoursListActivity.
 */
public final class WorkinghoursListActivity$$InjectAdapter
  extends Binding<WorkinghoursListActivity> {
  private Binding<AppConfigUtils> appConfigUtils;
  private Binding<ListActivity> supertype;

  
  public WorkinghoursListActivity$$InjectAdapter() {
    super("ch.abacus.android.abaclik2.activity.workinghours.WorkinghoursListActivity", "members/ch.abacus.android.abaclik2.activity.workinghours.WorkinghoursListActivity", false, WorkinghoursListActivity.class);
  }

  
  public void attach(Linker linker) {
    // Requested by key string; appConfigUtils is package-visible, so this class in the same
    // package can assign it.
    appConfigUtils = (Binding<AppConfigUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.AppConfigUtils", WorkinghoursListActivity.class, getClass().getClassLoader());
    supertype = (Binding<ListActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.ListActivity", WorkinghoursListActivity.class, getClass().getClassLoader(), false, true);

  }

  
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(appConfigUtils);
    injectMembersBindings.add(supertype);

  }

  
  /**
   * Creates the activity directly and injects it; attach must have run first, since both bindings
   * are null until then.
   */
  public WorkinghoursListActivity get() {
    WorkinghoursListActivity result = new WorkinghoursListActivity();
    injectMembers(result);
    return result;
  }

  
  public void injectMembers(WorkinghoursListActivity object) {
    object.appConfigUtils = appConfigUtils.get();
    supertype.injectMembers(object);
  }

}
