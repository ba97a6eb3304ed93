package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.Dossier;
import ch.abacus.android.abainbox.data.DossierDao;
import ch.abacus.android.abainbox.data.DossierDocument;
import ch.abacus.android.abainbox.data.DossierDocumentDao;
import ch.abacus.android.abainbox.services.dossier.data.DossierDocumentItem;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * The documents of the account's dossiers. A document's content is fetched on demand and kept in a
 * file of DossierFileStore; the row holds that file's name.
 */
public class DossierDocumentStore {

    private final DaoSession daoSession;
    private final EventBus eventBus;

    /**
     * Injected when the store comes from the object graph. A store built by hand can look up
     * documents but cannot store their content.
     */
    @Inject
    DossierFileStore m_DossierFileStore;

    @Inject
    public DossierDocumentStore(DaoSession daoSession, EventBus eventBus) {
        this.daoSession = daoSession;
        this.eventBus = eventBus;
    }

    /** The number of stored documents of the dossier. */
    public long getCount(Long dossierId) {
        return daoSession.getDossierDocumentDao().queryBuilder()
                .where(DossierDocumentDao.Properties.DossierId.eq(dossierId))
                .count();
    }

    /** The account's document with the given storage and document id, or null. */
    public DossierDocument loadByStorageId(AbaCliKAccount account, String storageId, String documentId) {
        List<DossierDocument> documents = daoSession.getDossierDocumentDao().queryBuilder()
                .where(DossierDocumentDao.Properties.AccountId.eq(account.getId()),
                        DossierDocumentDao.Properties.StorageId.eq(storageId),
                        DossierDocumentDao.Properties.DocumentId.eq(documentId))
                .limit(1)
                .list();
        return documents.isEmpty() ? null : documents.get(0);
    }

    /** The account's document whose content is the given file, or null. */
    public DossierDocument loadByFile(long accountId, File file) {
        List<DossierDocument> documents = daoSession.getDossierDocumentDao().queryBuilder()
                .where(DossierDocumentDao.Properties.AccountId.eq(accountId),
                        DossierDocumentDao.Properties.DataFileName.eq(file.getName()))
                .limit(1)
                .list();
        return documents.isEmpty() ? null : documents.get(0);
    }

    /**
     * Stores downloaded content as the document's file, replacing an earlier file of the document.
     */
    public void insertDocumentData(DossierDocument document, byte[] data) throws IOException {
        AbaCliKAccount account = daoSession.getAbaCliKAccountDao().load(document.getAccountId());
        File file = m_DossierFileStore.storeData(account, data);
        String oldFileName = document.getDataFileName();
        document.setDataFileName(file.getName());
        daoSession.getDossierDocumentDao().update(document);
        if (oldFileName != null) {
            m_DossierFileStore.delete(account, oldFileName);
        }
    }

    /**
     * Replaces the documents of the account's dossiers with the ones from the server; each document
     * belongs to the dossier with its storage id. A document that is still listed keeps its row and
     * its downloaded content unless it was modified since. Documents of unknown dossiers are
     * skipped.
     */
    public void saveServerItems(final AbaCliKAccount account, final List<DossierDocumentItem> items) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                DossierDocumentDao dao = daoSession.getDossierDocumentDao();
                Map<String, Dossier> dossiers = new HashMap<>();
                for (Dossier dossier : daoSession.getDossierDao().queryBuilder()
                        .where(DossierDao.Properties.AccountId.eq(account.getId())).list()) {
                    dossiers.put(String.valueOf(dossier.getStorageId()), dossier);
                }
                Map<String, DossierDocument> existing = new HashMap<>();
                for (DossierDocument document : dao.queryBuilder()
                        .where(DossierDocumentDao.Properties.AccountId.eq(account.getId())).list()) {
                    existing.put(document.getStorageId() + "/" + document.getDocumentId(), document);
                }
                for (DossierDocumentItem item : items) {
                    Dossier dossier = dossiers.get(item.sid != null ? item.sid.trim() : null);
                    if (dossier == null) {
                        continue;
                    }
                    DossierDocument document = existing.remove(item.sid + "/" + item.did);
                    if (document == null) {
                        document = new DossierDocument();
                        document.setAccountId(account.getId());
                        document.setStorageId(item.sid);
                        document.setDocumentId(item.did);
                    } else if (item.modificationDate != null
                            && !item.modificationDate.equals(document.getModificationDate())) {
                        // changed on the server: the downloaded content is outdated
                        deleteFile(account, document);
                    }
                    document.setDossierId(dossier.getId());
                    document.setName(item.name);
                    document.setType(item.type);
                    document.setSubType(item.subType);
                    document.setSize((long) item.size);
                    document.setCreationDate(item.creationDate);
                    document.setModificationDate(item.modificationDate);
                    dao.insertOrReplace(document);
                }
                for (DossierDocument removed : existing.values()) {
                    deleteFile(account, removed);
                    dao.delete(removed);
                }
            }
        });
    }

    private void deleteFile(AbaCliKAccount account, DossierDocument document) {
        if (document.getDataFileName() != null) {
            if (m_DossierFileStore != null) {
                m_DossierFileStore.delete(account, document.getDataFileName());
            }
            document.setDataFileName(null);
        }
    }
}
