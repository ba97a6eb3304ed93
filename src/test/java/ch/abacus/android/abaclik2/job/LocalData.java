package ch.abacus.android.abaclik2.job;

import ch.abacus.android.abaclik2.application.AbaClikApplicationModule;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;

import org.robolectric.RuntimeEnvironment;

/** The app's own database in the job tests: a session, the built-in personal account, and a project of it. */
final class LocalData {

    private LocalData() {
    }

    static DaoSession db() {
        return AbaClikApplicationModule.getDaoMasterInstance(RuntimeEnvironment.getApplication()).newSession();
    }

    static AbaCliKAccount personal(DaoSession db) {
        return db.getAbaCliKAccountDao().queryBuilder()
                .where(AbaCliKAccountDao.Properties.GlobalId.eq(AbaCliKAccountManager.BUILTIN_ACCOUNT_PERSONAL.getGlobalId()))
                .unique();
    }

    /** A project of the account, stored as the app keeps the projects it offers in its pickers. */
    static Enumerator project(DaoSession db, long accountId, String label) {
        Enumerator project = new Enumerator();
        project.setTypeEnum(Enumerator.Type.PROJECT);
        project.setAccountId(accountId);
        project.setLabel(label);
        db.getEnumeratorDao().insert(project);
        return project;
    }
}
