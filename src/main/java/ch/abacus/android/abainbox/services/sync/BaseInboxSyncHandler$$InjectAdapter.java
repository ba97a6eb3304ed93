/*
 * Dagger 1 members-injection binding that fills the eight @Inject fields of BaseInboxSyncHandler
 * and then the fields of its LegacySyncHandler parent. The linker calls attach to resolve one
 * binding per field by type key. It calls getDependencies to learn what those bindings are, and
 * injectMembers to copy each binding's instance into the object. attach has to run before
 * injectMembers, because every Binding field stays null until then and injectMembers would throw a
 * NullPointerException.
 */
package ch.abacus.android.abainbox.services.sync;

import android.accounts.AccountManager;
import android.content.Context;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.sync.impl.legacy.handler.LegacySyncHandler;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.RequestBuilder;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * A {@code dagger.internal.Binding<T>} implementation which injects
 * the annotated fields.
 */
public final class BaseInboxSyncHandler$$InjectAdapter extends Binding<BaseInboxSyncHandler> {
  /**
   * One resolved binding per injected field, plus supertype for the parent class; all of them are
   * null until attach runs.
   */
  private Binding<EventBus> m_EventBus;
  private Binding<CommunicationUtil> m_CommunicationUtil;
  private Binding<AccountManager> m_AndroidAccountManager;
  private Binding<AbaCliKAccountManager> m_AbaClikAccountManager;
  private Binding<Context> m_Context;
  private Binding<RequestBuilder> m_RequestBuilder;
  private Binding<Gson> m_Gson;
  private Binding<AbaClikNotificationManager> m_NotificationManager;
  private Binding<LegacySyncHandler> supertype;

  public BaseInboxSyncHandler$$InjectAdapter() {
    // The null provide key and the members/ key register this binding for injecting the fields of
    // existing instances, not for constructing them, and false marks it as not a singleton.
    super(null, "members/ch.abacus.android.abainbox.services.sync.BaseInboxSyncHandler", false, BaseInboxSyncHandler.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the fully qualified type name, so the binding found is whatever the object graph
    // provides for that type, and BaseInboxSyncHandler is passed as the requiring class.
    m_EventBus = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", BaseInboxSyncHandler.class, BaseInboxSyncHandler$$InjectAdapter.class.getClassLoader());
    m_CommunicationUtil = (Binding<CommunicationUtil>) linker.requestBinding("ch.abacus.android.abainbox.util.CommunicationUtil", BaseInboxSyncHandler.class, BaseInboxSyncHandler$$InjectAdapter.class.getClassLoader());
    m_AndroidAccountManager = (Binding<AccountManager>) linker.requestBinding("android.accounts.AccountManager", BaseInboxSyncHandler.class, BaseInboxSyncHandler$$InjectAdapter.class.getClassLoader());
    m_AbaClikAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", BaseInboxSyncHandler.class, BaseInboxSyncHandler$$InjectAdapter.class.getClassLoader());
    m_Context = (Binding<Context>) linker.requestBinding("android.content.Context", BaseInboxSyncHandler.class, BaseInboxSyncHandler$$InjectAdapter.class.getClassLoader());
    m_RequestBuilder = (Binding<RequestBuilder>) linker.requestBinding("ch.abacus.android.abainbox.util.RequestBuilder", BaseInboxSyncHandler.class, BaseInboxSyncHandler$$InjectAdapter.class.getClassLoader());
    m_Gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", BaseInboxSyncHandler.class, BaseInboxSyncHandler$$InjectAdapter.class.getClassLoader());
    m_NotificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", BaseInboxSyncHandler.class, BaseInboxSyncHandler$$InjectAdapter.class.getClassLoader());
    // The parent is requested under its members/ key, so this is its field-injection binding and
    // not a provider of a LegacySyncHandler instance.
    supertype = (Binding<LegacySyncHandler>) linker.requestBinding("members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.LegacySyncHandler", BaseInboxSyncHandler.class, BaseInboxSyncHandler$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency is reported as a members-injection dependency and none goes into
    // getBindings, which matches this binding never providing an instance.
    injectMembersBindings.add(m_EventBus);
    injectMembersBindings.add(m_CommunicationUtil);
    injectMembersBindings.add(m_AndroidAccountManager);
    injectMembersBindings.add(m_AbaClikAccountManager);
    injectMembersBindings.add(m_Context);
    injectMembersBindings.add(m_RequestBuilder);
    injectMembersBindings.add(m_Gson);
    injectMembersBindings.add(m_NotificationManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(BaseInboxSyncHandler object) {
    // get is called on each binding at injection time, so each field receives whatever that
    // binding yields on this call.
    object.m_EventBus = m_EventBus.get();
    object.m_CommunicationUtil = m_CommunicationUtil.get();
    object.m_AndroidAccountManager = m_AndroidAccountManager.get();
    object.m_AbaClikAccountManager = m_AbaClikAccountManager.get();
    object.m_Context = m_Context.get();
    object.m_RequestBuilder = m_RequestBuilder.get();
    object.m_Gson = m_Gson.get();
    object.m_NotificationManager = m_NotificationManager.get();
    // The parent's fields are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
