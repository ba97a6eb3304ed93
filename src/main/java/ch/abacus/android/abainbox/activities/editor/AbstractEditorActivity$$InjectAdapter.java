/*
 * Dagger binding that fills the injected fields of AbstractEditorActivity and then hands the same
 * object to the binding for AbaCliKActivity so its inherited fields are filled too. The linker
 * must call attach first, because it resolves the five bindings the other methods read, and they
 * stay null until then. getDependencies reports those bindings to the object graph. injectMembers
 * then copies one value from each field binding into the activity.
 */
package ch.abacus.android.abainbox.activities.editor;

import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abainbox.store.AddressStore;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding} that injects the members of {@code AbstractEditorActivity}
 * and its superclasses.
 */
public final class AbstractEditorActivity$$InjectAdapter extends Binding<AbstractEditorActivity> {
  /**
   * Each field binding holds one injected type and is looked up by its fully qualified class name
   * in attach.
   */
  private Binding<AddressStore> m_AddressStore;
  private Binding<AbaCliKAccountManager> m_AbaclikAccountManager;
  private Binding<AppConfigUtils> appConfigUtils;
  private Binding<AbaClikNotificationManager> m_NotificationManager;
  /**
   * Members binding of the superclass, used only to inject inherited fields, never to provide a
   * value.
   */
  private Binding<AbaCliKActivity> supertype;

  public AbstractEditorActivity$$InjectAdapter() {
    // No provide key, only a members key: this binding can only inject into an activity the system
    // has already created, never construct one, which fits an abstract class.
    super(null, "members/ch.abacus.android.abainbox.activities.editor.AbstractEditorActivity", false, AbstractEditorActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    // Each request names AbstractEditorActivity as the requester and uses this class's loader to
    // find the matching binding.
    m_AddressStore = (Binding<AddressStore>) linker.requestBinding("ch.abacus.android.abainbox.store.AddressStore", AbstractEditorActivity.class, AbstractEditorActivity$$InjectAdapter.class.getClassLoader());
    m_AbaclikAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", AbstractEditorActivity.class, AbstractEditorActivity$$InjectAdapter.class.getClassLoader());
    appConfigUtils = (Binding<AppConfigUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.AppConfigUtils", AbstractEditorActivity.class, AbstractEditorActivity$$InjectAdapter.class.getClassLoader());
    m_NotificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", AbstractEditorActivity.class, AbstractEditorActivity$$InjectAdapter.class.getClassLoader());
    // Uses the "members/" key prefix, so it asks for the superclass's injector rather than for a
    // provider of AbaCliKActivity.
    supertype = (Binding<AbaCliKActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.AbaCliKActivity", AbstractEditorActivity.class, AbstractEditorActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /**
   * Every binding is added to the members-injection set and the get set stays empty, since nothing
   * here is passed to a constructor.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(m_AddressStore);
    injectMembersBindings.add(m_AbaclikAccountManager);
    injectMembersBindings.add(appConfigUtils);
    injectMembersBindings.add(m_NotificationManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Assigns the package-private fields directly, then lets the supertype binding fill the fields
   * declared higher up.
   */
  @Override public void injectMembers(AbstractEditorActivity object) {
    object.m_AddressStore = m_AddressStore.get();
    object.m_AbaclikAccountManager = m_AbaclikAccountManager.get();
    object.appConfigUtils = appConfigUtils.get();
    object.m_NotificationManager = m_NotificationManager.get();
    supertype.injectMembers(object);
  }

}
