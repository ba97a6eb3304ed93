/*
 * Lists AbaCliK accounts, or lets the user pick one when started in select mode, and routes
 * per-row actions to the account manager or to other activities. Those actions are edit, delete,
 * restore, sync and clear caches. onCreate reads the query filter from the launch intent and
 * builds the adapter and a change listener. onStart and onStop attach and detach that listener,
 * and createLoader fetches accounts using the stored selection and order. The static helpers
 * confirm, then run delete or restore tasks for any AbaCliKActivity, refreshing it when the task
 * finishes.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.DialogExecutionListener;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncAdapterLoader;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.activity.preference.PreferenceActivity;
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abaclik2.manager.ZoneManager;
import ch.abacus.android.abaclik2.manager.base.BasicAccountManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.persistence.Order;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class AccountListActivity extends ListActivity<AbaCliKAccount> {

    private static final String TAG = AccountListActivity.class.getName();

    /**
     * Extra keys are prefixed with the class name so they cannot clash with keys used by other
     * activities.
     */
    public static final String EXTRA_SELECTION = TAG + ":selection";
    public static final String EXTRA_SELECTION_ARGS = TAG + ":selectionArgs";

    /**
     * The loader passes selection and selectionArgs unchanged to accountManager.getAccounts. The
     * mode is stored under EXTRA_MODE.
     */
    public static Intent createIntent(final Context context, String selection, String[] selectionArgs, int mode) {
        Intent intent = new Intent(context, AccountListActivity.class);
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_MODE, mode);
        extras.putString(EXTRA_SELECTION, selection);
        extras.putStringArray(EXTRA_SELECTION_ARGS, selectionArgs);
        intent.putExtras(extras);
        return intent;
    }

    @Inject
    AbaCliKAccountManager accountManager;

    @Inject
    ZoneManager zoneManager;

    @Inject
    PaymentMediumManager paymentMediumManager;

    @Inject
    AbaClikApplicationProperties applicationProperties;

    @Inject
    protected MessageStore messageStore;

    @Inject
    protected TaskStore taskStore;

    @Inject
    protected FileStore fileStore;

    @Inject
    protected ProcessInstanceStore processInstanceStore;

    /**
     * Set to ascending in onCreate and passed with every load.
     */
    private Order order;
    private String selection;
    private String[] selectionArgs;

    private AccountListAdapter accountListAdapter;

    /**
     * Kept in a field so the instance registered in onStart is the same one removed in onStop.
     */
    private BasicAccountManager.ChangeListener<AbaCliKAccount> changeListener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Expects an intent built by createIntent, because getExtras returns null for an intent
        // without extras. Either value is null when its key was not set.
        selection = extras.getString(EXTRA_SELECTION);
        selectionArgs = extras.getStringArray(EXTRA_SELECTION_ARGS);
        order = Order.ASC;

        // The adapter must exist before the listeners below, since they and onModeChanged reach it
        // through this field.
        accountListAdapter = new AccountListAdapter(this, getMode(), accountManager, notificationManager, applicationProperties);
        accountListAdapter.setItemActionListener(new AccountListAdapter.ActionListener() {

            @Override
            public void onClick(AbaCliKAccount item) {
                itemClicked(item);
            }

            @Override
            public void onDelete(AbaCliKAccount account) {
                onDeleteItem(account);
            }

            @Override
            public void onRestore(AbaCliKAccount account) {
                onRestoreAccount(account);
            }

            @Override
            public void onEdit(AbaCliKAccount item) {
                onEditItem(item);
            }

            @Override
            public void onSync(AbaCliKAccount item) {
                try {
                    // Maps the list item to its system account and requests a full sync of that
                    // account.
                    accountManager.requestSync(
                            AccountListActivity.this,
                            AbacusAccountSync.createFullSyncRequest(accountManager.getSystemAccount(item))
                    );
                } catch (final AccountNotFoundException e) {
                    // Reached when the item has no matching system account; no sync is requested
                    // in that case.
                    newMessage().withLevel(LogMessage.Level.ERROR)
                            .forThrowable(e)
                            .show();
                }
            }

            @Override
            public void onClearCaches(AbaCliKAccount item) {
                // Clears the item's stored sync states; no refresh is triggered here.
                accountManager.clearSyncStates(item);
            }
        });


        this.changeListener = new BasicAccountManager.ChangeListener<AbaCliKAccount>() {
            @Override
            public void onChange(BasicAccountManager.Event event, AbaCliKAccount account) {
                switch (event) {
                    case CREATED:
                    case UPDATED:
                    // Creating, updating or deleting an account changes the rows, so the whole
                    // list is reloaded through refresh.
                    case DELETED: refresh();
                        break;
                    // A status event keeps the rows as they are and only updates the sync states
                    // the adapter shows.
                    case STATUS: accountListAdapter.updateSyncStates();
                        break;
                }
            }
        };

        setListContent(accountListAdapter, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events reach this listener only while the activity is started; changes made while it is
        // stopped are not reported to it.
        accountManager.addChangeListener(changeListener);
    }

    @Override
    protected void onStop() {
        // Removed before super.onStop, mirroring the registration after super.onStart.
        accountManager.removeChangeListener(changeListener);
        super.onStop();

    }

    @Override
    protected void onModeChanged() {
        super.onModeChanged();
        // The adapter is null until onCreate builds it, so a mode change reported earlier is
        // skipped. The adapter then takes the current mode from its constructor.
        if (accountListAdapter != null) {
            accountListAdapter.setMode(getMode());
        }
    }

    /**
     * Leads to the app's settings, those of the current account with them, except while an account
     * is picked.
     */
    @Override
    protected List<Action> getActions() {
        // With MODE_SELECT set, the result is super.getActions(). Without it, the result is a
        // one-element list whose intent opens preferences for accountManager.getCurrentAccount().
        return modeBitsSet(MODE_SELECT) ? super.getActions()
                : Collections.singletonList(new Action(R.drawable.ic_property, R.string.activity_preferences,
                        PreferenceActivity.getEditIntent(this, accountManager.getCurrentAccount())));
    }

    @Override
    protected AsyncLoader<?> createLoader(final String searchQuery) {
        // The loader pairs the list view with the adapter. Each load queries the manager with the
        // captured search query plus the selection, arguments and order stored in onCreate.
        return new AsyncAdapterLoader<AbaCliKAccount>(listView, accountListAdapter) {
            @Override
            public List<AbaCliKAccount> load(TaskCallbacks taskCallbacks) throws Exception {
                return accountManager.getAccounts(searchQuery, selection, selectionArgs, order);
            }
        };
    }

    @Override
    protected void onEditItem(AbaCliKAccount item) {
        onEditItem(this, item);
    }

    @Override
    protected boolean onItemSelected(AbaCliKAccount item, Intent intent) {
        // Only the account id goes into the result intent, not the account object.
        intent.putExtra(RESULT_SELECTED_ITEM, item.getId());
        return true;
    }

    @Override
    public void onAddNewItem(String name) {
        // The entered name is not forwarded to AddAccountActivity.
        onAddNewItem(this, name);
    }

    @Override
    public void onDeleteItem(AbaCliKAccount account) {
        onDeleteItem(this, account);

    }

    public void onRestoreAccount(final AbaCliKAccount account) {
        onRestoreAccount(this, account);
    }

    /**
     * Static so any AbaCliKActivity can open the edit screen; the theme is applied to the intent
     * before it is started.
     */
    public static void onEditItem(final AbaCliKActivity activity, AbaCliKAccount item) {
        Intent intent = AccountDetailsActivity.getEditIntent(activity, item);
        ActivityUtils.applyTheme(activity, intent);
        activity.startActivity(intent);
    }

    public static void onAddNewItem(final AbaCliKActivity activity, String name) {
        activity.startActivity(AddAccountActivity.getIntent(activity));
    }

    public static void onDeleteItem(final AbaCliKActivity activity, final AbaCliKAccount account) {
        // The task is scheduled only inside the Runnable handed to executeActionYesNo, so nothing
        // is deleted until that Runnable is run.
        activity.executeActionYesNo(true, R.string.confirmation_delete_account, new Runnable() {
            @Override
            public void run() {
                // Scoped to STARTED and shown with a dialog titled deleting data. onPostExecute
                // calls super first and then refreshes the calling activity's list.
                activity.scheduleAsyncTask(
                        TaskManager.LifecycleScope.STARTED,
                        new DeleteAccountTask(activity, account),
                        new DialogExecutionListener<Void>(activity, null, R.string.dialog_title_deleting_data) {
                            @Override
                            public void onPostExecute() {
                                super.onPostExecute();
                                activity.refresh();
                            }
                        },
                        null
                );
            }
        });
    }

    /**
     * Same flow as onDeleteItem, with the restore confirmation, RestoreAccountTask and a
     * restoring-data dialog title. The activity is refreshed once the task finishes.
     */
    public static void onRestoreAccount(final AbaCliKActivity activity, final AbaCliKAccount account) {
        activity.executeActionYesNo(true, R.string.confirmation_restore_account, new Runnable() {
            @Override
            public void run() {
                activity.scheduleAsyncTask(
                        TaskManager.LifecycleScope.STARTED,
                        new RestoreAccountTask(activity, account),
                        new DialogExecutionListener<Void>(activity, null, R.string.dialog_title_restoring_data) {
                            @Override
                            public void onPostExecute() {
                                super.onPostExecute();
                                activity.refresh();
                            }
                        },
                        null
                );
            }
        });
    }
}
