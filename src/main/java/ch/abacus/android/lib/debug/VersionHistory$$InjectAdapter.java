/*
 * Dagger 1 binding that creates VersionHistory through its no-argument constructor and then fills
 * its injected context field. attach looks up the Context binding, and getDependencies lists it as
 * a member dependency rather than a constructor one. get constructs the object before calling
 * injectMembers, which reads the linked binding, so attach must precede both.
 */
package ch.abacus.android.lib.debug;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link ch.abacus.android.lib.debug.VersionHistory},
 * to be looked up by the object graph.
 */
public final class VersionHistory$$InjectAdapter extends Binding<VersionHistory>
{
  private Binding<Context> context;

  public VersionHistory$$InjectAdapter( )
  {
    super( "ch.abacus.android.lib.debug.VersionHistory",
      "members/ch.abacus.android.lib.debug.VersionHistory", true,
      VersionHistory.class );
  }

  @Override
  public void attach( Linker linker )
  {
    context = (Binding<Context>) linker.requestBinding( "android.content.Context",
      VersionHistory.class, VersionHistory$$InjectAdapter.class.getClassLoader( ) );
  }

  @Override
  public void getDependencies( Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings )
  {
    injectMembersBindings.add( context );
  }

  @Override
  public VersionHistory get( )
  {
    VersionHistory result = new VersionHistory( );
    injectMembers( result );
    return result;
  }

  @Override
  public void injectMembers( VersionHistory object )
  {
    object.context = context.get( );
  }

}
