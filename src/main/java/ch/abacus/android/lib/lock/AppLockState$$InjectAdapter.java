/*
 * Dagger 1 binding for AppLockState, which takes AppLockConfig both as a constructor argument and
 * as an injected field. The same key is requested twice, once listed as a constructor dependency
 * and once as a member dependency. get passes the first to the constructor, and injectMembers then
 * fills the field from the second, so the constructor runs before the field is set.
 */
package ch.abacus.android.lib.lock;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link ch.abacus.android.lib.lock.AppLockState},
 * to be looked up by the object graph, which makes the constructor
 * available for injection.
 */
public final class AppLockState$$InjectAdapter extends Binding<AppLockState>
{
  private Binding<AppLockConfig> parameterAppLockConfig;
  private Binding<AppLockConfig> fieldAppLockConfig;

  public AppLockState$$InjectAdapter( )
  {
    super( "ch.abacus.android.lib.lock.AppLockState",
      "members/ch.abacus.android.lib.lock.AppLockState", true,
      AppLockState.class );
  }

  @Override
  public void attach( Linker linker )
  {
    // AppLockConfig is bound as a singleton, so both lookups yield the same instance.
    parameterAppLockConfig = (Binding<AppLockConfig>) linker.requestBinding( "ch.abacus.android.lib.lock.AppLockConfig",
      AppLockState.class, AppLockState$$InjectAdapter.class.getClassLoader( ) );
    fieldAppLockConfig = (Binding<AppLockConfig>) linker.requestBinding( "ch.abacus.android.lib.lock.AppLockConfig",
      AppLockState.class, AppLockState$$InjectAdapter.class.getClassLoader( ) );
  }

  @Override
  public void getDependencies( Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings )
  {
    getBindings.add( parameterAppLockConfig );
    injectMembersBindings.add( fieldAppLockConfig );
  }

  @Override
  public AppLockState get( )
  {
    AppLockState result = new AppLockState( parameterAppLockConfig.get( ) );
    injectMembers( result );
    return result;
  }

  @Override
  public void injectMembers( AppLockState object )
  {
    object.appLockConfig = fieldAppLockConfig.get( );
  }

}
