/*
 * Dagger binding that fills the injected fields of an AbaCliKActivity instance and then hands the
 * same instance to the members binding of BaseActivity. attach must run before the other methods,
 * because it asks the Linker for one binding per dependency by its key and stores them in the
 * fields. getDependencies then reports all of these as members-injection dependencies.
 * injectMembers reads each binding's current value into the matching field of the activity.
 */
package ch.abacus.android.abaclik2.activity.base;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.restriction.RestrictionStore;
import ch.abacus.android.lib.activity.BaseActivity;
import ch.abacus.android.lib.manager.task.TaskManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbaCliKActivity$$InjectAdapter extends Binding<AbaCliKActivity> {
	private Binding<TaskManager> taskManager;
	private Binding<AbaClikNotificationManager> notificationManager;
	private Binding<DaoSession> daoSession;
	private Binding<ItemManager> itemManager;
	private Binding<AbaCliKAccountManager> accountManager;
	private Binding<AbaCliKPreferenceManager> preferenceManager;
	private Binding<RestrictionStore> restrictionStore;
	private Binding<BaseActivity> supertype;

	public AbaCliKActivity$$InjectAdapter() {
		// No provide key, only a members key, so this binding can inject into an existing activity
		// but cannot create one; it is not a singleton, and the activity class is named as the
		// requirer.
		super(null, "members/ch.abacus.android.abaclik2.activity.base.AbaCliKActivity", false, AbaCliKActivity.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// Each key is the fully qualified type name, and the adapter's own class loader is used to
		// resolve it.
		taskManager = (Binding<TaskManager>) linker.requestBinding("ch.abacus.android.lib.manager.task.TaskManager", AbaCliKActivity.class, AbaCliKActivity$$InjectAdapter.class.getClassLoader());
		notificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", AbaCliKActivity.class, AbaCliKActivity$$InjectAdapter.class.getClassLoader());
		daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", AbaCliKActivity.class, AbaCliKActivity$$InjectAdapter.class.getClassLoader());
		itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", AbaCliKActivity.class, AbaCliKActivity$$InjectAdapter.class.getClassLoader());
		accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", AbaCliKActivity.class, AbaCliKActivity$$InjectAdapter.class.getClassLoader());
		preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", AbaCliKActivity.class, AbaCliKActivity$$InjectAdapter.class.getClassLoader());
		restrictionStore = (Binding<RestrictionStore>) linker.requestBinding("ch.abacus.android.abaclik2.restriction.RestrictionStore", AbaCliKActivity.class, AbaCliKActivity$$InjectAdapter.class.getClassLoader());
		// The supertype is requested by its members key, so the inherited fields of BaseActivity
		// are injected by that class's own binding; the flag values passed here are false and
		// true.
		supertype = (Binding<BaseActivity>) linker.requestBinding("members/ch.abacus.android.lib.activity.BaseActivity", AbaCliKActivity.class, AbaCliKActivity$$InjectAdapter.class.getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All eight bindings, including the supertype, go into the members set and none into the
		// get set.
		injectMembersBindings.add(taskManager);
		injectMembersBindings.add(notificationManager);
		injectMembersBindings.add(daoSession);
		injectMembersBindings.add(itemManager);
		injectMembersBindings.add(accountManager);
		injectMembersBindings.add(preferenceManager);
		injectMembersBindings.add(restrictionStore);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(AbaCliKActivity object) {
		object.taskManager = taskManager.get();
		object.notificationManager = notificationManager.get();
		object.daoSession = daoSession.get();
		object.itemManager = itemManager.get();
		object.accountManager = accountManager.get();
		object.preferenceManager = preferenceManager.get();
		object.restrictionStore = restrictionStore.get();
		// The supertype binding runs last, after this class's seven fields have been assigned.
		supertype.injectMembers(object);
	}
}
