/*
 * Supplies Dagger with a binding that creates TaskEditorActivity instances and fills their
 * injected fields. attach asks the linker for bindings to Gson, the outbox store, the request
 * builder and the members of AbstractEditorActivity. getDependencies reports these bindings to the
 * graph. get and injectMembers then read values from them. attach must run before get or
 * injectMembers, because the four binding fields stay null until then.
 */
package ch.abacus.android.abainbox.activities.editor;

import ch.abacus.android.abainbox.store.MessagingOutboxItemStore;
import ch.abacus.android.abainbox.util.RequestBuilder;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class TaskEditorActivity$$InjectAdapter
        extends Binding<TaskEditorActivity> {
    private Binding<Gson> m_Gson;
    private Binding<MessagingOutboxItemStore> m_OutboxStore;
    private Binding<RequestBuilder> m_RequestBuilder;
    private Binding<AbstractEditorActivity> supertype;

    public TaskEditorActivity$$InjectAdapter() {
        // The first key is the one the activity is provided under and the second the key for
        // injecting its members; false marks the binding as not a singleton.
        super("ch.abacus.android.abainbox.activities.editor.TaskEditorActivity", "members/ch.abacus.android.abainbox.activities.editor.TaskEditorActivity", false, TaskEditorActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        m_Gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", TaskEditorActivity.class, TaskEditorActivity$$InjectAdapter.class.getClassLoader());
        m_OutboxStore = (Binding<MessagingOutboxItemStore>) linker.requestBinding("ch.abacus.android.abainbox.store.MessagingOutboxItemStore", TaskEditorActivity.class, TaskEditorActivity$$InjectAdapter.class.getClassLoader());
        m_RequestBuilder = (Binding<RequestBuilder>) linker.requestBinding("ch.abacus.android.abainbox.util.RequestBuilder", TaskEditorActivity.class, TaskEditorActivity$$InjectAdapter.class.getClassLoader());
        // The "members/" key asks only for field injection of the superclass, not for a way to
        // construct it, because the subclass builds the object itself.
        supertype = (Binding<AbstractEditorActivity>) linker.requestBinding("members/ch.abacus.android.abainbox.activities.editor.AbstractEditorActivity", TaskEditorActivity.class, TaskEditorActivity$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four are listed as members-injection dependencies and none as get dependencies,
        // since get builds the activity with its no-argument constructor.
        injectMembersBindings.add(m_Gson);
        injectMembersBindings.add(m_OutboxStore);
        injectMembersBindings.add(m_RequestBuilder);
        injectMembersBindings.add(supertype);
    }

    @Override
    public TaskEditorActivity get() {
        TaskEditorActivity result = new TaskEditorActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(TaskEditorActivity object) {
        object.m_Gson = m_Gson.get();
        object.m_OutboxStore = m_OutboxStore.get();
        object.m_RequestBuilder = m_RequestBuilder.get();
        // The superclass's fields are injected after this class's own three fields, on the same
        // object.
        supertype.injectMembers(object);
    }
}
