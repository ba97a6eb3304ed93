/*
 * Dagger binding that creates PresenceDetailsActivity instances and fills their injected fields.
 * attach asks the Linker for one binding per injected field plus one members binding for the
 * ItemDetailsActivity superclass, and keeps them in fields. getDependencies reports those same
 * bindings to the graph. get and injectMembers read the bindings, so attach must have run first or
 * every field binding is still null.
 */
package ch.abacus.android.abaclik2.activity.presence;

import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.barcode.BarcodeParser;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.manager.ZoneManager;
import ch.abacus.android.abaclik2.util.TripActionUtils;
import ch.abacus.android.abaclik2.util.event.EventReporter;
import ch.abacus.android.abainbox.util.UuidGenerator;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PresenceDetailsActivity$$InjectAdapter extends Binding<PresenceDetailsActivity>
{
	private Binding<ItemManager> itemManager;
	private Binding<BarcodeParser> barcodeParser;
	private Binding<EventReporter> eventReporter;
	private Binding<TripActionUtils> tripActionUtils;
	private Binding<TripManager> tripManager;
	private Binding<UuidGenerator> uuidGenerator;
	private Binding<AbaCliKAccountManager> abaCliKAccountManager;
	private Binding<ZoneManager> zoneManager;
	/**
	 * Members binding of the superclass, used only to inject the fields that ItemDetailsActivity
	 * itself declares.
	 */
	private Binding<ItemDetailsActivity> supertype;

	public PresenceDetailsActivity$$InjectAdapter()
	{
		// The provide key is the plain class name and the members key carries the "members/"
		// prefix; the false flag marks this binding as not a singleton.
		super( "ch.abacus.android.abaclik2.activity.presence.PresenceDetailsActivity", "members/ch.abacus.android.abaclik2.activity.presence.PresenceDetailsActivity", false,
				PresenceDetailsActivity.class );
	}

	@Override
	public void attach( Linker linker )
	{
		itemManager = (Binding<ItemManager>)linker.requestBinding( "ch.abacus.android.abaclik2.manager.ItemManager", PresenceDetailsActivity.class, PresenceDetailsActivity$$InjectAdapter.class
				.getClassLoader() );
		barcodeParser = (Binding<BarcodeParser>)linker.requestBinding( "ch.abacus.android.abaclik2.barcode.BarcodeParser", PresenceDetailsActivity.class, PresenceDetailsActivity$$InjectAdapter
				.class.getClassLoader() );
		eventReporter = (Binding<EventReporter>)linker.requestBinding( "ch.abacus.android.abaclik2.util.event.EventReporter", PresenceDetailsActivity.class,
				PresenceDetailsActivity$$InjectAdapter.class.getClassLoader() );
		tripActionUtils = (Binding<TripActionUtils>)linker.requestBinding( "ch.abacus.android.abaclik2.util.TripActionUtils", PresenceDetailsActivity.class,
				PresenceDetailsActivity$$InjectAdapter.class.getClassLoader() );
		tripManager = (Binding<TripManager>)linker.requestBinding( "ch.abacus.android.abaclik2.manager.TripManager", PresenceDetailsActivity.class, PresenceDetailsActivity$$InjectAdapter.class
				.getClassLoader() );
		uuidGenerator = (Binding<UuidGenerator>)linker.requestBinding( "ch.abacus.android.abainbox.util.UuidGenerator", PresenceDetailsActivity.class, PresenceDetailsActivity$$InjectAdapter
				.class.getClassLoader() );
		abaCliKAccountManager = (Binding<AbaCliKAccountManager>)linker.requestBinding( "ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", PresenceDetailsActivity.class,
				PresenceDetailsActivity$$InjectAdapter.class.getClassLoader() );
		zoneManager = (Binding<ZoneManager>)linker.requestBinding( "ch.abacus.android.abaclik2.manager.ZoneManager", PresenceDetailsActivity.class, PresenceDetailsActivity$$InjectAdapter.class
				.getClassLoader() );
		// Requested by the superclass's "members/" key, so this binding injects fields into an
		// existing object rather than constructing one.
		supertype = (Binding<ItemDetailsActivity>)linker.requestBinding( "members/ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity", PresenceDetailsActivity.class,
				PresenceDetailsActivity$$InjectAdapter.class.getClassLoader(), false, true );
	}

	@Override
	public void getDependencies( Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings )
	{
		// Every dependency goes into injectMembersBindings and none into getBindings, because this
		// activity receives all of its dependencies through field injection, not through its
		// constructor.
		injectMembersBindings.add( itemManager );
		injectMembersBindings.add( barcodeParser );
		injectMembersBindings.add( eventReporter );
		injectMembersBindings.add( tripActionUtils );
		injectMembersBindings.add( tripManager );
		injectMembersBindings.add( uuidGenerator );
		injectMembersBindings.add( abaCliKAccountManager );
		injectMembersBindings.add( zoneManager );
		injectMembersBindings.add( supertype );
	}

	@Override
	public PresenceDetailsActivity get()
	{
		// The no-argument constructor is used, and fields are filled right after construction, so
		// they are null inside the constructor.
		final PresenceDetailsActivity result = new PresenceDetailsActivity();
		this.injectMembers( result );
		return result;
	}

	@Override
	public void injectMembers( PresenceDetailsActivity object )
	{
		// Fields declared on this class are assigned first; the superclass's fields are filled
		// afterwards by the supertype binding.
		object.itemManager = this.itemManager.get();
		object.barcodeParser = this.barcodeParser.get();
		object.eventReporter = this.eventReporter.get();
		object.tripActionUtils = this.tripActionUtils.get();
		object.tripManager = this.tripManager.get();
		object.uuidGenerator = this.uuidGenerator.get();
		object.abaCliKAccountManager = this.abaCliKAccountManager.get();
		object.zoneManager = this.zoneManager.get();

		this.supertype.injectMembers( object );
	}
}
