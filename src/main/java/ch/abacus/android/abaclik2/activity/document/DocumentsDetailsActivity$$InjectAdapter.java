/*
 * Fills a DocumentsDetailsActivity with its dependencies through Dagger's binding model. attach
 * looks up one binding for each injected field, plus a members-only binding for
 * ItemDetailsActivity. getDependencies reports those same bindings to the graph. injectMembers
 * copies each binding's instance into the activity's field and then hands the object to the
 * superclass binding. attach has to run before get or injectMembers, because every binding field
 * is null until it does.
 */
package ch.abacus.android.abaclik2.activity.document;

import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.barcode.BarcodeParser;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik2.util.TripActionUtils;
import ch.abacus.android.abaclik2.util.event.EventReporter;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.lib.lock.AppLockState;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * A binding for class injection of {@link DocumentsDetailsActivity}.
 * 
 * @see DocumentsDetailsActivity
 */
public final class DocumentsDetailsActivity$$InjectAdapter extends Binding<DocumentsDetailsActivity> {
	private Binding<AbaCliKAccountManager> abaCliKAccountManager;
	private Binding<AppConfigUtils>  appConfigUtils;
	private Binding<AppLockState> appLockState;
	private Binding<ItemManager> itemManager;
	private Binding<BarcodeParser> barcodeParser;
	private Binding<EventBus> eventBus;
	private Binding<EventReporter> eventReporter;
	private Binding<TripActionUtils> tripActionUtils;
	private Binding<TripManager> tripManager;
	private Binding<UuidGenerator> uuidGenerator;

	/** Our superclass's binding to inject too. */
	private Binding<ItemDetailsActivity> supertype;

	/**
	 * Creates a binding for {@link DocumentsDetailsActivity}.
	 */
	public DocumentsDetailsActivity$$InjectAdapter() {
		// The first key is the provision key, the second the members-injection key with the
		// members/ prefix. false marks the binding as not a singleton. The class literal
		// identifies what requires it.
		super("ch.abacus.android.abaclik2.activity.document.DocumentsDetailsActivity", "members/ch.abacus.android.abaclik2.activity.document.DocumentsDetailsActivity", false, DocumentsDetailsActivity.class);
	}

	/**
	 * Used internally by dagger to resolve references to other injectable types.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// Each binding is requested by the type's fully qualified name, with the activity class
		// recorded as the requester and this class's loader used to find the target binding.
		appConfigUtils = (Binding<AppConfigUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.AppConfigUtils", DocumentsDetailsActivity.class, getClass().getClassLoader());
		appLockState = (Binding<AppLockState>)linker.requestBinding("ch.abacus.android.lib.lock.AppLockState", DocumentsDetailsActivity.class, getClass().getClassLoader());
		itemManager = (Binding<ItemManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", DocumentsDetailsActivity.class, getClass().getClassLoader());
		barcodeParser = (Binding<BarcodeParser>)linker.requestBinding("ch.abacus.android.abaclik2.barcode.BarcodeParser", DocumentsDetailsActivity.class, getClass().getClassLoader());
		eventBus = (Binding<EventBus>)linker.requestBinding("org.greenrobot.eventbus.EventBus", DocumentsDetailsActivity.class, getClass().getClassLoader());
		eventReporter = (Binding<EventReporter>)linker.requestBinding("ch.abacus.android.abaclik2.util.event.EventReporter", DocumentsDetailsActivity.class, getClass().getClassLoader());
		tripActionUtils = (Binding<TripActionUtils>)linker.requestBinding("ch.abacus.android.abaclik2.util.TripActionUtils", DocumentsDetailsActivity.class, getClass().getClassLoader());
		tripManager = (Binding<TripManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.TripManager", DocumentsDetailsActivity.class, getClass().getClassLoader());
		uuidGenerator = (Binding<UuidGenerator>)linker.requestBinding("ch.abacus.android.abainbox.util.UuidGenerator", DocumentsDetailsActivity.class, getClass().getClassLoader());
		abaCliKAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", DocumentsDetailsActivity.class, getClass().getClassLoader());
		// The members/ prefix asks only for field injection of the superclass, not for
		// constructing it. The extra flags let ItemDetailsActivity have no injectable fields of
		// its own and mark the request as coming from a library binding.
		supertype = (Binding<ItemDetailsActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity", DocumentsDetailsActivity.class, getClass().getClassLoader(), false, true);
	}

	/**
	 * Used internally by dagger to collect the bindings this binding depends on.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Every binding goes into the members-injection set rather than getBindings, because each
		// one feeds a field and none feeds a constructor parameter. supertype is included so the
		// superclass chain is checked as well.
		injectMembersBindings.add(appConfigUtils);
		injectMembersBindings.add(appLockState);
		injectMembersBindings.add(itemManager);
		injectMembersBindings.add(barcodeParser);
		injectMembersBindings.add(eventBus);
		injectMembersBindings.add(eventReporter);
		injectMembersBindings.add(tripActionUtils);
		injectMembersBindings.add(tripManager);
		injectMembersBindings.add(uuidGenerator);
		injectMembersBindings.add(abaCliKAccountManager);
		injectMembersBindings.add(supertype);
	}

	/**
	 * Used internally by dagger to create and inject new instances.
	 */
	@Override
	public DocumentsDetailsActivity get() {
		// Creates the activity with its no-argument constructor, then fills it through the same
		// path injectMembers uses for instances created elsewhere.
		DocumentsDetailsActivity result = new DocumentsDetailsActivity();
		injectMembers(result);
		return result;
	}

	/**
	 * Used internally by dagger to inject fields.
	 */
	@Override
	public void injectMembers(DocumentsDetailsActivity object) {
		// Each get() asks the binding for an instance. Whether it is shared or new depends on how
		// that type is bound in the graph.
		object.appConfigUtils = appConfigUtils.get();
		object.appLockState = appLockState.get();
		object.itemManager = itemManager.get();
		object.barcodeParser = barcodeParser.get();
		object.eventBus = eventBus.get();
		object.eventReporter = eventReporter.get();
		object.tripActionUtils = tripActionUtils.get();
		object.tripManager = tripManager.get();
		object.uuidGenerator = uuidGenerator.get();
		object.abaCliKAccountManager = abaCliKAccountManager.get();
		// Superclass fields are injected last, after all of this class's own fields.
		supertype.injectMembers(object);
	}

}
