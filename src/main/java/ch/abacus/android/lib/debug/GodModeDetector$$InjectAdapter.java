/*
 * Dagger 1 binding that builds GodModeDetector instances for the object graph. attach resolves the
 * BaseApplicationProperties binding through the linker, getDependencies reports it as a
 * constructor dependency, and get passes its value to the constructor. attach must run before get,
 * since properties stays null until then.
 */
package ch.abacus.android.lib.debug;

import ch.abacus.android.lib.application.BaseApplicationProperties;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link ch.abacus.android.lib.debug.GodModeDetector},
 * to be looked up by the object graph, which makes the constructor
 * available for injection.
 */
public final class GodModeDetector$$InjectAdapter extends Binding<GodModeDetector>
{
  private Binding<BaseApplicationProperties> properties;

  public GodModeDetector$$InjectAdapter( )
  {
    // The third argument flags the binding as a singleton, matching the Singleton annotation on
    // GodModeDetector.
    super( "ch.abacus.android.lib.debug.GodModeDetector",
      "members/ch.abacus.android.lib.debug.GodModeDetector", true,
      GodModeDetector.class );
  }

  @Override
  public void attach( Linker linker )
  {
    properties = (Binding<BaseApplicationProperties>) linker.requestBinding( "ch.abacus.android.lib.application.BaseApplicationProperties",
      GodModeDetector.class, GodModeDetector$$InjectAdapter.class.getClassLoader( ) );
  }

  @Override
  public void getDependencies( Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings )
  {
    getBindings.add( properties );
  }

  @Override
  public GodModeDetector get( )
  {
    GodModeDetector result = new GodModeDetector(
      properties.get( ) );
    return result;
  }

}
