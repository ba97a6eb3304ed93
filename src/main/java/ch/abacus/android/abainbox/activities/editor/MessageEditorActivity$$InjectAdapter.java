/*
 * Builds MessageEditorActivity instances and fills their injected fields for a Dagger 1 object
 * graph. attach must run first. It asks the Linker for one binding per injected dependency, plus
 * one members binding for AbstractEditorActivity, and stores them in the fields. getDependencies
 * reports all of them as members-injection dependencies so the graph can link them. get creates an
 * activity with its no-argument constructor and passes it to injectMembers, which reads each
 * dependency binding and then lets the supertype binding inject the inherited fields.
 */
package ch.abacus.android.abainbox.activities.editor;

import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.abainbox.util.RequestBuilder;
import ch.abacus.android.abainbox.util.UuidNormalizer;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Binding that creates {@code MessageEditorActivity} instances and injects their members.
 */
public final class MessageEditorActivity$$InjectAdapter extends Binding<MessageEditorActivity>
{
    /**
     * Each field holds the binding the Linker returned for one dependency. All of them are null
     * until attach runs, so calling get or injectMembers earlier would throw a
     * NullPointerException on the first field.
     */
    private Binding<EventBus> m_EventBus;
    private Binding<Gson> m_Gson;
    private Binding<MessageStore> m_MessageStore;
    private Binding<AbaClikNotificationManager> m_NotificationManager;
    private Binding<MessagingOutboxItemStore> m_OutboxStore;
    private Binding<RequestBuilder> m_RequestBuilder;
    private Binding<TaskStore> m_TaskStore;
    private Binding<UuidNormalizer> m_UuidNormalizer;
    /**
     * Members binding for AbstractEditorActivity, used only to inject the fields declared on the
     * superclass and never to create an instance.
     */
    private Binding<AbstractEditorActivity> supertype;

    /**
     * Creates an uninitialized binding for the members of {@code ch.abacus.android.abainbox.activities.editor.MessageEditorActivity}.
     */
    public MessageEditorActivity$$InjectAdapter()
    {
        // The first key is the provide key for the class and the second is the members key with
        // the members/ prefix. false marks the binding as not a singleton, so every get builds a
        // new activity. The class object is recorded as the requirer.
        super("ch.abacus.android.abainbox.activities.editor.MessageEditorActivity",
                "members/ch.abacus.android.abainbox.activities.editor.MessageEditorActivity",
                false,
                MessageEditorActivity.class);
    }

    /**
     * Acquires references to all of this members's dependencies.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker)
    {
        // Keys are the fully qualified type names with no qualifier annotation. Each is requested
        // on behalf of MessageEditorActivity and resolved with this adapter's class loader.
        m_EventBus = (Binding<EventBus>) linker
                .requestBinding("org.greenrobot.eventbus.EventBus", MessageEditorActivity.class, MessageEditorActivity$$InjectAdapter.class.getClassLoader());
        m_Gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", MessageEditorActivity.class, MessageEditorActivity$$InjectAdapter.class.getClassLoader());
        m_MessageStore = (Binding<MessageStore>) linker.requestBinding("ch.abacus.android.abainbox.store.MessageStore",
                                                                       MessageEditorActivity.class,
                                                                       MessageEditorActivity$$InjectAdapter.class.getClassLoader());
        m_NotificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager",
                                                                                            MessageEditorActivity.class,
                                                                                            MessageEditorActivity$$InjectAdapter.class.getClassLoader());
        m_OutboxStore = (Binding<MessagingOutboxItemStore>) linker.requestBinding("ch.abacus.android.abainbox.store.MessagingOutboxItemStore",
                                                                                  MessageEditorActivity.class,
                                                                                  MessageEditorActivity$$InjectAdapter.class.getClassLoader());
        m_RequestBuilder = (Binding<RequestBuilder>) linker.requestBinding("ch.abacus.android.abainbox.util.RequestBuilder",
                                                                           MessageEditorActivity.class,
                                                                           MessageEditorActivity$$InjectAdapter.class.getClassLoader());
        m_TaskStore = (Binding<TaskStore>) linker.requestBinding("ch.abacus.android.abainbox.store.TaskStore",
                                                                 MessageEditorActivity.class,
                                                                 MessageEditorActivity$$InjectAdapter.class.getClassLoader());
        m_UuidNormalizer = (Binding<UuidNormalizer>) linker.requestBinding("ch.abacus.android.abainbox.util.UuidNormalizer",
                                                                           MessageEditorActivity.class,
                                                                           MessageEditorActivity$$InjectAdapter.class.getClassLoader());
        // The members/ key asks only for field injection of the superclass. The trailing false
        // accepts a superclass with no injectable fields, and true requests it as a library
        // binding.
        supertype = (Binding<AbstractEditorActivity>) linker.requestBinding("members/ch.abacus.android.abainbox.activities.editor.AbstractEditorActivity",
                                                                            MessageEditorActivity.class,
                                                                            MessageEditorActivity$$InjectAdapter.class.getClassLoader(),
                                                                            false,
                                                                            true);
    }

    /**
     * Adds the bindings needed for member injection to {@code injectMembersBindings}.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All nine bindings go into injectMembersBindings and none into getBindings, because the
        // activity is built with its plain constructor and only its fields depend on them.
        injectMembersBindings.add(m_EventBus);
        injectMembersBindings.add(m_Gson);
        injectMembersBindings.add(m_MessageStore);
        injectMembersBindings.add(m_NotificationManager);
        injectMembersBindings.add(m_OutboxStore);
        injectMembersBindings.add(m_RequestBuilder);
        injectMembersBindings.add(m_TaskStore);
        injectMembersBindings.add(m_UuidNormalizer);
        injectMembersBindings.add(supertype);
    }

    /**
     * Creates a new {@code MessageEditorActivity} with its members injected.
     */
    @Override
    public MessageEditorActivity get()
    {
        // Construction needs no dependencies; everything the activity needs from the graph is
        // assigned afterwards by injectMembers.
        MessageEditorActivity result = new MessageEditorActivity();
        injectMembers(result);
        return result;
    }

    /**
     * Injects the {@code Inject} annotated fields of {@code MessageEditorActivity} and its supertype.
     */
    @Override
    public void injectMembers(MessageEditorActivity object)
    {
        // Fields declared directly on MessageEditorActivity are assigned first, each from the
        // current value of its own binding.
        object.m_EventBus = m_EventBus.get();
        object.m_Gson = m_Gson.get();
        object.m_MessageStore = m_MessageStore.get();
        object.m_NotificationManager = m_NotificationManager.get();
        object.m_OutboxStore = m_OutboxStore.get();
        object.m_RequestBuilder = m_RequestBuilder.get();
        object.m_TaskStore = m_TaskStore.get();
        object.m_UuidNormalizer = m_UuidNormalizer.get();
        // Inherited fields are injected last, so the object is fully injected only once this call
        // returns.
        supertype.injectMembers(object);
    }
}
