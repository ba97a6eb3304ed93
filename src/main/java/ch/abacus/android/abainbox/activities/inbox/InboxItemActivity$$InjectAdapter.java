/*
 * Builds InboxItemActivity instances and fills their injected fields through Dagger's runtime
 * binding mechanism. attach must run first: it asks the linker for one binding per dependency plus
 * a binding for the AbaCliKActivity superclass members. getDependencies then reports all of these
 * to the framework as field-injection dependencies. get constructs a new activity and passes it to
 * injectMembers. injectMembers copies a value from each binding into the matching activity field
 * and finally lets the superclass binding inject its own fields.
 */
package ch.abacus.android.abainbox.activities.inbox;

import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.MessagingFileStore;
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.abainbox.util.RequestBuilder;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * A binding for {@link ch.abacus.android.abainbox.activities.inbox.InboxItemActivity}
 */
public final class InboxItemActivity$$InjectAdapter extends Binding<InboxItemActivity> {
  /**
   * Each of the ten dependency bindings is filled in attach and matches, by name, a
   * package-visible field of InboxItemActivity that injectMembers assigns.
   */
  private Binding<AbaCliKAccountManager> m_AbaCliKAccountManager;
  private Binding<EventBus> m_EventBus;
  private Binding<Gson> m_Gson;
  private Binding<MessageStore> m_MessageStore;
  private Binding<MessagingFileStore> m_MessagingFileStore;
  private Binding<MessagingOutboxItemStore> m_MessagingOutboxItemStore;
  private Binding<InboxItemHandler> m_InboxItemHandler;
  private Binding<RequestBuilder> m_RequestBuilder;
  private Binding<TaskStore> m_TaskStore;
  private Binding<AbaClikNotificationManager> notificationManager;
  /**
   * Binding for the superclass's members, so fields that AbaCliKActivity declares for injection
   * are filled after this class's own fields.
   */
  private Binding<AbaCliKActivity> supertype;

  /**
   * The first key identifies the provided type and the "members/" key identifies field injection
   * only. NOT_SINGLETON means each get call builds a new activity.
   */
  public InboxItemActivity$$InjectAdapter() {
    super("ch.abacus.android.abainbox.activities.inbox.InboxItemActivity", "members/ch.abacus.android.abainbox.activities.inbox.InboxItemActivity", NOT_SINGLETON, InboxItemActivity.class);
  }

  /**
   * Resolves each dependency by its fully qualified class name and names InboxItemActivity as the
   * requester. This must run before get or injectMembers, because until then every binding field
   * is null. The unchecked casts rely on the linker returning a binding of the type named by each
   * key.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    m_AbaCliKAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", InboxItemActivity.class, InboxItemActivity$$InjectAdapter.class.getClassLoader());
    m_EventBus = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", InboxItemActivity.class, InboxItemActivity$$InjectAdapter.class.getClassLoader());
    m_Gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", InboxItemActivity.class, InboxItemActivity$$InjectAdapter.class.getClassLoader());
    m_MessageStore = (Binding<MessageStore>) linker.requestBinding("ch.abacus.android.abainbox.store.MessageStore", InboxItemActivity.class, InboxItemActivity$$InjectAdapter.class.getClassLoader());
    m_MessagingFileStore = (Binding<MessagingFileStore>) linker.requestBinding("ch.abacus.android.abainbox.store.MessagingFileStore", InboxItemActivity.class, InboxItemActivity$$InjectAdapter.class.getClassLoader());
    m_MessagingOutboxItemStore = (Binding<MessagingOutboxItemStore>) linker.requestBinding("ch.abacus.android.abainbox.store.MessagingOutboxItemStore", InboxItemActivity.class, InboxItemActivity$$InjectAdapter.class.getClassLoader());
    m_InboxItemHandler = (Binding<InboxItemHandler>) linker.requestBinding("ch.abacus.android.abainbox.activities.inbox.InboxItemHandler", InboxItemActivity.class, InboxItemActivity$$InjectAdapter.class.getClassLoader());
    m_RequestBuilder = (Binding<RequestBuilder>) linker.requestBinding("ch.abacus.android.abainbox.util.RequestBuilder", InboxItemActivity.class, InboxItemActivity$$InjectAdapter.class.getClassLoader());
    m_TaskStore = (Binding<TaskStore>) linker.requestBinding("ch.abacus.android.abainbox.store.TaskStore", InboxItemActivity.class, InboxItemActivity$$InjectAdapter.class.getClassLoader());
    notificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", InboxItemActivity.class, InboxItemActivity$$InjectAdapter.class.getClassLoader());
    // The supertype is requested by its "members/" key with two extra flags, unlike the ten
    // requests above.
    supertype = (Binding<AbaCliKActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.AbaCliKActivity", InboxItemActivity.class, InboxItemActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /**
   * Adds all eleven bindings as members-injection dependencies and none as get dependencies,
   * because the activity is filled through its fields rather than through constructor arguments.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(m_AbaCliKAccountManager);
    injectMembersBindings.add(m_EventBus);
    injectMembersBindings.add(m_Gson);
    injectMembersBindings.add(m_MessageStore);
    injectMembersBindings.add(m_MessagingFileStore);
    injectMembersBindings.add(m_MessagingOutboxItemStore);
    injectMembersBindings.add(m_InboxItemHandler);
    injectMembersBindings.add(m_RequestBuilder);
    injectMembersBindings.add(m_TaskStore);
    injectMembersBindings.add(notificationManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Uses the no-argument constructor and then runs the same field injection that is used for an
   * existing instance.
   */
  @Override
  public InboxItemActivity get() {
    InboxItemActivity result = new InboxItemActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Assigns this class's fields first and the superclass's last. Each binding's get may return a
   * new or a shared object, depending on how that dependency is bound.
   */
  @Override
  public void injectMembers(InboxItemActivity object) {
    object.m_AbaCliKAccountManager = m_AbaCliKAccountManager.get();
    object.m_EventBus = m_EventBus.get();
    object.m_Gson = m_Gson.get();
    object.m_MessageStore = m_MessageStore.get();
    object.m_MessagingFileStore = m_MessagingFileStore.get();
    object.m_MessagingOutboxItemStore = m_MessagingOutboxItemStore.get();
    object.m_InboxItemHandler = m_InboxItemHandler.get();
    object.m_RequestBuilder = m_RequestBuilder.get();
    object.m_TaskStore = m_TaskStore.get();
    object.notificationManager = notificationManager.get();
    supertype.injectMembers(object);
  }

}
