/*
 * Background task that removes all locally stored data for one account. Its store and manager
 * fields are filled by members injection after construction. execute, run through BaseTask with
 * callbacks, wipes the account's items, zones, payment media, messages, tasks and process
 * instances, then deletes the account's private cache directory.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.content.Context;
import android.util.Log;

import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abaclik2.manager.ZoneManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.lib.util.FileUtils;
import ch.abacus.android.lib.util.concurrent.BaseTask;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import java.io.File;

import javax.inject.Inject;

public class RestoreAccountTask extends BaseTask<Void> {
    private static final String TAG = RestoreAccountTask.class.getName();
    /**
     * The account whose data is removed; it is fixed at construction.
     */
    private final AbaCliKAccount account;
    @Inject
    protected DaoSession daoSession;
    @Inject
    protected ItemManager itemManager;
    @Inject
    protected ZoneManager zoneManager;
    @Inject
    protected AbaCliKAccountManager accountManager;
    @Inject
    protected AbaClikApplicationProperties applicationProperties;
    @Inject
    protected PaymentMediumManager paymentMediumManager;
    @Inject
    protected MessageStore messageStore;
    @Inject
    protected TaskStore taskStore;
    @Inject
    protected ProcessInstanceStore processInstanceStore;
    @Inject
    protected FileStore fileStore;

    /**
     * The injected fields are still null here and must be filled by members injection before
     * execute runs.
     */
    public RestoreAccountTask(Context context, AbaCliKAccount account) {
        super(context);
        this.account = account;
    }


    @Override
    public Void execute(TaskCallbacks taskCallbacks) throws Exception {


        Log.d(TAG, "deleting account...");

        // The cache directory is looked up before any data is purged, with null passed as the
        // second argument.
        File privateAccountCacheDir = fileStore.getPrivateAccountCacheDir(this.account, null);

        // These deletions run in sequence with no catch. An exception from one stops the rest and
        // propagates out of execute, leaving the later stores and the cache directory untouched.
        this.itemManager.purgeAccountData(this.account);
        this.zoneManager.purgeAccountData(this.account);
        // Payment media are deleted by the account's id rather than by the account object.
        this.paymentMediumManager.deleteByAccount(this.account.getId());
        this.messageStore.deleteAllDataForAccount(this.account);
        this.taskStore.deleteAllDataForAccount(this.account);
        this.processInstanceStore.deleteAllDataForAccount(this.account);

        // A null directory skips file cleanup. A failure while deleting the directory is only
        // logged, so the task still completes normally.
        if (privateAccountCacheDir != null) {
            try {
                FileUtils.deleteRecursive(privateAccountCacheDir);
            } catch (Exception ex) {
                Log.e(TAG, "failed to delete account cache dir: " + privateAccountCacheDir);
            }
        }

        // With a Void result, success is signalled only by returning without an exception.
        return null;
    }
}
