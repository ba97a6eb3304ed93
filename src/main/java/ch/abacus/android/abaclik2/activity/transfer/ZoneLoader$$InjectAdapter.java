/*
 * Dagger binding for the ZoneLoader singleton. attach resolves the DaoSession, ZoneMapper and
 * ZoneMatcher bindings through the Linker. get constructs a ZoneLoader with its no-argument
 * constructor, and injectMembers assigns each resolved instance to the matching field. attach must
 * run before get or injectMembers, since the binding fields are set only there.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.DaoSession;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ZoneLoader$$InjectAdapter extends Binding<ZoneLoader>
{
  private Binding<DaoSession> daoSession;
  private Binding<ZoneMapper> zoneMapper;
  private Binding<ZoneMatcher> zoneMatcher;

  public ZoneLoader$$InjectAdapter() {
    // The true flag marks the binding as a singleton, in line with the @Singleton annotation on
    // ZoneLoader.
    super("ch.abacus.android.abaclik2.activity.transfer.ZoneLoader", "members/ch.abacus.android.abaclik2.activity.transfer.ZoneLoader", true, ZoneLoader.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    daoSession = (Binding<DaoSession>)linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", ZoneLoader.class, ZoneLoader$$InjectAdapter.class.getClassLoader());
    zoneMapper = (Binding<ZoneMapper>)linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.ZoneMapper", ZoneLoader.class, ZoneLoader$$InjectAdapter.class.getClassLoader());
    zoneMatcher = (Binding<ZoneMatcher>)linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.ZoneMatcher", ZoneLoader.class, ZoneLoader$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Field dependencies only; construction needs none, so getBindings stays untouched.
    injectMembersBindings.add(daoSession);
    injectMembersBindings.add(zoneMapper);
    injectMembersBindings.add(zoneMatcher);
  }

  @Override
  public ZoneLoader get() {
    ZoneLoader result = new ZoneLoader();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ZoneLoader object) {
    object.daoSession = daoSession.get();
    object.zoneMapper = zoneMapper.get();
    object.zoneMatcher = zoneMatcher.get();
  }
}
