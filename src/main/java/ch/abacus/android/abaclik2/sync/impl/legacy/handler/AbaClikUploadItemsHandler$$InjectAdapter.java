/*
 * Supplies fully injected AbaClikUploadItemsHandler instances to Dagger's object graph. attach
 * looks up one binding for each of the handler's five injected fields, plus the members binding of
 * BaseAbaClikSyncHandler. getDependencies reports these bindings to the graph, and get builds a
 * handler with its no-argument constructor and then fills it through injectMembers. attach has to
 * run before get or injectMembers, because the binding fields stay null until it does.
 */
package ch.abacus.android.abaclik2.sync.impl.legacy.handler;

import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEnumeratorMapper;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.signing.PdfSigner;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<T>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Response to requests from the injector for instances of type
 *     {@code ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikUploadItemsHandler}.
 * <li>Requesting injections of {@code ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikUploadItemsHandler}'s injectable members.
 * <li>Requesting prerequisite bindings to satisfy {@code ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikUploadItemsHandler}'s
 *     requirements.
 * </ul>
 */
public final class AbaClikUploadItemsHandler$$InjectAdapter extends Binding<AbaClikUploadItemsHandler> {
  private Binding<PdfSigner> attachmentSigner;
  private Binding<AbaCliKAccountManager> abaCliKAccountManager;
  private Binding<AbaCliKPreferenceManager> preferenceManager;
  private Binding<TripManager> tripManager;
  private Binding<DBToEnumeratorMapper> dbToEnumeratorMapper;
  private Binding<BaseAbaClikSyncHandler> supertype;

  public AbaClikUploadItemsHandler$$InjectAdapter() {
    // The first key is the provided type and the second is its members-injection key. The false
    // marks the binding as not a singleton, so each get call produces a new handler.
    super("ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikUploadItemsHandler", "members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikUploadItemsHandler", false, AbaClikUploadItemsHandler.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each lookup is keyed by the fully qualified type name, and AbaClikUploadItemsHandler is
    // recorded as the requester so the linker can report which class needs a missing binding.
    attachmentSigner = (Binding<PdfSigner>) linker.requestBinding("ch.abacus.android.abaclik2.signing.PdfSigner", AbaClikUploadItemsHandler.class, AbaClikUploadItemsHandler$$InjectAdapter.class.getClassLoader());
    abaCliKAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", AbaClikUploadItemsHandler.class, AbaClikUploadItemsHandler$$InjectAdapter.class.getClassLoader());
    preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", AbaClikUploadItemsHandler.class, AbaClikUploadItemsHandler$$InjectAdapter.class.getClassLoader());
    tripManager = (Binding<TripManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.TripManager", AbaClikUploadItemsHandler.class, AbaClikUploadItemsHandler$$InjectAdapter.class.getClassLoader());
    dbToEnumeratorMapper = (Binding<DBToEnumeratorMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEnumeratorMapper", AbaClikUploadItemsHandler.class, AbaClikUploadItemsHandler$$InjectAdapter.class.getClassLoader());
    // The "members/" prefix asks only for field injection of the superclass, not for a way to
    // construct it. The trailing flags are passed to the linker unchanged.
    supertype = (Binding<BaseAbaClikSyncHandler>) linker.requestBinding("members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.BaseAbaClikSyncHandler", AbaClikUploadItemsHandler.class, AbaClikUploadItemsHandler$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six bindings are listed as members-injection dependencies and none as get dependencies,
    // because the handler's constructor takes no arguments.
    injectMembersBindings.add(attachmentSigner);
    injectMembersBindings.add(abaCliKAccountManager);
    injectMembersBindings.add(preferenceManager);
    injectMembersBindings.add(tripManager);
    injectMembersBindings.add(dbToEnumeratorMapper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AbaClikUploadItemsHandler get() {
    AbaClikUploadItemsHandler result = new AbaClikUploadItemsHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AbaClikUploadItemsHandler object) {
    // The fields are assigned directly, so they must stay visible to this class from the same
    // package. Whether each get returns a shared or a fresh instance depends on that binding's own
    // scope.
    object.attachmentSigner = attachmentSigner.get();
    object.abaCliKAccountManager = abaCliKAccountManager.get();
    object.preferenceManager = preferenceManager.get();
    object.tripManager = tripManager.get();
    object.dbToEnumeratorMapper = dbToEnumeratorMapper.get();
    // Superclass fields are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
