/*
 * Builds one greenDAO session over a single database that owns a data-access object for each of 35
 * entity types, and lets callers empty every per-type entity cache at once. The constructor works
 * in three passes in a fixed order. First it copies each type's configuration from the supplied
 * map and gives the copy an identity scope. Then it builds each DAO on its copy, and finally it
 * registers each DAO under its entity class in the base session. The configuration copies are the
 * state shared by the constructor, clear() and the DAOs.
 */
package ch.abacus.android.abaclik2.data;

import ch.abacus.android.abainbox.data.Address;
import ch.abacus.android.abainbox.data.AddressDao;
import ch.abacus.android.abainbox.data.Approval;
import ch.abacus.android.abainbox.data.ApprovalDao;
import ch.abacus.android.abainbox.data.ApprovalOutboxItem;
import ch.abacus.android.abainbox.data.ApprovalOutboxItemDao;
import ch.abacus.android.abainbox.data.Approver;
import ch.abacus.android.abainbox.data.ApproverDao;
import ch.abacus.android.abainbox.data.CachedProcessData;
import ch.abacus.android.abainbox.data.CachedProcessDataDao;
import ch.abacus.android.abainbox.data.ContinueAction;
import ch.abacus.android.abainbox.data.ContinueActionDao;
import ch.abacus.android.abainbox.data.Dossier;
import ch.abacus.android.abainbox.data.DossierDao;
import ch.abacus.android.abainbox.data.DossierDocument;
import ch.abacus.android.abainbox.data.DossierDocumentDao;
import ch.abacus.android.abainbox.data.Message;
import ch.abacus.android.abainbox.data.MessageDao;
import ch.abacus.android.abainbox.data.MessagingAttachment;
import ch.abacus.android.abainbox.data.MessagingAttachmentDao;
import ch.abacus.android.abainbox.data.MessagingOutboxItem;
import ch.abacus.android.abainbox.data.MessagingOutboxItemDao;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.data.ProcessDefinitionDao;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.data.ProcessInstanceDao;
import ch.abacus.android.abainbox.data.ProcessInstanceResource;
import ch.abacus.android.abainbox.data.ProcessInstanceResourceDao;
import ch.abacus.android.abainbox.data.ProcessOutboxItem;
import ch.abacus.android.abainbox.data.ProcessOutboxItemDao;
import ch.abacus.android.abainbox.data.Task;
import ch.abacus.android.abainbox.data.TaskDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The base class holds the database and the lookup from entity class to DAO that registerDao
 * fills. Its generic insert, update, delete and load helpers use that lookup to send an entity to
 * the DAO that persists it.
 */
public class DaoSession extends AbstractDaoSession {

  /**
   * Each entity type has one configuration copy, and this session owns it. The copy carries the
   * identity scope that clear() empties, so every field here must be cloned and scoped in the
   * constructor before its DAO is built from it.
   */
  private final DaoConfig abaCliKAccountDaoConfig;
  private final DaoConfig attachmentDaoConfig;
  private final DaoConfig enumeratorDaoConfig;
  private final DaoConfig geoObjectDaoConfig;
  private final DaoConfig itemDaoConfig;
  private final DaoConfig itemMetadataDaoConfig;
  private final DaoConfig itemPropertyDaoConfig;
  private final DaoConfig linkDaoConfig;
  private final DaoConfig enumeratorCombinationConstraintDaoConfig;
  private final DaoConfig enumeratorCombinationConstraintExceptionDaoConfig;
  private final DaoConfig paymentMediumDaoConfig;
  private final DaoConfig preferenceDaoConfig;
  private final DaoConfig timeSpanDaoConfig;
  private final DaoConfig flexTimeDaoConfig;
  private final DaoConfig tripDaoConfig;
  private final DaoConfig tripDayDaoConfig;
  private final DaoConfig zoneDaoConfig;
  private final DaoConfig zoneTriggerDaoConfig;
  private final DaoConfig metaDataDaoConfig;
  /**
   * The configs from here through the approval outbox item serve the entity types imported from
   * the other data package. They are set up, cleared and used exactly like the local ones above.
   */
  private final DaoConfig addressDaoConfig;
  private final DaoConfig cachedProcessDataDaoConfig;
  private final DaoConfig continueActionDaoConfig;
  private final DaoConfig dossierDaoConfig;
  private final DaoConfig dossierDocumentDaoConfig;
  private final DaoConfig messageDaoConfig;
  private final DaoConfig messagingAttachmentDaoConfig;
  private final DaoConfig messagingOutboxItemDaoConfig;
  private final DaoConfig processDefinitionDaoConfig;
  private final DaoConfig processInstanceDaoConfig;
  private final DaoConfig processInstanceResourceDaoConfig;
  private final DaoConfig processOutboxItemDaoConfig;
  private final DaoConfig taskDaoConfig;
  private final DaoConfig approvalDaoConfig;
  private final DaoConfig approverDaoConfig;
  private final DaoConfig approvalOutboxItemDaoConfig;

  /**
   * Each DAO is created once in the constructor with its matching config and this session as
   * owner. The getters below return it unchanged and nothing reassigns it, since every field is
   * final.
   */
  private final AbaCliKAccountDao abaCliKAccountDao;
  private final AttachmentDao attachmentDao;
  private final EnumeratorDao enumeratorDao;
  private final GeoObjectDao geoObjectDao;
  private final ItemDao itemDao;
  private final ItemMetadataDao itemMetadataDao;
  private final ItemPropertyDao itemPropertyDao;
  private final LinkDao linkDao;
  private final EnumeratorCombinationConstraintDao enumeratorCombinationConstraintDao;
  private final EnumeratorCombinationConstraintExceptionDao enumeratorCombinationConstraintExceptionDao;
  private final PaymentMediumDao paymentMediumDao;
  private final PreferenceDao preferenceDao;
  private final TimeSpanDao timeSpanDao;
  private final FlexTimeDao flexTimeDao;
  private final TripDao tripDao;
  private final TripDayDao tripDayDao;
  private final ZoneDao zoneDao;
  private final ZoneTriggerDao zoneTriggerDao;
  private final MetaDataDao metaDataDao;
  private final AddressDao addressDao;
  private final CachedProcessDataDao cachedProcessDataDao;
  private final ContinueActionDao continueActionDao;
  private final DossierDao dossierDao;
  private final DossierDocumentDao dossierDocumentDao;
  private final MessageDao messageDao;
  private final MessagingAttachmentDao messagingAttachmentDao;
  private final MessagingOutboxItemDao messagingOutboxItemDao;
  private final ProcessDefinitionDao processDefinitionDao;
  private final ProcessInstanceDao processInstanceDao;
  private final ProcessInstanceResourceDao processInstanceResourceDao;
  private final ProcessOutboxItemDao processOutboxItemDao;
  private final TaskDao taskDao;
  private final ApprovalDao approvalDao;
  private final ApproverDao approverDao;
  private final ApprovalOutboxItemDao approvalOutboxItemDao;

  /**
   * The map must hold an entry for each of the 35 DAO classes used below. A missing key makes get
   * return null, and the clone call then throws NullPointerException, so construction fails rather
   * than yielding a session without that DAO. The type argument picks the caching kind applied to
   * every config alike. With IdentityScopeType.Session, repeated loads of one key share an object.
   * With IdentityScopeType.None, nothing is cached.
   */
  public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
                    daoConfigMap) {
    // The base session has to be set up with the database before any DAO is constructed or
    // registered on it in the passes below.
    super(db);

    // Cloning leaves the template in daoConfigMap untouched, so the identity scope created on the
    // next line belongs to this session alone. Two sessions built from the same map therefore
    // never share cached entities. The same clone-then-scope pair repeats for every entity type
    // that follows.
    abaCliKAccountDaoConfig = daoConfigMap.get(AbaCliKAccountDao.class).clone();
    abaCliKAccountDaoConfig.initIdentityScope(type);

    attachmentDaoConfig = daoConfigMap.get(AttachmentDao.class).clone();
    attachmentDaoConfig.initIdentityScope(type);

    enumeratorDaoConfig = daoConfigMap.get(EnumeratorDao.class).clone();
    enumeratorDaoConfig.initIdentityScope(type);

    geoObjectDaoConfig = daoConfigMap.get(GeoObjectDao.class).clone();
    geoObjectDaoConfig.initIdentityScope(type);

    itemDaoConfig = daoConfigMap.get(ItemDao.class).clone();
    itemDaoConfig.initIdentityScope(type);

    itemMetadataDaoConfig = daoConfigMap.get(ItemMetadataDao.class).clone();
    itemMetadataDaoConfig.initIdentityScope(type);

    itemPropertyDaoConfig = daoConfigMap.get(ItemPropertyDao.class).clone();
    itemPropertyDaoConfig.initIdentityScope(type);

    linkDaoConfig = daoConfigMap.get(LinkDao.class).clone();
    linkDaoConfig.initIdentityScope(type);

    enumeratorCombinationConstraintDaoConfig = daoConfigMap.get(EnumeratorCombinationConstraintDao.class).clone();
    enumeratorCombinationConstraintDaoConfig.initIdentityScope(type);

    enumeratorCombinationConstraintExceptionDaoConfig = daoConfigMap.get(EnumeratorCombinationConstraintExceptionDao.class).clone();
    enumeratorCombinationConstraintExceptionDaoConfig.initIdentityScope(type);

    paymentMediumDaoConfig = daoConfigMap.get(PaymentMediumDao.class).clone();
    paymentMediumDaoConfig.initIdentityScope(type);

    preferenceDaoConfig = daoConfigMap.get(PreferenceDao.class).clone();
    preferenceDaoConfig.initIdentityScope(type);

    timeSpanDaoConfig = daoConfigMap.get(TimeSpanDao.class).clone();
    timeSpanDaoConfig.initIdentityScope(type);

    flexTimeDaoConfig = daoConfigMap.get(FlexTimeDao.class).clone();
    flexTimeDaoConfig.initIdentityScope(type);

    tripDaoConfig = daoConfigMap.get(TripDao.class).clone();
    tripDaoConfig.initIdentityScope(type);

    tripDayDaoConfig = daoConfigMap.get(TripDayDao.class).clone();
    tripDayDaoConfig.initIdentityScope(type);

    zoneDaoConfig = daoConfigMap.get(ZoneDao.class).clone();
    zoneDaoConfig.initIdentityScope(type);

    zoneTriggerDaoConfig = daoConfigMap.get(ZoneTriggerDao.class).clone();
    zoneTriggerDaoConfig.initIdentityScope(type);

    metaDataDaoConfig = daoConfigMap.get(MetaDataDao.class).clone();
    metaDataDaoConfig.initIdentityScope(type);

    // This is the first of the imported types. Its template must also be present in the map,
    // because the lookup is by DAO class, just as for the local types.
    addressDaoConfig = daoConfigMap.get(AddressDao.class).clone();
    addressDaoConfig.initIdentityScope(type);

    cachedProcessDataDaoConfig = daoConfigMap.get(CachedProcessDataDao.class).clone();
    cachedProcessDataDaoConfig.initIdentityScope(type);

    continueActionDaoConfig = daoConfigMap.get(ContinueActionDao.class).clone();
    continueActionDaoConfig.initIdentityScope(type);

    dossierDaoConfig = daoConfigMap.get(DossierDao.class).clone();
    dossierDaoConfig.initIdentityScope(type);

    dossierDocumentDaoConfig = daoConfigMap.get(DossierDocumentDao.class).clone();
    dossierDocumentDaoConfig.initIdentityScope(type);

    messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
    messageDaoConfig.initIdentityScope(type);

    messagingAttachmentDaoConfig = daoConfigMap.get(MessagingAttachmentDao.class).clone();
    messagingAttachmentDaoConfig.initIdentityScope(type);

    messagingOutboxItemDaoConfig = daoConfigMap.get(MessagingOutboxItemDao.class).clone();
    messagingOutboxItemDaoConfig.initIdentityScope(type);

    processDefinitionDaoConfig = daoConfigMap.get(ProcessDefinitionDao.class).clone();
    processDefinitionDaoConfig.initIdentityScope(type);

    processInstanceDaoConfig = daoConfigMap.get(ProcessInstanceDao.class).clone();
    processInstanceDaoConfig.initIdentityScope(type);

    processInstanceResourceDaoConfig = daoConfigMap.get(ProcessInstanceResourceDao.class).clone();
    processInstanceResourceDaoConfig.initIdentityScope(type);

    processOutboxItemDaoConfig = daoConfigMap.get(ProcessOutboxItemDao.class).clone();
    processOutboxItemDaoConfig.initIdentityScope(type);

    taskDaoConfig = daoConfigMap.get(TaskDao.class).clone();
    taskDaoConfig.initIdentityScope(type);

    approvalDaoConfig = daoConfigMap.get(ApprovalDao.class).clone();
    approvalDaoConfig.initIdentityScope(type);

    approverDaoConfig = daoConfigMap.get(ApproverDao.class).clone();
    approverDaoConfig.initIdentityScope(type);

    // All configs are assigned before any DAO is constructed. Each field is a blank final, so
    // moving a construction above its config's assignment would not compile rather than pass a
    // missing config.
    approvalOutboxItemDaoConfig = daoConfigMap.get(ApprovalOutboxItemDao.class).clone();
    approvalOutboxItemDaoConfig.initIdentityScope(type);

    // Each DAO gets the session-owned config and this session. From then on, that DAO's reads and
    // writes use the identity scope held by the same config, which is why clear() works on the
    // configs and not on the DAOs.
    abaCliKAccountDao = new AbaCliKAccountDao(abaCliKAccountDaoConfig, this);
    attachmentDao = new AttachmentDao(attachmentDaoConfig, this);
    enumeratorDao = new EnumeratorDao(enumeratorDaoConfig, this);
    geoObjectDao = new GeoObjectDao(geoObjectDaoConfig, this);
    itemDao = new ItemDao(itemDaoConfig, this);
    itemMetadataDao = new ItemMetadataDao(itemMetadataDaoConfig, this);
    itemPropertyDao = new ItemPropertyDao(itemPropertyDaoConfig, this);
    linkDao = new LinkDao(linkDaoConfig, this);
    enumeratorCombinationConstraintDao = new EnumeratorCombinationConstraintDao(enumeratorCombinationConstraintDaoConfig, this);
    enumeratorCombinationConstraintExceptionDao = new EnumeratorCombinationConstraintExceptionDao(enumeratorCombinationConstraintExceptionDaoConfig, this);
    paymentMediumDao = new PaymentMediumDao(paymentMediumDaoConfig, this);
    preferenceDao = new PreferenceDao(preferenceDaoConfig, this);
    timeSpanDao = new TimeSpanDao(timeSpanDaoConfig, this);
    flexTimeDao = new FlexTimeDao(flexTimeDaoConfig, this);
    tripDao = new TripDao(tripDaoConfig, this);
    tripDayDao = new TripDayDao(tripDayDaoConfig, this);
    zoneDao = new ZoneDao(zoneDaoConfig, this);
    zoneTriggerDao = new ZoneTriggerDao(zoneTriggerDaoConfig, this);
    metaDataDao = new MetaDataDao(metaDataDaoConfig, this);
    addressDao = new AddressDao(addressDaoConfig, this);
    cachedProcessDataDao = new CachedProcessDataDao(cachedProcessDataDaoConfig, this);
    continueActionDao = new ContinueActionDao(continueActionDaoConfig, this);
    dossierDao = new DossierDao(dossierDaoConfig, this);
    dossierDocumentDao = new DossierDocumentDao(dossierDocumentDaoConfig, this);
    messageDao = new MessageDao(messageDaoConfig, this);
    messagingAttachmentDao = new MessagingAttachmentDao(messagingAttachmentDaoConfig, this);
    messagingOutboxItemDao = new MessagingOutboxItemDao(messagingOutboxItemDaoConfig, this);
    processDefinitionDao = new ProcessDefinitionDao(processDefinitionDaoConfig, this);
    processInstanceDao = new ProcessInstanceDao(processInstanceDaoConfig, this);
    processInstanceResourceDao = new ProcessInstanceResourceDao(processInstanceResourceDaoConfig, this);
    processOutboxItemDao = new ProcessOutboxItemDao(processOutboxItemDaoConfig, this);
    taskDao = new TaskDao(taskDaoConfig, this);
    approvalDao = new ApprovalDao(approvalDaoConfig, this);
    approverDao = new ApproverDao(approverDaoConfig, this);
    approvalOutboxItemDao = new ApprovalOutboxItemDao(approvalOutboxItemDaoConfig, this);

    // Registration keys each DAO by the entity class it persists, so the base session's generic
    // methods find the right DAO from an entity object or class. An entity type left out here
    // could still be used through its getter, but the generic methods would reject it.
    registerDao(AbaCliKAccount.class, abaCliKAccountDao);
    registerDao(Attachment.class, attachmentDao);
    registerDao(Enumerator.class, enumeratorDao);
    registerDao(GeoObject.class, geoObjectDao);
    registerDao(Item.class, itemDao);
    registerDao(ItemMetadata.class, itemMetadataDao);
    registerDao(ItemProperty.class, itemPropertyDao);
    registerDao(Link.class, linkDao);
    registerDao(EnumeratorCombinationConstraint.class, enumeratorCombinationConstraintDao);
    registerDao(EnumeratorCombinationConstraintException.class, enumeratorCombinationConstraintExceptionDao);
    registerDao(PaymentMedium.class, paymentMediumDao);
    registerDao(Preference.class, preferenceDao);
    registerDao(TimeSpan.class, timeSpanDao);
    registerDao(FlexTime.class, flexTimeDao);
    registerDao(Trip.class, tripDao);
    registerDao(TripDay.class, tripDayDao);
    registerDao(Zone.class, zoneDao);
    registerDao(ZoneTrigger.class, zoneTriggerDao);
    registerDao(MetaData.class, metaDataDao);
    // The entity classes from here on come from the imported data package. They are registered the
    // same way, so generic session calls work for them too.
    registerDao(Address.class, addressDao);
    registerDao(CachedProcessData.class, cachedProcessDataDao);
    registerDao(ContinueAction.class, continueActionDao);
    registerDao(Dossier.class, dossierDao);
    registerDao(DossierDocument.class, dossierDocumentDao);
    registerDao(Message.class, messageDao);
    registerDao(MessagingAttachment.class, messagingAttachmentDao);
    registerDao(MessagingOutboxItem.class, messagingOutboxItemDao);
    registerDao(ProcessDefinition.class, processDefinitionDao);
    registerDao(ProcessInstance.class, processInstanceDao);
    registerDao(ProcessInstanceResource.class, processInstanceResourceDao);
    registerDao(ProcessOutboxItem.class, processOutboxItemDao);
    registerDao(Task.class, taskDao);
    registerDao(Approval.class, approvalDao);
    registerDao(Approver.class, approverDao);
    registerDao(ApprovalOutboxItem.class, approvalOutboxItemDao);
  }
    
  /**
   * Empties the identity scope of every config in turn, so later loads through any DAO read rows
   * from the database and build fresh objects instead of returning cached ones. For example, with
   * Session scope two loads of the same Task key return one object. After clear(), a third load
   * returns a different object with the row's current values, while the earlier object stays as
   * its holder left it. With IdentityScopeType.None there is no scope and these calls change
   * nothing. No database rows are touched.
   */
  public void clear() {
    abaCliKAccountDaoConfig.clearIdentityScope();
    attachmentDaoConfig.clearIdentityScope();
    enumeratorDaoConfig.clearIdentityScope();
    geoObjectDaoConfig.clearIdentityScope();
    itemDaoConfig.clearIdentityScope();
    itemMetadataDaoConfig.clearIdentityScope();
    itemPropertyDaoConfig.clearIdentityScope();
    linkDaoConfig.clearIdentityScope();
    enumeratorCombinationConstraintDaoConfig.clearIdentityScope();
    enumeratorCombinationConstraintExceptionDaoConfig.clearIdentityScope();
    paymentMediumDaoConfig.clearIdentityScope();
    preferenceDaoConfig.clearIdentityScope();
    timeSpanDaoConfig.clearIdentityScope();
    flexTimeDaoConfig.clearIdentityScope();
    tripDaoConfig.clearIdentityScope();
    tripDayDaoConfig.clearIdentityScope();
    zoneDaoConfig.clearIdentityScope();
    zoneTriggerDaoConfig.clearIdentityScope();
    metaDataDaoConfig.clearIdentityScope();
    addressDaoConfig.clearIdentityScope();
    cachedProcessDataDaoConfig.clearIdentityScope();
    continueActionDaoConfig.clearIdentityScope();
    dossierDaoConfig.clearIdentityScope();
    dossierDocumentDaoConfig.clearIdentityScope();
    messageDaoConfig.clearIdentityScope();
    messagingAttachmentDaoConfig.clearIdentityScope();
    messagingOutboxItemDaoConfig.clearIdentityScope();
    processDefinitionDaoConfig.clearIdentityScope();
    processInstanceDaoConfig.clearIdentityScope();
    processInstanceResourceDaoConfig.clearIdentityScope();
    processOutboxItemDaoConfig.clearIdentityScope();
    taskDaoConfig.clearIdentityScope();
    approvalDaoConfig.clearIdentityScope();
    approverDaoConfig.clearIdentityScope();
    approvalOutboxItemDaoConfig.clearIdentityScope();
  }

  /**
   * Every getter returns the single instance built in the constructor, for the whole life of the
   * session. Callers may keep the reference, since nothing here replaces it, and it keeps using
   * this session's cache.
   */
  public AbaCliKAccountDao getAbaCliKAccountDao() {
    return abaCliKAccountDao;
  }

  public AttachmentDao getAttachmentDao() {
    return attachmentDao;
  }

  public EnumeratorDao getEnumeratorDao() {
    return enumeratorDao;
  }

  public GeoObjectDao getGeoObjectDao() {
    return geoObjectDao;
  }

  public ItemDao getItemDao() {
    return itemDao;
  }

  public ItemMetadataDao getItemMetadataDao() {
    return itemMetadataDao;
  }

  public ItemPropertyDao getItemPropertyDao() {
    return itemPropertyDao;
  }

  public LinkDao getLinkDao() {
    return linkDao;
  }

  public EnumeratorCombinationConstraintDao getEnumeratorCombinationConstraintDao() {
    return enumeratorCombinationConstraintDao;
  }

  public EnumeratorCombinationConstraintExceptionDao getEnumeratorCombinationConstraintExceptionDao() {
    return enumeratorCombinationConstraintExceptionDao;
  }

  public PaymentMediumDao getPaymentMediumDao() {
    return paymentMediumDao;
  }

  public PreferenceDao getPreferenceDao() {
    return preferenceDao;
  }

  public TimeSpanDao getTimeSpanDao() {
    return timeSpanDao;
  }

  public FlexTimeDao getFlexTimeDao() {
    return flexTimeDao;
  }

  public TripDao getTripDao() {
    return tripDao;
  }

  public TripDayDao getTripDayDao() {
    return tripDayDao;
  }

  public ZoneDao getZoneDao() {
    return zoneDao;
  }

  public ZoneTriggerDao getZoneTriggerDao() {
    return zoneTriggerDao;
  }

  public MetaDataDao getMetaDataDao() {
    return metaDataDao;
  }

  /**
   * This getter and the ones after it expose the DAOs for the imported entity types. They share
   * this session's database and clear() behaviour with the local DAOs.
   */
  public AddressDao getAddressDao() {
    return addressDao;
  }

  public CachedProcessDataDao getCachedProcessDataDao() {
    return cachedProcessDataDao;
  }

  public ContinueActionDao getContinueActionDao() {
    return continueActionDao;
  }

  public DossierDao getDossierDao() {
    return dossierDao;
  }

  public DossierDocumentDao getDossierDocumentDao() {
    return dossierDocumentDao;
  }

  public MessageDao getMessageDao() {
    return messageDao;
  }

  public MessagingAttachmentDao getMessagingAttachmentDao() {
    return messagingAttachmentDao;
  }

  public MessagingOutboxItemDao getMessagingOutboxItemDao() {
    return messagingOutboxItemDao;
  }

  public ProcessDefinitionDao getProcessDefinitionDao() {
    return processDefinitionDao;
  }

  public ProcessInstanceDao getProcessInstanceDao() {
    return processInstanceDao;
  }

  public ProcessInstanceResourceDao getProcessInstanceResourceDao() {
    return processInstanceResourceDao;
  }

  public ProcessOutboxItemDao getProcessOutboxItemDao() {
    return processOutboxItemDao;
  }

  public TaskDao getTaskDao() {
    return taskDao;
  }

  public ApprovalDao getApprovalDao() {
    return approvalDao;
  }

  public ApproverDao getApproverDao() {
    return approverDao;
  }

  /**
   * Each entity type appears in seven places: a config field, a DAO field, the clone-and-scope
   * pair, a construction, a registration, a clearIdentityScope call in clear() and a getter like
   * this one. Leaving a type out of clear() would let its cached entities survive a clear.
   */
  public ApprovalOutboxItemDao getApprovalOutboxItemDao() {
    return approvalOutboxItemDao;
  }

}
