/*
 * Supplies AbaCliKTileListener instances for Dagger 1 by looking up seven dependency bindings
 * through a Linker and copying their values into the listener's fields. attach must run before get
 * or injectMembers, because both read the binding fields that attach fills. getDependencies
 * reports the same seven bindings so the graph can link them. get builds the listener with its
 * no-argument constructor and then runs injectMembers.
 */
package ch.abacus.android.abaclik2.dashboard;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.display.DisplayPrefs;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.abaclik2.util.AppConfigUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injection adapter for {@link AbaCliKTileListener}
 */
public final class AbaCliKTileListener$$InjectAdapter extends Binding<AbaCliKTileListener> {
	/**
	 * Each field holds the binding that attach resolves for one injected field of the listener;
	 * all stay null until attach runs.
	 */
	private Binding<AbaCliKAccountManager> accountManager;
	private Binding<AppConfigUtils> appConfigUtils;
	private Binding<ItemManager> itemManager;
	private Binding<TripManager> tripManager;
	private Binding<DisplayPrefs> displayPrefs;
	private Binding<ZoneTriggerManager> zoneTriggerManager;
	private Binding<DaoSession> daoSession;

	public AbaCliKTileListener$$InjectAdapter () {
		// Registers the listener under its provide key and its members key; the false flag marks
		// it as not a singleton, so each get call builds a new listener.
		super("ch.abacus.android.abaclik2.dashboard.AbaCliKTileListener", "members/ch.abacus.android.abaclik2.dashboard.AbaCliKTileListener", false, AbaCliKTileListener.class);
	}

	@Override
	public void attach (Linker linker) {
		// Each lookup is keyed by the dependency's class name, names the listener as the
		// requester, and uses this adapter's class loader.
		accountManager = (Binding<AbaCliKAccountManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", AbaCliKTileListener.class, getClass().getClassLoader());
		appConfigUtils = (Binding<AppConfigUtils>)linker.requestBinding("ch.abacus.android.abaclik2.util.AppConfigUtils", AbaCliKTileListener.class, getClass().getClassLoader());
		itemManager = (Binding<ItemManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", AbaCliKTileListener.class, getClass().getClassLoader());
		tripManager = (Binding<TripManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.TripManager", AbaCliKTileListener.class, getClass().getClassLoader());
		displayPrefs = (Binding<DisplayPrefs>)linker.requestBinding("ch.abacus.android.abaclik2.display.DisplayPrefs", AbaCliKTileListener.class, getClass().getClassLoader());
		zoneTriggerManager = (Binding<ZoneTriggerManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.ZoneTriggerManager", AbaCliKTileListener.class, getClass().getClassLoader());
		daoSession = (Binding<DaoSession>)linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", AbaCliKTileListener.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies (Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All seven go into the members set and none into the get set, because the listener takes
		// no constructor arguments and gets everything by field assignment.
		injectMembersBindings.add(accountManager);
		injectMembersBindings.add(appConfigUtils);
		injectMembersBindings.add(itemManager);
		injectMembersBindings.add(tripManager);
		injectMembersBindings.add(displayPrefs);
		injectMembersBindings.add(zoneTriggerManager);
		injectMembersBindings.add(daoSession);
	}

	@Override
	public AbaCliKTileListener get () {
		AbaCliKTileListener result = new AbaCliKTileListener();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers (AbaCliKTileListener object) {
		// Fields are assigned directly, so each injected field of the listener must stay visible
		// from this package.
		object.accountManager = accountManager.get();
		object.appConfigUtils = appConfigUtils.get();
		object.itemManager = itemManager.get();
		object.tripManager = tripManager.get();
		object.displayPrefs = displayPrefs.get();
		object.zoneTriggerManager = zoneTriggerManager.get();
		object.daoSession = daoSession.get();
	}
}
