/*
 * Account event naming one document by storage id and document id; DossierSyncTask.fetchDocument
 * fills it and sets error on failure.
 */
package ch.abacus.android.abainbox.events;

@SuppressWarnings("SpellCheckingInspection")
public class FetchDocumentEvent extends BaseAccountEvent {

    public String storageId;
    public String documentId;

}
