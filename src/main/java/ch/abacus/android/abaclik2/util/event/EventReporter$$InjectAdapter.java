/*
 * Dagger binding that creates the singleton EventReporter and fills its transport field. attach
 * must run first, because it looks up the EventTransport binding that injectMembers later reads.
 * getDependencies reports that binding as needed only for member injection.
 */
package ch.abacus.android.abaclik2.util.event;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EventReporter$$InjectAdapter extends Binding<EventReporter> {
  private Binding<EventTransport> transport;

  public EventReporter$$InjectAdapter() {
    // Arguments are the key for providing the type, the key for member injection, the singleton
    // flag, and the class recorded as requiring the binding.
    super("ch.abacus.android.abaclik2.util.event.EventReporter", "members/ch.abacus.android.abaclik2.util.event.EventReporter", true, EventReporter.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    transport = (Binding<EventTransport>) linker.requestBinding("ch.abacus.android.abaclik2.util.event.EventTransport", EventReporter.class, EventReporter$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(transport);
  }

  @Override
  public EventReporter get() {
    EventReporter result = new EventReporter();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(EventReporter object) {
    object.transport = transport.get();
  }
}
