/*
 * Dagger binding that builds a RestrictionBeamActivity and fills its @Inject fields. The linker
 * first calls attach to resolve bindings for Gson, the preference manager, the restriction
 * processor and the BaseActivity members. Only after that can get or injectMembers run, because
 * both dereference those bindings.
 */
package ch.abacus.android.abaclik2.restriction;

import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.lib.activity.BaseActivity;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding to supply an instance of {@link RestrictionBeamActivity}.
 */
public final class RestrictionBeamActivity$$InjectAdapter extends Binding<RestrictionBeamActivity> {
  private Binding<Gson> gson;
  private Binding<AbaCliKPreferenceManager> preferenceManager;
  private Binding<RestrictionProcessor> restrictionProcessor;
  private Binding<BaseActivity> supertype;

  public RestrictionBeamActivity$$InjectAdapter() {
    super("ch.abacus.android.abaclik2.restriction.RestrictionBeamActivity", "members/ch.abacus.android.abaclik2.restriction.RestrictionBeamActivity", false, RestrictionBeamActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", RestrictionBeamActivity.class, getClass().getClassLoader());
    preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", RestrictionBeamActivity.class, getClass().getClassLoader());
    restrictionProcessor = (Binding<RestrictionProcessor>) linker.requestBinding("ch.abacus.android.abaclik2.restriction.RestrictionProcessor", RestrictionBeamActivity.class, getClass().getClassLoader());
    // The members/ key requests the binding that injects BaseActivity's own fields, so inherited
    // injections run as part of this activity's injection.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/ch.abacus.android.lib.activity.BaseActivity", RestrictionBeamActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally retrieve a set of unattached bindings from this one.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go to the members set and none to the get set, because the activity is built with
    // its no-argument constructor and needs its dependencies only for field injection.
    injectMembersBindings.add(gson);
    injectMembersBindings.add(preferenceManager);
    injectMembersBindings.add(restrictionProcessor);
    injectMembersBindings.add(supertype);
  }

  @Override
  public RestrictionBeamActivity get() {
    RestrictionBeamActivity result = new RestrictionBeamActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RestrictionBeamActivity object) {
    // Fills this class's fields first and then delegates to the supertype binding for the fields
    // declared in BaseActivity.
    object.gson = gson.get();
    object.preferenceManager = preferenceManager.get();
    object.restrictionProcessor = restrictionProcessor.get();
    supertype.injectMembers(object);
  }

}
