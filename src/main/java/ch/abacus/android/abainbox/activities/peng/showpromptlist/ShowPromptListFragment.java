/*
 * Shows a server-side snapshot as a swipe-refreshable list and lets the user pick one row to
 * continue the process with a SELECT action. Loading runs as two chained background jobs: refresh
 * schedules a create-snapshot task, the CreateSnapshotEvent handler stores the session and field
 * metadata and schedules a browse of up to 50 records, and the BrowseSnapshotEvent handler turns
 * those records into adapter items. Each job posts its result on the EventBus and the handlers
 * drop events whose caller id is not this fragment's, so the fragment stays registered from
 * initializeView until onDestroyView. A row click maps each record value back to its field name
 * through the stored fields.
 */
package ch.abacus.android.abainbox.activities.peng.showpromptlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.widget.RecyclerView;
import ch.abacus.android.abainbox.activities.peng.BaseProcessActivity;
import ch.abacus.android.abainbox.activities.peng.BaseProcessActivityFragment;
import ch.abacus.android.abainbox.activities.peng.PdzContent;
import ch.abacus.android.abainbox.activities.peng.PdzReader;
import ch.abacus.android.abainbox.events.BaseSnapshotEvent;
import ch.abacus.android.abainbox.events.BrowseSnapshotEvent;
import ch.abacus.android.abainbox.events.CreateSnapshotEvent;
import ch.abacus.android.abainbox.services.peng.data.ProcessFormData;
import ch.abacus.android.abainbox.services.peng.data.ProcessFormDataElement;
import ch.abacus.android.abainbox.services.snapshot.SnapshotSyncTask;
import ch.abacus.android.abainbox.services.snapshot.data.SnapshotBrowse;
import ch.abacus.android.abainbox.services.snapshot.data.SnapshotField;
import ch.abacus.android.abainbox.services.snapshot.response.ResponseCreateSnapshot;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.message.LogMessage;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShowPromptListFragment extends BaseProcessActivityFragment {
    @Inject
    EventBus m_EventBus;

    @BindView(R.id.fragment_show_promptlist_recycler_view)
    RecyclerView m_RecyclerItems;

    @BindView(R.id.fragment_show_promptlist_refresh_layout_items)
    SwipeRefreshLayout m_SwipeRefreshLayout;

    @Inject
    TaskManager taskManager;

    @Inject
    AbaClikNotificationManager m_NotificationManager;

    private PromptListRecyclerAdapter m_ItemListAdapter;
    /**
     * Taken from the screen's JSON definition and sent with the create-snapshot request.
     */
    private String m_SnapshotId;
    /**
     * Session handle returned by the create step and passed on to the browse step.
     */
    private String m_SnapshotSession;
    /**
     * Field metadata from the create step; a row click uses each record key as a list index into
     * it.
     */
    private List<SnapshotField> m_SnapshotFields;
    /**
     * Random per fragment instance, so events posted for other screens are ignored by the handlers
     * below.
     */
    private final String m_CallerId = UUID.randomUUID().toString();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_prompt_list, container, false);
    }

    @Override
    public void onDestroyView()
    {
        // Unregistered before the superclass tears down the view, so late task results no longer
        // reach a dead view.
        m_EventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void initializeView(View view, Gson gson, PdzContent pdzContent, PdzReader pdzReader, Bundle savedInstanceState) {
        // Registered before the refresh at the end of this method so the first snapshot events are
        // received.
        m_EventBus.register(this);
        ShowPromptList data = gson.fromJson(pdzReader.readMobileUI(pdzContent), ShowPromptList.class);
        m_SnapshotId = data.SnapshotId;

        m_SwipeRefreshLayout.setColorSchemeResources(R.color.primary_process, R.color.primaryDark_process);
        m_SwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Outside these states the listener only stops the spinner and loads nothing.
                List<Lifecycle.State> validLifecyleStates = Arrays.asList(Lifecycle.State.CREATED, Lifecycle.State.STARTED, Lifecycle.State.RESUMED);
                if (validLifecyleStates.contains(getLifecycle().getCurrentState())) {
                    // The layout marks itself refreshing before calling this listener.
                    m_SwipeRefreshLayout.setRefreshing(false);
                    // refresh() returns at once while the layout reports refreshing, so the flag
                    // has to be cleared first.
                    refresh();
                } else {
                    m_SwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        m_ItemListAdapter = new PromptListRecyclerAdapter(getActivity());
        m_RecyclerItems.setHasFixedSize(false);
        m_RecyclerItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        m_RecyclerItems.setItemAnimator(new DefaultItemAnimator());
        m_RecyclerItems.setAdapter(m_ItemListAdapter);

        m_ItemListAdapter.setOnItemClickListener(new PromptListRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(PromptListItem item) {

                ProcessFormData data = new ProcessFormData();
                // Each record entry becomes one single-valued string element in the form.
                for (Map.Entry<String, Object> entry : item.values.entrySet()) {
                    ProcessFormDataElement formItem = new ProcessFormDataElement();

                    // A null cell leaves the element's value list empty rather than storing a
                    // null.
                    if (entry.getValue() != null)
                        formItem.processEngineValues.add(entry.getValue().toString());

                    formItem.isList = false;
                    formItem.dataType = "String";
                    // The key must be a decimal number, else parseInt throws; key "3" reads
                    // m_SnapshotFields.get(3), so list positions must match column numbers.
                    int column = Integer.parseInt(entry.getKey());
                    SnapshotField field = m_SnapshotFields.get(column);

                    data.form1.put(field.name, formItem);
                }
                // Continue the process with the SELECT action
                BaseProcessActivity activity = (BaseProcessActivity) getActivity();
                activity.continueActionClicked(m_ProcessInstance.getIdOnServer(), "SELECT", false, data);
            }
        });
        refresh();
    }

    @Override
    public void refresh() {

        // Skips the load while the layout is still showing a refresh in progress.
        if (m_SwipeRefreshLayout.isRefreshing()) return;

        Bundle taskParams = new Bundle();

        taskParams.putString("Action", SnapshotSyncTask.ACTION_CREATE_SNAPSHOT);
        taskParams.putString("AccountName", m_ProcessInstance.getAccount().getAndroidAccountId());
        taskParams.putString(SnapshotSyncTask.EXTRA_SNAPSHOT_ID, m_SnapshotId);
        taskParams.putString(SnapshotSyncTask.EXTRA_CALLER_ID, m_CallerId);

        Context taskContext = getContext();

        // The job's result is posted to the EventBus so the matching @Subscribe handler runs on
        // the main thread.
        taskManager.newJob(getActivity(), new SnapshotSyncTask(taskContext, taskParams))
                .inScope(TaskManager.LifecycleScope.CREATED)
                .notify(new AbstractExecutionListener<BaseSnapshotEvent>() {
                    @Override
                    public void onExecutionFinished(BaseSnapshotEvent result) {
                        super.onExecutionFinished(result);
                        m_EventBus.post(result);
                    }

                    @Override
                    public void onExecutionFailed(Throwable error) {
                        super.onExecutionFailed(error);
                        // A failed load is reported to the user as an error message built from the
                        // throwable.
                        m_NotificationManager.newMessage()
                                .fromActivity(getActivity())
                                .withLevel(LogMessage.Level.ERROR)
                                .forThrowable(error)
                                .show();
                    }
                }).schedule();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CreateSnapshotEvent event) {
        // Events from another caller id are ignored, including those from other instances of this
        // screen.
        if (!Objects.equals(m_CallerId, event.CallerID))
            return;
        ResponseCreateSnapshot data = event.data;
        // Both values are kept for later: the session for the browse request, the fields for row
        // clicks.
        m_SnapshotSession = data.snapshot;
        m_SnapshotFields = data.fields;

        Bundle taskParams = new Bundle();
        taskParams.putString("Action", SnapshotSyncTask.ACTION_BROWSE_SNAPSHOT);
        taskParams.putString(SnapshotSyncTask.EXTRA_CALLER_ID, m_CallerId);
        taskParams.putString("AccountName", m_ProcessInstance.getAccount().getAndroidAccountId());
        taskParams.putString(SnapshotSyncTask.EXTRA_SNAPSHOT_SESSION, m_SnapshotSession);

        List<String> columnNames = new ArrayList<>();
        for (SnapshotField field : event.data.fields) {
            if (field.visible)
                columnNames.add(Integer.toString(field.column));
        }
        m_ItemListAdapter.setColumnNames(columnNames);

        SnapshotBrowse browse = new SnapshotBrowse();
        // Only the first 50 records are requested; this screen asks for no further pages.
        browse.limit = 50;

        taskParams.putSerializable(SnapshotSyncTask.EXTRA_BROWSE, browse);

        Context taskContext = getContext();

        // Same job setup as in refresh, but its result arrives as a BrowseSnapshotEvent.
        taskManager.newJob(getActivity(), new SnapshotSyncTask(taskContext, taskParams))
                .inScope(TaskManager.LifecycleScope.CREATED)
                .notify(new AbstractExecutionListener<BaseSnapshotEvent>() {
                    @Override
                    public void onExecutionFinished(BaseSnapshotEvent result) {
                        super.onExecutionFinished(result);
                        m_EventBus.post(result);
                    }

                    @Override
                    public void onExecutionFailed(Throwable error) {
                        super.onExecutionFailed(error);
                        m_NotificationManager.newMessage()
                                .fromActivity(getActivity())
                                .withLevel(LogMessage.Level.ERROR)
                                .forThrowable(error)
                                .show();
                    }
                }).schedule();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BrowseSnapshotEvent event) {
        if (!Objects.equals(m_CallerId, event.CallerID))
            return;
        // Stops the spinner once records arrive for this caller.
        m_SwipeRefreshLayout.setRefreshing(false);
        List<PromptListItem> items = new ArrayList<>();
        for (Map<String, Object> itemRecord : event.data.records) {
            items.add(new PromptListItem(itemRecord));
        }
        // Items are appended to whatever the adapter already holds.
        m_ItemListAdapter.addAll(items);

    }

    @Override
    public boolean doNotShowContinueActions() {
        // No continue actions on this screen
        return true;
    }
}
