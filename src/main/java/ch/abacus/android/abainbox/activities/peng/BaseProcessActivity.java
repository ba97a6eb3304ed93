/*
 * Shows one process-engine instance and lets the user move it on. Activity and continue-action
 * results arrive as ProcessExecutionEvents on the EventBus. For events of its own account, the
 * activity clears the screen on an error, deletes the local instance when the process has
 * finished, or, while the process waits, marks the instance read, shows a fragment from
 * ProcessFragmentFactory and adds one button per continue action. A button click validates the
 * fragment's form if required and schedules a ProcessEngineSyncTask, whose result is posted back
 * to the bus. setDymanicLayouts must be called before a waiting event is handled, because
 * setFragment and the button code use those containers. The instance id and the cancel action id
 * survive recreation through the saved-state bundle.
 */
package ch.abacus.android.abainbox.activities.peng;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abainbox.data.ContinueAction;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.data.ProcessOutboxItem;
import ch.abacus.android.abainbox.events.BaseAccountEvent;
import ch.abacus.android.abainbox.events.InboxItemUpdatedEvent;
import ch.abacus.android.abainbox.events.ProcessExecutionEvent;
import ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask;
import ch.abacus.android.abainbox.services.peng.data.ProcessFormData;
import ch.abacus.android.abainbox.services.peng.requestdata.RequestDataMarkAsRead;
import ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.ProcessOutboxItemStore;
import ch.abacus.android.abainbox.util.RequestBuilder;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.lib.activity.BaseActivity;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.message.LogMessage;

import com.google.gson.Gson;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseProcessActivity extends BaseActivity
{

    /**
     * Loaded in onCreate from the "AccountName" intent extra. onEventMainThread compares each
     * event's account name with this account's name to filter events.
     */
    private AbaCliKAccount m_Account;
    private BaseProcessActivityFragment m_Fragment;
    private ViewGroup m_LayoutFragment;
    private ViewGroup m_LayoutContinueActions;
    private String m_ProcessInstanceId;
    /**
     * Holds the server id of the continue action flagged as cancel, or "CANCEL" when none is
     * flagged. It is set to null after an error or a finished process.
     */
    private String m_ContinueActionIDCancel;

    /**
     * The injected fields are package-visible so that the members-injection adapter can assign
     * them directly.
     */
    @Inject
    EventBus m_EventBus;
    @Inject
    ProcessInstanceStore m_ProcessInstanceStore;
    @Inject
    ProcessOutboxItemStore m_ProcessOutboxItemStore;
    @Inject
    Gson m_Gson;
    @Inject
    ProcessFragmentFactory m_FragmentFactory;
    @Inject
    RequestBuilder m_RequestBuilder;
    @Inject
    AbaCliKAccountManager m_AbaCliKAccountManager;
    @Inject
    TaskManager m_TaskManager;
    @Inject
    AbaClikNotificationManager m_NotificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);

        // Registration here pairs with the unregister in onDestroy, so events are received for the
        // whole time between creation and destruction.
        m_EventBus.register(this);

        String accountName = getIntent().getStringExtra("AccountName");
        m_Account = m_AbaCliKAccountManager.loadBySystemAccountName(accountName);

        // Only the two ids are restored here. The fragment and the buttons are rebuilt when the
        // next ProcessExecutionEvent arrives.
        if (savedInstanceState != null)
        {
            m_ProcessInstanceId = savedInstanceState.getString("ProcessInstanceId");
            m_ContinueActionIDCancel = savedInstanceState.getString("ContinueActionIDCancel");
        }
    }

    @Override
    protected void onDestroy()
    {
        m_EventBus.unregister(this);
        super.onDestroy();
    }

    public AbaCliKAccount getAccount()
    {
        return m_Account;
    }

    public BaseProcessActivityFragment getFragment()
    {
        return m_Fragment;
    }

    public String getProcessInstanceId()
    {
        return m_ProcessInstanceId;
    }

    /**
     * This replaces whatever occupies the container whose id comes from m_LayoutFragment, so
     * setDymanicLayouts must have run first. commit() is asynchronous, so the fragment is not yet
     * attached when this returns.
     */
    public void setFragment(BaseProcessActivityFragment fragment)
    {
        m_Fragment = fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(m_LayoutFragment.getId(), m_Fragment);
        fragmentTransaction.commit();
    }

    public void setDymanicLayouts(ViewGroup layoutContinueActions, ViewGroup layoutFragment)
    {
        m_LayoutContinueActions = layoutContinueActions;
        m_LayoutFragment = layoutFragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // These keys must match the ones read back in onCreate.
        savedInstanceState.putString("ProcessInstanceId", m_ProcessInstanceId);
        savedInstanceState.putString("ContinueActionIDCancel", m_ContinueActionIDCancel);
    }

    /**
     * The early return keeps an already-read instance from queuing a second outbox item. Otherwise
     * the local state and the UI are updated first, then a mark-as-read request is queued and an
     * upload sync is requested. If the account cannot be found, the user sees the exception, and
     * the local read flag and the queued item stay as they are.
     */
    protected void markAsRead(ProcessInstance processInstance)
    {
        if (!processInstance.getUnread())
        {
            return; // item is already read
        }

        // mark as read locally and update ui
        processInstance.setUnread(false);
        m_ProcessInstanceStore.update(processInstance);
        m_EventBus.post(new InboxItemUpdatedEvent("ProcessInstance", processInstance.getId()));

        // request server to mark as read
        RequestDataMarkAsRead requestData =
            m_RequestBuilder.buildMarkAsRead(processInstance.getStorageMandant(), processInstance.getIdOnServer());

        ProcessOutboxItem processOutboxItem = new ProcessOutboxItem();
        processOutboxItem.setAccount(processInstance.getAccount());
        processOutboxItem.setMandant(processInstance.getCurrentMandant());
        // The request object is stored in the outbox item as Gson JSON text.
        processOutboxItem.setResponseData(m_Gson.toJson(requestData));
        processOutboxItem.setItem(processInstance.getIdOnServer());
        m_ProcessOutboxItemStore.insert(processOutboxItem);

        try
        {
            // The sync is requested after the insert, so the queued item is already stored by
            // then.
            m_AbaCliKAccountManager.requestSync(this, processInstance.getAccount(), InboxUploadSyncHandler.class);
        }
        catch (AccountNotFoundException ex)
        {
            WidgetUtil.showException(this, ex);
        }
    }

    /**
     * The layout is cleared first, so repeated calls never stack buttons. A null action list
     * leaves it empty. In the waiting path, storeProcessInstanceInfo has already set the cancel id
     * to "CANCEL". With actions Approve and Reject, where Reject is flagged as cancel with server
     * id "R1", two buttons appear and the cancel id becomes "R1". If several actions are flagged,
     * the last one wins.
     */
    protected void initContinueActionButtons(ViewGroup layout, ProcessInstance processInstance)
    {
        layout.removeAllViews();
        if (processInstance.getContinueActions() != null)
        {
            for (ContinueAction continueAction : processInstance.getContinueActions())
            {
                ContinueActionButton button = new ContinueActionButton(this, processInstance, continueAction);
                layout.addView(button);
                if (continueAction.getCancel())
                {
                    m_ContinueActionIDCancel = continueAction.getIdOnServer();
                }

                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The ids and the validation flag come from values the button captured
                        // when it was built. The two-argument overload adds the current fragment's
                        // form data.
                        continueActionClicked(button.getProcessInstanceID(), button.getContinueActionID(),
                            button.isValidationEnabled());
                    }
                });
            }
        }

        if (StringUtil.isBlank(m_ContinueActionIDCancel))
        {
            m_ContinueActionIDCancel = "CANCEL";
        }
    }

    protected void removeContinueActionButtons()
    {
        m_LayoutContinueActions.removeAllViews();
    }

    /**
     * null clears both ids. An event stores its instance id and resets the cancel id to "CANCEL"
     * until initContinueActionButtons finds a flagged action.
     */
    protected void storeProcessInstanceInfo(ProcessExecutionEvent event)
    {
        if (event == null)
        {
            m_ProcessInstanceId = null;
            m_ContinueActionIDCancel = null;
        }
        else
        {
            m_ProcessInstanceId = event.instanceId;
            m_ContinueActionIDCancel = "CANCEL";
        }
    }

    protected void showProcessFinished(String message)
    {
        // The fragment is removed from the screen, but m_Fragment still refers to it afterwards.
        showInfo(message);
        removeContinueActionButtons();
        if (m_Fragment != null)
        {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(m_Fragment);
            fragmentTransaction.commit();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProcessExecutionEvent event)
    {
        // The checks run in order: events of other accounts are dropped, then error text wins over
        // any status, and only then is the status examined.
        if (!m_Account.getName().equals(event.accountName))
        {
            return; // ignore event of other accounts
        }
        else if (!StringUtil.isBlank(event.getErrorText()))
        {
            // On an error, the fragment, the buttons and the stored ids are all cleared before the
            // message is shown. The return skips the status handling below.
            if (m_Fragment != null)
            {
                final FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(m_Fragment);
                fragmentTransaction.commit();
            }
            removeContinueActionButtons();
            storeProcessInstanceInfo(null);
            showError(event.getErrorText());
            return;
        }
        else
        {
            storeProcessInstanceInfo(event);
        }

        // A finished process clears the stored ids and deletes the local instance by its server id
        // if one exists. A missing instance is not treated as an error here.
        if (event.status.isFinished())
        {
            // process is finished
            storeProcessInstanceInfo(null);

            // delete processinstance
            ProcessInstance processInstance = m_ProcessInstanceStore.loadByServerId(m_Account, event.instanceId);
            if (processInstance != null)
            {
                m_ProcessInstanceStore.delete(processInstance);
            }

            showProcessFinished("Process is finished");
        }
        else if (event.status.isWaiting())
        {
            ProcessInstance processInstance = m_ProcessInstanceStore.loadByServerId(m_Account, event.instanceId);
            // A waiting process without a local instance shows an error. An invisible instance is
            // treated as done and is not marked read.
            if (processInstance == null)
            {
                showError("Processinstance not found");
                return;
            }
            if (!processInstance.getVisible())
            {
                showProcessFinished("You are done with this process");
                return;
            }

            // mark processinstance as read
            markAsRead(processInstance);

            // init fragment for interaction with user
            setFragment(m_FragmentFactory.newFragment(processInstance));

            // m_Fragment is the fragment just set. A NotSupportedFragment, or a fragment that asks
            // for no continue actions, gets no buttons.
            if (m_Fragment instanceof NotSupportedFragment)
            {
                removeContinueActionButtons();
            }
            else if (m_Fragment.doNotShowContinueActions())
            {
                removeContinueActionButtons();
            }
            else
            {
                // init buttons with possible user interactions
                initContinueActionButtons(m_LayoutContinueActions, processInstance);
            }
        }
        else
        {
            // unknown process status
            showError("Unknown ProcessStatus: " + event.status.toString());
        }
    }

    public void continueActionClicked(String processInstanceServerID, String continueActionID, boolean validationEnabled)
    {
        // This overload takes the form data from the current fragment.
        continueActionClicked(processInstanceServerID, continueActionID, validationEnabled, m_Fragment.getFormData());
    }

    public void continueActionClicked(String processInstanceServerID, String continueActionID, boolean validationEnabled,
        ProcessFormData data)
    {
        ProcessEngineSyncTask task;
        // Validation runs only when the action asks for it and a fragment is present. A failed
        // validate() returns without scheduling anything.
        if (validationEnabled && m_Fragment != null && !m_Fragment.validate())
        {
            return;
        }

        // The bundle carries the account name, the continue action, the server ids and the
        // serializable form data that the task reads.
        Bundle args = new Bundle();
        args.putString("AccountName", m_Account.getName());
        args.putString("Action", ProcessEngineSyncTask.ACTION_CONTINUE_PROCESS);
        args.putString(ProcessEngineSyncTask.EXTRA_PROCESS_INSTANCE_SERVER_ID, processInstanceServerID);
        args.putString(ProcessEngineSyncTask.EXTRA_CONTINUE_ACTION, continueActionID);
        args.putSerializable(ProcessEngineSyncTask.EXTRA_FORM_DATA, data);
        task = new ProcessEngineSyncTask(this, args);

        // The job is tied to the CREATED lifecycle scope of this activity. On success, the task's
        // result is posted to the EventBus. On failure, an error-level notification is shown for
        // the throwable.
        m_TaskManager.newJob(this, task).inScope(TaskManager.LifecycleScope.CREATED)
            .notify(new AbstractExecutionListener<BaseAccountEvent>()
        {
            @Override
            public void onExecutionFinished(BaseAccountEvent result)
            {
                super.onExecutionFinished(result);
                m_EventBus.post(result);
            }

            @Override
            public void onExecutionFailed(Throwable throwable)
            {
                super.onExecutionFailed(throwable);
                m_NotificationManager.newMessage().fromActivity(BaseProcessActivity.this).withLevel(LogMessage.Level.ERROR).forThrowable(throwable)
                    .show();
            }
        }).schedule();
    }

    protected int getThemeId()
    {
        return R.style.activityTheme_section_process;
    }

    /**
     * This class gives the three show methods no behaviour, so messages from showProcessFinished
     * and onEventMainThread reach the user only if a subclass overrides them.
     */
    protected void showInfo(String message)
    {

    }

    protected void showWarning(String message)
    {

    }

    protected void showError(String message)
    {

    }

    /**
     * Each button captures the server ids and flags of one action at construction, so its click
     * handler needs no reference to the ProcessInstance.
     */
    private class ContinueActionButton extends AppCompatButton
    {
        private final String processInstanceID;
        private final String continueActionID;
        private final boolean cancel;
        private final boolean validationEnabled;

        @SuppressLint("ResourceType")
        public ContinueActionButton(Context context, ProcessInstance processInstance,
            ContinueAction continueAction)
        {
            // The dialog button style is applied through a ContextThemeWrapper, with no attribute
            // set and a default style of 0.
            super(new ContextThemeWrapper(context, R.style.buttonStyle_dialog), null, 0);
            // -1 is the value of View.NO_ID.
            setId(-1);
            setText(continueAction.getCaption());
            setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            setGravity(Gravity.CENTER_HORIZONTAL);
            this.processInstanceID = processInstance.getIdOnServer();
            this.continueActionID = continueAction.getIdOnServer();
            this.cancel = continueAction.getCancel();
            this.validationEnabled = continueAction.getValidationEnabled();
        }

        public String getProcessInstanceID()
        {
            return processInstanceID;
        }

        public String getContinueActionID()
        {
            return continueActionID;
        }

        public boolean isCancel()
        {
            return cancel;
        }

        public boolean isValidationEnabled()
        {
            return validationEnabled;
        }
    }

}
