/*
 * Supplies MailReport instances to Dagger's object graph: attach looks up the AppLockState and
 * AbaClikNotificationManager bindings through the linker, getDependencies reports both as
 * member-injection dependencies, and get builds a MailReport with its no-argument constructor and
 * then fills both fields through injectMembers. attach must run before get or injectMembers,
 * because both read the bindings it sets.
 */
package ch.abacus.android.abaclik2.activity.item.tasks;

import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.lib.lock.AppLockState;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that creates MailReport instances and injects their members.
 */
public final class MailReport$$InjectAdapter extends Binding<MailReport> {

  private Binding<AppLockState> appLockState;
  private Binding<AbaClikNotificationManager> notificationManager;

  public MailReport$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, the singleton flag (true,
    // matching the @Singleton annotation on MailReport) and the class that requires this binding.
    super("ch.abacus.android.abaclik2.activity.item.tasks.MailReport", "members/ch.abacus.android.abaclik2.activity.item.tasks.MailReport", true, MailReport.class);
  }

  @Override
  public void attach(Linker linker) {
    appLockState = (Binding<AppLockState>) linker.requestBinding("ch.abacus.android.lib.lock.AppLockState", MailReport.class, MailReport$$InjectAdapter.class.getClassLoader());
    notificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", MailReport.class, MailReport$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(appLockState);
    injectMembersBindings.add(notificationManager);
  }

  @Override
  public MailReport get() {
    MailReport result = new MailReport();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MailReport object) {
    // The fields are assigned directly, so they must stay at least package-visible in MailReport.
    object.appLockState = appLockState.get();
    object.notificationManager = notificationManager.get();
  }
}
