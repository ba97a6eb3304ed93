/*
 * Synchronises per-account configuration from the server under the "ess" config path.
 * onPerformSync makes one list-categories call, whose response feeds the address book and the
 * stored configuration properties. If the account has the dossier browser self-service function,
 * it also downloads the dossier list. It always attempts the startable-process download, then
 * writes a MetaData row keyed by the same config oid that getSyncState passes to the account
 * manager.
 */
package ch.abacus.android.abainbox.services.sync;

import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.MetaData;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abainbox.events.ProcessesSynchronizedEvent;
import ch.abacus.android.abainbox.services.dossier.response.ResponseBrowseDossierList;
import ch.abacus.android.abainbox.services.peng.response.ResponseDownloadStartableProcesses;
import ch.abacus.android.abainbox.services.sync.response.ResponseListCategories;
import ch.abacus.android.abainbox.store.AddressStore;
import ch.abacus.android.abainbox.store.DossierStore;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.ConfigurationProperty;
import ch.abacus.android.abainbox.util.SelfServiceFunction;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;

public class InboxConfigSyncHandler extends BaseInboxSyncHandler {

  private static final String TAG = InboxConfigSyncHandler.class.getSimpleName();
  public static final String CONFIG_PATH = "ess";

  @Inject
  DossierStore m_DossierStore;
  @Inject
  AddressStore m_AddressStore;
  @Inject
  ProcessDefinitionStore m_ProcesDefinitionStore;
  @Inject
  DaoSession daoSession;

  /**
   * A DISABLED result from the base class is returned unchanged. Otherwise the account manager's
   * up-to-date flag for this config oid decides between ENABLED_UP_TO_DATE and ENABLED.
   */
  @Override
  public SyncHandler.State getSyncState(CommunicationState comm, Bundle extras) {

    SyncHandler.State state = super.getSyncState(comm, extras);
    if (state == SyncHandler.State.DISABLED) {
      return state;
    }

    if (m_AbaClikAccountManager.getSyncState(comm.abaclikAccount, AbaCliKAccountManager.getConfigOid(comm.abaclikAccount, CONFIG_PATH), 0).upToDate) {
      return SyncHandler.State.ENABLED_UP_TO_DATE;
    }

    return SyncHandler.State.ENABLED;
  }

  @Override
  public void onPerformSync(final CommunicationState comm, final Bundle extras, final SyncResult syncResult,
                            ExecutionContext executionContext) throws Exception {

    // The timestamp is taken before any server call, so the stored date is when this sync started,
    // not when it finished.
    final Date syncDate = new Date();

    AbaCliKAccount account = comm.abaclikAccount;

    // Exceptions from callServer here, or from the dossier download, leave onPerformSync before
    // the MetaData row is written. A failed sync therefore records no completion date.
    ResponseListCategories responseListCategories =
        callServer(comm, m_RequestBuilder.buildListCategories(comm.session.id, account.getMandant()), ResponseListCategories.class).second;

    syncAddressBook(comm, responseListCategories);
    syncConfigurationProperties(comm, responseListCategories);

    if (m_AbaClikAccountManager.getSelfServiceFunction(account, SelfServiceFunction.dossierEmployeeBrowser, false)) {
      syncEssDossierList(comm);
    }
    syncStartableProcesses(comm);

    MetaData entity = new MetaData();
    entity.setAccount(comm.abaclikAccount);
    entity.setOid(AbaCliKAccountManager.getConfigOid(comm.abaclikAccount, CONFIG_PATH).toString());
    entity.setDate(syncDate);
    entity.setExpiration_date(null);
    entity.setExtras(null);

    // insertOrReplace keeps a single MetaData row per config oid. Each successful sync overwrites
    // the previous date.
    daoSession.getMetaDataDao().insertOrReplace(entity);
  }

  /**
   * Saves the server's recipient addresses, then stores the "me" entry on the account.
   */
  private void syncAddressBook(CommunicationState comm, ResponseListCategories catories) {
    m_AddressStore.saveServerItems(comm.abaclikAccount, catories.configurationProperties.recipientAddresses);

    // Refreshing inside the transaction reloads the account from the database before setMe and
    // update. Without it, stale in-memory fields of comm.abaclikAccount would be written back over
    // changes made elsewhere.
    daoSession.runInTx(() -> {
      daoSession.refresh(comm.abaclikAccount);
      m_AbaClikAccountManager.setMe(comm.abaclikAccount, catories.configurationProperties.me);
      daoSession.update(comm.abaclikAccount);
    });
  }

  private void syncConfigurationProperties(CommunicationState comm, ResponseListCategories catories) {
    // The map collects only handlerEssActive. When the server omits that value, the map stays
    // empty and an empty JSON object is still passed to setRootProperty.
    Map<String, Object> map = new TreeMap<>();

    // only retrieve what we are interested
    Boolean handlerEssActive = catories.configurationProperties.handlerEssActive;
    if (handlerEssActive != null) {
      map.put(ConfigurationProperty.handlerEssActive.id, handlerEssActive);
    }

    daoSession.runInTx(() -> {
      daoSession.refresh(comm.abaclikAccount);
      // The account is written back only when setRootProperty returns true.
      if (m_AbaClikAccountManager.setRootProperty(comm.abaclikAccount, "configurationProperties", m_Gson.toJsonTree(map))) {
        daoSession.update(comm.abaclikAccount);
      }
    });
  }

  private void syncEssDossierList(CommunicationState comm) throws Exception {

    AbaCliKAccount account = comm.abaclikAccount;

    ResponseBrowseDossierList result =
        callServer(comm, m_RequestBuilder.buildEssBrowseDossierList(comm.session.id, account.getMandant()), ResponseBrowseDossierList.class).second;

    // Errors here are not caught, so they propagate through onPerformSync.
    m_DossierStore.saveServerItems(comm.abaclikAccount, result.items);
  }

  private void syncStartableProcesses(CommunicationState comm) {

    // Failures are logged and swallowed. The MetaData write in onPerformSync still happens if only
    // this download fails.
    try {
      AbaCliKAccount account = comm.abaclikAccount;

      ResponseDownloadStartableProcesses response =
          callServer(comm, m_RequestBuilder.buildDownloadStartableProcesses(comm.session.id, account.getMandant()), ResponseDownloadStartableProcesses.class).second;

      m_ProcesDefinitionStore.saveServerItems(comm.abaclikAccount, response.items);
    } catch (Exception e) {
      Log.e(TAG, null, e);
    }

    // Posted after both success and failure, so subscribers are notified even when no process
    // definitions were saved.
    m_EventBus.post(new ProcessesSynchronizedEvent());
  }

}
