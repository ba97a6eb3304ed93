/*
 * Shows one process definition, looked up for the logged-in account by a server id from the
 * intent, and schedules a ProcessEngineSyncTask to start it on the server. The definition's JSON
 * list of operations decides the mode. SAVE adds an editor fragment and the save menu item, and
 * either LOAD or SAVE makes the task request the LOAD operation. The task's result is posted on
 * the event bus, and onEventMainThread fills the editor and shows an error or a cached-data note.
 * Saving validates the editor values, queues a start-device-process request in the outbox, and
 * asks for an upload sync before closing.
 */
package ch.abacus.android.abainbox.activities.peng;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abainbox.activities.peng.datarecord.SimpleEditorFragment;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.data.ProcessOutboxItem;
import ch.abacus.android.abainbox.events.BaseAccountEvent;
import ch.abacus.android.abainbox.events.ProcessOperationLoadEvent;
import ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;
import ch.abacus.android.abainbox.services.peng.requestdata.RequestDataStartDeviceProcess;
import ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.RequestBuilder;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.client.AbacusConnector;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.message.LogMessage;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The layout comes from the InjectContent annotation. The injected fields and the bound views are
 * filled before onCreate's body uses them.
 */
@InjectContent(R.layout.activity_start_process)
public class StartProcessActivity extends BaseProcessActivity {
    private static final String TAG = StartProcessActivity.class.getSimpleName();

    @Inject
    RequestBuilder m_RequestBuilder;
    @Inject
    ProcessDefinitionStore m_ProcessDefinitionStore;
    @Inject
    AbaCliKAccountManager m_AbaCliKAccountManager;
    @Inject
    CommunicationUtil m_CommunicationUtil;

    //@formatter: off
    @BindView(R.id.activity_start_process_layout_fragment)
    ViewGroup m_LayoutFragment;
    @BindView(R.id.activity_start_process_description)
    TextView m_TextViewDescription;
    @BindView(R.id.activity_start_process_warning)
    TextView m_TextViewWarning;
    @BindView(R.id.activity_start_process_cache_info)
    TextView m_TextViewCache;

    @BindView(R.id.activity_start_process_layout_actions)
    ViewGroup m_LayoutActions;
    //@formatter: on

    ProcessDefinition m_ProcessDefinition;

    /**
     * Stays null when the definition can't be found, which is why onCreateOptionsMenu checks for
     * null.
     */
    private List<String> m_Operations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hands the action area and the fragment container to the base class before any fragment
        // is set.
        setDymanicLayouts(m_LayoutActions, m_LayoutFragment);

        Intent intent = getIntent();
        String serverID = intent.getStringExtra(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID);

        // Load ProcessDefinition currently downloaded from logged in account
        m_ProcessDefinition = m_ProcessDefinitionStore.loadByServerId(getAccount(), serverID);
        // On a missing definition the activity shows an error and stays open with no task
        // scheduled, and m_Operations remains null.
        if (m_ProcessDefinition == null) {
            WidgetUtil.showError(this, "Process not found");
            return;
        }

        m_TextViewWarning.setVisibility(View.GONE);
        m_TextViewCache.setVisibility(View.GONE);

        setTitle(m_ProcessDefinition.getName());
        // Parses a JSON array of strings, for example ["LOAD","SAVE"], into the list of allowed
        // operations.
        m_Operations = m_Gson.fromJson(m_ProcessDefinition.getOperations(), CommunicationUtil.STRING_LIST_TYPE_TOKEN.getType());
        if (!StringUtil.isBlank(m_ProcessDefinition.getDescription())) {
            m_TextViewDescription.setText(m_ProcessDefinition.getDescription());
        } else {
            m_TextViewDescription.setVisibility(View.GONE);
        }

        // now draw the UI for editing the fields
        Bundle bundle = new Bundle();
        // For ["SAVE"], the editor is shown and the task requests LOAD. For ["LOAD"], there is no
        // editor but LOAD is still requested. For an empty list, the bundle has no operation at
        // all.
        if (m_Operations.contains("LOAD") || m_Operations.contains("SAVE")) {
            // editable process
            if (m_Operations.contains("SAVE")) {
                setFragment(m_FragmentFactory.newSimpleEditorFragment(m_ProcessDefinition));
                // Commits the fragment transaction immediately, so getFragment() can return the
                // editor when the task's result arrives later.
                getSupportFragmentManager().executePendingTransactions();
            }
            bundle.putString("Action", ProcessEngineSyncTask.ACTION_START_PROCESS);
            bundle.putString("AccountName", getAccount().getName());
            bundle.putString(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID, serverID);
            bundle.putString(ProcessEngineSyncTask.EXTRA_OPERATION, "LOAD");

        } else {
            // just show the message
            bundle.putString("Action", ProcessEngineSyncTask.ACTION_START_PROCESS);
            bundle.putString("AccountName", getAccount().getName());
            bundle.putString(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID, serverID);
        }

        // The job is bound to the CREATED lifecycle scope. A finished result is forwarded to the
        // event bus, where the Subscribe method below picks it up on the main thread. A failure
        // becomes an error-level notification.
        m_TaskManager.newJob(this, new ProcessEngineSyncTask(this, bundle))
                .inScope(TaskManager.LifecycleScope.CREATED)
                .notify(new AbstractExecutionListener<BaseAccountEvent>() {
                    @Override
                    public void onExecutionFinished(BaseAccountEvent result) {
                        super.onExecutionFinished(result);
                        m_EventBus.post(result);
                    }

                    @Override
                    public void onExecutionFailed(Throwable t) {
                        super.onExecutionFailed(t);
                        m_NotificationManager.newMessage()
                                .fromActivity(StartProcessActivity.this)
                                .withLevel(LogMessage.Level.ERROR)
                                .forThrowable(t)
                                .show();
                    }
                }).schedule();

        // The downloading notice is shown only when a network is available; the task is scheduled
        // in either case.
        if (AbacusConnector.isNetworkAvailable(this)) {
            WidgetUtil.showActivityResult(this, getString(R.string.toast_downloading_data));
        }
    }

    @Override
    protected void showWarning(String sWarning) {
        if (StringUtil.isBlank(sWarning)) {
            m_TextViewWarning.setVisibility(View.GONE);
        } else {
            m_TextViewWarning.setVisibility(View.VISIBLE);
            m_TextViewWarning.setText(sWarning);
        }
    }

    /**
     * Uses the same view as warnings, but also removes the continue action buttons, so the user
     * can't proceed after an error.
     */
    @Override
    protected void showError(String sError) {
        if (StringUtil.isBlank(sError)) {
            m_TextViewWarning.setVisibility(View.GONE);
        } else {
            m_TextViewWarning.setVisibility(View.VISIBLE);
            m_TextViewWarning.setText(sError);
        }
        removeContinueActionButtons();
    }

    /**
     * Cache notices use their own view, separate from warnings and errors, and they too remove the
     * continue buttons.
     */
    @Override
    protected void showInfo(String sInfo) {
        if (StringUtil.isBlank(sInfo)) {
            m_TextViewCache.setVisibility(View.GONE);
        } else {
            m_TextViewCache.setVisibility(View.VISIBLE);
            m_TextViewCache.setText(sInfo);
        }
        removeContinueActionButtons();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_process, menu);
        // hide some items if not allowed
        if (m_Operations == null || !m_Operations.contains("SAVE")) {
            menu.findItem(R.id.action_save).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Passes null to storeProcessInstanceInfo before closing, the same call the load
                // event handler makes.
                storeProcessInstanceInfo(null);
                finish();
                return true;
            case R.id.action_save:
                saveDataRecordToOutboxAndFinish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing without a definition. It returns early, keeping the activity open, when
     * validation fails.
     */
    void saveDataRecordToOutboxAndFinish() {
        if (m_ProcessDefinition == null) {
            return;
        }

        // A fresh record is parsed from the definition's stored data record on each save, and the
        // fragment then writes the user's values into it.
        ProcessDataRecord processDataRecord = m_Gson.fromJson(m_ProcessDefinition.getDatarecord(), ProcessDataRecord.class);
        // now update the data record with values from the fragment
        SimpleEditorFragment fragment = (SimpleEditorFragment) getFragment();
        if (!fragment.readAndValidate(processDataRecord)) {
            return;
        }

        RequestDataStartDeviceProcess requestData = new RequestDataStartDeviceProcess();
        requestData.mandant = m_ProcessDefinition.getMandant();
        requestData.id = m_ProcessDefinition.getIdOnServer();
        requestData.context = m_ProcessDefinition.getContext();
        requestData.input.operation = "SAVE";
        requestData.input.datarecord = processDataRecord;

        ProcessOutboxItem outboxItem = new ProcessOutboxItem();
        outboxItem.setAccount(m_ProcessDefinition.getAccount());
        // The request carries the definition's mandant, while the outbox item takes its mandant
        // from the definition's account.
        outboxItem.setMandant(m_ProcessDefinition.getAccount().getMandant());
        outboxItem.setResponseData(m_Gson.toJson(requestData));
        outboxItem.setCommand("start-device-process");

        // The item is stored before the sync is requested, so the upload sync can find it in the
        // outbox.
        m_ProcessOutboxItemStore.insert(outboxItem);

        try {
            m_AbaCliKAccountManager.requestSync(this, m_ProcessDefinition.getAccount(), InboxUploadSyncHandler.class);
            setResult(Constants.RESULT_ITEM_SENT);
            finish();
        } catch (AccountNotFoundException e) {
            WidgetUtil.showException(this, e);
        }
    }

    // Events received from ProcessEngineSyncTask

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProcessOperationLoadEvent event) {
        storeProcessInstanceInfo(null);

        // The editor is refreshed only when both LOAD and SAVE are allowed. With SAVE alone the
        // fragment exists, but the loaded data isn't shown. A null output clears it by passing
        // null.
        if (m_Operations.contains("LOAD") && m_Operations.contains("SAVE")) {
            SimpleEditorFragment fragment = (SimpleEditorFragment) getFragment();
            fragment.display(event.output != null ? event.output.datarecord : null);
        }
        // An error text takes precedence. The cached-data note appears only without an error, with
        // cachedAt formatted as a medium date for the user's locale.
        if (!StringUtil.isBlank(event.getErrorText())) {
            showError(event.getErrorText());
        } else {
            if (event.dataFromCache) {
                showInfo(String.format(getString(R.string.info_showing_cached_data), DateFormat.getMediumDateFormat(this).format(event.cachedAt)));
            }
        }
    }
}
