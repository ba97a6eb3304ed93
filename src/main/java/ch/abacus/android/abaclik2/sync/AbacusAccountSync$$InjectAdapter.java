/*
 * Fills the nine injectable fields of an existing AbacusAccountSync from the Dagger object graph.
 * The Linker first calls attach, which resolves one Binding per field by its fully qualified type
 * key. getDependencies then reports those bindings so the graph can be checked and linked.
 * injectMembers finally copies each binding's current value into the target. Calling injectMembers
 * before attach fails, because the binding fields are still null until then.
 */
package ch.abacus.android.abaclik2.sync;

import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEnumeratorMapper;
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.lib.injection.ObjectGraphHolder;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>Members injection adapter for {@link ch.abacus.android.abaclik2.sync.AbacusAccountSync}.</p>
 */
public final class AbacusAccountSync$$InjectAdapter extends Binding<AbacusAccountSync> {
  /**
   * Each field holds the resolved binding for one injected field of AbacusAccountSync; all of them
   * stay null until attach runs.
   */
  private Binding<AbaClikApplicationProperties> applicationProperties;
  private Binding<CommunicationUtil> communicationUtil;
  private Binding<AbaCliKAccountManager> abaCliKAccountManager;
  private Binding<AbaClikNotificationManager> notificationManager;
  private Binding<ObjectGraphHolder> objectGraphHolder;
  private Binding<DaoSession> daoSession;
  private Binding<EventBus> eventBus;
  private Binding<DBToEnumeratorMapper> dbToEnumeratorMapperV1;
  /**
   * The v2_1 mapper has the same simple name as the imported v1 mapper, so it is written fully
   * qualified; the two are told apart only by their package-qualified keys.
   */
  private Binding<ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.DBToEnumeratorMapper> dbToEnumeratorMapperV2;

  /**
   * A null provide key together with the members/ key means this binding can inject into an
   * instance but offers no way to construct one, which matches the absence of a get override;
   * false marks it as not a singleton.
   */
  public AbacusAccountSync$$InjectAdapter() {
    super(null, "members/ch.abacus.android.abaclik2.sync.AbacusAccountSync", false, AbacusAccountSync.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are fully qualified class names, so the graph must bind exactly these types;
    // AbacusAccountSync.class is passed as the requiring type of each binding.
    applicationProperties = (Binding<AbaClikApplicationProperties>) linker.requestBinding("ch.abacus.android.abaclik2.application.AbaClikApplicationProperties", AbacusAccountSync.class, AbacusAccountSync$$InjectAdapter.class.getClassLoader());
    communicationUtil = (Binding<CommunicationUtil>) linker.requestBinding("ch.abacus.android.abainbox.util.CommunicationUtil", AbacusAccountSync.class, AbacusAccountSync$$InjectAdapter.class.getClassLoader());
    abaCliKAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", AbacusAccountSync.class, AbacusAccountSync$$InjectAdapter.class.getClassLoader());
    notificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", AbacusAccountSync.class, AbacusAccountSync$$InjectAdapter.class.getClassLoader());
    objectGraphHolder = (Binding<ObjectGraphHolder>) linker.requestBinding("ch.abacus.android.lib.injection.ObjectGraphHolder", AbacusAccountSync.class, AbacusAccountSync$$InjectAdapter.class.getClassLoader());
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", AbacusAccountSync.class, AbacusAccountSync$$InjectAdapter.class.getClassLoader());
    eventBus = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", AbacusAccountSync.class, AbacusAccountSync$$InjectAdapter.class.getClassLoader());
    dbToEnumeratorMapperV1 = (Binding<DBToEnumeratorMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEnumeratorMapper", AbacusAccountSync.class, AbacusAccountSync$$InjectAdapter.class.getClassLoader());
    dbToEnumeratorMapperV2 = (Binding<ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.DBToEnumeratorMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.DBToEnumeratorMapper", AbacusAccountSync.class, AbacusAccountSync$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All nine go into injectMembersBindings rather than getBindings, because each one feeds a
    // field assignment and none feeds a constructor argument.
    injectMembersBindings.add(applicationProperties);
    injectMembersBindings.add(communicationUtil);
    injectMembersBindings.add(abaCliKAccountManager);
    injectMembersBindings.add(notificationManager);
    injectMembersBindings.add(objectGraphHolder);
    injectMembersBindings.add(daoSession);
    injectMembersBindings.add(eventBus);
    injectMembersBindings.add(dbToEnumeratorMapperV1);
    injectMembersBindings.add(dbToEnumeratorMapperV2);
  }

  @Override
  public void injectMembers(AbacusAccountSync object) {
    // The assignments write AbacusAccountSync's fields directly, which works only while those
    // fields are not private and this class stays in the same package.
    object.applicationProperties = applicationProperties.get();
    object.communicationUtil = communicationUtil.get();
    object.abaCliKAccountManager = abaCliKAccountManager.get();
    object.notificationManager = notificationManager.get();
    object.objectGraphHolder = objectGraphHolder.get();
    object.daoSession = daoSession.get();
    object.eventBus = eventBus.get();
    object.dbToEnumeratorMapperV1 = dbToEnumeratorMapperV1.get();
    object.dbToEnumeratorMapperV2 = dbToEnumeratorMapperV2.get();
  }
}
