/*
 * Wires RequestVisumEditorActivity into Dagger's object graph. attach looks up one binding for
 * each injected field, plus a members binding for AbstractEditorActivity. getDependencies reports
 * all of them as member-injection dependencies. injectMembers copies each resolved value into the
 * activity's package-private fields, then lets the supertype binding fill the base-class fields.
 * attach must run before get or injectMembers, because the binding fields stay null until then.
 */
package ch.abacus.android.abainbox.activities.editor;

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

public final class RequestVisumEditorActivity$$InjectAdapter extends Binding<RequestVisumEditorActivity> {
  private Binding<EventBus> m_EventBus;
  private Binding<Gson> m_Gson;
  private Binding<MessageStore> m_MessageStore;
  private Binding<MessagingOutboxItemStore> m_OutboxStore;
  private Binding<RequestBuilder> m_RequestBuilder;
  private Binding<MessagingFileStore> m_MessagingFileStore;
  private Binding<TaskStore> m_TaskStore;
  /**
   * Binding for the fields declared in AbstractEditorActivity itself, requested under its members
   * key so it injects into an existing object instead of creating one.
   */
  private Binding<AbstractEditorActivity> supertype;

  public RequestVisumEditorActivity$$InjectAdapter() {
    // The first key lets others request the activity itself, and the members/ key lets an already
    // created instance be injected. false marks the binding as not a singleton, so every get()
    // builds a new activity.
    super("ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity", "members/ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity", false, ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each lookup uses the fully qualified type name as its key and this adapter's class loader;
    // the values are read only later, in injectMembers.
    m_EventBus = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity.class, ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity$$InjectAdapter.class.getClassLoader());
    m_Gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity.class, ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity$$InjectAdapter.class.getClassLoader());
    m_MessageStore = (Binding<MessageStore>) linker.requestBinding("ch.abacus.android.abainbox.store.MessageStore", ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity.class, ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity$$InjectAdapter.class.getClassLoader());
    m_OutboxStore = (Binding<MessagingOutboxItemStore>) linker.requestBinding("ch.abacus.android.abainbox.store.MessagingOutboxItemStore", ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity.class, ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity$$InjectAdapter.class.getClassLoader());
    m_RequestBuilder = (Binding<RequestBuilder>) linker.requestBinding("ch.abacus.android.abainbox.util.RequestBuilder", ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity.class, ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity$$InjectAdapter.class.getClassLoader());
    m_MessagingFileStore = (Binding<MessagingFileStore>) linker.requestBinding("ch.abacus.android.abainbox.store.MessagingFileStore", ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity.class, ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity$$InjectAdapter.class.getClassLoader());
    m_TaskStore = (Binding<TaskStore>) linker.requestBinding("ch.abacus.android.abainbox.store.TaskStore", ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity.class, ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity$$InjectAdapter.class.getClassLoader());
    // The trailing flags let the supertype link even when it declares no @Inject fields of its
    // own.
    supertype = (Binding<AbstractEditorActivity>) linker.requestBinding("members/ch.abacus.android.abainbox.activities.editor.AbstractEditorActivity", ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity.class, ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the member-injection set and none into getBindings, because the
    // activity is built with its no-argument constructor and only its fields are injected.
    injectMembersBindings.add(m_EventBus);
    injectMembersBindings.add(m_Gson);
    injectMembersBindings.add(m_MessageStore);
    injectMembersBindings.add(m_OutboxStore);
    injectMembersBindings.add(m_RequestBuilder);
    injectMembersBindings.add(m_MessagingFileStore);
    injectMembersBindings.add(m_TaskStore);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity get() {
    ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity result = new ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity object) {
    // Direct assignment works because the target fields are package-private in this same package.
    object.m_EventBus = m_EventBus.get();
    object.m_Gson = m_Gson.get();
    object.m_MessageStore = m_MessageStore.get();
    object.m_OutboxStore = m_OutboxStore.get();
    object.m_RequestBuilder = m_RequestBuilder.get();
    object.m_MessagingFileStore = m_MessagingFileStore.get();
    object.m_TaskStore = m_TaskStore.get();
    // Runs last, so the base-class fields are filled after this class's own fields.
    supertype.injectMembers(object);
  }

}
