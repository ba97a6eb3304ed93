/*
 * Supplies a dependency-injection binding that creates an ItemListActivity and fills its seven
 * injected fields, then lets the ListActivity members binding inject the inherited fields. The
 * Linker first calls attach, which looks up one binding per dependency by its key and stores it in
 * a field. getDependencies reports those bindings so the injector can link them. injectMembers
 * then reads each one, and get builds a new activity and runs the same injection.
 */
package ch.abacus.android.abaclik2.activity.item;

import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.item.tasks.MailReport;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abaclik2.util.ItemSyncUtils;
import ch.abacus.android.abaclik2.util.event.EventReporter;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The type parameter ties this binding to ItemListActivity, so get and injectMembers are typed to
 * that class.
 */
public final class ItemListActivity$$InjectAdapter extends Binding<ItemListActivity> {

	/**
	 * Each field stays null until attach runs, so get or injectMembers called before linking would
	 * throw a NullPointerException.
	 */
	private Binding<EventReporter>			eventReporter;
	private Binding<ItemActionUtils>		itemActionUtils;
	private Binding<ItemManager>			itemManager;
	private Binding<ItemSyncUtils>			itemSyncUtils;
	private Binding<AbaCliKAccountManager>	accountManager;
	private Binding<MailReport>				mailReport;
	private Binding<ZoneTriggerManager>		zoneTriggerManager;
	/**
	 * The binding for ListActivity's own injected members, keyed with the "members/" prefix, so it
	 * injects fields rather than providing a new instance.
	 */
	private Binding<ListActivity>			supertype;

	@SuppressWarnings("unchecked")
	public ItemListActivity$$InjectAdapter() {
		// Passes both the provide key and the "members/" key, with false for singleton, so each
		// call to get yields a fresh activity.
		super("ch.abacus.android.abaclik2.activity.item.ItemListActivity", "members/ch.abacus.android.abaclik2.activity.item.ItemListActivity", false, ItemListActivity.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// Every lookup names ItemListActivity as the requiring class and uses this adapter's class
		// loader to find the matching binding.
		eventReporter = (Binding<EventReporter>) linker.requestBinding("ch.abacus.android.abaclik2.util.event.EventReporter", ItemListActivity.class, ItemListActivity$$InjectAdapter.class.getClassLoader());
		itemActionUtils = (Binding<ItemActionUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.ItemActionUtils", ItemListActivity.class, ItemListActivity$$InjectAdapter.class.getClassLoader());
		itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", ItemListActivity.class, ItemListActivity$$InjectAdapter.class.getClassLoader());
		itemSyncUtils = (Binding<ItemSyncUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.ItemSyncUtils", ItemListActivity.class, ItemListActivity$$InjectAdapter.class.getClassLoader());
		accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", ItemListActivity.class, ItemListActivity$$InjectAdapter.class.getClassLoader());
		mailReport = (Binding<MailReport>) linker.requestBinding("ch.abacus.android.abaclik2.activity.item.tasks.MailReport", ItemListActivity.class, ItemListActivity$$InjectAdapter.class.getClassLoader());
		zoneTriggerManager = (Binding<ZoneTriggerManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ZoneTriggerManager", ItemListActivity.class, ItemListActivity$$InjectAdapter.class.getClassLoader());
		// Unlike the other requests, the supertype lookup passes two extra flags: false and true.
		supertype = (Binding<ListActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.ListActivity", ItemListActivity.class, ItemListActivity$$InjectAdapter.class.getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All eight bindings are member-injection dependencies, because the activity is filled
		// through fields and not through constructor arguments.
		injectMembersBindings.add(eventReporter);
		injectMembersBindings.add(itemActionUtils);
		injectMembersBindings.add(itemManager);
		injectMembersBindings.add(itemSyncUtils);
		injectMembersBindings.add(accountManager);
		injectMembersBindings.add(mailReport);
		injectMembersBindings.add(zoneTriggerManager);
		injectMembersBindings.add(supertype);
	}

	@Override
	public ItemListActivity get() {
		// Uses the no-argument constructor and then the same field injection that the platform
		// path uses for an activity it created itself.
		ItemListActivity result = new ItemListActivity();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(ItemListActivity object) {
		object.eventReporter = eventReporter.get();
		object.itemActionUtils = itemActionUtils.get();
		object.itemManager = itemManager.get();
		object.itemSyncUtils = itemSyncUtils.get();
		object.accountManager = accountManager.get();
		object.mailReport = mailReport.get();
		object.zoneTriggerManager = zoneTriggerManager.get();
		// The supertype injection runs after this class's own fields, so ListActivity's injected
		// members are set last.
		supertype.injectMembers(object);
	}

}
