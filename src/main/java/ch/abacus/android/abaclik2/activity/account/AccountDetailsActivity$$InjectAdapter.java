/*
 * Binds AccountDetailsActivity into a Dagger 1 object graph. attach() looks up one binding per
 * injected field of the activity, plus a members-only binding for FormActivity. getDependencies()
 * reports all of them to the linker as members-injection dependencies. injectMembers() fills the
 * activity's six fields and then hands the same object to the FormActivity binding, and get()
 * creates a new activity through its no-argument constructor before injecting it.
 */
package ch.abacus.android.abaclik2.activity.account;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AccountDetailsActivity$$InjectAdapter extends Binding<AccountDetailsActivity> {

  /**
   * Each field holds the binding for the activity field of the same name. They stay null until
   * attach() runs, so injectMembers() and get() need a linked adapter.
   */
  private Binding<ch.abacus.android.abaclik2.util.AppConfigUtils> appConfigUtils;

  private Binding<ch.abacus.android.lib.lock.AppLockState> appLockState;

  private Binding<ch.abacus.android.abaclik2.util.event.EventReporter> eventReporter;

  private Binding<ch.abacus.android.abaclik2.manager.AbaCliKAccountManager> accountManager;

  private Binding<ch.abacus.android.abainbox.util.CommunicationUtil> communicationUtil;

  private Binding<ch.abacus.android.lib.debug.GodModeDetector> godModeDetector;

  /**
   * Members binding for FormActivity, used to fill the fields that the superclass declares.
   */
  private Binding<ch.abacus.android.abaclik2.activity.base.FormActivity> supertype;

  public AccountDetailsActivity$$InjectAdapter() {
    // The first key serves provision requests and the "members/" key serves field injection. The
    // false flag marks the binding as not a singleton, so every get() returns a new activity.
    super(
        "ch.abacus.android.abaclik2.activity.account.AccountDetailsActivity",
            "members/ch.abacus.android.abaclik2.activity.account.AccountDetailsActivity",
        false,
        AccountDetailsActivity.class);
  }

  @Override
  public void attach(Linker linker) {
   // Each request is keyed by the dependency's class name, with the activity named as the
   // requester and this adapter's class loader used to resolve the type.
   appConfigUtils = (Binding<ch.abacus.android.abaclik2.util.AppConfigUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.AppConfigUtils", AccountDetailsActivity.class, AccountDetailsActivity$$InjectAdapter.class.getClassLoader());
   appLockState = (Binding<ch.abacus.android.lib.lock.AppLockState>) linker.requestBinding("ch.abacus.android.lib.lock.AppLockState", AccountDetailsActivity.class, AccountDetailsActivity$$InjectAdapter.class.getClassLoader());
   eventReporter = (Binding<ch.abacus.android.abaclik2.util.event.EventReporter>) linker.requestBinding("ch.abacus.android.abaclik2.util.event.EventReporter", AccountDetailsActivity.class, AccountDetailsActivity$$InjectAdapter.class.getClassLoader());
   accountManager = (Binding<ch.abacus.android.abaclik2.manager.AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", AccountDetailsActivity.class, AccountDetailsActivity$$InjectAdapter.class.getClassLoader());
   communicationUtil = (Binding<ch.abacus.android.abainbox.util.CommunicationUtil>) linker.requestBinding("ch.abacus.android.abainbox.util.CommunicationUtil", AccountDetailsActivity.class, AccountDetailsActivity$$InjectAdapter.class.getClassLoader());
   godModeDetector = (Binding<ch.abacus.android.lib.debug.GodModeDetector>) linker.requestBinding("ch.abacus.android.lib.debug.GodModeDetector", AccountDetailsActivity.class, AccountDetailsActivity$$InjectAdapter.class.getClassLoader());

    // Requested under the "members/" key, so only FormActivity's fields are injected and no
    // FormActivity instance is ever built.
    supertype = (Binding<ch.abacus.android.abaclik2.activity.base.FormActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.FormActivity", AccountDetailsActivity.class, AccountDetailsActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency is registered as a members-injection dependency, because the activity gets
    // its values through fields and not through a constructor.
    injectMembersBindings.add(appConfigUtils);
    injectMembersBindings.add(appLockState);
    injectMembersBindings.add(eventReporter);
    injectMembersBindings.add(accountManager);
    injectMembersBindings.add(communicationUtil);
    injectMembersBindings.add(godModeDetector);

    injectMembersBindings.add(supertype);
  }

  @Override
  public AccountDetailsActivity get() {
    // The activity is built with its no-argument constructor and receives its values only through
    // injectMembers.
    AccountDetailsActivity result = new AccountDetailsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AccountDetailsActivity object) {
    object.appConfigUtils= appConfigUtils.get();
    object.appLockState= appLockState.get();
    object.eventReporter= eventReporter.get();
    object.accountManager= accountManager.get();
    object.communicationUtil= communicationUtil.get();
    object.godModeDetector= godModeDetector.get();

    // The superclass fields are filled after this class's six fields, on the same object.
    supertype.injectMembers(object);
  }

}
