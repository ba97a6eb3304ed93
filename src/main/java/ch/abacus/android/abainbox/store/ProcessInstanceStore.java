/*
 * Keeps the local process instances in step with the server, together with the continue actions
 * and the downloaded resource file each instance owns. saveServerItems upserts instances by server
 * id in one transaction, rewrites their continue actions and returns those whose resource must be
 * fetched. Downloaded bytes are then passed to insertResource, which swaps out the old resource
 * row and file. Both delete paths run deleteOwned before removing the instance row, so continue
 * actions, resource row and file go with it. Events on the EventBus are posted only after the
 * transaction has returned.
 */
package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.ContinueAction;
import ch.abacus.android.abainbox.data.ContinueActionDao;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.data.ProcessInstanceDao;
import ch.abacus.android.abainbox.data.ProcessInstanceResource;
import ch.abacus.android.abainbox.events.InboxItemAddedEvent;
import ch.abacus.android.abainbox.events.InboxItemDeletedEvent;
import ch.abacus.android.abainbox.events.InboxItemUpdatedEvent;
import ch.abacus.android.abainbox.services.sync.data.ContinueActionItem;
import ch.abacus.android.abainbox.services.sync.data.ProcessInstanceItem;
import ch.abacus.android.abainbox.util.ProcessStatus;
import ch.abacus.android.abainbox.util.ServerFormatJSON;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The process instances waiting for the user, with their continue actions and the resource that
 * continues them. A resource's content is kept in a file of ProcessFileStore.
 */
@Singleton
public class ProcessInstanceStore {

    /**
     * Item type sent with every inbox event this store posts.
     */
    private static final String TYPE = "ProcessInstance";

    private final DaoSession daoSession;
    private final EventBus eventBus;
    /**
     * Holds the resource files, one folder per account.
     */
    private final ProcessFileStore fileStore;

    @Inject
    public ProcessInstanceStore(DaoSession daoSession, EventBus eventBus, ProcessFileStore fileStore) {
        this.daoSession = daoSession;
        this.eventBus = eventBus;
        this.fileStore = fileStore;
    }

    public ProcessInstance load(long id) {
        return daoSession.getProcessInstanceDao().load(id);
    }

    /** The account's instance with the given server id, or null. */
    public ProcessInstance loadByServerId(AbaCliKAccount account, String idOnServer) {
        // unique() expects at most one instance per account and server id.
        return daoSession.getProcessInstanceDao().queryBuilder()
                .where(ProcessInstanceDao.Properties.AccountId.eq(account.getId()),
                        ProcessInstanceDao.Properties.IdOnServer.eq(idOnServer))
                .unique();
    }

    /** The instances of the given account, or of all accounts for null; newest first. */
    public List<ProcessInstance> loadAll(Long accountId) {
        QueryBuilder<ProcessInstance> builder = daoSession.getProcessInstanceDao().queryBuilder();
        if (accountId != null) {
            builder.where(ProcessInstanceDao.Properties.AccountId.eq(accountId));
        }
        // Instances received at the same time are ordered by start date, newest first.
        return builder.orderDesc(ProcessInstanceDao.Properties.Received, ProcessInstanceDao.Properties.Started).list();
    }

    /** The number of unread visible instances of the given mandant, or of all mandants for null. */
    public long getUnreadCount(Long mandantId) {
        // Hidden instances are never counted. The mandant filter uses the current mandant, not the
        // storage mandant.
        QueryBuilder<ProcessInstance> builder = daoSession.getProcessInstanceDao().queryBuilder()
                .where(ProcessInstanceDao.Properties.Unread.eq(true),
                        ProcessInstanceDao.Properties.Visible.eq(true));
        if (mandantId != null) {
            builder.where(ProcessInstanceDao.Properties.CurrentMandant.eq(mandantId));
        }
        return builder.count();
    }

    public void update(ProcessInstance processInstance) {
        daoSession.getProcessInstanceDao().update(processInstance);
    }

    /** Deletes the instance with its continue actions and resource, and tells the inbox lists. */
    public void delete(final ProcessInstance processInstance) {
        // The owned rows and the instance row are removed together or not at all.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                // Runs first, because deleteResource reads the instance's resource id and account.
                deleteOwned(processInstance);
                daoSession.getProcessInstanceDao().delete(processInstance);
            }
        });
        // Posted after the transaction, so receivers no longer find the row.
        eventBus.post(new InboxItemDeletedEvent(TYPE, processInstance.getId()));
    }

    /** Deletes all instances of the account. */
    public void deleteAllDataForAccount(final AbaCliKAccount account) {
        // Unlike delete, no events are posted here.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (ProcessInstance processInstance : daoSession.getProcessInstanceDao().queryBuilder()
                        .where(ProcessInstanceDao.Properties.AccountId.eq(account.getId())).list()) {
                    deleteOwned(processInstance);
                    daoSession.getProcessInstanceDao().delete(processInstance);
                }
            }
        });
    }

    /**
     * Stores the instances from the server, adding new ones and updating known ones (matched by
     * server id). Returns the instances whose continue resource is to be downloaded: the new ones,
     * those whose continue step changed and those without a resource yet. Finished instances are
     * left out: the app deletes an instance once it finishes.
     */
    public List<ProcessInstance> saveServerItems(final AbaCliKAccount account, final List<ProcessInstanceItem> items) throws Exception {
        // A null list yields an empty list, not null. Stored instances missing from the server's
        // list are not deleted here.
        final List<ProcessInstance> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        final List<Object> events = new ArrayList<>();
        daoSession.callInTx(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ProcessInstanceDao dao = daoSession.getProcessInstanceDao();
                for (ProcessInstanceItem item : items) {
                    // A finished item is neither inserted nor updated, and it is never returned
                    // for download.
                    if (ProcessStatus.valueOf(item.status).isFinished()) {
                        continue;
                    }
                    // One lookup per item inside the transaction, so rows inserted earlier in this
                    // loop are visible.
                    ProcessInstance instance = loadByServerId(account, item.id);
                    boolean insert = instance == null;
                    // Worked out before the setters below overwrite the continue id. For example,
                    // stored continue id "a" and item continue id "b" give true, so the new step's
                    // resource is fetched.
                    boolean stepChanged = insert
                            || !Objects.equals(instance.getContinueId(), item.continue_id)
                            || !Objects.equals(instance.getContinueResourceId(), item.continue_resource_id);
                    if (insert) {
                        instance = new ProcessInstance();
                        instance.setAccountId(account.getId());
                        instance.setIdOnServer(item.id);
                    }
                    instance.setStorageMandant(item.mandant);
                    instance.setCurrentMandant(item.current_mandant);
                    instance.setProcess(item.process);
                    // The server reports read; the row stores the opposite.
                    instance.setUnread(!item.read);
                    instance.setVisible(item.visible);
                    instance.setCanAccept(item.can_accept);
                    instance.setSubject(item.subject);
                    instance.setStatus(item.status);
                    instance.setReceived(ServerFormatJSON.parseDate(item.received));
                    instance.setOwner(item.owner);
                    instance.setStarter(item.starter);
                    instance.setStarted(ServerFormatJSON.parseDate(item.startdate));
                    instance.setContinueId(item.continue_id);
                    instance.setContinueResourceId(item.continue_resource_id);
                    instance.setContinueResourceType(item.continue_resource_type);
                    instance.setCanContinue(item.can_continue);
                    instance.setNextStep(item.next_step);
                    instance.setStatusDisplayName(item.status_displayname);
                    instance.setNextStepDisplayName(item.next_step_displayname);
                    instance.setNextStepProgressText(item.next_step_progress_text);
                    instance.setExecutionCounter(item.execution_counter);
                    // An insert assigns the id that saveContinueActions and the events below need.
                    if (insert) {
                        dao.insert(instance);
                    } else {
                        dao.update(instance);
                    }
                    // Must run after insert or update, so that the instance has an id for the
                    // actions' foreign key.
                    saveContinueActions(instance, item.continue_actions);
                    // An unchanged step still qualifies when no resource was ever stored, for
                    // example after an earlier download failed.
                    if (stepChanged || instance.getProcessInstanceResourceId() == null) {
                        result.add(instance);
                    }
                    // Collected here and posted only once callInTx has returned.
                    events.add(insert ? new InboxItemAddedEvent(TYPE, instance.getId()) : new InboxItemUpdatedEvent(TYPE, instance.getId()));
                }
                return null;
            }
        });
        // Posted after the transaction has ended, so receivers see the committed rows.
        for (Object event : events) {
            eventBus.post(event);
        }
        return result;
    }

    /**
     * Stores downloaded data as the resource that continues the instance, replacing its previous
     * resource.
     */
    public void insertResource(final ProcessInstance processInstance, byte[] data) throws IOException {
        final AbaCliKAccount account = processInstance.getAccount();
        // The file is written before the transaction starts, since file I/O is not part of the
        // database transaction. Only its name goes into the row.
        final File file = fileStore.storeData(account, data);
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                // Removes the previous resource row and file and clears the instance's resource id
                // before the new one is linked.
                deleteResource(processInstance);
                ProcessInstanceResource resource = new ProcessInstanceResource();
                resource.setAccountId(account.getId());
                resource.setDataFileName(file.getName());
                daoSession.getProcessInstanceResourceDao().insert(resource);
                // Links the new row, so the instance's resource id points to it before the update
                // saves it.
                processInstance.setProcessInstanceResource(resource);
                daoSession.getProcessInstanceDao().update(processInstance);
            }
        });
    }

    private void saveContinueActions(ProcessInstance instance, List<ContinueActionItem> items) {
        ContinueActionDao dao = daoSession.getContinueActionDao();
        // Delete-then-insert replaces the whole set on every sync. A null list leaves the instance
        // with no actions.
        dao.queryBuilder()
                .where(ContinueActionDao.Properties.ProcessInstanceId.eq(instance.getId()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        if (items != null) {
            for (ContinueActionItem item : items) {
                ContinueAction action = new ContinueAction();
                action.setProcessInstanceId(instance.getId());
                action.setIdOnServer(item.id);
                action.setCaption(item.caption);
                action.setCancel(item.isCancel);
                action.setValidationEnabled(item.isValidationEnabled);
                dao.insert(action);
            }
        }
        // Clears the cached action list, so the next access reloads the rows just written.
        instance.resetContinueActions();
    }

    private void deleteResource(ProcessInstance processInstance) {
        // Null means the instance has no resource; nothing is done.
        Long resourceId = processInstance.getProcessInstanceResourceId();
        if (resourceId != null) {
            ProcessInstanceResource resource = daoSession.getProcessInstanceResourceDao().load(resourceId);
            // The row may already be gone. The id is still cleared below.
            if (resource != null) {
                // The file is deleted only when both its name and the account are known.
                if (resource.getDataFileName() != null && processInstance.getAccount() != null) {
                    fileStore.delete(processInstance.getAccount(), resource.getDataFileName());
                }
                daoSession.getProcessInstanceResourceDao().delete(resource);
            }
            // This changes only the entity in memory. insertResource persists it with its update,
            // and deleteOwned is followed by deleting the instance itself.
            processInstance.setProcessInstanceResourceId(null);
        }
    }

    private void deleteOwned(ProcessInstance processInstance) {
        // Removes the continue actions in one bulk delete, without loading them first.
        daoSession.getContinueActionDao().queryBuilder()
                .where(ContinueActionDao.Properties.ProcessInstanceId.eq(processInstance.getId()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        deleteResource(processInstance);
    }
}
