/*
 * Dagger binding that fills the injected fields of an existing DossierSyncTask; it never
 * constructs one. attach must run first: it asks the Linker for the CommunicationUtil and
 * DossierDocumentStore bindings and for the members binding of BaseSyncTask. getDependencies
 * reports all three as members-injection dependencies, so the linker resolves them before use.
 * injectMembers then copies a value from each field binding into the task and hands the same
 * object to the supertype binding, so BaseSyncTask's own injected fields are filled as well.
 */
package ch.abacus.android.abainbox.services.dossier;

import ch.abacus.android.abainbox.store.DossierDocumentStore;
import ch.abacus.android.abainbox.util.BaseSyncTask;
import ch.abacus.android.abainbox.util.CommunicationUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DossierSyncTask$$InjectAdapter extends Binding<DossierSyncTask> {
  private Binding<CommunicationUtil> m_CommunicationUtil;
  private Binding<DossierDocumentStore> m_DossierDocumentStore;
  private Binding<BaseSyncTask> supertype;

  public DossierSyncTask$$InjectAdapter() {
    // A null provide key with only a members/ key makes this a members-injection binding; false
    // marks it not singleton.
    super(null, "members/ch.abacus.android.abainbox.services.dossier.DossierSyncTask", false, ch.abacus.android.abainbox.services.dossier.DossierSyncTask.class);
  }
  @Override public void attach(Linker linker) {
    m_CommunicationUtil = (Binding<CommunicationUtil>)linker.requestBinding("ch.abacus.android.abainbox.util.CommunicationUtil", ch.abacus.android.abainbox.services.dossier.DossierSyncTask.class, DossierSyncTask$$InjectAdapter.class.getClassLoader());
    m_DossierDocumentStore = (Binding<DossierDocumentStore>)linker.requestBinding("ch.abacus.android.abainbox.store.DossierDocumentStore", ch.abacus.android.abainbox.services.dossier.DossierSyncTask.class, DossierSyncTask$$InjectAdapter.class.getClassLoader());
    // Unlike the two field requests, this one passes two extra flags because it targets the
    // superclass members binding rather than a provided type.
    supertype = (Binding<BaseSyncTask>)linker.requestBinding("members/ch.abacus.android.abainbox.util.BaseSyncTask", ch.abacus.android.abainbox.services.dossier.DossierSyncTask.class, DossierSyncTask$$InjectAdapter.class.getClassLoader(), false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(m_CommunicationUtil);
    injectMembersBindings.add(m_DossierDocumentStore);
    injectMembersBindings.add(supertype);
  }
  /**
   * Every binding used here must have been set by attach; calling this before attach dereferences
   * null fields.
   */
  @Override public void injectMembers(DossierSyncTask object) {
    object.m_CommunicationUtil = m_CommunicationUtil.get();
    object.m_DossierDocumentStore = m_DossierDocumentStore.get();
    // Superclass members are injected after this class's own two fields.
    supertype.injectMembers(object);
  }
}
