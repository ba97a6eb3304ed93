package ch.abacus.android.abaclik2.geo.geocoding.google;

import androidx.appcompat.app.AppCompatActivity;

import ch.abacus.android.abaclik2.data.DaoSession;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing the injection of members for {@link GoogleMapsActivity}.
 */
public final class GoogleMapsActivity$$InjectAdapter extends Binding<GoogleMapsActivity> {

  private Binding<DaoSession> daoSession;
  private Binding<AppCompatActivity> supertype;

  /**
   * Creates a binding representing the injection of members for {@link GoogleMapsActivity}.
   */
  public GoogleMapsActivity$$InjectAdapter() {
    // The false argument makes the binding unscoped, so each get() builds a new
    // GoogleMapsActivity.
    super("ch.abacus.android.abaclik2.geo.geocoding.google.GoogleMapsActivity", "members/ch.abacus.android.abaclik2.geo.geocoding.google.GoogleMapsActivity", false, GoogleMapsActivity.class);
  }

  /**
   * Link and setup the binding representing the injection of this target.
   * @param linker The injection {@link Linker}.
   */
  @Override
  public void attach(Linker linker) {
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", GoogleMapsActivity.class, GoogleMapsActivity$$InjectAdapter.class.getClassLoader());
    // The trailing flags let linking succeed when AppCompatActivity has no injectable members of
    // its own.
    supertype = (Binding<AppCompatActivity>) linker.requestBinding("members/androidx.appcompat.app.AppCompatActivity", GoogleMapsActivity.class, GoogleMapsActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /**
   * List the bindings used by this target; the member bindings go into the second set.
   * @param getBindings Bindings needed to create the target.
   * @param injectMembersBindings Bindings needed to inject the target's members.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are member bindings; get() needs nothing beyond the no-argument constructor.
    injectMembersBindings.add(daoSession);
    injectMembersBindings.add(supertype);
  }

  /**
   * Creates a new instance and injects its members.
   * @return The injected instance.
   */
  @Override
  public GoogleMapsActivity get() {
    GoogleMapsActivity result = new GoogleMapsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(GoogleMapsActivity object) {
    // daoSession is assigned before the superclass members are injected.
    object.daoSession = daoSession.get();
    supertype.injectMembers(object);
  }
}
