/*
 * Sync step that refreshes the documents of every dossier stored locally for the account. It loads
 * the account's dossiers from DossierStore and turns their storage ids into strings. It then sends
 * one ESS browse-dossier request carrying the session id, the account's mandant and the whole id
 * list. The documents in the reply are passed to DossierDocumentStore, which saves them for that
 * account. The injected stores must be set by the injection adapter before onPerformSync runs.
 */
package ch.abacus.android.abainbox.services.sync;

import android.content.SyncResult;
import android.os.Bundle;
import android.util.Pair;

import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abainbox.data.Dossier;
import ch.abacus.android.abainbox.services.dossier.data.DossierDocumentItem;
import ch.abacus.android.abainbox.services.dossier.response.ResponseBrowseDossier;
import ch.abacus.android.abainbox.store.AddressStore;
import ch.abacus.android.abainbox.store.DossierDocumentStore;
import ch.abacus.android.abainbox.store.DossierStore;
import ch.abacus.android.abainbox.util.CommunicationState;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.springframework.http.HttpHeaders;

public class InboxSyncEssDossierDocumentsHandler extends BaseInboxSyncHandler {

    private static final String TAG = InboxSyncEssDossierDocumentsHandler.class.getSimpleName();

    @Inject
    DossierStore m_DossierStore;
    @Inject
    DossierDocumentStore m_DossierDocumentStore;
    @Inject
    AddressStore m_AddressStore;

    public InboxSyncEssDossierDocumentsHandler() {
        super();
    }

    /**
     * Reports the handler as enabled whatever the communication state or extras, so it is never
     * skipped on that basis.
     */
    @Override
    public SyncHandler.State getSyncState(CommunicationState state, Bundle extras) {
        return SyncHandler.State.ENABLED;
    }

    @Override
    public void onPerformSync(CommunicationState state, Bundle extras, SyncResult syncResult, ExecutionContext executionContext) throws Exception {
        //1. list all dossiers
        //2. get id's
        //3. call server with mandant and dossier ids

        //step 1: list all dossiers
        List<Dossier> dossierList = m_DossierStore.loadAll(state.abaclikAccount);

        //step 2: get id's
        List<String> dossierIdList = new ArrayList<>();
        for (Dossier dossier : dossierList) {
            // Storage ids are sent in their decimal string form; a storage id of 42, for example,
            // becomes "42".
            dossierIdList.add(String.valueOf(dossier.getStorageId()));
        }

        // With no local dossiers no request is made, and the stored documents stay as they are.
        if (dossierIdList.isEmpty()) {
            return;
        }

        //step 3: call server with mandant and dossier ids
        String sessionId = state.session.id;
        Pair<HttpHeaders, ResponseBrowseDossier> responsePair = callServer(state, m_RequestBuilder.buildEssBrowseDossier(sessionId, state.abaclikAccount.getMandant(), dossierIdList), ResponseBrowseDossier.class);
        ResponseBrowseDossier response = responsePair.second;

        List<DossierDocumentItem> documents = response.documents;
        // A reply without a documents list leaves the store untouched instead of saving an empty
        // list.
        if (documents != null) {
            m_DossierDocumentStore.saveServerItems(state.abaclikAccount, documents);
        }
    }
}
