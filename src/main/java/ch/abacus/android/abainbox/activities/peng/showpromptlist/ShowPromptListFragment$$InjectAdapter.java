/*
 * Dagger binding that lets the object graph create ShowPromptListFragment and fill its injected
 * fields. attach must run first: it resolves bindings for the event bus, task manager and
 * notification manager, plus a members binding for the BaseProcessActivityFragment superclass.
 * getDependencies reports all four as members-injection dependencies, and get or injectMembers
 * then copy the resolved instances into the fragment's package-private fields before handing
 * inherited fields to the superclass binding.
 */
package ch.abacus.android.abainbox.activities.peng.showpromptlist;

import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abainbox.activities.peng.BaseProcessActivityFragment;
import ch.abacus.android.lib.manager.task.TaskManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * A {@link Binding} to inject the members of {@link ShowPromptListFragment}.
 */
public final class ShowPromptListFragment$$InjectAdapter extends Binding<ShowPromptListFragment> {

  private Binding<EventBus> m_EventBus;
  private Binding<TaskManager> taskManager;
  private Binding<AbaClikNotificationManager> m_NotificationManager;
  private Binding<BaseProcessActivityFragment> supertype;

  /**
   * Creates a new binding to inject the members of {@link ShowPromptListFragment}.
   */
  public ShowPromptListFragment$$InjectAdapter() {
    // The first key provides instances, the second injects members into existing ones; false marks
    // the binding as not a singleton.
    super("ch.abacus.android.abainbox.activities.peng.showpromptlist.ShowPromptListFragment", "members/ch.abacus.android.abainbox.activities.peng.showpromptlist.ShowPromptListFragment", false, ShowPromptListFragment.class);
  }

  /**
   * Links the bindings this binding depends on.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    m_EventBus = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ShowPromptListFragment.class, ShowPromptListFragment$$InjectAdapter.class.getClassLoader());
    this.taskManager = (Binding<TaskManager>) linker.requestBinding("ch.abacus.android.lib.manager.task.TaskManager", ShowPromptListFragment.class, ShowPromptListFragment$$InjectAdapter.class.getClassLoader());
    m_NotificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", ShowPromptListFragment.class, ShowPromptListFragment$$InjectAdapter.class.getClassLoader());
    // Requested by its members key, so it fills fields of an existing object instead of creating
    // one.
    supertype = (Binding<BaseProcessActivityFragment>) linker.requestBinding("members/ch.abacus.android.abainbox.activities.peng.BaseProcessActivityFragment", ShowPromptListFragment.class, ShowPromptListFragment$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /**
   * Registers the required bindings.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(m_EventBus);
    injectMembersBindings.add(taskManager);
    injectMembersBindings.add(m_NotificationManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully injected instance of {@code ShowPromptListFragment}.
   */
  @Override
  public ShowPromptListFragment get() {
    // Uses the no-argument constructor, so the fragment must keep one for this path to work.
    ShowPromptListFragment result = new ShowPromptListFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the required members into {@code object}, including inherited ones.
   */
  @Override
  public void injectMembers(ShowPromptListFragment object) {
    object.m_EventBus = m_EventBus.get();
    object.taskManager = taskManager.get();
    object.m_NotificationManager = m_NotificationManager.get();
    // Superclass fields are filled after this class's own three fields.
    supertype.injectMembers(object);
  }
}
