/*
 * Builds and field-injects the zone details screen for Dagger's runtime graph. attach resolves the
 * three injected services and the superclass's member injector through the Linker. getDependencies
 * reports all four as member-injection dependencies. get and injectMembers then read them. Own
 * fields are filled before the superclass members, and attach must run before either get or
 * injectMembers.
 */
package ch.abacus.android.abaclik2.activity.zone;

import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.ZoneManager;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * This code is generated using dagger's ahead-of-time compilation.
 */
public final class ZoneDetailsActivity$$InjectAdapter extends Binding<ZoneDetailsActivity> {
  private Binding<DaoSession> daoSession;

  private Binding<ZoneManager> zoneManager;

  private Binding<ZoneTriggerManager> zoneTriggerManager;

  private Binding<FormActivity> supertype;

  public ZoneDetailsActivity$$InjectAdapter() {
    // Registers under both the provider key and the members key, with the singleton flag off, so
    // each get builds a fresh activity.
    super("ch.abacus.android.abaclik2.activity.zone.ZoneDetailsActivity", "members/ch.abacus.android.abaclik2.activity.zone.ZoneDetailsActivity", false, ZoneDetailsActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", ZoneDetailsActivity.class, getClass().getClassLoader());
    zoneManager = (Binding<ZoneManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ZoneManager", ZoneDetailsActivity.class, getClass().getClassLoader());
    zoneTriggerManager = (Binding<ZoneTriggerManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ZoneTriggerManager", ZoneDetailsActivity.class, getClass().getClassLoader());
    // Asks for the FormActivity members binding rather than a provider, so only the superclass's
    // field injection is reused here.
    supertype = (Binding<FormActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.FormActivity", ZoneDetailsActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members set because the activity is built with its no-arg
    // constructor and receives everything through fields.
    injectMembersBindings.add(daoSession);
    injectMembersBindings.add(zoneManager);
    injectMembersBindings.add(zoneTriggerManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ZoneDetailsActivity get() {
    ZoneDetailsActivity result = new ZoneDetailsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ZoneDetailsActivity object) {
    object.daoSession = daoSession.get();
    object.zoneManager = zoneManager.get();
    object.zoneTriggerManager = zoneTriggerManager.get();
    // The superclass members are injected last, after this class's own three fields.
    supertype.injectMembers(object);
  }
}
