/*
 * Dagger binding that creates the singleton EventTransport and sets its analytics field from the
 * FirebaseAnalytics binding. attach must run before get or injectMembers, because the analytics
 * binding is null until then. getDependencies lists that binding only under member injection,
 * since it is not a constructor argument.
 */
package ch.abacus.android.abaclik2.util.event;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EventTransport$$InjectAdapter extends Binding<EventTransport> {
  private Binding<FirebaseAnalytics> analytics;

  public EventTransport$$InjectAdapter() {
    super("ch.abacus.android.abaclik2.util.event.EventTransport", "members/ch.abacus.android.abaclik2.util.event.EventTransport", true, EventTransport.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    analytics = (Binding<FirebaseAnalytics>) linker.requestBinding("com.google.firebase.analytics.FirebaseAnalytics", EventTransport.class, EventTransport$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(analytics);
  }

  @Override
  public EventTransport get() {
    EventTransport result = new EventTransport();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(EventTransport object) {
    // Whatever the FirebaseAnalytics binding yields is assigned here; EventTransport checks for
    // null before it logs an event.
    object.analytics = analytics.get();
  }
}
