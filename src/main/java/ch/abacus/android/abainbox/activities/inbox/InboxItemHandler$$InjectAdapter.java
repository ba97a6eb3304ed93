/*
 * Dagger 1 binding that builds InboxItemHandler by constructor injection. The linker first calls
 * attach, which looks up one binding per constructor argument, using the fully qualified name of
 * that argument's type as the key. getDependencies then reports those eight bindings to the graph.
 * get resolves each binding and passes the results to the constructor. get relies on attach having
 * run, because every binding field is null until then.
 */
package ch.abacus.android.abainbox.activities.inbox;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.abainbox.util.RequestBuilder;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public final class InboxItemHandler$$InjectAdapter extends Binding<InboxItemHandler> {
  /**
   * Each field holds the binding for one constructor argument; attach fills it in and get reads
   * it.
   */
  private Binding<MessageStore> messageStore;
  private Binding<TaskStore> taskStore;
  private Binding<MessagingOutboxItemStore> outboxStore;
  private Binding<ProcessInstanceStore> instanceStore;
  private Binding<RequestBuilder> requestBuilder;
  private Binding<AbaCliKAccountManager> abaCliKAccountManager;
  private Binding<Gson> gson;
  private Binding<EventBus> eventBus;

  public InboxItemHandler$$InjectAdapter() {
    super("ch.abacus.android.abainbox.activities.inbox.InboxItemHandler", "members/ch.abacus.android.abainbox.activities.inbox.InboxItemHandler", false, InboxItemHandler.class);
  }

  @Override
  public void attach(Linker linker) {
    // The keys are bare class names with no qualifier, so whatever binding the graph holds for
    // each type is used; InboxItemHandler.class names the requester.
    messageStore = (Binding<MessageStore>) linker.requestBinding("ch.abacus.android.abainbox.store.MessageStore", InboxItemHandler.class, getClass().getClassLoader());
    taskStore = (Binding<TaskStore>) linker.requestBinding("ch.abacus.android.abainbox.store.TaskStore", InboxItemHandler.class, getClass().getClassLoader());
    outboxStore = (Binding<MessagingOutboxItemStore>) linker.requestBinding("ch.abacus.android.abainbox.store.MessagingOutboxItemStore", InboxItemHandler.class, getClass().getClassLoader());
    instanceStore = (Binding<ProcessInstanceStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ProcessInstanceStore", InboxItemHandler.class, getClass().getClassLoader());
    requestBuilder = (Binding<RequestBuilder>) linker.requestBinding("ch.abacus.android.abainbox.util.RequestBuilder", InboxItemHandler.class, getClass().getClassLoader());
    abaCliKAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", InboxItemHandler.class, getClass().getClassLoader());
    gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", InboxItemHandler.class, getClass().getClassLoader());
    eventBus = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", InboxItemHandler.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eight bindings go into getBindings and none into injectMembersBindings, because the
    // handler receives everything through its constructor and has no injected fields.
    getBindings.add(messageStore);
    getBindings.add(taskStore);
    getBindings.add(outboxStore);
    getBindings.add(instanceStore);
    getBindings.add(requestBuilder);
    getBindings.add(abaCliKAccountManager);
    getBindings.add(gson);
    getBindings.add(eventBus);
  }

  @Override
  public InboxItemHandler get() {
    // A new handler is built on every call. The argument order mirrors the constructor's parameter
    // list, so reordering those parameters means editing this call as well.
    InboxItemHandler result = new InboxItemHandler(messageStore.get(), taskStore.get(), outboxStore.get(), instanceStore.get(), requestBuilder.get(), abaCliKAccountManager.get(), gson.get(), eventBus.get());
    return result;
  }
}
