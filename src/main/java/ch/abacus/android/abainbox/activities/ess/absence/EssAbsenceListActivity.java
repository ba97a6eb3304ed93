/*
 * Lists one account's absence requests (Approval records), opens them for editing, creates new
 * ones from a chosen absence type and revokes revocable ones. onCreate requires the "AccountName"
 * extra that makeIntent sets; it resolves the account and wires the adapter whose callbacks open
 * or revoke entries. A remote refresh requests a sync, then blocks its task on a CountDownLatch
 * kept in refreshLatch. The latch is released by SyncFinishedEvent, by onDestroy or by a newer
 * refresh. While a latch is pending, approval added, updated and deleted events do not reload the
 * list.
 */
package ch.abacus.android.abainbox.activities.ess.absence;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncAdapterLoader;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorListActivity;
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.ApprovalManager;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abainbox.data.Approval;
import ch.abacus.android.abainbox.events.ApprovalAddedEvent;
import ch.abacus.android.abainbox.events.ApprovalDeletedEvent;
import ch.abacus.android.abainbox.events.ApprovalUpdatedEvent;
import ch.abacus.android.abainbox.services.sync.InboxSyncApprovalsHandler;
import ch.abacus.android.abainbox.services.sync.InboxSyncMessagesHandler;
import ch.abacus.android.abainbox.services.sync.InboxSyncTasksHandler;
import ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler;
import ch.abacus.android.abainbox.store.ApprovalStore;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.ViewUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.client.AbacusConnector;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.message.NetworkConnectivityException;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EssAbsenceListActivity extends ListActivity<Approval> {
    private static final String TAG = EssAbsenceListActivity.class.getName();

    public static final int REQUEST_SELECT_OTHER_ABSENCE = 1;

    @Inject
    EventBus eventBus;

    @Inject
    ApprovalStore approvalStore;

    @Inject
    AbaCliKAccountManager accountManager;

    @Inject
    CommunicationUtil communicationUtil;

    @Inject
    ApprovalManager approvalManager;

    private AbsenceListAdapter absenceListAdapter;
    /**
     * Latch of the remote refresh currently waiting for a sync, or null when none is pending. It
     * is atomic because the refresh task sets it while the event handlers and onDestroy take it
     * away.
     */
    private final AtomicReference<CountDownLatch> refreshLatch = new AtomicReference<>();
    private AbaCliKAccount account;

    public static Intent makeIntent(Context context, AbaCliKAccount account) {
        Intent intent = new Intent(context, EssAbsenceListActivity.class);
        intent.putExtra(EXTRA_MODE, 151);
        intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_ess);
        // Only the account name travels in the intent; onCreate turns it back into an account with
        // loadBySystemAccountName.
        intent.putExtra("AccountName", account.getName());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String accountName = getIntent().getStringExtra("AccountName");
        this.account = accountManager.loadBySystemAccountName(accountName);
        // An absent or unknown name fails fast here, so the adapter callbacks, loader and refresh
        // task can rely on a non-null account.
        if (this.account == null) {
            throw new IllegalStateException("Cannot find account");
        }

        absenceListAdapter = new AbsenceListAdapter(this, this.account, new AbsenceListAdapter.ItemListener() {
            @Override
            public void onClick(Approval approval) {
                String instance = approvalManager.getApprovalLabel(EssAbsenceListActivity.this, account, approval);

                Intent intent = EssAbsenceDetailsActivity.getEditIntent(EssAbsenceListActivity.this, approval, account.getName(), instance);
                startActivity(intent);

                ViewUtil.applyTransitionsDrillDown(EssAbsenceListActivity.this);
            }

            @Override
            public void onDelete(Approval approval) {
                // getCanRevoke is a boxed Boolean. Null counts as not revocable, so deleting such
                // an entry does nothing at all.
                if (approval.getCanRevoke() != null && approval.getCanRevoke()) {
                    // The revoke is stored locally together with an outbox entry. Only the upload
                    // handler is then synced to push the outbox. A sync failure is shown to the
                    // user, and the list is still refreshed afterwards.
                    approvalStore.revokeApprovalAndOutbox(approval);
                    // sync outbox
                    try {
                        accountManager.requestSync(EssAbsenceListActivity.this, account, InboxUploadSyncHandler.class);
                    } catch (AccountNotFoundException e) {
                        WidgetUtil.showException(EssAbsenceListActivity.this, e);
                    }
                    refresh();
                }
            }
        });

        setListContent(absenceListAdapter, null);

        // Registration comes last because the event handlers call refresh, whose loader needs both
        // account and absenceListAdapter.
        eventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        // Releasing a pending latch lets a refresh task blocked in latch.await() return instead of
        // waiting after the activity is gone. getAndSet ensures only one of this method and the
        // SyncFinishedEvent handler counts it down.
        CountDownLatch pendingLatch = refreshLatch.getAndSet(null);
        if (pendingLatch != null) {
            pendingLatch.countDown();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home button is handled here; it closes the screen with the go-back transition.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        ViewUtil.applyTransitionsGoBack(this);
        return true;
    }

    @Override
    protected void onAddNewItem(String fragmentTag) {
        // The picker offers only absence-type enumerators of this account that are neither deleted
        // nor predefined.
        EnumeratorFilter filter = new EnumeratorFilter();
        filter.inEnumeration(Enumerator.Type.ABSENCE_TYPE);
        filter.inAccount(account);
        filter.deleted(Boolean.FALSE);
        filter.predefined(false);
        Intent intent = EnumeratorListActivity.createIntent(this, preferenceManager, 152,
                getString(R.string.absence_type), null, filter);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
        startActivityForResult(intent, REQUEST_SELECT_OTHER_ABSENCE);
    }

    @OnActivityResult(REQUEST_SELECT_OTHER_ABSENCE)
    @SuppressWarnings("unused")
    public void onOtherAbsenceSelected(int resultCode, Intent data, Bundle extras) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // If no id came back, nothing is created.
        Long enumeratorId = EnumeratorListActivity.getSelectedId(data);

        if (enumeratorId != null) {
            Enumerator enumerator = daoSession.getEnumeratorDao().load(enumeratorId);
            String otherAbsenceRemoteId = enumerator.getRemoteId();

            // Each built-in absence type and its STANDARD variant map to one BuiltInType, for
            // example both ABSENCE_MILITARY_TYPE and ABSENCE_STANDARD_MILITARY_TYPE give
            // MILITARY_TYPE. Any other type becomes OTHER_TYPE, and every branch passes the
            // enumerator's remote id on as the subtype.
            switch (enumerator.getAbsenceTypeEnum()) {
                case ABSENCE_SICKNESS_TYPE:
                case ABSENCE_STANDARD_SICKNESS_TYPE:
                    onAddNewAbsence(Approval.BuiltInType.SICKNESS_TYPE, otherAbsenceRemoteId);
                    break;
                case ABSENCE_ACCIDENT_TYPE:
                case ABSENCE_STANDARD_ACCIDENT_TYPE:
                    onAddNewAbsence(Approval.BuiltInType.ACCIDENT_TYPE, otherAbsenceRemoteId);
                    break;
                case ABSENCE_MILITARY_TYPE:
                case ABSENCE_STANDARD_MILITARY_TYPE:
                    onAddNewAbsence(Approval.BuiltInType.MILITARY_TYPE, otherAbsenceRemoteId);
                    break;
                case ABSENCE_SCHOOL_TYPE:
                case ABSENCE_STANDARD_SCHOOL_TYPE:
                    onAddNewAbsence(Approval.BuiltInType.SCHOOL_TYPE, otherAbsenceRemoteId);
                    break;
                case ABSENCE_VACATION_TYPE:
                case ABSENCE_STANDARD_VACATION_TYPE:
                    onAddNewAbsence(Approval.BuiltInType.VACATION_TYPE, otherAbsenceRemoteId);
                    break;
                default:
                    onAddNewAbsence(Approval.BuiltInType.OTHER_TYPE, otherAbsenceRemoteId);
                    break;
            }
        }
    }

    @Override
    protected void onDeleteItem(final Approval absence) {
        // Only reloads the list; the revoke itself happens in the adapter's onDelete callback.
        refresh();
    }

    @Override
    protected void onEditItem(final Approval absence) {
        String absenceInstance = approvalManager.getApprovalLabel(EssAbsenceListActivity.this, account, absence);

        Intent intent = EssAbsenceDetailsActivity.getEditIntent(this, absence, account.getName(), absenceInstance);
        startActivity(intent);

        ViewUtil.applyTransitionsDrillDown(this);
    }

    @Override
    protected boolean onItemSelected(Approval absence, Intent result) {
        // Hands back the approval's local id under RESULT_SELECTED_ITEM.
        result.putExtra(RESULT_SELECTED_ITEM, absence.getId());
        return true;
    }

    @Override
    protected AsyncLoader<?> createLoader(final String queryString) {
        // Each load fills absenceListAdapter with this account's approvals, matched against the
        // current queryString.
        return new AsyncAdapterLoader<Approval>(listView, absenceListAdapter) {
            @Override
            public List<Approval> load(TaskCallbacks callbacks) throws Exception {
                return approvalStore.loadAllSortedAndFilterd(account, queryString);
            }
        };
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ApprovalAddedEvent event) {
        // This event is ignored while a remote refresh waits for its sync, so approvals written
        // during that sync do not each start a reload.
        if (refreshLatch.get() == null) {
            refresh();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ApprovalDeletedEvent event) {
        // This event is skipped during a pending remote refresh, just like the added event.
        if (refreshLatch.get() == null) {
            refresh();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ApprovalUpdatedEvent event) {
        // This event is skipped during a pending remote refresh, just like the added event.
        if (refreshLatch.get() == null) {
            refresh();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncFinishedEvent event) {
        // Any finished sync releases the waiting refresh. Clearing the field at the same time lets
        // later approval events reload the list again.
        CountDownLatch latch = refreshLatch.getAndSet(null);
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    protected Task<Boolean> createRemoteRefreshTask(boolean fullSync) {
        return new Task<Boolean>() {
            @Override
            public Boolean execute(TaskCallbacks callbacks) throws Exception {
                // Without a network connection the task fails at once with
                // NetworkConnectivityException, before any latch is set.
                if (!AbacusConnector.isNetworkAvailable(EssAbsenceListActivity.this)) {
                    throw new NetworkConnectivityException();
                }
                CountDownLatch latch = new CountDownLatch(1);
                // A newer refresh replaces the latch and releases the older one, so an earlier
                // task never stays blocked behind it.
                CountDownLatch oldLatch = refreshLatch.getAndSet(latch);
                if (oldLatch != null) {
                    oldLatch.countDown();
                }

                try {
                    accountManager.requestSync(EssAbsenceListActivity.this, account,
                            InboxSyncMessagesHandler.class,
                            InboxSyncTasksHandler.class,
                            InboxSyncApprovalsHandler.class
                    );
                } catch (Exception e) {
                    // compareAndSet clears the field only if it still holds this task's latch, so
                    // a newer refresh's latch is left in place.
                    refreshLatch.compareAndSet(latch, null);
                    throw e;
                }

                // Waits until SyncFinishedEvent, onDestroy or a later refresh counts down. The
                // task returns true in each of these cases, including a release by onDestroy.
                latch.await();

                return true;
            }
        };
    }

    private void onAddNewAbsence(Approval.BuiltInType absenceType, String subtype) {
        // No approval exists yet, so the label is built from the subtype and the built-in type
        // instead.
        String absenceInstance = approvalManager.getApprovalLabel(EssAbsenceListActivity.this, account, subtype, absenceType);

        Intent intent = EssAbsenceDetailsActivity.getCreateIntent(EssAbsenceListActivity.this, absenceType,
                absenceInstance, subtype, account.getName());
        startActivity(intent);

        ViewUtil.applyTransitionsDrillDown(this);
    }
}
