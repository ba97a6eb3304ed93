package ch.abacus.android.abaclik2.manager;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Link;
import ch.abacus.android.abaclik2.data.LinkDao;

import java.util.List;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Enumerator look-ups shared by the managers: links between local and remote enumerators, soft
 * deletion and listing by type.
 */
@Singleton
public class EnumeratorHelper {

    private final DaoSession daoSession;

    @Inject
    public EnumeratorHelper(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * Returns the enumerator of the given account that the source enumerator is linked to, or null
     * if there is no link (or no account).
     */
    public Enumerator resolveLink(Enumerator source, AbaCliKAccount account) {
        if (source == null || account == null || source.getId() == null || account.getId() == null) {
            return null;
        }

        QueryBuilder<Link> qb = daoSession.getLinkDao().queryBuilder();
        qb.where(LinkDao.Properties.AccountId.eq(account.getId()),
                LinkDao.Properties.Type.eq(source.getType()),
                LinkDao.Properties.SourceId.eq(source.getId()));
        // linkEnumerator keeps one link per account, type and source
        qb.limit(1);
        Link link = qb.unique();
        return link != null ? link.getTarget() : null;
    }

    /**
     * Flags the enumerator as deleted; the row is kept. An unknown id is ignored.
     */
    public void softDelete(Long enumeratorId) {
        Objects.requireNonNull(enumeratorId);
        Enumerator enumerator = daoSession.getEnumeratorDao().load(enumeratorId);
        if (enumerator != null) {
            enumerator.setDeleted(true);
            daoSession.getEnumeratorDao().update(enumerator);
        }
    }

    /**
     * All enumerators of the given type that belong to the account, deleted ones included.
     */
    public List<Enumerator> findByAccountAndType(long accountId, Enumerator.Type type) {
        QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
        qb.where(EnumeratorDao.Properties.AccountId.eq(accountId),
                EnumeratorDao.Properties.Type.eq(type.id));
        return qb.list();
    }
}
