/*
 * Dagger binding that fills BaseSyncTask's injected fields. attach looks up one binding per field
 * by key, getDependencies reports them for graph validation, and injectMembers copies each
 * resolved instance into the task before the BaseTask members binding injects the superclass
 * fields. attach must run before injectMembers, or the binding fields are still null.
 */
package ch.abacus.android.abainbox.util;

import android.accounts.AccountManager;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.lib.util.concurrent.BaseTask;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link ch.abacus.android.abainbox.util.BaseSyncTask}'s members.
 */
public final class BaseSyncTask$$InjectAdapter
    extends Binding<BaseSyncTask> {

  private Binding<CommunicationUtil> m_CommunicationUtil;
  private Binding<AccountManager> m_AndroidAccountManager;
  private Binding<AbaCliKAccountManager> m_AbaClikAccountManager;
  private Binding<RequestBuilder> m_RequestBuilder;
  private Binding<AbaClikNotificationManager> m_notificationManager;

  private Binding<BaseTask> supertype;

  public BaseSyncTask$$InjectAdapter() {
    // A null provide key together with a "members/" key means this binding only injects into
    // existing instances and never creates tasks itself; it is not a singleton.
    super(null, "members/ch.abacus.android.abainbox.util.BaseSyncTask", false,
        BaseSyncTask.class);
  }

  @Override
  public void attach(final Linker linker) {
    m_CommunicationUtil = (Binding<CommunicationUtil>) linker.requestBinding("ch.abacus.android.abainbox.util.CommunicationUtil",
        BaseSyncTask.class, BaseSyncTask$$InjectAdapter.class.getClassLoader());
    m_AndroidAccountManager = (Binding<AccountManager>) linker.requestBinding("android.accounts.AccountManager",
        BaseSyncTask.class, BaseSyncTask$$InjectAdapter.class.getClassLoader());
    m_AbaClikAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding(
        "ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", BaseSyncTask.class,
        BaseSyncTask$$InjectAdapter.class.getClassLoader());
    m_RequestBuilder = (Binding<RequestBuilder>) linker.requestBinding("ch.abacus.android.abainbox.util.RequestBuilder",
        BaseSyncTask.class, BaseSyncTask$$InjectAdapter.class.getClassLoader());
    m_notificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding(
        "ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", BaseSyncTask.class,
        BaseSyncTask$$InjectAdapter.class.getClassLoader());
    // Requested by members key, not required to have injections and marked as library, so the link
    // still succeeds if the superclass has no injectable fields.
    supertype = (Binding<BaseTask>) linker.requestBinding("members/ch.abacus.android.lib.util.concurrent.BaseTask",
        BaseSyncTask.class, BaseSyncTask$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(final Set<Binding<?>> getBindings,
                              final Set<Binding<?>> injectMembersBindings) {
    // Every binding is a members-injection dependency because it feeds a field assignment rather
    // than a constructor.
    injectMembersBindings.add(m_CommunicationUtil);
    injectMembersBindings.add(m_AndroidAccountManager);
    injectMembersBindings.add(m_AbaClikAccountManager);
    injectMembersBindings.add(m_RequestBuilder);
    injectMembersBindings.add(m_notificationManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(final BaseSyncTask object) {
    // Assigns the fields directly, which also works for the protected notification manager because
    // this adapter is in the same package.
    object.m_CommunicationUtil = m_CommunicationUtil.get();
    object.m_AndroidAccountManager = m_AndroidAccountManager.get();
    object.m_AbaClikAccountManager = m_AbaClikAccountManager.get();
    object.m_RequestBuilder = m_RequestBuilder.get();
    object.m_notificationManager = m_notificationManager.get();
    supertype.injectMembers(object);
  }

}
