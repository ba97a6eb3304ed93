/*
 * Dagger binding for DisplayPrefs that builds an instance with the no-argument constructor and
 * fills its three @Inject fields. attach must run first so the linker supplies the bindings for
 * the account manager, the context and the preference manager. get() and injectMembers() then read
 * values from those bindings.
 */
package ch.abacus.android.abaclik2.display;

import android.content.Context;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<DisplayPrefs>} implementation which injects dependencies into {@code DisplayPrefs}'s members.
 */
public final class DisplayPrefs$$InjectAdapter extends Binding<DisplayPrefs> {

  private Binding<AbaCliKAccountManager> accountManager;
  private Binding<Context> context;
  private Binding<AbaCliKPreferenceManager> preferenceManager;

  public DisplayPrefs$$InjectAdapter() {
    // The keys are the class name and its "members/" form. The false argument marks the binding as
    // not a singleton, so each get() creates a new DisplayPrefs.
    super("ch.abacus.android.abaclik2.display.DisplayPrefs", "members/ch.abacus.android.abaclik2.display.DisplayPrefs", false, DisplayPrefs.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", DisplayPrefs.class, DisplayPrefs$$InjectAdapter.class.getClassLoader());
    context = (Binding<Context>) linker.requestBinding("android.content.Context", DisplayPrefs.class, DisplayPrefs$$InjectAdapter.class.getClassLoader());
    preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", DisplayPrefs.class, DisplayPrefs$$InjectAdapter.class.getClassLoader());
  }

  /**
   * Used internally to collect dependencies for bindings/providers
   * according to their dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are member-injection dependencies and none is a constructor dependency, since
    // get() uses the no-argument constructor.
    injectMembersBindings.add(accountManager);
    injectMembersBindings.add(context);
    injectMembersBindings.add(preferenceManager);
  }

  @Override
  public DisplayPrefs get() {
    DisplayPrefs result = new DisplayPrefs();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DisplayPrefs object) {
    // Each call asks the bindings again, so the fields receive whatever instances those bindings
    // provide at that moment.
    object.accountManager = accountManager.get();
    object.context = context.get();
    object.preferenceManager = preferenceManager.get();
  }

}
