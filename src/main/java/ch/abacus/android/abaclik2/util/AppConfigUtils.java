package ch.abacus.android.abaclik2.util;

import android.util.Log;

import ch.abacus.android.abaclik2.dashboard.DashboardLayout;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.persistence.ColumnOrder;
import ch.abacus.android.abaclik2.persistence.Ordering;
import ch.abacus.android.data.LayoutConfig;
import ch.abacus.android.persistence.Order;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Utilities for reading the application configuration.
 */
public class AppConfigUtils {

    private static final String TAG = AppConfigUtils.class.getName();

    /**
     * Must be injected before any method is called. Every lookup goes through it.
     */
    @Inject
    AbaCliKAccountManager accountManager;

    /**
     * A null account falls back to the current account. Returns null when there is no current
     * account either.
     */
    private JsonObject acquireAppConfig(AbaCliKAccount account) {
        if (account == null) {
            account = accountManager.getCurrentAccount();
        }
        return (account == null) ? null : accountManager.getConfiguration(account).getActiveAppConfiguration();
    }

    /**
     * Reads the specified setting from the active app configuration of the account.
     *
     * @param account the user account, or null for the current account
     * @param key the setting key
     * @return the setting value, or null if there is no account or no active app configuration
     */
    private <T> T acquireAppSetting(AbaCliKAccount account, String key, Class<T> clazz) {
        JsonObject appConfig = acquireAppConfig(account);
        return (appConfig == null) ? null : accountManager.getAppSetting(appConfig, clazz, key).value;
    }

    /**
     * One entry per account, in list order. The entry is null where the account has no active app
     * configuration.
     */
    private <T> List<T> acquireAppSettingList(List<AbaCliKAccount> accounts, String key, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        JsonObject appConfig;
        for (AbaCliKAccount account : accounts) {
            appConfig = acquireAppConfig(account);
            list.add((appConfig == null) ? null : accountManager.getAppSetting(appConfig, clazz, key).value);
        }
        return list;
    }

    /**
     * Tells whether the configuration allows the creation of standalone accounts.
     *
     * @return true if standalone accounts can be created
     */
    public boolean canCreateStandalone() {
        List<Boolean> allowed = acquireAppSettingList(
                accountManager.loadAllAbacusAccounts(),
                "accountList.canCreateStandalone",
                Boolean.class
        );
        // A missing setting counts as allowed. The result is true with no accounts, when any
        // account lacks the setting, or when any allows it. It is false only if every account says
        // false.
        return allowed.isEmpty()
            || allowed.contains(null)
            || allowed.contains(Boolean.TRUE);
    }

    public LayoutConfig getActivityDetailsLayout() {
        return acquireAppSetting(
                null,
                "activityDetails.layout",
                LayoutConfig.class
        );
    }

    public DashboardLayout getDashboardLayout() {
        return acquireAppSetting(
                null,
                "dashboard.layout",
                DashboardLayout.class
        );
    }

    public LayoutConfig getDocumentDetailsLayout() {
        return acquireAppSetting(
                null,
                "documentDetails.layout",
                LayoutConfig.class
        );
    }

    public LayoutConfig getExpenseDetailsLayout() {
        return acquireAppSetting(
                null,
                "expenseDetails.layout",
                LayoutConfig.class
        );
    }

    public Ordering getOrderingForActivityTypes() {
        // Only the exact value "byNumber" yields an ordering. Any other value or no setting
        // returns null.
        if ("byNumber".equals(acquireAppSetting(
                null,
                "sortOrder.activityTypes",
                String.class
        ))) {
            Ordering ordering = new Ordering();
            // Sorts on the remote custom id in ascending numeric order.
            ordering.addColumnOrder(ColumnOrder.create(
                    EnumeratorDao.Properties.RemoteCustomId.columnName,
                    Order.ASC_NUMERIC
            ));
            return ordering;
        }
        return null;
    }

    public Ordering getOrderingForProjects() {
        if ("byNumber".equals(acquireAppSetting(
                null,
                "sortOrder.projects",
                String.class
        ))) {
            Ordering ordering = new Ordering();
            ordering.addColumnOrder(ColumnOrder.create(
                    EnumeratorDao.Properties.RemoteCustomId.columnName,
                    Order.ASC_NUMERIC
            ));
            return ordering;
        }
        return null;
    }

    /**
     * Returns the configured time spinner resolution in minutes.
     *
     * @return 1 if nothing is configured or the setting is "minutes1", otherwise 5
     */
    public int getTimeSpinnerResolution() {
        String resolution = acquireAppSetting(
                null,
                "timeSpinner.resolution",
                String.class
        );
        if (resolution == null) {
            return 1;
        }
        // Any other non-null value, including unknown ones, gives 5.
        return ("minutes1".equals(resolution) ? 1 : 5);
    }

    /**
     * Returns true if a beta version is available for installation.
     *
     * @return true if there is a beta version available, else false
     */
    public boolean isBetaVersionAvailable() {
        // Unlike the other list checks, a missing setting counts as false. Only an explicit true
        // from some account enables it.
        return acquireAppSettingList(
                accountManager.loadAllAbacusAccounts(),
                "betaVersion.available",
                Boolean.class
        ).contains(Boolean.TRUE);
    }

    /**
     * Tells whether messaging is active for any account.
     *
     * @return true if messaging is active for any account, else false
     * @see #isMessagingActiveFor(AbaCliKAccount)
     */
    public boolean isMessagingActive() {
        List<AbaCliKAccount> accounts = new ArrayList<>();
        try {
            // If loading fails, the list stays empty and messaging is then reported as active.
            accounts.addAll(accountManager.loadAllForInbox(null));
        } catch (AccountNotFoundException e) {
            Log.wtf(TAG, e);
        }
        List<Boolean> active = acquireAppSettingList(
                accounts,
                "messaging.active",
                Boolean.class
        );
        return active.isEmpty()
            || active.contains(null)
            || active.contains(Boolean.TRUE);
    }

    /**
     * Tells whether messaging is active for a given account.
     *
     * @param account the account to check, or null for the current account
     * @return true if messaging is active for the given account, else false
     * @see #isMessagingActive()
     */
    public boolean isMessagingActiveFor(AbaCliKAccount account) {
        Boolean active = acquireAppSetting(
                account,
                "messaging.active",
                Boolean.class
        );
        // A missing setting counts as active.
        return (active == null) || (active.booleanValue());
    }

}
