/*
 * Background sync task that downloads one dossier document's bytes from the server and attaches
 * them to the matching local document record. execute runs the base implementation, opens
 * communication to get a CommunicationState, reads the action, storage id and document id from the
 * extras, and dispatches to fetchDocument only for ACTION_ESS_FETCH_DOCUMENT. fetchDocument
 * reports its outcome through the error field of a FetchDocumentEvent instead of throwing.
 */
package ch.abacus.android.abainbox.services.dossier;

import android.content.Context;
import android.os.Bundle;

import ch.abacus.android.abainbox.data.DossierDocument;
import ch.abacus.android.abainbox.events.BaseAccountEvent;
import ch.abacus.android.abainbox.events.FetchDocumentEvent;
import ch.abacus.android.abainbox.store.DossierDocumentStore;
import ch.abacus.android.abainbox.util.BaseSyncTask;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import javax.inject.Inject;

public class DossierSyncTask extends BaseSyncTask<BaseAccountEvent> {

    private static final String NAME = "DossierSyncTask";

    /**
     * Matched against the "Action" extra; the value is the simple class name plus a suffix, i.e.
     * "DossierSyncTask.essFetchDocument".
     */
    public static final String ACTION_ESS_FETCH_DOCUMENT = DossierSyncTask.class.getSimpleName() + ".essFetchDocument";

    /**
     * Set by DossierSyncTask$$InjectAdapter; stays null until members injection has run.
     */
    @Inject
    CommunicationUtil m_CommunicationUtil;
    @Inject
    DossierDocumentStore m_DossierDocumentStore;

    public DossierSyncTask(Context context, Bundle extras) {
        super(context, extras);
    }

    @Override
    public FetchDocumentEvent execute(TaskCallbacks callbacks) throws Exception {

        super.execute(callbacks);

        Bundle extras = getExtras();
        String action = extras.getString("Action");

        /** Init communication */
        CommunicationState state = initCommunication();

        // A missing mandant is sent as 0, because fetchDocument takes a primitive int and unboxing
        // null would throw.
        Integer mandant = state.abaclikAccount.getMandant();
        if (mandant == null) {
            mandant = 0;
        }
        String storageId = extras.getString("StorageID");
        String documentId = extras.getString("DocumentId");

        // Any other action, including a missing "Action" extra (null), fails with a
        // RuntimeException naming it.
        if (ACTION_ESS_FETCH_DOCUMENT.equals(action)) {
            return fetchDocument(state, mandant, storageId, documentId);

        } else {
            throw new RuntimeException("invalid action: " + action);
        }
    }

    /**
     * A failed download or missing record only sets event.error; exceptions from callServer or the
     * store still propagate to the caller.
     */
    private FetchDocumentEvent fetchDocument(CommunicationState state, int mandant, String storageId, String documentId)
            throws Exception {

        FetchDocumentEvent event = new FetchDocumentEvent();
        event.accountName = state.systemAccount.name;
        event.documentId = documentId;
        event.storageId = storageId;

        // Only the second element of the callServer result holds the payload, typed byte[] as
        // requested.
        byte[] data = callServer(state,
                m_RequestBuilder.buildEssFetchDocument(state.session.id, mandant, storageId, documentId), byte[].class).second;
        // Null or empty data counts as a failed download, and the store is then not consulted at
        // all.
        if (data == null || data.length <= 0) {
            event.error = "Document data could not be downloaded";
        } else {
            // The local record must already exist; the downloaded bytes are only attached to it,
            // never used to create one.
            DossierDocument document = m_DossierDocumentStore.loadByStorageId(state.abaclikAccount, storageId, documentId);
            if (document == null) {
                event.error = "No document in store";
            } else {
                m_DossierDocumentStore.insertDocumentData(document, data);
            }
        }

        return event;
    }
}
