/*
 * Holds one task row with lazily loaded links to its account, its sender address, its recipient
 * addresses and its attachments. Plain getters and setters carry the 23 column values that TaskDao
 * binds and reads in the same order. Once TaskDao attaches the entity through __setDaoSession, the
 * relation getters and delete, update and refresh go through that session; before that, or after a
 * null session, they throw a DaoException. Loaded relations are cached on the instance and
 * reloaded only when the foreign key changes or, for the lists, after a reset. A comparator for
 * string maps sits alongside.
 */
package ch.abacus.android.abainbox.data;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "TASK".
 */
public class Task {

    // KEEP FIELDS - put your custom fields here
    /** The type of every task, also the owner type of its recipients and attachments. */
    public static final String TYPE = "Task";

    /**
     * Orders sorted string maps entry by entry, by key and then by value; a map that is a prefix
     * of the other comes first. Null keys and values sort first.
     */
    public static final Comparator<Map<String, String>> SORTED_STRING_MAP_COMPARATOR = new Comparator<Map<String, String>>() {
        @Override
        public int compare(Map<String, String> lhs, Map<String, String> rhs) {
            // Entries are paired by their position in each map's iteration order, not by matching
            // keys.
            java.util.Iterator<Map.Entry<String, String>> l = lhs.entrySet().iterator();
            java.util.Iterator<Map.Entry<String, String>> r = rhs.entrySet().iterator();
            while (l.hasNext() && r.hasNext()) {
                Map.Entry<String, String> le = l.next();
                Map.Entry<String, String> re = r.next();
                // The value is compared only when the keys tie; for {a=1, b=2} against {a=1, c=0}
                // the first pair ties on key and value, then "b" against "c" is negative, so the
                // left map sorts first whatever the values 2 and 0 are.
                int c = compareNullable(le.getKey(), re.getKey());
                if (c == 0) {
                    c = compareNullable(le.getValue(), re.getValue());
                }
                if (c != 0) {
                    return c;
                }
            }
            // Reached only when every pair so far tied; the map with entries left is longer and
            // sorts after, so {a=1, b=2} against {a=1} gives 1.
            return l.hasNext() ? 1 : (r.hasNext() ? -1 : 0);
        }

        private int compareNullable(String lhs, String rhs) {
            if (lhs == null || rhs == null) {
                // Two nulls compare equal through the reference check; otherwise the null side
                // sorts first.
                return lhs == rhs ? 0 : (lhs == null ? -1 : 1);
            }
            return lhs.compareTo(rhs);
        }
    };
    // KEEP FIELDS END

    private Long id;
    /**
     * Primitive, so every task has an account id; it is 0 when an entity built with the
     * no-argument constructor never had it set.
     */
    private long accountId;
    private Integer mandant;
    private String idOnServer;
    private String type;
    private String subject;
    private String body;
    private java.util.Date received;
    private java.util.Date sent;
    private java.util.Date startDate;
    private java.util.Date dueDate;
    private java.util.Date completeDate;
    /**
     * Primitive, so it is always written to the NOT NULL STATE column and is 0 until set.
     */
    private int state;
    private int flags;
    private String priority;
    private Long fromId;
    private boolean allowReply;
    private boolean allowDelete;
    private boolean allowForward;
    private boolean allowComplete;
    private boolean allowReject;
    private boolean allowAccept;
    private boolean newUnread;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TaskDao myDao;

    private AbaCliKAccount account;
    /**
     * The account id the cached account was loaded for; null means nothing has been loaded yet,
     * and getAccount compares it with accountId to decide whether the cache is still current.
     */
    private transient Long account__resolvedKey;

    private Address from;
    /**
     * Plays the same role for from, compared with fromId by getFrom.
     */
    private transient Long from__resolvedKey;

    /**
     * Null until the first getRecipients call and again after resetRecipients.
     */
    private List<Address> recipients;

    private List<MessagingAttachment> attachments;

    public Task() {
    }

    public Task(Long id) {
        this.id = id;
    }

    /**
     * Takes every column value in the order TaskDao.readEntity passes them; the relation caches
     * and the session stay unset until the entity is attached.
     */
    public Task(Long id, long accountId, Integer mandant, String idOnServer, String type, String subject, String body, java.util.Date received, java.util.Date sent, java.util.Date startDate, java.util.Date dueDate, java.util.Date completeDate, int state, int flags, String priority, Long fromId, boolean allowReply, boolean allowDelete, boolean allowForward, boolean allowComplete, boolean allowReject, boolean allowAccept, boolean newUnread) {
        this.id = id;
        this.accountId = accountId;
        this.mandant = mandant;
        this.idOnServer = idOnServer;
        this.type = type;
        this.subject = subject;
        this.body = body;
        this.received = received;
        this.sent = sent;
        this.startDate = startDate;
        this.dueDate = dueDate;
        this.completeDate = completeDate;
        this.state = state;
        this.flags = flags;
        this.priority = priority;
        this.fromId = fromId;
        this.allowReply = allowReply;
        this.allowDelete = allowDelete;
        this.allowForward = allowForward;
        this.allowComplete = allowComplete;
        this.allowReject = allowReject;
        this.allowAccept = allowAccept;
        this.newUnread = newUnread;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which leaves the entity detached, so __throwIfDetached
        // rejects later relation loads as well as delete, update and refresh.
        myDao = daoSession != null ? daoSession.getTaskDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public Integer getMandant() {
        return mandant;
    }

    public void setMandant(Integer mandant) {
        this.mandant = mandant;
    }

    public String getIdOnServer() {
        return idOnServer;
    }

    public void setIdOnServer(String idOnServer) {
        this.idOnServer = idOnServer;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public java.util.Date getReceived() {
        return received;
    }

    public void setReceived(java.util.Date received) {
        this.received = received;
    }

    public java.util.Date getSent() {
        return sent;
    }

    public void setSent(java.util.Date sent) {
        this.sent = sent;
    }

    public java.util.Date getStartDate() {
        return startDate;
    }

    public void setStartDate(java.util.Date startDate) {
        this.startDate = startDate;
    }

    public java.util.Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(java.util.Date dueDate) {
        this.dueDate = dueDate;
    }

    public java.util.Date getCompleteDate() {
        return completeDate;
    }

    public void setCompleteDate(java.util.Date completeDate) {
        this.completeDate = completeDate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public Long getFromId() {
        return fromId;
    }

    public void setFromId(Long fromId) {
        this.fromId = fromId;
    }

    public boolean getAllowReply() {
        return allowReply;
    }

    public void setAllowReply(boolean allowReply) {
        this.allowReply = allowReply;
    }

    public boolean getAllowDelete() {
        return allowDelete;
    }

    public void setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
    }

    public boolean getAllowForward() {
        return allowForward;
    }

    public void setAllowForward(boolean allowForward) {
        this.allowForward = allowForward;
    }

    public boolean getAllowComplete() {
        return allowComplete;
    }

    public void setAllowComplete(boolean allowComplete) {
        this.allowComplete = allowComplete;
    }

    public boolean getAllowReject() {
        return allowReject;
    }

    public void setAllowReject(boolean allowReject) {
        this.allowReject = allowReject;
    }

    public boolean getAllowAccept() {
        return allowAccept;
    }

    public void setAllowAccept(boolean allowAccept) {
        this.allowAccept = allowAccept;
    }

    public boolean getNewUnread() {
        return newUnread;
    }

    public void setNewUnread(boolean newUnread) {
        this.newUnread = newUnread;
    }

    /** To-one relationship, resolved on first access. */
    public AbaCliKAccount getAccount() {
        // Boxed so it can be compared with the cached Long; after setAccountId changes the id, the
        // mismatch forces a fresh load on the next call.
        long __key = this.accountId;
        if (account__resolvedKey == null || !account__resolvedKey.equals(__key)) {
            // Throws before daoSession is used when the entity is detached.
            __throwIfDetached();
            AbaCliKAccountDao targetDao = daoSession.getAbaCliKAccountDao();
            AbaCliKAccount accountNew = targetDao.load(__key);
            // The load runs outside the lock; only the two cache fields are written under it, so
            // they always change together.
            synchronized (this) {
                account = accountNew;
                account__resolvedKey = __key;
            }
        }
        return account;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setAccount(AbaCliKAccount account) {
        if (account == null) {
            // Rejected because accountId is a primitive in a NOT NULL column and has no value that
            // means no account.
            throw new DaoException("To-one property 'accountId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.account = account;
            // Setting the resolved key to the new id lets the next getAccount return this object
            // without a database load.
            accountId = account.getId();
            account__resolvedKey = accountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Address getFrom() {
        Long __key = this.fromId;
        // When fromId is null the cached key is also null, so this test is true on every call and
        // the lookup with a null key runs each time, including the detached check.
        if (from__resolvedKey == null || !from__resolvedKey.equals(__key)) {
            __throwIfDetached();
            AddressDao targetDao = daoSession.getAddressDao();
            Address fromNew = targetDao.load(__key);
            synchronized (this) {
                from = fromNew;
                from__resolvedKey = __key;
            }
        }
        return from;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setFrom(Address from) {
        synchronized (this) {
            this.from = from;
            // A null address clears fromId as well, keeping the key and the cached object
            // consistent.
            fromId = from == null ? null : from.getId();
            from__resolvedKey = fromId;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Address> getRecipients() {
        // Cheap unsynchronized check first; the lock below is taken only after the query has run.
        if (recipients == null) {
            __throwIfDetached();
            AddressDao targetDao = daoSession.getAddressDao();
            // Queries the addresses linked to this task's id.
            List<Address> recipientsNew = targetDao._queryTask_Recipients(id);
            synchronized (this) {
                // Rechecked under the lock so that if another thread filled the list meanwhile,
                // that list is kept and this query's result is dropped.
                if (recipients == null) {
                    recipients = recipientsNew;
                }
            }
        }
        return recipients;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRecipients() {
        // Cleared under the same lock the getter uses for its assignment; the next getRecipients
        // queries again.
        recipients = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<MessagingAttachment> getAttachments() {
        if (attachments == null) {
            __throwIfDetached();
            MessagingAttachmentDao targetDao = daoSession.getMessagingAttachmentDao();
            // Same lazy, double-checked loading as getRecipients, for the attachments linked to
            // this task's id.
            List<MessagingAttachment> attachmentsNew = targetDao._queryTask_Attachments(id);
            synchronized (this) {
                if (attachments == null) {
                    attachments = attachmentsNew;
                }
            }
        }
        return attachments;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAttachments() {
        attachments = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        __throwIfDetached();
        // Goes through the TaskDao taken from the session, so the entity must have been attached
        // first.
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
        // Overwrites this instance's column fields with the row currently stored under its id.
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        // myDao serves as the attachment marker; it is non-null only after __setDaoSession
        // received a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
