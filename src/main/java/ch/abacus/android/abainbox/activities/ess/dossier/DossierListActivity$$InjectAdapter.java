/*
 * Dagger binding that builds and fills a DossierListActivity. attach asks the Linker for one
 * binding per injected field plus a members binding for the ListActivity parent, and
 * getDependencies reports all of them as members-injection dependencies, because the activity is
 * built with its no-argument constructor and needs nothing at construction. get creates the
 * instance and runs injectMembers, which copies each binding's value into the matching
 * package-private field before injecting the parent's fields. attach must run before get or
 * injectMembers, since the binding fields stay null until then.
 */
package ch.abacus.android.abainbox.activities.ess.dossier;

import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abainbox.store.DossierDocumentStore;
import ch.abacus.android.abainbox.store.DossierFileStore;
import ch.abacus.android.abainbox.store.DossierStore;
import ch.abacus.android.abainbox.util.CommunicationUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Each Binding field holds the Linker's binding for one field of the activity, and supertype holds
 * the binding for the parent's fields.
 */
public final class DossierListActivity$$InjectAdapter extends Binding<DossierListActivity> {
  private Binding<AbaCliKAccountManager> m_AbaclikAccountManager;
  private Binding<DossierFileStore> m_DossierFileStore;
  private Binding<DossierStore> m_DossierStore;
  private Binding<DossierDocumentStore> m_DossierDocumentStore;
  private Binding<CommunicationUtil> m_CommunicationUtil;
  private Binding<EventBus> m_EventBus;
  private Binding<FileStore> fileStore;
  private Binding<ListActivity> supertype;

  public DossierListActivity$$InjectAdapter() {
    // The first key is the one used to ask for an instance, and the second, prefixed "members/",
    // is the one used to ask only for field injection; false marks the binding as not a singleton.
    super("ch.abacus.android.abainbox.activities.ess.dossier.DossierListActivity", "members/ch.abacus.android.abainbox.activities.ess.dossier.DossierListActivity", false, DossierListActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    m_AbaclikAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", DossierListActivity.class, DossierListActivity$$InjectAdapter.class.getClassLoader());
    m_DossierFileStore = (Binding<DossierFileStore>) linker.requestBinding("ch.abacus.android.abainbox.store.DossierFileStore", DossierListActivity.class, DossierListActivity$$InjectAdapter.class.getClassLoader());
    m_DossierStore = (Binding<DossierStore>) linker.requestBinding("ch.abacus.android.abainbox.store.DossierStore", DossierListActivity.class, DossierListActivity$$InjectAdapter.class.getClassLoader());
    m_DossierDocumentStore = (Binding<DossierDocumentStore>) linker.requestBinding("ch.abacus.android.abainbox.store.DossierDocumentStore", DossierListActivity.class, DossierListActivity$$InjectAdapter.class.getClassLoader());
    m_CommunicationUtil = (Binding<CommunicationUtil>) linker.requestBinding("ch.abacus.android.abainbox.util.CommunicationUtil", DossierListActivity.class, DossierListActivity$$InjectAdapter.class.getClassLoader());
    m_EventBus = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", DossierListActivity.class, DossierListActivity$$InjectAdapter.class.getClassLoader());
    fileStore = (Binding<FileStore>) linker.requestBinding("ch.abacus.android.abaclik2.persistence.FileStore", DossierListActivity.class, DossierListActivity$$InjectAdapter.class.getClassLoader());
    // The parent is requested by its "members/" key, so only its field injection is linked and it
    // is never constructed through this binding.
    supertype = (Binding<ListActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.ListActivity", DossierListActivity.class, DossierListActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings gets nothing, because no binding is needed to construct the activity; every
    // dependency is a field to fill after construction.
    injectMembersBindings.add(m_AbaclikAccountManager);
    injectMembersBindings.add(m_DossierFileStore);
    injectMembersBindings.add(m_DossierStore);
    injectMembersBindings.add(m_DossierDocumentStore);
    injectMembersBindings.add(m_CommunicationUtil);
    injectMembersBindings.add(m_EventBus);
    injectMembersBindings.add(fileStore);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DossierListActivity get() {
    DossierListActivity result = new DossierListActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DossierListActivity object) {
    // Fields declared on the activity are filled first, and the parent's own @Inject fields are
    // filled by the supertype call at the end.
    object.m_AbaclikAccountManager = m_AbaclikAccountManager.get();
    object.m_DossierFileStore = m_DossierFileStore.get();
    object.m_DossierStore = m_DossierStore.get();
    object.m_DossierDocumentStore = m_DossierDocumentStore.get();
    object.m_CommunicationUtil = m_CommunicationUtil.get();
    object.m_EventBus = m_EventBus.get();
    object.fileStore = fileStore.get();
    supertype.injectMembers(object);
  }
}
