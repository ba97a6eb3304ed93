package ch.abacus.android.abaclik2.data;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "PAYMENT_MEDIUM".
 */
public class PaymentMedium {

    // KEEP FIELDS - put your custom fields here
    /**
     * The kind of payment medium, kept as the sub type of its enumerator. idAbacus is the method
     * of payment the server uses for it.
     */
    public enum Type {
        NONE(0, 0),
        CASH(1, 1),
        DEBIT_CARD_EC(2, 2),
        DEBIT_CARD_POST(3, 3),
        DEBIT_CARD_MAESTRO(4, 4),
        CREDIT_CARD_VISA(5, 5),
        CREDIT_CARD_MASTER(6, 6),
        CREDIT_CARD_AMERICAN_EXPRESS(7, 7),
        CREDIT_CARD_DINER(8, 8),
        OTHER(9, 9);

        public final int id;
        public final int idAbacus;

        Type(int id, int idAbacus) {
            this.id = id;
            this.idAbacus = idAbacus;
        }

        /** Returns null for an id without a constant. */
        public static Type fromId(int id) {
            for (Type value : values()) {
                if (value.id == id) {
                    return value;
                }
            }
            return null;
        }

        /** Maps the server's method of payment; an unknown one is OTHER. */
        public static Type fromAbacusViewId(int idAbacus) {
            for (Type value : values()) {
                if (value.idAbacus == idAbacus) {
                    return value;
                }
            }
            return OTHER;
        }
    }
    // KEEP FIELDS END

    private Long id;
    private Long enumeratorId;
    private String bank;
    private String cardNumber;
    private String comment;
    private String defaultCurrency;
    private java.util.Date expirationDate;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PaymentMediumDao myDao;

    private Enumerator enumerator;
    private transient Long enumerator__resolvedKey;

    public PaymentMedium() {
    }

    public PaymentMedium(Long id) {
        this.id = id;
    }

    public PaymentMedium(Long id, Long enumeratorId, String bank, String cardNumber, String comment, String defaultCurrency, java.util.Date expirationDate) {
        this.id = id;
        this.enumeratorId = enumeratorId;
        this.bank = bank;
        this.cardNumber = cardNumber;
        this.comment = comment;
        this.defaultCurrency = defaultCurrency;
        this.expirationDate = expirationDate;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPaymentMediumDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEnumeratorId() {
        return enumeratorId;
    }

    public void setEnumeratorId(Long enumeratorId) {
        this.enumeratorId = enumeratorId;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public java.util.Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(java.util.Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getEnumerator() {
        Long __key = this.enumeratorId;
        if (enumerator__resolvedKey == null || !enumerator__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator enumeratorNew = targetDao.load(__key);
            synchronized (this) {
                enumerator = enumeratorNew;
                enumerator__resolvedKey = __key;
            }
        }
        return enumerator;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setEnumerator(Enumerator enumerator) {
        synchronized (this) {
            this.enumerator = enumerator;
            enumeratorId = enumerator == null ? null : enumerator.getId();
            enumerator__resolvedKey = enumeratorId;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
