/*
 * Fills an InboxItemsActivity's injected fields through Dagger's binding and linker API. attach
 * asks the linker for one binding per injected field type, plus a members binding for
 * AbaCliKActivity. getDependencies reports all of them as members-injection dependencies.
 * injectMembers copies each binding's current value into the matching activity field and then lets
 * the supertype binding fill the base class fields. attach must run before get or injectMembers,
 * because every binding field is null until then.
 */
package ch.abacus.android.abainbox.activities.inbox;

import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.util.CommunicationUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("unchecked")
public final class InboxItemsActivity$$InjectAdapter extends Binding<InboxItemsActivity>
{
	private Binding<CommunicationUtil> m_CommunicationUtil;
	private Binding<EventBus> m_EventBus;
	private Binding<ProcessDefinitionStore> m_ProcessDefinitionStore;
	private Binding<AbaCliKAccountManager> m_AccountManager;
	private Binding<InboxItemHandler> m_InboxItemHandler;
	private Binding<AbaClikNotificationManager> notificationManager;
	private Binding<AbaCliKActivity> supertype;

	public InboxItemsActivity$$InjectAdapter()
	{
		// The first key is the provision key and the second, prefixed with "members/", is the
		// members-injection key; false marks the binding as not a singleton.
		super("ch.abacus.android.abainbox.activities.inbox.InboxItemsActivity", "members/ch.abacus.android.abainbox.activities.inbox.InboxItemsActivity", false, InboxItemsActivity.class);
	}

	/**
	 * Used internally link bindings/provides together
	 */
	@Override
	public void attach(Linker linker)
	{
		m_CommunicationUtil = (Binding<CommunicationUtil>)linker.requestBinding("ch.abacus.android.abainbox.util.CommunicationUtil", InboxItemsActivity.class, InboxItemsActivity$$InjectAdapter.class.getClassLoader());
		m_EventBus = (Binding<EventBus>)linker.requestBinding("org.greenrobot.eventbus.EventBus", InboxItemsActivity.class, InboxItemsActivity$$InjectAdapter.class.getClassLoader());
		m_ProcessDefinitionStore = (Binding<ProcessDefinitionStore>)linker.requestBinding("ch.abacus.android.abainbox.store.ProcessDefinitionStore", InboxItemsActivity.class, InboxItemsActivity$$InjectAdapter.class.getClassLoader());
		m_AccountManager = (Binding<AbaCliKAccountManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", InboxItemsActivity.class, InboxItemsActivity$$InjectAdapter.class.getClassLoader());
		m_InboxItemHandler = (Binding<InboxItemHandler>)linker.requestBinding("ch.abacus.android.abainbox.activities.inbox.InboxItemHandler", InboxItemsActivity.class, InboxItemsActivity$$InjectAdapter.class.getClassLoader());
		notificationManager = (Binding<AbaClikNotificationManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", InboxItemsActivity.class, InboxItemsActivity$$InjectAdapter.class.getClassLoader());
		// The base class is requested only by its members key, so only its field injection is
		// resolved. The first extra flag, false, lets the base class have no injected fields.
		supertype = (Binding<AbaCliKActivity>)linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.AbaCliKActivity", InboxItemsActivity.class, InboxItemsActivity$$InjectAdapter.class.getClassLoader(), false, true);
	}

	/**
	 * Used internally to get dependencies
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// Every binding goes into the members set and none into the provision set, because the
		// activity is filled purely by field assignment and never by an injected constructor.
		injectMembersBindings.add(m_CommunicationUtil);
		injectMembersBindings.add(m_EventBus);
		injectMembersBindings.add(m_ProcessDefinitionStore);
		injectMembersBindings.add(m_AccountManager);
		injectMembersBindings.add(m_InboxItemHandler);
		injectMembersBindings.add(notificationManager);
		injectMembersBindings.add(supertype);
	}

	/**
	 * Used internally to provide instances.
	 */
	@Override
	public InboxItemsActivity get()
	{
		// Since the binding is not a singleton, each call builds a new activity with the
		// no-argument constructor and injects it.
		InboxItemsActivity result = new InboxItemsActivity();
		injectMembers(result);
		return result;
	}

	/**
	 * Used internally to inject members on requested instances.
	 */
	@Override
	public void injectMembers(InboxItemsActivity t)
	{
		t.m_CommunicationUtil = m_CommunicationUtil.get();
		t.m_EventBus = m_EventBus.get();
		t.m_ProcessDefinitionStore = m_ProcessDefinitionStore.get();
		t.m_AccountManager = m_AccountManager.get();
		t.m_InboxItemHandler = m_InboxItemHandler.get();
		t.notificationManager = notificationManager.get();
		// The superclass runs last, after this class's six fields are set, and assigns the fields
		// declared on AbaCliKActivity.
		supertype.injectMembers(t);
	}
}
