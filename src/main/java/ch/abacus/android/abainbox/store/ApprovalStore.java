/*
 * Keeps an account's approvals and their approver rows in step with both the server and changes
 * made in the app. Local creates and revokes change the rows and queue an approval outbox item in
 * the same transaction. The outbox item's request is built by RequestBuilder and serialized to
 * JSON with Gson. Server lists are merged by approval id, and each approval's approvers are
 * rebuilt. Added, updated and deleted events, each carrying the row id, go to the EventBus only
 * after the transaction has returned.
 */
package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.Approval;
import ch.abacus.android.abainbox.data.ApprovalDao;
import ch.abacus.android.abainbox.data.ApprovalOutboxItem;
import ch.abacus.android.abainbox.data.ApprovalOutboxItemDao;
import ch.abacus.android.abainbox.data.Approver;
import ch.abacus.android.abainbox.data.ApproverDao;
import ch.abacus.android.abainbox.events.ApprovalAddedEvent;
import ch.abacus.android.abainbox.events.ApprovalDeletedEvent;
import ch.abacus.android.abainbox.events.ApprovalUpdatedEvent;
import ch.abacus.android.abainbox.services.sync.data.ApprovalItem;
import ch.abacus.android.abainbox.services.sync.data.ApproverItem;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataCreateApprovalItem;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataRevokeApprovalItem;
import ch.abacus.android.abainbox.util.RequestBuilder;
import ch.abacus.android.abainbox.util.ServerFormatJSON;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The absence requests (approvals) of an account with their approvers. Requests made or revoked in
 * the app are queued as approval commands for the upload sync.
 */
@Singleton
public class ApprovalStore {

    /**
     * The write methods do all their database work inside a runInTx or callInTx of this session,
     * so each change commits or fails as a whole.
     */
    private final DaoSession daoSession;
    /**
     * Receives the approval events, which are posted only after the transaction has returned, so
     * subscribers find the committed rows.
     */
    private final EventBus eventBus;
    private final RequestBuilder requestBuilder;
    private final Gson gson;

    @Inject
    public ApprovalStore(DaoSession daoSession, EventBus eventBus, RequestBuilder requestBuilder, Gson gson) {
        this.daoSession = daoSession;
        this.eventBus = eventBus;
        this.requestBuilder = requestBuilder;
        this.gson = gson;
    }

    /** The account's approval with the given approval id, or null. */
    public Approval load(AbaCliKAccount account, String approvalId) {
        // unique() gives null when no row matches; the pair of account and approval id is expected
        // to match at most one row, since more than one would make it throw.
        return daoSession.getApprovalDao().queryBuilder()
                .where(ApprovalDao.Properties.AccountId.eq(account.getId()),
                        ApprovalDao.Properties.ApprovalId.eq(approvalId))
                .unique();
    }

    /**
     * The account's approvals, latest start first; a non-empty query string keeps those whose text
     * contains it.
     */
    public List<Approval> loadAllSortedAndFilterd(AbaCliKAccount account, String queryString) {
        QueryBuilder<Approval> builder = daoSession.getApprovalDao().queryBuilder()
                .where(ApprovalDao.Properties.AccountId.eq(account.getId()));
        // Whitespace around the query is trimmed first, so "  ski " becomes the pattern %ski%; a
        // null or blank query keeps every approval of the account.
        if (queryString != null && !queryString.trim().isEmpty()) {
            builder.where(ApprovalDao.Properties.Text.like("%" + queryString.trim() + "%"));
        }
        // Id breaks ties between equal start dates, putting the higher row id first.
        return builder.orderDesc(ApprovalDao.Properties.StartDate, ApprovalDao.Properties.Id).list();
    }

    /**
     * Stores a new approval with the approvers of getApproversMutable and queues the command that
     * creates it on the server.
     */
    public void insertApprovalAndOutbox(final Approval approval) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                List<Approver> approvers = new ArrayList<>(approval.getApproversMutable());
                // Inserting the approval first fills in its row id. Each approver takes that id as
                // its owner id, and the added event reports it.
                daoSession.getApprovalDao().insert(approval);
                List<String> approverIds = new ArrayList<>();
                for (Approver approver : approvers) {
                    approver.setAccountId(approval.getAccountId());
                    approver.setOwnerId(approval.getId());
                    daoSession.getApproverDao().insert(approver);
                    approverIds.add(approver.getApproverId());
                }
                // Drops the approval's cached approver list, so a later read loads the rows just
                // inserted.
                approval.resetApprovers();

                RequestDataCreateApprovalItem data = requestBuilder.buildCreateApprovalItem(
                        approval.getApprovalType() != null ? approval.getApprovalType().value : null,
                        approval.getApprovalTypeCode(),
                        approval.getApprovalId(),
                        approverIds,
                        approval.getStartDate(), approval.getStartTime(), approval.getStartHalfDay(),
                        approval.getEndDate(), approval.getEndTime(), approval.getEndHalfDay(),
                        approval.getText(), approval.getSentDate());
                // Only queues the command name and the request JSON for the account; nothing is
                // sent to the server here.
                insertOutboxItem(approval, RequestDataCreateApprovalItem.COMMAND, gson.toJson(data));
            }
        });
        // If the transaction throws, the exception leaves before this line and no event is posted.
        eventBus.post(new ApprovalAddedEvent(approval.getId()));
    }

    /**
     * Queues the command that revokes the approval on the server and removes it locally.
     */
    public void revokeApprovalAndOutbox(final Approval approval) {
        // Read before the row is deleted, for use by the approver cleanup and the deleted event.
        final long id = approval.getId();
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                // The outbox item is written first and the rows are removed after it, all in one
                // transaction. Either the revoke is queued and the approval is gone, or neither
                // happens.
                RequestDataRevokeApprovalItem data = requestBuilder.buildRevokeApprovalItem(approval.getApprovalId());
                insertOutboxItem(approval, RequestDataRevokeApprovalItem.COMMAND, gson.toJson(data));
                // Approvers are deleted by owner id before their approval, so no approver rows are
                // left without an owner.
                deleteApprovers(id);
                daoSession.getApprovalDao().delete(approval);
            }
        });
        eventBus.post(new ApprovalDeletedEvent(id));
    }

    /**
     * Brings the account's approvals in line with the list from the server: approvals are matched
     * by approval id, added or updated, their approvers replaced, and approvals no longer listed
     * are deleted once the account's outbox is empty. A null list leaves the stored approvals unchanged.
     */
    public void saveServerItems(final AbaCliKAccount account, final List<ApprovalItem> items) throws Exception {
        // Null and empty differ: an empty list marks every stored approval of the account as no
        // longer listed, and those approvals are deleted if the outbox is empty.
        if (items == null) {
            return;
        }
        final List<Object> events = new ArrayList<>();
        daoSession.callInTx(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ApprovalDao dao = daoSession.getApprovalDao();
                // Stored approvals keyed by approval id; the entries still left here after the
                // loop are the ones the server no longer lists.
                Map<String, Approval> existing = new HashMap<>();
                for (Approval approval : dao.queryBuilder()
                        .where(ApprovalDao.Properties.AccountId.eq(account.getId())).list()) {
                    existing.put(approval.getApprovalId(), approval);
                }
                for (ApprovalItem item : items) {
                    // Removing the match keeps it out of the deletion below. A second server item
                    // with the same approval id then finds nothing and is inserted as another row.
                    Approval approval = existing.remove(item.approvalId);
                    boolean insert = approval == null;
                    if (insert) {
                        approval = new Approval();
                        approval.setAccountId(account.getId());
                        approval.setApprovalId(item.approvalId);
                    }
                    approval.setApprovalType(Approval.BuiltInType.fromValue(item.approvalType));
                    approval.setApprovalTypeCode(item.approvalTypeCode);
                    approval.setApprovalState(item.approvalState);
                    approval.setText(item.text);
                    approval.setStartHalfDay(item.startHalfDay);
                    approval.setEndHalfDay(item.endHalfDay);
                    approval.setStartDate(ServerFormatJSON.parseDate(item.startDate));
                    approval.setEndDate(ServerFormatJSON.parseDate(item.endDate));
                    approval.setStartTime(ServerFormatJSON.parseDate(item.startTime));
                    approval.setEndTime(ServerFormatJSON.parseDate(item.endTime));
                    approval.setSentDate(ServerFormatJSON.parseDate(item.sentDate));
                    approval.setCanRevoke(item.canRevoke);
                    // A new approval gets its row id from the insert, and the approvers below need
                    // that id as their owner id.
                    if (insert) {
                        dao.insert(approval);
                    } else {
                        dao.update(approval);
                        // The old approvers are dropped and rebuilt from the item, so an item
                        // without approvers leaves the approval with none.
                        deleteApprovers(approval.getId());
                    }
                    if (item.approvers != null) {
                        for (ApproverItem approverItem : item.approvers) {
                            Approver approver = new Approver();
                            approver.setAccountId(account.getId());
                            approver.setOwnerId(approval.getId());
                            approver.setApproverId(approverItem.id);
                            approver.setName(approverItem.name);
                            approver.setDecision(approverItem.decision);
                            approver.setDecisionText(approverItem.decisionText);
                            approver.setDecisionDate(ServerFormatJSON.parseDate(approverItem.decisionDate));
                            daoSession.getApproverDao().insert(approver);
                        }
                    }
                    approval.resetApprovers();
                    // For example, take a server list with ids A and B where only A was stored:
                    // this posts an updated event for A and an added event for B.
                    events.add(insert ? new ApprovalAddedEvent(approval.getId()) : new ApprovalUpdatedEvent(approval.getId()));
                }
                // while requests wait in the outbox, an approval the server doesn't list may be one not sent yet
                if (daoSession.getApprovalOutboxItemDao().queryBuilder()
                        .where(ApprovalOutboxItemDao.Properties.AccountId.eq(account.getId())).count() == 0) {
                    // Example: A, B and C are stored and the server lists A and C. B is deleted
                    // here with its approvers, but only once the account has no waiting approval
                    // outbox item; until then it stays for a later sync.
                    for (Approval removed : existing.values()) {
                        deleteApprovers(removed.getId());
                        dao.delete(removed);
                        events.add(new ApprovalDeletedEvent(removed.getId()));
                    }
                }
                return null;
            }
        });
        // callInTx passes on exceptions from the transaction, so a failed merge posts none of
        // these events.
        for (Object event : events) {
            eventBus.post(event);
        }
    }

    /**
     * Called only inside the write transactions of this class, so the outbox item commits together
     * with the approval change.
     */
    private void insertOutboxItem(Approval approval, String command, String responseData) {
        // The mandant is copied from the approval's account and stays null if that account row
        // cannot be loaded.
        AbaCliKAccount account = daoSession.getAbaCliKAccountDao().load(approval.getAccountId());
        ApprovalOutboxItem outboxItem = new ApprovalOutboxItem();
        outboxItem.setAccountId(approval.getAccountId());
        outboxItem.setMandant(account != null ? account.getMandant() : null);
        outboxItem.setCommand(command);
        outboxItem.setResponseData(responseData);
        daoSession.getApprovalOutboxItemDao().insert(outboxItem);
    }

    /**
     * Bulk delete of every approver owned by the approval. Approver objects already loaded stay in
     * the session's cache, so callers either reset the approval's approver list afterwards or
     * delete the approval.
     */
    private void deleteApprovers(long approvalId) {
        daoSession.getApproverDao().queryBuilder()
                .where(ApproverDao.Properties.OwnerId.eq(approvalId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
