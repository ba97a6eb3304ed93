/*
 * Runs a seven-page wizard that imports data passed to the activity as the intent's EXTRA_STREAM
 * uri. Each doStepN moves the Wizard pager to page N, and some of these methods start a background
 * job: step 0 reads the import, step 1 builds the account selection, step 2 syncs lookup data for
 * the chosen accounts, step 3 applies the import, and pages 4, 5 and 6 show success, warnings or
 * failure. The activity holds the shared state (dataImport, accountSelection, warnings), which the
 * page fragments read through getActivity when they refresh. Each job's result picks the next
 * step.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.transfer.task.ApplyDataImportTask;
import ch.abacus.android.abaclik2.activity.transfer.task.ReadDataImportTask;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.sync.AbacusSyncTask;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.widget.RecyclerView;
import ch.abacus.android.abaclik2.widget.Wizard;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.fragment.BaseFragment;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

@InjectContent(R.layout.activity_data_import)
public class DataImportActivity extends AbaCliKActivity {
    private static final String TAG = DataImportActivity.class.getName();

    /**
     * Filled by members injection; doStep1 and onResume call it, so it must be set before onCreate
     * starts the wizard.
     */
    @Inject
    AccountSelectionHelper accountSelectionHelper;

    /**
     * Parsed import from step 0; it stays null until the read job succeeds, and doStep1 builds the
     * selection from it.
     */
    private DataImport dataImport;
    /**
     * Maps each source account to a target account and records whether it is chosen. It is built
     * in doStep1, refreshed in onResume, edited by WizardStep1's switches and passed to the apply
     * job.
     */
    private AccountSelection accountSelection;
    /**
     * Warnings returned by the apply job; WizardStep5 lists them, so they are set before doStep5
     * runs.
     */
    private WarningList warnings;

    /**
     * The pager's current item is the only record of which step is active; the sync listener in
     * doStep2 checks it.
     */
    @BindView(R.id.wizard)
    Wizard wizard;
    /**
     * Latest page fragments handed out by WizardAdapter, kept so the steps and onResume can
     * refresh them; each stays null until the adapter creates that page, which is why every
     * refresh call checks first.
     */
    private WizardStep1 wizardStep1;
    private WizardStep5 wizardStep5;

    /**
     * Shows page 0 and reads the import from the stream uri in the background. A null result means
     * nothing usable was read and jumps to page 6; otherwise the import is stored before doStep1
     * runs, because doStep1 builds the selection from it.
     */
    public void doStep0() {
        wizard.setCurrentItem(0);

        ReadDataImportTask.Parameters parameters = new ReadDataImportTask.Parameters();
        parameters.dataImportUri = getIntent()
                .getParcelableExtra(Intent.EXTRA_STREAM);
        ReadDataImportTask readDataImportTask = new ReadDataImportTask(DataImportActivity.this, parameters);
        newJob(readDataImportTask)
                .inScope(TaskManager.LifecycleScope.CREATED)
                .notify(new AbstractExecutionListener<ReadDataImportTask.Result>() {
                    @Override
                    public void onExecutionFinished(ReadDataImportTask.Result result) {
                        if (result == null) {
                            doStep6();
                        } else {
                            DataImportActivity.this.dataImport = result.dataImport;
                            doStep1();
                        }
                    }

                    @Override
                    public void onExecutionFailed(Throwable t) {
                        handle(t);
                    }
                })
                .schedule();
    }

    /**
     * Builds a fresh selection from the import each time, replacing earlier choices, then
     * refreshes the page if the adapter has already created it; a page created later fills itself
     * in onViewCreated.
     */
    public void doStep1() {
        wizard.setCurrentItem(1);
        accountSelection = accountSelectionHelper.make(dataImport);
        if (wizardStep1 != null) {
            wizardStep1.refresh();
        }
    }

    /**
     * Queues five sync requests for each selected account that has a target: four enumeration
     * types (activity type, expense type, payment medium, project) plus zones, all on the target's
     * system account. Example: two selected accounts with targets and one without give ten
     * requests.
     */
    public void doStep2() {
        wizard.setCurrentItem(2);

        List<SyncRequest> syncRequests = new ArrayList<>();
        for (AccountSelection.Account account : accountSelection) {
            AbaCliKAccount importTo = account.importTo;
            // Unselected accounts and accounts with no target to import into add no requests.
            if (importTo != null && account.selected) {
                try {
                    Account systemAccount = accountManager.getSystemAccount(importTo);
                    syncRequests.addAll(Arrays.asList(
                            SyncRequest.createEnumerationSyncRequest(
                                    systemAccount, Enumerator.Type.ACTIVITY_TYPE.id, null),
                            SyncRequest.createEnumerationSyncRequest(
                                    systemAccount, Enumerator.Type.EXPENSE_TYPE.id, null),
                            SyncRequest.createEnumerationSyncRequest(
                                    systemAccount, Enumerator.Type.PAYMENT_MEDIUM.id, null),
                            SyncRequest.createEnumerationSyncRequest(
                                    systemAccount, Enumerator.Type.PROJECT.id, null),
                            SyncRequest.createZoneSyncRequest(systemAccount)
                    ));
                } catch (AccountNotFoundException e) {
                    // A missing system account drops only that account's requests; the sync still
                    // runs with the rest, possibly with none at all.
                    Log.wtf(TAG, e);
                }
            }
        }
        newJob(new AbacusSyncTask(this, syncRequests))
                .inScope(TaskManager.LifecycleScope.CREATED)
                .notify(new AbstractExecutionListener<Boolean>() {
                    @Override
                    public void onExecutionFinished(Boolean result) {
                        // Skip on page 2 moves to step 3 while the sync is still running. A late
                        // sync result or failure is then dropped, so the import does not start a
                        // second time and its outcome stays shown.
                        if (wizard.getCurrentItem() != 2) {
                            return;
                        }
                        // True continues to the import; false ends on the failure page.
                        if (result) {
                            doStep3();
                        } else {
                            doStep6();
                        }
                    }

                    @Override
                    public void onExecutionFailed(Throwable t) {
                        if (wizard.getCurrentItem() != 2) {
                            return;
                        }
                        handle(t);
                    }
                })
                .schedule();
    }

    /**
     * Applies the import for the current selection, passing the parsed import and the stream uri
     * along with it. A null result goes to page 6. Otherwise the warnings are stored first,
     * because doStep5 and WizardStep5.refresh read them; an empty list shows success on page 4,
     * and any warning shows page 5.
     */
    public void doStep3() {
        wizard.setCurrentItem(3);

        ApplyDataImportTask.Parameters parameters = new ApplyDataImportTask.Parameters();
        parameters.accountSelection = accountSelection;
        parameters.dataImport = dataImport;
        parameters.dataImportUri = getIntent()
                .getParcelableExtra(Intent.EXTRA_STREAM);
        ApplyDataImportTask applyDataImportTask = new ApplyDataImportTask(DataImportActivity.this, parameters);
        newJob(applyDataImportTask)
                .inScope(TaskManager.LifecycleScope.CREATED)
                .notify(new AbstractExecutionListener<ApplyDataImportTask.Result>() {
                    @Override
                    public void onExecutionFinished(ApplyDataImportTask.Result result) {
                        if (result == null) {
                            doStep6();
                        } else {
                            DataImportActivity.this.warnings = result.warnings;
                            if (warnings.isEmpty()) {
                                doStep4();
                            } else {
                                doStep5();
                            }
                        }
                    }

                    @Override
                    public void onExecutionFailed(Throwable t) {
                        handle(t);
                    }
                })
                .schedule();
    }

    /**
     * Success page; no job runs, and only its Close button acts.
     */
    private void doStep4() {
        wizard.setCurrentItem(4);
    }

    /**
     * Refreshes the warnings page only if it already exists; a page created later reads the
     * warnings in its own onViewCreated.
     */
    private void doStep5() {
        wizard.setCurrentItem(5);
        if (wizardStep5 != null) {
            wizardStep5.refresh();
        }
    }

    /**
     * Failure page, reached on a null job result and through handle.
     */
    private void doStep6() {
        wizard.setCurrentItem(6);
    }

    /**
     * Every task failure ends on page 6 (a sync failure only while page 2 still shows), so the
     * user always reaches a page with a Close button.
     */
    private void handle(Throwable t) {
        Log.wtf(TAG, t);
        doStep6();
    }

    /**
     * Every creation, including one caused by recreate, sets up the pager and restarts the flow at
     * step 0. With saving disabled the pager does not restore an earlier page, which matches the
     * activity fields starting out empty again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WizardAdapter wizardAdapter = new WizardAdapter(getSupportFragmentManager());
        wizard.setAdapter(wizardAdapter);
        wizard.setSaveEnabled(false);

        doStep0();
    }

    /**
     * A new shared stream replaces the intent and recreates the activity, so the wizard restarts
     * at step 0 and reads the new uri. setIntent has to come first because every step reads the
     * uri from getIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        recreate();
    }

    /**
     * Each time the activity comes back, the helper re-checks the selection and the account list
     * is redrawn, so changes made while the activity was in the background are shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (accountSelection != null) {
            accountSelectionHelper.refresh(accountSelection);
        }
        if (wizardStep1 != null) {
            wizardStep1.refresh();
        }
    }

    /**
     * Creates the seven pages on demand by position. Positions 1 and 5 also store the new fragment
     * in the activity so that later steps can refresh it. If the pager drops and re-creates a
     * page, the field points to the newest instance.
     */
    public class WizardAdapter extends FragmentStatePagerAdapter {
        WizardAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new WizardStep0();
                case 1:
                    return wizardStep1 = new WizardStep1();
                case 2:
                    return new WizardStep2();
                case 3:
                    return new WizardStep3();
                case 4:
                    return new WizardStep4();
                case 5:
                    return wizardStep5 = new WizardStep5();
                case 6:
                    return new WizardStep6();
                default:
                    // Positions outside 0 to 6 cannot occur while getCount returns 7.
                    throw new AssertionError(position);
            }
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem; adding a page means changing both.
            return 7;
        }
    }

    /**
     * Page 0, shown while the read job of doStep0 runs.
     */
    public static class WizardStep0 extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_data_import_wizard_step0, container, false);
        }
    }

    /**
     * Page where the user turns accounts on or off for the import. It edits the activity's
     * accountSelection objects directly, so the switch states are what doStep2 and doStep3 use
     * later.
     */
    public static class WizardStep1 extends BaseFragment {
        @Inject
        AccountSelectionHelper accountSelectionHelper;
        @BindView(R.id.accountRecycler)
        RecyclerView accountRecycler;
        private AccountAdapter accountAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_data_import_wizard_step1, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Selecting an account that can be connected but currently is not asks for
            // confirmation first: Yes starts the connect through the helper, and No lets the
            // helper refresh the selection before the list is redrawn. If the page is detached, no
            // dialog appears.
            accountAdapter = new AccountAdapter(getContext(), new AccountListener() {
                @Override
                public void onSelect(AccountSelection.Account account) {
                    if (accountSelectionHelper.isConnectable(account) &&
                            accountSelectionHelper.isDisconnected(account)) {
                        DataImportActivity activity = (DataImportActivity) getActivity();
                        if (activity != null) {
                            activity.executeActionYesNo(true, R.string.confirmation_connect_account, () -> {
                                accountSelectionHelper.connect(activity, account);
                            }, () -> {
                                accountSelectionHelper.refresh(activity.accountSelection);
                                refresh();
                            });
                        }
                    }
                    // Runs before the dialog is answered, so AccountRow.onSwitch, which compares
                    // the switch with this flag right after the call, finds the account selected.
                    account.selected = true;
                }

                @Override
                public void onDeselect(AccountSelection.Account account) {
                    account.selected = false;
                }
            });
            accountRecycler.setAdapter(accountAdapter);
            accountRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            // Called last because refresh uses the adapter created above.
            refresh();
        }

        @OnClick(R.id.buttonContinue)
        public void onClickContinue() {
            DataImportActivity activity = (DataImportActivity) getActivity();
            // getActivity is null once the fragment is detached, so a click at that point does
            // nothing.
            if (activity != null) {
                activity.doStep2();
            }
        }

        /**
         * Shows the activity's selection behind a header row, so three accounts give four rows. It
         * does nothing while the page is detached or before doStep1 has built the selection.
         */
        @Override
        public void refresh() {
            DataImportActivity activity = (DataImportActivity) getActivity();
            if (activity != null && activity.accountSelection != null) {
                AccountSelection data = new AccountSelection();
                // the leading null entry is shown as the header row
                data.add(null);
                data.addAll(activity.accountSelection);
                accountAdapter.setData(data);
            }
        }
    }

    /**
     * Page shown while the sync of doStep2 runs.
     */
    public static class WizardStep2 extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_data_import_wizard_step2, container, false);
        }

        /**
         * Starts the import without waiting for the sync. The sync listener in doStep2 then
         * ignores its result or failure because the page has changed.
         */
        @OnClick(R.id.buttonSkip)
        public void onClickSkip() {
            DataImportActivity activity = (DataImportActivity) getActivity();
            if (activity != null) {
                activity.doStep3();
            }
        }
    }

    /**
     * Page shown while the apply job of doStep3 runs.
     */
    public static class WizardStep3 extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_data_import_wizard_step3, container, false);
        }
    }

    /**
     * Success page for an import that produced no warnings.
     */
    public static class WizardStep4 extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_data_import_wizard_step4, container, false);
        }

        @OnClick(R.id.buttonClose)
        public void onClickClose() {
            Activity activity = getActivity();
            if (activity != null) {
                // When this activity is the root of its task, finishing it would leave nothing
                // behind, so the inbox is started first.
                if (activity.isTaskRoot()) {
                    activity.startActivity(InboxActivity.createIntent(activity));
                }
                activity.finish();
            }
        }
    }

    /**
     * Lists the warnings from the apply job; tapping a warning that has skipped items opens its
     * details screen.
     */
    public static class WizardStep5 extends BaseFragment {
        @BindView(R.id.warningRecycler)
        RecyclerView warningRecycler;
        private WarningAdapter warningAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_data_import_wizard_step5, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The details screen gets slide transitions, the same stream uri and the tapped
            // warning, which is cast to Parcelable to fit the extra.
            warningAdapter = new WarningAdapter(getContext(), warning -> {
                DataImportActivity activity = (DataImportActivity) getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, WarningDetailsActivity.class);
                    intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
                    intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
                    // The cast to Uri selects the Parcelable overload of putExtra for the generic
                    // return value of getParcelableExtra.
                    intent.putExtra(Intent.EXTRA_STREAM, (Uri) activity.getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
                    intent.putExtra(WarningDetailsActivity.EXTRA_WARNING, (Parcelable) warning);
                    activity.startActivity(intent);
                }
            });
            warningRecycler.setAdapter(warningAdapter);
            warningRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            refresh();
        }

        @OnClick(R.id.buttonClose)
        public void onClickClose() {
            Activity activity = getActivity();
            if (activity != null) {
                // Same close rule as WizardStep4: the inbox opens first when this activity is the
                // task root.
                if (activity.isTaskRoot()) {
                    activity.startActivity(InboxActivity.createIntent(activity));
                }
                activity.finish();
            }
        }

        /**
         * Lists the consolidated warnings rather than the raw ones, so there can be fewer rows
         * than warnings. It does nothing while the page is detached or before the warnings are
         * set.
         */
        @Override
        public void refresh() {
            DataImportActivity activity = (DataImportActivity) getActivity();
            if (activity != null && activity.warnings != null) {
                WarningList data = new WarningList();
                // the leading null entry is shown as the header row
                data.add(null);
                data.addAll(activity.warnings.consolidate());
                warningAdapter.setData(data);
            }
        }
    }

    /**
     * Failure page, reached from any null job result or failure.
     */
    public static class WizardStep6 extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_data_import_wizard_step6, container, false);
        }

        @OnClick(R.id.buttonClose)
        public void onClickClose() {
            Activity activity = getActivity();
            if (activity != null) {
                // Same close rule as the other closing pages: the inbox opens before finishing
                // when this activity is the task root.
                if (activity.isTaskRoot()) {
                    activity.startActivity(InboxActivity.createIntent(activity));
                }
                activity.finish();
            }
        }
    }

    /**
     * AccountRow calls this when its switch changes. The implementation sets account.selected,
     * because the row reads that flag back to correct the switch.
     */
    public interface AccountListener {
        void onSelect(AccountSelection.Account account);

        void onDeselect(AccountSelection.Account account);
    }

    /**
     * View types for AccountAdapter: the null entry maps to the header and every other entry to an
     * item.
     */
    private interface AccountType {
        int HEADER = 0;
        int ITEM = 1;
    }

    /**
     * Header row with fixed content; bind ignores its item, which is the null entry.
     */
    @InjectContent(R.layout.account_selection_row_header)
    public static class AccountRowHeader extends ButterKnifeViewHolder<AccountSelection.Account, Void> {
        public AccountRowHeader(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(AccountSelection.Account item, int position) {
        }
    }

    /**
     * Row showing the source account's name and a switch for its selection.
     */
    @InjectContent(R.layout.account_selection_row)
    public static class AccountRow extends ButterKnifeViewHolder<AccountSelection.Account, AccountListener> {
        @BindView(R.id.accountName)
        TextView accountName;
        @BindView(R.id.accountSwitch)
        Switch accountSwitch;

        public AccountRow(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(AccountSelection.Account item, int position) {
            // The name comes from the account being imported from, and the switch shows the stored
            // flag.
            accountName.setText(item.importFrom.name);
            accountSwitch.setChecked(item.selected);
        }

        /**
         * Hands the new state to the listener, then turns the switch back to account.selected if
         * the listener left the flag different. Example: if a listener refused a selection,
         * checked is true but selected stays false, so the switch is turned off again. With
         * WizardStep1's listener the flag always follows the switch.
         */
        @OnCheckedChanged(R.id.accountSwitch)
        public void onSwitch(boolean checked) {
            AccountSelection.Account account = getItem();
            if (checked) {
                getListener().onSelect(account);
            } else {
                getListener().onDeselect(account);
            }
            if (checked != account.selected) {
                // setChecked fires onSwitch again through the bound listener, but with the flag's
                // own value, so that second pass changes nothing more.
                accountSwitch.setChecked(account.selected);
            }
        }
    }

    /**
     * Elements are compared by reference: the lambda returns 0 for the same object, including two
     * nulls, and -1 for any other pair. Only item rows get the listener, because the header has no
     * controls.
     */
    public static class AccountAdapter extends RecyclerViewAdapter<AccountSelection.Account, Void> {
        public AccountAdapter(Context context, AccountListener accountListener) {
            super(context, (x, y) -> x == y ? 0 : -1, null);
            setElementViewHolder(AccountType.HEADER, AccountRowHeader.class);
            setElementViewHolder(AccountType.ITEM, AccountRow.class);
            setViewHolderListener(AccountRow.class, accountListener);
        }

        /**
         * The null entry that WizardStep1.refresh places first becomes the header.
         */
        @Override
        protected int getElementViewType(AccountSelection.Account element) {
            if (element == null) {
                return AccountType.HEADER;
            }
            return AccountType.ITEM;
        }
    }

    /**
     * WarningRow calls this only for warnings that have skipped items.
     */
    public interface WarningListener {
        void onClick(Warning warning);
    }

    /**
     * View types for WarningAdapter: the null entry maps to the header and every other entry to an
     * item.
     */
    private interface WarningType {
        int HEADER = 0;
        int ITEM = 1;
    }

    /**
     * Header row with fixed content; bind ignores its item, which is the null entry.
     */
    @InjectContent(R.layout.warning_row_header)
    public static class WarningRowHeader extends ButterKnifeViewHolder<Warning, Void> {
        public WarningRowHeader(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Warning item, int position) {
        }
    }

    /**
     * Row showing a warning's text and, when the warning lists skipped items, a count line and an
     * icon.
     */
    @InjectContent(R.layout.warning_row)
    public static class WarningRow extends ButterKnifeViewHolder<Warning, WarningListener> {
        @BindView(R.id.warningDetails)
        TextView warningDetails;
        @BindView(R.id.warningIcon)
        IconView warningIcon;
        @BindView(R.id.warningText)
        TextView warningText;

        public WarningRow(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Warning item, int position) {
            Context context = itemView.getContext();
            // text is a string resource id, formatted here with the warning's parameter.
            warningText.setText(context.getString(item.text, item.textParameter));
            // Both branches set visibility, so a recycled row does not keep the details or icon
            // from an earlier bind.
            if (item.items.isEmpty()) {
                warningDetails.setVisibility(View.GONE);
                warningIcon.setVisibility(View.GONE);
            } else {
                // The item count both picks the plural form and fills its placeholder; for
                // example, 3 items select the plural text with 3 in it.
                warningDetails.setText(context.getResources().getQuantityString(
                        R.plurals.warning_details_skipped_items, item.items.size(), item.items.size()));
                warningDetails.setVisibility(View.VISIBLE);
                warningIcon.setVisibility(View.VISIBLE);
            }
        }

        @OnClick(R.id.warning)
        public void onClick() {
            // A warning without items has no details to show, so taps on it are ignored.
            if (!getItem().items.isEmpty()) {
                getListener().onClick(getItem());
            }
        }
    }

    /**
     * Built like AccountAdapter: elements are compared by reference, a null entry first becomes
     * the header, and only item rows get the listener.
     */
    public static class WarningAdapter extends RecyclerViewAdapter<Warning, Void> {
        public WarningAdapter(Context context, WarningListener warningListener) {
            super(context, (x, y) -> x == y ? 0 : -1, null);
            setElementViewHolder(WarningType.HEADER, WarningRowHeader.class);
            setElementViewHolder(WarningType.ITEM, WarningRow.class);
            setViewHolderListener(WarningRow.class, warningListener);
        }

        @Override
        protected int getElementViewType(Warning element) {
            if (element == null) {
                return WarningType.HEADER;
            }
            return WarningType.ITEM;
        }
    }
}
