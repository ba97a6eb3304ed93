package ch.abacus.android.abaclik2.data;

import java.util.Comparator;
import javax.persistence.Transient;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "ATTACHMENT".
 */
public class Attachment {

    // KEEP FIELDS - put your custom fields here
    public static final Comparator<Attachment> ID_COMPARATOR = new Comparator<Attachment>() {
        @Override
        public int compare(Attachment lhs, Attachment rhs) {
            // Identical references, including two nulls, compare as equal. Otherwise entities are
            // ordered by id when both ids are present.
            if (lhs == rhs) return 0;
            if (lhs == null) return -1;
            if (rhs == null) return 1;
            if (lhs.id == null) return rhs.id == null ? Integer.compare(System.identityHashCode(lhs), System.identityHashCode(rhs)) : -1;
            if (rhs.id == null) return 1;
            return lhs.id.compareTo(rhs.id);
        }
    };

    /**
     * The kind of attachment; the stored type column holds the id.
     */
    public enum Type {
        GENERIC(0),
        SIGNATURE(1),
        SIGNED_PDF(2);

        public final int id;

        Type(int id) {
            this.id = id;
        }

        public static Type fromId(int id) {
            for (Type value : values()) {
                if (value.id == id) {
                    return value;
                }
            }
            return null;
        }
    }
    // KEEP FIELDS END

    private Long id;
    private Long itemId;
    private String remoteId;
    private String documentId;
    private int version;
    private int type;
    private String label;
    private String file;
    private String mimeType;
    private java.util.Date addedAt;
    private String uploadUrl;
    private String uploadedId;
    private java.util.Date uploadedAt;
    private boolean deleted;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AttachmentDao myDao;

    private Item item;
    private transient Long item__resolvedKey;

    public Attachment() {
    }

    public Attachment(Long id) {
        this.id = id;
    }

    public Attachment(Long id, Long itemId, String remoteId, String documentId, int version, int type, String label, String file, String mimeType, java.util.Date addedAt, String uploadUrl, String uploadedId, java.util.Date uploadedAt, boolean deleted) {
        this.id = id;
        this.itemId = itemId;
        this.remoteId = remoteId;
        this.documentId = documentId;
        this.version = version;
        this.type = type;
        this.label = label;
        this.file = file;
        this.mimeType = mimeType;
        this.addedAt = addedAt;
        this.uploadUrl = uploadUrl;
        this.uploadedId = uploadedId;
        this.uploadedAt = uploadedAt;
        this.deleted = deleted;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getAttachmentDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public java.util.Date getAddedAt() {
        return addedAt;
    }

    public void setAddedAt(java.util.Date addedAt) {
        this.addedAt = addedAt;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getUploadedId() {
        return uploadedId;
    }

    public void setUploadedId(String uploadedId) {
        this.uploadedId = uploadedId;
    }

    public java.util.Date getUploadedAt() {
        return uploadedAt;
    }

    public void setUploadedAt(java.util.Date uploadedAt) {
        this.uploadedAt = uploadedAt;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /** To-one relationship, resolved on first access. */
    public Item getItem() {
        Long __key = this.itemId;
        if (item__resolvedKey == null || !item__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ItemDao targetDao = daoSession.getItemDao();
            Item itemNew = targetDao.load(__key);
            synchronized (this) {
                item = itemNew;
                item__resolvedKey = __key;
            }
        }
        return item;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setItem(Item item) {
        synchronized (this) {
            this.item = item;
            itemId = item == null ? null : item.getId();
            item__resolvedKey = itemId;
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

    // KEEP METHODS - put your custom methods here
    @Transient
    public Type getTypeEnum() {
        return Type.fromId(type);
    }

    public void setTypeEnum(Type type) {
        this.type = type.id;
    }

    /**
     * Forgets the cloud upload of this attachment, so it is uploaded again on the next sync.
     */
    public void clearCloudUpload() {
        uploadUrl = null;
        uploadedId = null;
        uploadedAt = null;
    }
    // KEEP METHODS END

}
