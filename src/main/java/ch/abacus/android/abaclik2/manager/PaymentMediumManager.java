/*
 * Manages payment media. Each one is stored as a PaymentMedium row linked to an Enumerator row of
 * type PAYMENT_MEDIUM, which carries its label, sub type, currency, account and read-only flag.
 * Construction writes to the database: it ensures a cash medium exists, then fills in missing
 * labels. Lookups filter or join on the enumerator's account. softDelete and deleteByAccount hand
 * enumerator lookup and soft deletion to EnumeratorHelper.
 */
package ch.abacus.android.abaclik2.manager;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.PaymentMedium;
import ch.abacus.android.abaclik2.data.PaymentMediumDao;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.data.Unit;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.base.Verify;
import com.google.common.collect.Lists;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * A manager for retrieval, creation, updating and deletion of payment mediums.
 */
@Singleton
public class PaymentMediumManager {

    private final Context context;
    private final DaoSession daoSession;
    private final EnumeratorHelper enumeratorHelper;

    @Inject
    public PaymentMediumManager(Context context, DaoSession daoSession, EnumeratorHelper enumeratorHelper) {
        this.context = context;
        this.daoSession = daoSession;
        this.enumeratorHelper = enumeratorHelper;

        // Both steps run during construction, so obtaining this manager from the graph already
        // reads, and may write, enumerator and payment medium rows.
        createDefaultPaymentMedium();
        updatePaymentMedia();
    }

    public Enumerator getDefault(AbaCliKAccount account) {
        final QueryBuilder<Enumerator> queryBuilder = daoSession.getEnumeratorDao().queryBuilder();
        // With a null account, or one without an id, no account filter is added and the first
        // payment medium enumerator of any account is returned. limit(1) stops unique from
        // throwing when several rows match, and the result is null when none exist.
        queryBuilder.where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.PAYMENT_MEDIUM.id));

        if (account != null && account.getId() != null) {
            queryBuilder.where(EnumeratorDao.Properties.AccountId.eq(account.getId()));
        }

        queryBuilder.limit(1);
        return queryBuilder.unique();
    }

    public void softDelete(final long paymentMediumId) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                PaymentMedium paymentMedium = daoSession.getPaymentMediumDao().load(paymentMediumId);
                // An unknown id throws VerifyException before any soft delete happens.
                Verify.verifyNotNull(paymentMedium);
                Long enumeratorId = paymentMedium.getEnumeratorId();
                // Only the enumerator is soft-deleted, through EnumeratorHelper; the PaymentMedium
                // row itself stays in place.
                enumeratorHelper.softDelete(enumeratorId);
            }
        });
    }

    public List<PaymentMedium> findByAccount(long accountId) {
        QueryBuilder<PaymentMedium> queryBuilder = daoSession.getPaymentMediumDao().queryBuilder();
        queryBuilder
                .join(PaymentMediumDao.Properties.EnumeratorId, Enumerator.class).where(EnumeratorDao.Properties.AccountId.eq(accountId));
        return queryBuilder.list();
    }

    public PaymentMedium findByEnumeratorId(long enumeratorId) {
        QueryBuilder<PaymentMedium> queryBuilder = daoSession.getPaymentMediumDao().queryBuilder();
        queryBuilder.where(PaymentMediumDao.Properties.EnumeratorId.eq(enumeratorId));
        return queryBuilder.unique();
    }

    public void deleteByAccount(long accountId) {
        List<Enumerator> enumerators = enumeratorHelper.findByAccountAndType(accountId, Enumerator.Type.PAYMENT_MEDIUM);
        Function<Enumerator, Long> idFunction = new Function<Enumerator, Long>() {
            @Override
            public Long apply(Enumerator enumerator) {
                return enumerator.getId();
            }
        };

        QueryBuilder<PaymentMedium> queryBuilder = daoSession.getPaymentMediumDao().queryBuilder();
        // Lists.transform gives a view that maps each enumerator to its id, and that view is used
        // as the IN list.
        queryBuilder.where(PaymentMediumDao.Properties.EnumeratorId.in(Lists.transform(enumerators, idFunction)));
        // This deletes only PaymentMedium rows. The enumerators stay, and PaymentMedium objects
        // already held in memory are not detached from the session.
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Insert/Update payment medium together with its enumerator.
     */
    public void insertOrUpdate(final PaymentMedium paymentMedium, PaymentMedium.Type paymentMediumType, String label, String remoteId, AbaCliKAccount account) {
        // insert or update payment medium
        Enumerator enumerator = paymentMedium.getEnumeratorId() != null ? paymentMedium.getEnumerator() : null;
        // An enumerator is reused only when the medium already has an enumerator id that resolves
        // to a row; otherwise a new one is created and inserted below.
        if (enumerator == null) {
            enumerator = new Enumerator();
        }
        // Every call overwrites type, sub type, label, currency and account with the given values.
        // The currency name is taken from the medium's default currency.
        enumerator.setTypeEnum(Enumerator.Type.PAYMENT_MEDIUM);
        enumerator.setSubType(paymentMediumType.id);
        enumerator.setLabel(label);
        enumerator.setValueUnitCode(Unit.Type.CURRENCY.code);
        enumerator.setValueUnitDescriptiveName(paymentMedium.getDefaultCurrency());
        enumerator.setAccount(account);

        if (remoteId != null) {
            enumerator.setRemoteId(remoteId);
            // Read-only is only ever set to true, and only for a medium with a remote id under a
            // business account. In every other case the existing flag is kept.
            if (account != null && account.getBusiness()) {
                enumerator.setReadonly(true);
            }
        }

        // The enumerator is written first so that it has an id when setEnumerator links it to the
        // payment medium below.
        if (enumerator.getId() == null) {
            daoSession.getEnumeratorDao().insert(enumerator);
        } else {
            daoSession.getEnumeratorDao().update(enumerator);
        }

        paymentMedium.setEnumerator(enumerator);

        if (paymentMedium.getId() == null) {
            daoSession.getPaymentMediumDao().insert(paymentMedium);
        } else {
            daoSession.getPaymentMediumDao().update(paymentMedium);
        }
    }

    public boolean isBusiness(PaymentMedium paymentMedium) {
        final Enumerator enumerator = paymentMedium.getEnumerator();
        final AbaCliKAccount account = enumerator.getAccount();
        return (account != null && account.getBusiness());
    }

    public boolean isEditable(PaymentMedium paymentMedium) {
        // Editability is the inverse of the enumerator's read-only flag, which insertOrUpdate sets
        // for remote media of business accounts.
        return !paymentMedium.getEnumerator().getReadonly();
    }

    private void createDefaultPaymentMedium() {
        // create Enum entry if there is none...
        QueryBuilder<Enumerator> countQuery = daoSession.getEnumeratorDao().queryBuilder();
        // The check covers cash enumerators of every account, so one cash entry anywhere stops the
        // default from being created.
        countQuery.where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.PAYMENT_MEDIUM.id));
        countQuery.where(EnumeratorDao.Properties.SubType.eq(PaymentMedium.Type.CASH.id));
        if (countQuery.build().list().isEmpty()) {
            // The default cash medium has no account and no remote id, so insertOrUpdate never
            // marks it read-only.
            insertOrUpdate(new PaymentMedium(), PaymentMedium.Type.CASH, context.getString(R.string.payment_medium_description_cash), null, null);
        }
    }

    private void updatePaymentMedia() {
        for (PaymentMedium paymentMedium : daoSession.getPaymentMediumDao().loadAll()) {
            final Enumerator enumerator = paymentMedium.getEnumerator();
            // A medium is relabeled only when its enumerator's label is null or empty and a sub
            // type is stored. The new label comes from the string resource for that payment medium
            // type.
            if (enumerator != null && Strings.isNullOrEmpty(enumerator.getLabel())) {
                final Integer subType = enumerator.getSubType();
                if (subType != null) {
                    final PaymentMedium.Type paymentMediumType = PaymentMedium.Type.fromId(subType);
                    final int paymentMediumTypeLabel = Resources.getPaymentMediumTypeLabel(paymentMediumType);
                    enumerator.setLabel(context.getString(paymentMediumTypeLabel));
                    daoSession.update(enumerator);
                }
            }
        }

    }
}
