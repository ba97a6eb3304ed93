/*
 * Home screen that shows a tile dashboard for the current account, with a toolbar spinner to
 * switch accounts or add one. accountId is the shared state: it is set in onCreate, replaced by
 * OnCurrentAccountChangedEvent, and read by onRefresh, the save path and the notifications.
 * onRefresh rebuilds the spinner data and the dashboard adapter, and saveDashboard writes a
 * mutable layout back to the account's local configuration on pause and before an account switch.
 * onStart builds a self-reposting sync runnable, onResume starts it and onPause cancels it, so
 * presence items sync every 15 seconds only while the screen is in the foreground. onResume also
 * starts at most one help overlay or beta dialog and posts account notifications.
 */
package ch.abacus.android.abaclik2.activity.inbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.sqlite.db.SupportSQLiteDatabase;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.AccountDetailsActivity;
import ch.abacus.android.abaclik2.activity.account.AddAccountActivity;
import ch.abacus.android.abaclik2.activity.account.properties.LocalAccountConfig;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.activity.link.LinkHandler;
import ch.abacus.android.abaclik2.activity.onboarding.OnboardingTask;
import ch.abacus.android.abaclik2.activity.zone.trigger.GeofenceDisabledUtils;
import ch.abacus.android.abaclik2.beta.BetaTestingInvitationDialog;
import ch.abacus.android.abaclik2.dashboard.Dashboard;
import ch.abacus.android.abaclik2.dashboard.DashboardAdapterImpl;
import ch.abacus.android.abaclik2.dashboard.DashboardLayout;
import ch.abacus.android.abaclik2.dashboard.DashboardLayoutManager;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.display.DisplayPermissions;
import ch.abacus.android.abaclik2.display.DisplayPrefs;
import ch.abacus.android.abaclik2.display.PrivacyAgreement;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.OnCurrentAccountChangedEvent;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.manager.notification.NotificationManager;
import ch.abacus.android.lib.overlay.OverlayView;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.ActionMap;
import ch.abacus.android.lib.util.android.ActivityUtils;
import ch.abacus.android.lib.util.android.ListUtils;
import ch.abacus.android.lib.viewmodel.listview.BeanListAdapter;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.message.LogMessage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@InjectContent(R.layout.inbox_activity)
public class InboxActivity extends AbaCliKActivity {
    private static final String TAG = InboxActivity.class.getName();

    public static final String LOCATION_PERMISSION_EXTRA = "Location";

    /**
     * Key built from TAG, the fully qualified class name, followed by ":requestPermission".
     */
    public final static String EXTRA_REQUEST_PERMISSION = TAG + ":requestPermission";

    /**
     * These fields are filled by InboxActivity$$InjectAdapter.injectMembers before use.
     */
    @Inject AbaCliKAccountManager accountManager;
    @Inject DisplayPrefs displayPrefs;
    @Inject EventBus eventBus;
    @Inject MessageStore messageStore;
    @Inject ProcessInstanceStore processInstanceStore;
    @Inject TaskStore taskStore;
    @Inject ZoneTriggerManager zoneTriggerManager;
    @Inject AppConfigUtils appConfigUtils;
    @Inject DashboardLayoutManager dashboardLayoutManager;
    @Inject SupportSQLiteDatabase database;

    @BindView(R.id.add_account_button) Button addAccount;

    @BindView(R.id.dashboard) Dashboard dashboard;

    @BindView(R.id.toolbar_account_spinner) Spinner toolbarAccountSpinner;

    private OverlayView helpOverlayView;

    /**
     * Id of the account on screen. It is null when there is none or when onRefresh finds the
     * account deleted, and it is compared with Objects.equals so that null matches null.
     */
    private Long accountId;
    /**
     * Sync requests for the non-deleted presence items of the account current when onCreate ran.
     */
    private List<SyncRequest> syncRequests;
    /**
     * Runnable created in onStart, first run in onResume, and removed from the task handler in
     * onPause.
     */
    private Runnable foregroundSyncRequest;
    private DashboardAdapterImpl dashboardAdapter;
    /**
     * Sentinel "add account" entry appended to the spinner data; the adapter and the listener
     * recognise it by identity, not equality.
     */
    private AbaCliKAccount templateAccount;
    private AccountSpinnerAdapter accountSpinnerAdapter;
    private DisplayPermissions permissions;
    /**
     * Set while onResume starts a help overlay or the beta dialog so that no other startup prompt
     * follows in the same pass; reset to false at the end of onResume.
     */
    private boolean autostartBlocked = false;
    private OnboardingTask.Result onboardingResult;

    /**
     * Builds a MAIN/LAUNCHER intent; FLAG_ACTIVITY_RESET_TASK_IF_NEEDED resets an existing task
     * when the screen is brought to front.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, InboxActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setAction(Intent.ACTION_MAIN);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.accountId = accountManager.getCurrentAccountId();
        new PrivacyAgreement(this);
        // Registering delivers any pending sticky OnboardingTask.Result straight to onOnboarding,
        // which stores it for notifyAccountOnboarded in onResume.
        eventBus.register(this);
        if (toolbar != null) {
            // accountSpinnerAdapter is only created here, and onRefresh calls setData on it.
            setAccountSpinnerAdapter();
            initToolbarAccountSpinner(accountSpinnerAdapter);
            setSupportActionBar(toolbar);
        }
        // Opens AddAccountActivity once per installation; whether the preference key exists
        // decides this, not its value.
        launchAddAccountActivityIfNecessary();

        LinkHandler.handle(this);

        // Uses the accountId read above, so the requests target the account current at creation.
        this.syncRequests = this.itemManager
                .createSyncRequests(
                        new ItemFilter()
                                .inAccount(accountId)
                                .withType(Item.Type.PRESENCE)
                                .withDeleted(false)
                );

    }

    private void setAccountSpinnerAdapter() {
        this.accountSpinnerAdapter = new AccountSpinnerAdapter(this);
    }

    private void initToolbarAccountSpinner(AccountSpinnerAdapter adapter) {
        toolbarAccountSpinner.setAdapter(adapter);
        toolbarAccountSpinner.setOnItemSelectedListener(new ToolbarAccountItemSelectedListener());
    }

    private void launchAddAccountActivityIfNecessary() {
        boolean contains = preferenceManager.contains("addAccountActivityShown");
        if(!contains) {
            launchAddAccountActivity();
            preferenceManager.putBoolean("addAccountActivityShown", true);
        }
    }

    private void launchAddAccountActivity() {
        Intent intent = AddAccountActivity.getIntent(this);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button toggles the drawer; returning true consumes the event.
                setDrawerOpen(!isDrawerOpen(), true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncFinishedEvent event) {
        // Only a sync of the displayed account refreshes the tiles and the unread badge.
        if (Objects.equals(this.accountId, event.accountId)) {
            this.dashboard.refresh();
            updateIcon();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OnCurrentAccountChangedEvent event) {
        // The old dashboard is saved before accountId changes, because saveDashboard loads the
        // account by accountId; the refresh and the disconnected notice then use the new id.
        if (!Objects.equals(event.accountId, this.accountId)) {
            this.saveDashboard();
            this.accountId = event.accountId;
            this.refresh(); // We got a new account, so refresh the activity.
            notificationManager.dismissActivityMessages(this);
            notifyAccountDisconnected();
        }

    }

    /**
     * Sticky, so a result posted before registration still arrives. Removing it stops it being
     * delivered again on a later registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onOnboarding(OnboardingTask.Result result) {
        this.onboardingResult = result;
        eventBus.removeStickyEvent(result);
    }

    @Override
    protected void onStart() {
        super.onStart();
        permissions = new DisplayPermissions(this);
        // The callback refreshes the dashboard's timers each time the base class triggers a UI
        // update.
        startUIUpdates(() -> dashboard.refreshTimer());

        // Posts itself again after 15 * 1000 = 15000 ms, so the sync repeats every 15 s. An
        // anonymous class is used because `this` must be the runnable; inside a lambda `this`
        // would be the activity.
        this.foregroundSyncRequest = new Runnable() {
            @Override
            public void run() {
                itemManager.requestDelayedSync(syncRequests);
                taskManager.getHandler().postDelayed(this, 15 * 1000);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateIcon();
        this.dashboard.refreshPreferences(this.displayPrefs);

        // The first sync runs at once. This needs onStart to have created the runnable first.
        foregroundSyncRequest.run();

        // The help overlay runs once: the preference is cleared here, so the next onResume takes
        // the else branch and detaches any overlay.
        if (!autostartBlocked && preferenceManager.getBoolean(R.string.pref_key_help_overlays_home)) {
            setDrawerOpen(false, false);
            autostartBlocked = true;
            dashboard.scrollTo(0, 0);
            preferenceManager.putBoolean(R.string.pref_key_help_overlays_home, false);
            // The overlay is attached to the window's root view, and the renderer gets the content
            // container it draws over.
            ViewGroup container = (ViewGroup) ActivityUtils.getContentView(this);
            ViewGroup view = (ViewGroup) container.getRootView();
            if (helpOverlayView == null)
                helpOverlayView = new OverlayView(this);
            helpOverlayView.attach(this, view, new TileOverlayRenderer(this, container));
        }
        else {
            if(helpOverlayView != null) {
                helpOverlayView.detach();
                helpOverlayView = null;
            }
        }

        // The geofence dialog does not set autostartBlocked, so the beta dialog below can still
        // open in the same pass.
        if(!autostartBlocked) {
            if(zoneTriggerManager.findAllGeofences().size() > 0 && !GeofenceDisabledUtils.INSTANCE.geoFenceDisabledAlreadyDisplayed(this)) {
                GeofenceDisabledUtils.INSTANCE.showGeoFenceDisabledDialog(this);
            }
        }

        if(!autostartBlocked && BetaTestingInvitationDialog.needToShow(this, appConfigUtils)) {
            autostartBlocked = true;
            new BetaTestingInvitationDialog().show(getSupportFragmentManager(), BetaTestingInvitationDialog.class.getName());
        }

        // Cleared so that the next onResume checks the prompts again.
        autostartBlocked = false;

        // A disconnected account clears onboardingResult, so its onboarding notice is dropped in
        // favour of the warning.
        notifyAccountDisconnected();
        notifyAccountOnboarded();
    }

    private void notifyAccountDisconnected() {
        if (accountManager.isDisconnected(accountId)) {
            // The warning carries one action, id 0 labelled "fix", that opens the edit screen of
            // the disconnected account.
            notificationManager.newMessage()
                    .withCallback(new NotificationManager.ActionMessageCallback(
                            new Action(Integer.valueOf(0), R.string.action_fix,
                                    AccountDetailsActivity.getEditIntent(this, accountId))))
                    .withLevel(LogMessage.Level.WARN)
                    .withMessage(R.string.notification_text_account_disconnected)
                    .withTitle(R.string.notification_title_account_disconnected)
                    .show();
            this.onboardingResult = null;
        }
    }

    private void notifyAccountOnboarded() {
        if (this.onboardingResult != null) {
            notificationManager.newMessage()
                    .withLevel(LogMessage.Level.INFO)
                    .withMessage(this.onboardingResult.notificationText)
                    .withTitle(this.onboardingResult.notificationTitle)
                    .show();
            this.onboardingResult = null;
        }
    }

    @Override
    public void onBackPressed() {
        // intercept the back action to close the drawer, if it's already open
        if(isDrawerOpen()) {
            setDrawerOpen(false, true);
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();

        // wipe account if gone
        AbaCliKAccount account = accountManager.loadById(accountId);
        if (account == null)
            accountId = null;

        Log.v(TAG, "actually refreshing");

        // A fresh template is made each refresh and added after loadAll's accounts, so it is
        // always the last spinner row.
        this.templateAccount = new AbaCliKAccount();
        this.templateAccount.setTypeEnum(AbaCliKAccount.Type.ABACUS);
        List<AbaCliKAccount> result = accountManager.loadAll();
        result.add(templateAccount);
        accountSpinnerAdapter.setData(result);

        // The comparator gets a spinner item first and the accountId second and compares the
        // account's id with it null-safely, so the row whose id equals accountId is selected.
        ListUtils.setCheckedItem(toolbarAccountSpinner, accountId, null,
                (Comparator<Object>) (a1, a2) -> {
                    final AbaCliKAccount a = (AbaCliKAccount) a1;
                    final Long id = (Long) a2;
                    return ch.abacus.android.lib.util.Objects.nullSafeCompare(a != null ? a.getId() : null, id);
                });

        // With no account, the first row is selected: the first real account, or the template when
        // none exists.
        if(accountId == null){
            toolbarAccountSpinner.setSelection(0);
        }

        // Without an account, an empty layout is shown instead of loading one.
        DashboardLayout dashboardLayout = account != null
                                            ? dashboardLayoutManager.load(account)
                                            : new DashboardLayout(); // empty dashboard
        dashboardAdapter = new DashboardAdapterImpl(InboxActivity.this, dashboardLayout, account);
        dashboard.setAdapter(dashboardAdapter);
        if (account != null) {
            LocalAccountConfig localConfig = accountManager.getLocalConfiguration(account);
            // Scrolls to column 0 and the stored row. saveDashboard here always stores row 0.
            dashboard.scrollToTile(new int[]{0, localConfig.dashboard != null ? localConfig.dashboard.scrollToRow : 0});
        }

        updateActions();
        setContentVisibility();
    }

    private void setContentVisibility() {
        // With no accounts, only the add-account button is visible; otherwise the spinner and
        // dashboard replace it.
        if (accountManager.loadAll().isEmpty()) {
            toolbarAccountSpinner.setVisibility(View.GONE);
            dashboard.setVisibility(View.GONE);
            addAccount.setVisibility(View.VISIBLE);
        } else {
            toolbarAccountSpinner.setVisibility(View.VISIBLE);
            dashboard.setVisibility(View.VISIBLE);
            addAccount.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Saving needs an account id. Removing the callbacks cancels the pending 15-second repost,
        // which ends the foreground sync loop.
        if (accountId != null)
            saveDashboard();
        notificationManager.dismissActivityMessages(this);
        taskManager.getHandler().removeCallbacks(foregroundSyncRequest);
        super.onPause();
    }

    private void saveDashboard() {
        final DashboardLayout layout = dashboardAdapter.getLayout();
        // Only mutable layouts are persisted. The load, change and update of the local
        // configuration run in one transaction.
        if (layout.isMutable()) {
            daoSession.runInTx(() -> {
                AbaCliKAccount account = accountManager.loadById(accountId);
                if (account != null) {
                    LocalAccountConfig localConfig = accountManager.getLocalConfiguration(account);
                    if (localConfig.dashboard == null)
                        localConfig.dashboard = new LocalAccountConfig.Dashboard();
                    localConfig.dashboard.layout = layout;
                    // The saved layout is stamped with the current VERSION, and the scroll
                    // position is reset to column 0, row 0.
                    layout.version = DashboardLayout.VERSION;
                    localConfig.dashboard.scrollToColumn = 0;
                    localConfig.dashboard.scrollToRow = 0;
                    // update runs only when setLocalConfiguration returns true.
                    if(accountManager.setLocalConfiguration(account, localConfig)) {
                        accountManager.update(account);
                    }
                }
            });
        }
    }

    @OnClick(R.id.add_account_button)
    public void addAccountClicked(View addAccountButton) {
        launchAddAccountActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data,
            Bundle args) {
        super.onActivityResult(requestCode, resultCode, data, args);
    }

    /**
     * Rebuilds the options menu. An add action appears when the account's default layout has tiles
     * the current layout lacks. Example: default tiles A, B and C with current tiles A and C leave
     * B, so the action is shown. With no account, extraTiles stays empty and no action is added.
     */
    public void updateActions() {
        ActionMap map = getOptionsActionMap();
        map.clear();
        if (dashboardAdapter.isMutable()) {
            List<ch.abacus.android.abaclik2.dashboard.DashboardTile> extraTiles = new ArrayList<>();
            AbaCliKAccount account = accountManager.loadById(accountId);
            if (account != null) {
                DashboardLayout completeLayout = dashboardLayoutManager.loadDefault(account);
                extraTiles.addAll(completeLayout.getTiles(true));
                extraTiles.removeAll(dashboardAdapter.getLayout().getTiles(false));
            }
            if (!extraTiles.isEmpty())
                map.appendAction(
                        R.drawable.ic_action_new_dark,
                        R.string.action_add,
                        PickTileActivity.createIntent(this, account), null
                );
        }
        notifyOptionsActionMapChanged();
    }

    private void updateIcon() {
        if (toolbar != null) {
            // Adds the unread counts of messages, process instances and tasks, each queried with
            // null. For example, 2 + 0 + 1 = 3 gives the badge icon; only a total of 0 gives the
            // plain icon.
            long unreadMessages = messageStore.getUnreadCount(null) +
                    processInstanceStore.getUnreadCount(null)+
                    taskStore.getUnreadCount(null);
            toolbar.setNavigationIcon(
                    unreadMessages == 0 ?
                            R.drawable.ic_navigation :
                            R.drawable.ic_navigation_badge
            );
        }
    }

    /**
     * Spinner rows: the template row shows a visible add icon and "add account" text, and real
     * accounts show their name with the type icon hidden.
     */
    private class AccountSpinnerAdapter extends BeanListAdapter<AbaCliKAccount> {

        public AccountSpinnerAdapter(Context context) {
            super(context, AbaCliKAccount.class, R.layout.drawer_account_row_inbox);
        }

        @Override
        protected void mapView(View view, AbaCliKAccount instance, int pos) {
            IconView iconView = view.findViewById(R.id.account_icon);
            TextView nameTextView = view.findViewById(R.id.account_name);
            if (instance == templateAccount) {
                iconView.setIconResource(R.drawable.ic_row_action_add);
                iconView.setVisibility(View.VISIBLE);
                nameTextView.setText(R.string.action_add_account);
            } else {
                iconView.setIconResource(Resources.getAccountTypeDrawable(instance.getBusiness(), instance.getTypeEnum()));
                iconView.setVisibility(View.GONE);
                nameTextView.setText(instance.getName());
            }
        }
    }

    private class ToolbarAccountItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            AbaCliKAccount account = (AbaCliKAccount) parent.getItemAtPosition(position);
            // Picking the template opens AddAccountActivity and does not change the current
            // account.
            if (account == templateAccount) {
                launchAddAccountActivity();
            } else {
                accountManager.setCurrentAccount(account);
                System.out.println("Check Account Diagnostic Prefs. Flag 2. Account ID: " + accountManager.getCurrentAccountId());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // With nothing selected, the current account is cleared.
            accountManager.setCurrentAccount(null);
        }
    }

}
