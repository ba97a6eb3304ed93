/*
 * Fills the injected fields of ApprovalReplyEditorActivity through the Dagger 1 Binding API.
 * attach must run first: it asks the Linker for one binding per injected field, plus a
 * members-only binding for AbstractEditorActivity, and keeps them in the fields below.
 * getDependencies reports those bindings so the linker can resolve them. injectMembers reads a
 * value from each binding into the activity and then hands the same object to the superclass
 * binding, and get combines construction with that injection.
 */
package ch.abacus.android.abainbox.activities.editor;

import ch.abacus.android.abaclik2.manager.ApprovalManager;
import ch.abacus.android.abainbox.store.ApprovalOutboxItemStore;
import ch.abacus.android.abainbox.store.ApprovalStore;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.MessagingFileStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.abainbox.util.RequestBuilder;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Injects members for {@link ApprovalReplyEditorActivity}.
 */
public final class ApprovalReplyEditorActivity$$InjectAdapter extends Binding<ApprovalReplyEditorActivity>
{
    /**
     * Each field holds the linked binding for the activity field of the same name. They stay null
     * until attach runs, so calling getDependencies or injectMembers before attach would pass or
     * dereference nulls.
     */
    private Binding<EventBus> m_EventBus;
    private Binding<Gson> m_Gson;
    private Binding<MessageStore> m_MessageStore;
    private Binding<TaskStore> m_TaskStore;
    private Binding<ApprovalOutboxItemStore> m_OutboxStore;
    private Binding<RequestBuilder> m_RequestBuilder;
    private Binding<MessagingFileStore> m_MessagingFileStore;
    private Binding<ApprovalStore> m_ApprovalStore;
    private Binding<ApprovalManager> m_ApprovalManager;
    /**
     * Binding for the members of AbstractEditorActivity, used to fill the inherited injected
     * fields after this class's own fields.
     */
    private Binding<AbstractEditorActivity> supertype;

    /**
     * Constructor of our Injection-Adapter
     */
    public ApprovalReplyEditorActivity$$InjectAdapter()
    {
        // Registers the class name as the provide key and the name with the "members/" prefix as
        // the members key. false marks the binding as not a singleton, and the class is passed as
        // the object that requires it.
        super("ch.abacus.android.abainbox.activities.editor.ApprovalReplyEditorActivity",
              "members/ch.abacus.android.abainbox.activities.editor.ApprovalReplyEditorActivity",
              false, ApprovalReplyEditorActivity.class);
    }

    /**
     * Attach related objects of this object
     *
     * @param linker the Linker to use
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker)
    {
        // Each request is keyed by the fully qualified type name, names the activity class as the
        // requirer and resolves the type through this adapter's class loader. The casts are
        // unchecked, so a key must match the type of its target field, or the mismatch surfaces
        // when injectMembers assigns the value.
        m_EventBus = (Binding<EventBus>)linker.requestBinding("org.greenrobot.eventbus.EventBus",
                                                            ApprovalReplyEditorActivity.class,
                                                            getClass().getClassLoader());
        m_Gson = (Binding<Gson>)linker.requestBinding("com.google.gson.Gson", ApprovalReplyEditorActivity.class,
                                                            getClass().getClassLoader());
        m_MessageStore = (Binding<MessageStore>)linker.requestBinding("ch.abacus.android.abainbox.store.MessageStore",
                                                            ApprovalReplyEditorActivity.class,
                                                            getClass().getClassLoader());
        m_TaskStore = (Binding<TaskStore>)linker.requestBinding("ch.abacus.android.abainbox.store.TaskStore",
                                                                  ApprovalReplyEditorActivity.class,
                                                                  getClass().getClassLoader());
        m_OutboxStore = (Binding<ApprovalOutboxItemStore>)linker.requestBinding("ch.abacus.android.abainbox.store.ApprovalOutboxItemStore",
                                                                                        ApprovalReplyEditorActivity.class,
                                                                                        getClass().getClassLoader());
        m_RequestBuilder = (Binding<RequestBuilder>)linker.requestBinding("ch.abacus.android.abainbox.util.RequestBuilder",
                                                                                      ApprovalReplyEditorActivity.class,
                                                                                      getClass().getClassLoader());
        m_MessagingFileStore = (Binding<MessagingFileStore>)linker.requestBinding("ch.abacus.android.abainbox.store.MessagingFileStore",
                                                                                      ApprovalReplyEditorActivity.class,
                                                                                      getClass().getClassLoader());
        m_ApprovalStore = (Binding<ApprovalStore>)linker.requestBinding("ch.abacus.android.abainbox.store.ApprovalStore",
                                                                                      ApprovalReplyEditorActivity.class,
                                                                                      getClass().getClassLoader());
        m_ApprovalManager = (Binding<ApprovalManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.ApprovalManager",
                                                                                      ApprovalReplyEditorActivity.class,
                                                                                      getClass().getClassLoader());


        // The members/ key asks only for field injection of the superclass, not for a way to
        // construct it. The two extra boolean arguments apply to this request alone.
        supertype = (Binding<AbstractEditorActivity>)linker
                .requestBinding("members/ch.abacus.android.abainbox.activities.editor.AbstractEditorActivity",
                                ApprovalReplyEditorActivity.class,
                                getClass().getClassLoader(), false, true);
    }

    /**
     * Fill list of related dependencies
     *
     * @param getBindings   the bindings needed by {@link #get()}
     * @param injectMembers the bindings needed by {@link #injectMembers(ApprovalReplyEditorActivity)}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembers)
    {
        // All ten bindings go into the members-injection set and none into getBindings. The
        // activity is built with its no-argument constructor, so only its fields need
        // dependencies.
        injectMembers.add(m_EventBus);
        injectMembers.add(m_Gson);
        injectMembers.add(m_MessageStore);
        injectMembers.add(m_TaskStore);
        injectMembers.add(m_OutboxStore);
        injectMembers.add(m_RequestBuilder);
        injectMembers.add(m_MessagingFileStore);
        injectMembers.add(m_ApprovalStore);
        injectMembers.add(m_ApprovalManager);
        injectMembers.add(supertype);
    }

    /**
     * Create a new instance of type {@link ApprovalReplyEditorActivity}.
     * @return the newly created instance
     */
    @Override
    public ApprovalReplyEditorActivity get()
    {
        // Builds the object with the no-argument constructor and then fills every injected field,
        // so the returned instance already has its dependencies.
        ApprovalReplyEditorActivity result = new ApprovalReplyEditorActivity();
        injectMembers(result);
        return result;
    }

    /**
     * Inject members of the parameter <code>object</code>.
     * @param object the object having dependencies
     */
    @Override
    public void injectMembers(ApprovalReplyEditorActivity object)
    {
        // The subclass fields are assigned directly, which is why the activity declares them
        // without private. Each get() yields whatever instance the linked binding provides.
        object.m_EventBus = m_EventBus.get();
        object.m_Gson = m_Gson.get();
        object.m_MessageStore = m_MessageStore.get();
        object.m_TaskStore = m_TaskStore.get();
        object.m_OutboxStore = m_OutboxStore.get();
        object.m_RequestBuilder = m_RequestBuilder.get();
        object.m_MessagingFileStore = m_MessagingFileStore.get();
        object.m_ApprovalStore = m_ApprovalStore.get();
        object.m_ApprovalManager = m_ApprovalManager.get();
        // Runs last, so the superclass's injected fields are filled after the subclass fields on
        // the same object.
        supertype.injectMembers(object);
    }
}
