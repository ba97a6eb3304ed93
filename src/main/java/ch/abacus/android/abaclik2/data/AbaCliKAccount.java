package ch.abacus.android.abaclik2.data;

import java.util.Comparator;
import javax.persistence.Transient;

import org.greenrobot.greendao.DaoException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table "ACCOUNT".
 */
public class AbaCliKAccount {

    // KEEP FIELDS - put your custom fields here
    public static final Comparator<AbaCliKAccount> ID_COMPARATOR = new Comparator<AbaCliKAccount>() {
        @Override
        public int compare(AbaCliKAccount lhs, AbaCliKAccount rhs) {
            // Identical references, including two nulls, compare as equal. Otherwise entities are
            // ordered by id when both ids are present; null entries, then entities without an id, sort first.
            if (lhs == rhs) {
                return 0;
            }
            if (lhs == null || rhs == null) {
                return lhs == null ? -1 : 1;
            }
            if (lhs.id == null || rhs.id == null) {
                return lhs.id == rhs.id ? Integer.compare(System.identityHashCode(lhs), System.identityHashCode(rhs)) : (lhs.id == null ? -1 : 1);
            }
            return lhs.id.compareTo(rhs.id);
        }
    };

    /**
     * The kind of account; the stored type column holds the id. Remote accounts are synchronized
     * with a server.
     */
    public enum Type {
        STANDALONE(0, false),
        ABACUS(1, true);

        public final int id;
        public final boolean remote;

        Type(int id, boolean remote) {
            this.id = id;
            this.remote = remote;
        }

        /** Returns null for an id without a constant, for example the -1 of a missing extra. */
        public static Type fromId(int id) {
            for (Type value : values()) {
                if (value.id == id) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * How the system account authenticates. The name is what is kept in the account's user data.
     */
    public enum AuthType {
        NONE,
        USER_PASSWORD,
        HMAC
    }
    // KEEP FIELDS END

    private Long id;
    private String globalId;
    private String androidAccountId;
    private String remoteUserId;
    private String name;
    private String description;
    private int type;
    private boolean business;
    private String eMail;
    private String verificationCode;
    private String url;
    private String username;
    private Integer mandant;
    private String properties;
    private boolean deleted;
    private boolean readonly;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AbaCliKAccountDao myDao;

    public AbaCliKAccount() {
    }

    public AbaCliKAccount(Long id) {
        this.id = id;
    }

    public AbaCliKAccount(Long id, String globalId, String androidAccountId, String remoteUserId, String name, String description, int type, boolean business, String eMail, String verificationCode, String url, String username, Integer mandant, String properties, boolean deleted, boolean readonly) {
        this.id = id;
        this.globalId = globalId;
        this.androidAccountId = androidAccountId;
        this.remoteUserId = remoteUserId;
        this.name = name;
        this.description = description;
        this.type = type;
        this.business = business;
        this.eMail = eMail;
        this.verificationCode = verificationCode;
        this.url = url;
        this.username = username;
        this.mandant = mandant;
        this.properties = properties;
        this.deleted = deleted;
        this.readonly = readonly;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getAbaCliKAccountDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGlobalId() {
        return globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public String getAndroidAccountId() {
        return androidAccountId;
    }

    public void setAndroidAccountId(String androidAccountId) {
        this.androidAccountId = androidAccountId;
    }

    public String getRemoteUserId() {
        return remoteUserId;
    }

    public void setRemoteUserId(String remoteUserId) {
        this.remoteUserId = remoteUserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getBusiness() {
        return business;
    }

    public void setBusiness(boolean business) {
        this.business = business;
    }

    public String getEMail() {
        return eMail;
    }

    public void setEMail(String eMail) {
        this.eMail = eMail;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getMandant() {
        return mandant;
    }

    public void setMandant(Integer mandant) {
        this.mandant = mandant;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean getReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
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

    // KEEP METHODS - put your custom methods here
    @Transient
    public Type getTypeEnum() {
        return Type.fromId(type);
    }

    public void setTypeEnum(Type type) {
        this.type = type.id;
    }

    /**
     * Gets the account's properties as a {@link JSONObject}; no properties give an empty object.
     */
    @Transient
    public JSONObject getPropertiesJson() throws JSONException {
        return properties != null ? new JSONObject(properties) : new JSONObject();
    }
    // KEEP METHODS END

}
