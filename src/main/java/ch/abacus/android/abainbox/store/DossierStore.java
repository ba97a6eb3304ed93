package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.Dossier;
import ch.abacus.android.abainbox.data.DossierDao;
import ch.abacus.android.abainbox.data.DossierDocumentDao;
import ch.abacus.android.abainbox.services.dossier.data.DossierItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The employee dossiers of an account as listed by the server. A dossier's documents are kept by
 * DossierDocumentStore.
 */
@Singleton
public class DossierStore {

    private final DaoSession daoSession;

    @Inject
    public DossierStore(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Dossier load(long id) {
        return daoSession.getDossierDao().load(id);
    }

    /** The account's dossiers, ordered by name. */
    public List<Dossier> loadAll(AbaCliKAccount account) {
        return daoSession.getDossierDao().queryBuilder()
                .where(DossierDao.Properties.AccountId.eq(account.getId()))
                .orderAsc(DossierDao.Properties.Name)
                .list();
    }

    /**
     * Replaces the account's dossiers with the ones from the server. A dossier that is still
     * listed keeps its row, and so its documents; the documents of a dossier no longer listed are
     * deleted with it. A null list leaves the stored dossiers unchanged.
     */
    public void saveServerItems(final AbaCliKAccount account, final List<DossierItem> items) {
        if (items == null) {
            return;
        }
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                DossierDao dao = daoSession.getDossierDao();
                Map<Long, Dossier> existing = new HashMap<>();
                for (Dossier dossier : loadAll(account)) {
                    existing.put(dossier.getStorageId(), dossier);
                }
                for (DossierItem item : items) {
                    Long storageId = item.sid != null ? Long.valueOf(item.sid.trim()) : null;
                    Dossier dossier = existing.remove(storageId);
                    if (dossier == null) {
                        dossier = new Dossier();
                        dossier.setAccountId(account.getId());
                        dossier.setStorageId(storageId);
                    }
                    dossier.setName(item.name);
                    dossier.setApplication(item.application);
                    dossier.setComment(item.comment);
                    dao.insertOrReplace(dossier);
                }
                for (Dossier removed : existing.values()) {
                    daoSession.getDossierDocumentDao().queryBuilder()
                            .where(DossierDocumentDao.Properties.DossierId.eq(removed.getId()))
                            .buildDelete()
                            .executeDeleteWithoutDetachingEntities();
                    dao.delete(removed);
                }
            }
        });
    }
}
