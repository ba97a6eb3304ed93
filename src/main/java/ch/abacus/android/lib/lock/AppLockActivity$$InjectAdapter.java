/*
 * Dagger 1 members binding for AppLockActivity. It fills the two injected lock fields and then
 * delegates to the BaseActivity members binding, so fields declared in the superclass are injected
 * too. The false singleton flag means get builds a new activity on every call.
 */
package ch.abacus.android.lib.lock;

import ch.abacus.android.lib.activity.BaseActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link ch.abacus.android.lib.lock.AppLockActivity},
 * to be looked up by the object graph.
 */
public final class AppLockActivity$$InjectAdapter extends Binding<AppLockActivity>
{
  private Binding<AppLockConfig> appLockConfig;
  private Binding<AppLockState> appLockState;
  private Binding<BaseActivity> supertype;

  public AppLockActivity$$InjectAdapter( )
  {
    super( "ch.abacus.android.lib.lock.AppLockActivity",
      "members/ch.abacus.android.lib.lock.AppLockActivity", false,
      AppLockActivity.class );
  }

  @Override
  public void attach( Linker linker )
  {
    appLockConfig = (Binding<AppLockConfig>) linker.requestBinding( "ch.abacus.android.lib.lock.AppLockConfig",
      AppLockActivity.class, AppLockActivity$$InjectAdapter.class.getClassLoader( ) );
    appLockState = (Binding<AppLockState>) linker.requestBinding( "ch.abacus.android.lib.lock.AppLockState",
      AppLockActivity.class, AppLockActivity$$InjectAdapter.class.getClassLoader( ) );
    // The members key selects field injection of BaseActivity rather than a way to construct it.
    supertype = (Binding<BaseActivity>) linker.requestBinding( "members/ch.abacus.android.lib.activity.BaseActivity",
      AppLockActivity.class, AppLockActivity$$InjectAdapter.class.getClassLoader( ), false, true );
  }

  @Override
  public void getDependencies( Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings )
  {
    injectMembersBindings.add( appLockConfig );
    injectMembersBindings.add( appLockState );
    injectMembersBindings.add( supertype );
  }

  @Override
  public AppLockActivity get( )
  {
    AppLockActivity result = new AppLockActivity( );
    injectMembers( result );
    return result;
  }

  @Override
  public void injectMembers( AppLockActivity object )
  {
    object.appLockConfig = appLockConfig.get( );
    object.appLockState = appLockState.get( );
    // Superclass fields are injected after this class's own fields. attach must have run first, or
    // the binding fields are still null.
    supertype.injectMembers( object );
  }

}
