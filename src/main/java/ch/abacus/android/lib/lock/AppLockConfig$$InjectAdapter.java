/*
 * Dagger 1 binding for the AppLockConfig singleton, whose preference manager is injected into a
 * field rather than passed to the constructor. attach resolves that dependency, and
 * getDependencies reports it as a member dependency. get calls the no-argument constructor
 * followed by injectMembers, so the field is set before the instance is handed out.
 */
package ch.abacus.android.lib.lock;

import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link ch.abacus.android.lib.lock.AppLockConfig},
 * to be looked up by the object graph, which makes the constructor
 * available for injection.
 */
public final class AppLockConfig$$InjectAdapter extends Binding<AppLockConfig>
{
  private Binding<AbaCliKPreferenceManager> preferenceManager;

  public AppLockConfig$$InjectAdapter( )
  {
    super( "ch.abacus.android.lib.lock.AppLockConfig",
      "members/ch.abacus.android.lib.lock.AppLockConfig", true,
      AppLockConfig.class );
  }

  @Override
  public void attach( Linker linker )
  {
    preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding( "ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager",
      AppLockConfig.class, AppLockConfig$$InjectAdapter.class.getClassLoader( ) );
  }

  @Override
  public void getDependencies( Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings )
  {
    injectMembersBindings.add( preferenceManager );
  }

  @Override
  public AppLockConfig get( )
  {
    AppLockConfig result = new AppLockConfig( );
    injectMembers( result );
    return result;
  }

  @Override
  public void injectMembers( AppLockConfig object )
  {
    object.preferenceManager = preferenceManager.get( );
  }

}
