/*
 * Builds and tears down the whole schema and hands out sessions. createAllTables and dropAllTables
 * call each DAO's static table method in turn. The constructor registers the same DAO classes with
 * the base class, so that newSession can give each DaoSession a configuration for every table. A
 * DaoMaster wraps one open Database, and the sessions created from it share that database and the
 * registered configurations.
 */
package ch.abacus.android.abaclik2.data;

import ch.abacus.android.abainbox.data.AddressDao;
import ch.abacus.android.abainbox.data.ApprovalDao;
import ch.abacus.android.abainbox.data.ApprovalOutboxItemDao;
import ch.abacus.android.abainbox.data.ApproverDao;
import ch.abacus.android.abainbox.data.CachedProcessDataDao;
import ch.abacus.android.abainbox.data.ContinueActionDao;
import ch.abacus.android.abainbox.data.DossierDao;
import ch.abacus.android.abainbox.data.DossierDocumentDao;
import ch.abacus.android.abainbox.data.MessageDao;
import ch.abacus.android.abainbox.data.MessagingAttachmentDao;
import ch.abacus.android.abainbox.data.MessagingOutboxItemDao;
import ch.abacus.android.abainbox.data.ProcessDefinitionDao;
import ch.abacus.android.abainbox.data.ProcessInstanceDao;
import ch.abacus.android.abainbox.data.ProcessInstanceResourceDao;
import ch.abacus.android.abainbox.data.ProcessOutboxItemDao;
import ch.abacus.android.abainbox.data.TaskDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 59): knows all DAOs of this package and of
 * ch.abacus.android.abainbox.data. The schema version is the one AbaClikSQLiteOpenHelperCallback
 * opens the database with and the migration scripts lead up to.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the base class in the constructor. Any change to a table definition needs a
     * matching increase here, together with a migration step up to the new number.
     */
    public static final int SCHEMA_VERSION = 59;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each call issues a CREATE TABLE plus its indexes. As AttachmentDao.createTable shows,
        // with ifNotExists true the statements carry IF NOT EXISTS, so this can run on a database
        // where some tables already exist; with false, an existing table makes the SQL fail.
        AbaCliKAccountDao.createTable(db, ifNotExists);
        AttachmentDao.createTable(db, ifNotExists);
        EnumeratorDao.createTable(db, ifNotExists);
        GeoObjectDao.createTable(db, ifNotExists);
        ItemDao.createTable(db, ifNotExists);
        ItemMetadataDao.createTable(db, ifNotExists);
        ItemPropertyDao.createTable(db, ifNotExists);
        LinkDao.createTable(db, ifNotExists);
        EnumeratorCombinationConstraintDao.createTable(db, ifNotExists);
        EnumeratorCombinationConstraintExceptionDao.createTable(db, ifNotExists);
        PaymentMediumDao.createTable(db, ifNotExists);
        PreferenceDao.createTable(db, ifNotExists);
        TimeSpanDao.createTable(db, ifNotExists);
        FlexTimeDao.createTable(db, ifNotExists);
        TripDao.createTable(db, ifNotExists);
        TripDayDao.createTable(db, ifNotExists);
        ZoneDao.createTable(db, ifNotExists);
        ZoneTriggerDao.createTable(db, ifNotExists);
        MetaDataDao.createTable(db, ifNotExists);
        // From here on the DAOs come from the abainbox data package; their tables live in the same
        // database, under the same schema version, as the tables above.
        AddressDao.createTable(db, ifNotExists);
        CachedProcessDataDao.createTable(db, ifNotExists);
        ContinueActionDao.createTable(db, ifNotExists);
        DossierDao.createTable(db, ifNotExists);
        DossierDocumentDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        MessagingAttachmentDao.createTable(db, ifNotExists);
        MessagingOutboxItemDao.createTable(db, ifNotExists);
        ProcessDefinitionDao.createTable(db, ifNotExists);
        ProcessInstanceDao.createTable(db, ifNotExists);
        ProcessInstanceResourceDao.createTable(db, ifNotExists);
        ProcessOutboxItemDao.createTable(db, ifNotExists);
        TaskDao.createTable(db, ifNotExists);
        ApprovalDao.createTable(db, ifNotExists);
        ApproverDao.createTable(db, ifNotExists);
        ApprovalOutboxItemDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Mirrors createAllTables entry for entry. With ifExists false, dropping a table that is
        // absent fails, so resetting a partly created database needs true.
        AbaCliKAccountDao.dropTable(db, ifExists);
        AttachmentDao.dropTable(db, ifExists);
        EnumeratorDao.dropTable(db, ifExists);
        GeoObjectDao.dropTable(db, ifExists);
        ItemDao.dropTable(db, ifExists);
        ItemMetadataDao.dropTable(db, ifExists);
        ItemPropertyDao.dropTable(db, ifExists);
        LinkDao.dropTable(db, ifExists);
        EnumeratorCombinationConstraintDao.dropTable(db, ifExists);
        EnumeratorCombinationConstraintExceptionDao.dropTable(db, ifExists);
        PaymentMediumDao.dropTable(db, ifExists);
        PreferenceDao.dropTable(db, ifExists);
        TimeSpanDao.dropTable(db, ifExists);
        FlexTimeDao.dropTable(db, ifExists);
        TripDao.dropTable(db, ifExists);
        TripDayDao.dropTable(db, ifExists);
        ZoneDao.dropTable(db, ifExists);
        ZoneTriggerDao.dropTable(db, ifExists);
        MetaDataDao.dropTable(db, ifExists);
        AddressDao.dropTable(db, ifExists);
        CachedProcessDataDao.dropTable(db, ifExists);
        ContinueActionDao.dropTable(db, ifExists);
        DossierDao.dropTable(db, ifExists);
        DossierDocumentDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        MessagingAttachmentDao.dropTable(db, ifExists);
        MessagingOutboxItemDao.dropTable(db, ifExists);
        ProcessDefinitionDao.dropTable(db, ifExists);
        ProcessInstanceDao.dropTable(db, ifExists);
        ProcessInstanceResourceDao.dropTable(db, ifExists);
        ProcessOutboxItemDao.dropTable(db, ifExists);
        TaskDao.dropTable(db, ifExists);
        ApprovalDao.dropTable(db, ifExists);
        ApproverDao.dropTable(db, ifExists);
        ApprovalOutboxItemDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        // The base class keeps db and the version. Each registration below builds a DAO
        // configuration into daoConfigMap, which newSession passes to every session.
        super(db, SCHEMA_VERSION);
        // This list must match createAllTables and dropAllTables. A DAO missing here gets no
        // configuration, so sessions could not provide it even though its table exists.
        registerDaoClass(AbaCliKAccountDao.class);
        registerDaoClass(AttachmentDao.class);
        registerDaoClass(EnumeratorDao.class);
        registerDaoClass(GeoObjectDao.class);
        registerDaoClass(ItemDao.class);
        registerDaoClass(ItemMetadataDao.class);
        registerDaoClass(ItemPropertyDao.class);
        registerDaoClass(LinkDao.class);
        registerDaoClass(EnumeratorCombinationConstraintDao.class);
        registerDaoClass(EnumeratorCombinationConstraintExceptionDao.class);
        registerDaoClass(PaymentMediumDao.class);
        registerDaoClass(PreferenceDao.class);
        registerDaoClass(TimeSpanDao.class);
        registerDaoClass(FlexTimeDao.class);
        registerDaoClass(TripDao.class);
        registerDaoClass(TripDayDao.class);
        registerDaoClass(ZoneDao.class);
        registerDaoClass(ZoneTriggerDao.class);
        registerDaoClass(MetaDataDao.class);
        registerDaoClass(AddressDao.class);
        registerDaoClass(CachedProcessDataDao.class);
        registerDaoClass(ContinueActionDao.class);
        registerDaoClass(DossierDao.class);
        registerDaoClass(DossierDocumentDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(MessagingAttachmentDao.class);
        registerDaoClass(MessagingOutboxItemDao.class);
        registerDaoClass(ProcessDefinitionDao.class);
        registerDaoClass(ProcessInstanceDao.class);
        registerDaoClass(ProcessInstanceResourceDao.class);
        registerDaoClass(ProcessOutboxItemDao.class);
        registerDaoClass(TaskDao.class);
        registerDaoClass(ApprovalDao.class);
        registerDaoClass(ApproverDao.class);
        registerDaoClass(ApprovalOutboxItemDao.class);
    }

    /**
     * With Session scope, entities loaded through this session are cached by key, so loading the
     * same row twice returns the same object; lazy relations such as Attachment.getItem load
     * through that cache.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets callers choose the scope; for example, IdentityScopeType.None returns a fresh object on
     * every load and keeps no entities cached.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
