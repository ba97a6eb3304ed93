package ch.abacus.android.abaclik2.manager;

import android.content.Context;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.abainbox.data.Approval;
import ch.abacus.android.abainbox.services.sync.data.ApprovalAttachment;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Labels and icons of approvals (absence requests). An approval names its absence type by the
 * remote id of the account's {@link Enumerator.Type#ABSENCE_TYPE} enumerator (the approval type
 * code); the enumerator's label is shown if it is known, else the label of the built-in type.
 */
@Singleton
public class ApprovalManager {

    private final DaoSession daoSession;

    @Inject
    public ApprovalManager(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    private Enumerator findAbsenceType(AbaCliKAccount account, String remoteId) {
        if (account == null || account.getId() == null || remoteId == null) {
            return null;
        }
        QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
        qb.where(EnumeratorDao.Properties.AccountId.eq(account.getId()),
                EnumeratorDao.Properties.Type.eq(Enumerator.Type.ABSENCE_TYPE.id),
                EnumeratorDao.Properties.RemoteId.eq(remoteId));
        qb.limit(1);
        return qb.unique();
    }

    /**
     * Returns the icon of the approval's built-in absence type, or null if it has none.
     */
    public Integer getApprovalIconResource(Approval approval) {
        if (approval.getApprovalType() == null) {
            return null;
        }
        int icon = Resources.getAbsenceTypeIcon(approval.getApprovalType());
        return icon != 0 ? icon : null;
    }

    public String getApprovalLabel(Context context, AbaCliKAccount account, Approval approval) {
        Long code = approval.getApprovalTypeCode();
        return getApprovalLabel(context, account, code != null ? String.valueOf(code) : null, approval.getApprovalType());
    }

    /**
     * Label of an approval as sent with an inbox task; its type is the server value of the
     * built-in type.
     */
    public String getApprovalLabel(Context context, AbaCliKAccount account, ApprovalAttachment approval) {
        Long code = approval.approvalTypeCode;
        return getApprovalLabel(context, account, code != null ? String.valueOf(code) : null,
                Approval.BuiltInType.fromValue(approval.approvalType));
    }

    /**
     * Returns the label of the account's absence type with the remote id subtype, or the label of
     * the built-in type if the account has no such absence type.
     */
    public String getApprovalLabel(Context context, AbaCliKAccount account, String subtype, Approval.BuiltInType type) {
        Enumerator absenceType = findAbsenceType(account, subtype);
        if (absenceType != null && absenceType.getLabel() != null) {
            return absenceType.getLabel();
        }
        return Resources.getAbsenceTypeLabel(context, type != null ? type : Approval.BuiltInType.OTHER_TYPE);
    }

}
