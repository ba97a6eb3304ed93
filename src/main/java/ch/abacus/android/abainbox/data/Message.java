package ch.abacus.android.abainbox.data;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "MESSAGE".
 */
public class Message {

    // KEEP FIELDS - put your custom fields here
    /** The type of every message, also the owner type of its recipients and attachments. */
    public static final String TYPE = "Message";
    // KEEP FIELDS END

    private Long id;
    private long accountId;
    private Integer mandant;
    private String idOnServer;
    private String type;
    private String subject;
    private String body;
    private java.util.Date received;
    private java.util.Date sent;
    private int state;
    private int flags;
    private String priority;
    private Long fromId;
    private boolean allowReply;
    private boolean allowDelete;
    private boolean allowForward;
    private boolean newUnread;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MessageDao myDao;

    private AbaCliKAccount account;
    private transient Long account__resolvedKey;

    private Address from;
    private transient Long from__resolvedKey;

    private List<Address> recipients;

    private List<MessagingAttachment> attachments;

    public Message() {
    }

    public Message(Long id) {
        this.id = id;
    }

    public Message(Long id, long accountId, Integer mandant, String idOnServer, String type, String subject, String body, java.util.Date received, java.util.Date sent, int state, int flags, String priority, Long fromId, boolean allowReply, boolean allowDelete, boolean allowForward, boolean newUnread) {
        this.id = id;
        this.accountId = accountId;
        this.mandant = mandant;
        this.idOnServer = idOnServer;
        this.type = type;
        this.subject = subject;
        this.body = body;
        this.received = received;
        this.sent = sent;
        this.state = state;
        this.flags = flags;
        this.priority = priority;
        this.fromId = fromId;
        this.allowReply = allowReply;
        this.allowDelete = allowDelete;
        this.allowForward = allowForward;
        this.newUnread = newUnread;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMessageDao() : null;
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

    public boolean getNewUnread() {
        return newUnread;
    }

    public void setNewUnread(boolean newUnread) {
        this.newUnread = newUnread;
    }

    /** To-one relationship, resolved on first access. */
    public AbaCliKAccount getAccount() {
        long __key = this.accountId;
        if (account__resolvedKey == null || !account__resolvedKey.equals(__key)) {
            __throwIfDetached();
            AbaCliKAccountDao targetDao = daoSession.getAbaCliKAccountDao();
            AbaCliKAccount accountNew = targetDao.load(__key);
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
            throw new DaoException("To-one property 'accountId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.account = account;
            accountId = account.getId();
            account__resolvedKey = accountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Address getFrom() {
        Long __key = this.fromId;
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
            fromId = from == null ? null : from.getId();
            from__resolvedKey = fromId;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Address> getRecipients() {
        if (recipients == null) {
            __throwIfDetached();
            AddressDao targetDao = daoSession.getAddressDao();
            List<Address> recipientsNew = targetDao._queryMessage_Recipients(id);
            synchronized (this) {
                if (recipients == null) {
                    recipients = recipientsNew;
                }
            }
        }
        return recipients;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRecipients() {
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
            List<MessagingAttachment> attachmentsNew = targetDao._queryMessage_Attachments(id);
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
