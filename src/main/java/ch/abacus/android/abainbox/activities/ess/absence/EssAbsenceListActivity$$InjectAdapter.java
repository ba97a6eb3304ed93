/*
 * Creates and fills in EssAbsenceListActivity through Dagger's Binding API. attach looks up one
 * binding for each injected field of the activity, plus the member injector of ListActivity.
 * getDependencies reports all six of them as member-injection dependencies. injectMembers copies
 * each binding's value into the matching activity field and then hands the object to the
 * superclass binding. attach must run before get or injectMembers, because both read the binding
 * fields it fills.
 */
package ch.abacus.android.abainbox.activities.ess.absence;

import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ApprovalManager;
import ch.abacus.android.abainbox.store.ApprovalStore;
import ch.abacus.android.abainbox.util.CommunicationUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public final class EssAbsenceListActivity$$InjectAdapter extends Binding<EssAbsenceListActivity> {
  private Binding<EventBus> eventBus;
  private Binding<ApprovalStore> approvalStore;
  private Binding<AbaCliKAccountManager> accountManager;
  private Binding<CommunicationUtil> communicationUtil;
  private Binding<ApprovalManager> approvalManager;
  private Binding<ListActivity> supertype;

  public EssAbsenceListActivity$$InjectAdapter() {
    // The first key provides instances and the "members/" key injects fields into an existing
    // activity. false makes it a non-singleton, so each get builds a new activity.
    super("ch.abacus.android.abainbox.activities.ess.absence.EssAbsenceListActivity", "members/ch.abacus.android.abainbox.activities.ess.absence.EssAbsenceListActivity", false, EssAbsenceListActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    eventBus = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", EssAbsenceListActivity.class, getClass().getClassLoader());
    approvalStore = (Binding<ApprovalStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ApprovalStore", EssAbsenceListActivity.class, getClass().getClassLoader());
    accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", EssAbsenceListActivity.class, getClass().getClassLoader());
    communicationUtil = (Binding<CommunicationUtil>) linker.requestBinding("ch.abacus.android.abainbox.util.CommunicationUtil", EssAbsenceListActivity.class, getClass().getClassLoader());
    approvalManager = (Binding<ApprovalManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ApprovalManager", EssAbsenceListActivity.class, getClass().getClassLoader());
    // The "members/" key requests ListActivity's field injector rather than an instance. The
    // trailing false means ListActivity need not declare injected fields itself, and true marks
    // the lookup as a library binding.
    supertype = (Binding<ListActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.ListActivity", EssAbsenceListActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    // Every binding goes into injectMembers and none into get, because the activity is built with
    // its no-argument constructor and needs only field values.
    injectMembers.add(eventBus);
    injectMembers.add(approvalStore);
    injectMembers.add(accountManager);
    injectMembers.add(communicationUtil);
    injectMembers.add(approvalManager);
    injectMembers.add(supertype);
  }

  @Override
  public EssAbsenceListActivity get() {
    EssAbsenceListActivity result = new EssAbsenceListActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(EssAbsenceListActivity object) {
    object.eventBus = eventBus.get();
    object.approvalStore = approvalStore.get();
    object.accountManager = accountManager.get();
    object.communicationUtil = communicationUtil.get();
    object.approvalManager = approvalManager.get();
    // This subclass's fields are set first, then ListActivity's own injected fields are filled by
    // delegating to its binding.
    supertype.injectMembers(object);
  }

}
