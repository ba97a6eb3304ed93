/*
 * Shows the employee self-service overview list. onViewCreated resolves the account from the
 * "AccountName" argument, builds the adapter from cached "ESS_Overview" output and the account's
 * self-service rights, registers on the event bus and schedules a LOAD of that process. The task
 * result is posted on the bus and returns to onEventMainThread(ProcessOperationLoadEvent), which
 * merges fresh data-record rows into the adapter and may reveal the host activity's edit item.
 * Pull-to-refresh requests an account sync and reloads the list. A SyncFinishedEvent or a
 * 20-second timer stops the spinner, and the bus registration made in onViewCreated is undone in
 * onDestroyView.
 */
package ch.abacus.android.abainbox.activities.ess;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abaclik2.widget.RecyclerView;
import ch.abacus.android.abainbox.activities.ess.absence.EssAbsenceListActivity;
import ch.abacus.android.abainbox.activities.ess.balance.EssBalancesActivity;
import ch.abacus.android.abainbox.activities.ess.mydata.EssMyDataActivity;
import ch.abacus.android.abainbox.data.CachedProcessData;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.events.BaseAccountEvent;
import ch.abacus.android.abainbox.events.ProcessOperationLoadEvent;
import ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask;
import ch.abacus.android.abainbox.services.peng.data.DeviceProcessOutput;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataFieldInfo;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataSchema;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataValues;
import ch.abacus.android.abainbox.services.sync.InboxConfigSyncHandler;
import ch.abacus.android.abainbox.services.sync.InboxSyncEssDossierDocumentsHandler;
import ch.abacus.android.abainbox.store.CachedProcessDataStore;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.SelfServiceFunction;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.ViewUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.client.AbacusConnector;
import ch.abacus.android.lib.fragment.BaseFragment;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.message.LogMessage;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the employee's own data records and further ESS entries (absences, balances)
 */
public class EssFragmentMyData extends BaseFragment
{
	@Inject
	CommunicationUtil m_CommunicationUtil;

	@Inject
	ProcessDefinitionStore m_ProcessDefinitionStore;

	@Inject
	CachedProcessDataStore m_CachedProcessDataStore;

	@Inject
	Gson m_Gson;

	@Inject
	TaskManager m_TaskManager;

	@Inject
	AbaCliKAccountManager m_AccountManager;

	@Inject
	EventBus m_EventBus;

	@Inject
	AbaClikNotificationManager m_NotificationManager;

	@BindView(R.id.fragment_ess_mydata_swipe_refresh_layout)
	SwipeRefreshLayout m_SwipeRefreshLayout;

	@BindView(R.id.fragment_ess_mydata_recycler_view)
	RecyclerView m_RecyclerView;

	/**
	 * Set in onViewCreated and used by every later step (adapter build, refresh, intents, load),
	 * so none of those may run before the view is created.
	 */
	protected AbaCliKAccount m_Account;

	/**
	 * Created once per view; the load event handler edits it in place rather than replacing it.
	 */
	EssRecyclerAdapter m_RecyclerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_ess_mydata, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// getArguments is dereferenced without a check, so the fragment must be created with an
		// arguments bundle that carries "AccountName".
		String accountSystemName = getArguments().getString("AccountName");
		m_Account = m_AccountManager.loadBySystemAccountName(accountSystemName);

		// The adapter is built from cached data before the server load is started, so rows can
		// show immediately and the load event only refreshes them.
		m_RecyclerAdapter = newRecyclerAdapter();

		m_RecyclerView.setHasFixedSize(false);
		m_RecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		m_RecyclerView.setAdapter(m_RecyclerAdapter);

		// Paired with the unregister in onDestroyView, so the main-thread handlers that touch the
		// bound views run only while the view exists.
		m_EventBus.register(this);

		m_SwipeRefreshLayout.setColorSchemeResources(R.color.primary_ess, R.color.primaryDark_ess);
		m_SwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
				{
					// CREATED, STARTED and RESUMED are the states at or past creation, so a swipe
					// handled in INITIALIZED or DESTROYED does nothing.
					List<Lifecycle.State> validStates = Arrays.asList(Lifecycle.State.CREATED, Lifecycle.State.STARTED, Lifecycle.State.RESUMED);
					if(validStates.contains(getLifecycle().getCurrentState())){
						EssFragmentMyData.this.refresh();
					}
				}
		});

		// Starts the first server load; its result arrives later through the bus handler below.
		startMyDataProcess();
	}

	@Override
	public void onDestroyView()
	{
		m_EventBus.unregister(this);
		super.onDestroyView();
	}

	@Override
	public void refresh()
	{
		// When refresh is called directly, this turns the spinner on; a swipe has already turned
		// it on.
		if(!m_SwipeRefreshLayout.isRefreshing())
		{
			m_SwipeRefreshLayout.setRefreshing(true);
		}

		// Without a network, the spinner is cleared and neither the sync nor the reload starts.
		if (!AbacusConnector.isNetworkAvailable(getActivity()))
		{
			WidgetUtil.showError(getActivity(), getResources().getString(ch.abacus.android.auth.R.string.error_no_network));
			m_SwipeRefreshLayout.setRefreshing(false);
			return;
		}

		try
		{
			// Requests a sync limited to the config and ESS dossier document handlers. A missing
			// account is shown to the user, but execution continues, so the timer and reload below
			// still run.
			m_AccountManager.requestSync(getActivity(), m_Account, InboxConfigSyncHandler.class, InboxSyncEssDossierDocumentsHandler.class);
		}
		catch (AccountNotFoundException ex)
		{
			WidgetUtil.showException(getActivity(), ex);
		}

		/*
		 * Fallback: if "onEventMainThread(SyncFinishedEvent event)" is never called,
		 * this guarantees that the SwipeRefreshLayout finally stops refreshing.
		 */
		new Handler(Looper.getMainLooper()).postDelayed(
				new Runnable()
				{
					@Override
					public void run()
					{
						// The runnable can fire 20000 ms later, after the view was unbound and
						// this field set to null, hence the check.
						if(m_SwipeRefreshLayout != null){
							m_SwipeRefreshLayout.setRefreshing(false);
						}
					}
				},
				20000
		);
		// The reload starts at once, alongside the sync; when the sync finishes, its event
		// triggers another reload.
		startMyDataProcess();
	}

	/**
	 * Builds data-record rows from the last cached "ESS_Overview" output when employee-data
	 * browsing is allowed (default true). It then appends absence and balance rows when absence
	 * browsing is allowed (default false), and routes clicks by item type.
	 */
	private EssRecyclerAdapter newRecyclerAdapter()
	{
		EssRecyclerAdapter adapter = new EssRecyclerAdapter(getActivity());

		boolean employeDataAccessible = m_AccountManager.getSelfServiceFunction
				(
					m_Account,
					SelfServiceFunction.employeeDataBrowse,
					true
				);
		if(employeDataAccessible)
		{
			ProcessDefinition processDefinition = m_ProcessDefinitionStore.loadSystemProcess(m_Account, "ESS_Overview");
			if (processDefinition != null)
			{
				CachedProcessData cachedData = m_CachedProcessDataStore.load(m_Account, processDefinition.getIdOnServer());
				if (cachedData != null)
				{
					try
					{
						// The cached bytes are read as UTF-8 JSON of a DeviceProcessOutput. A
						// decode or parse failure is shown to the user and drops the data-record
						// rows, but the absence and balance rows are still added.
						String serviceOutputJson = new String(cachedData.getData(), "UTF-8");
						DeviceProcessOutput serviceOutput = m_Gson.fromJson(serviceOutputJson, DeviceProcessOutput.class);
						ProcessDataRecord processDataRecord = serviceOutput.datarecord;
						if (processDataRecord != null)
						{
							ProcessDataSchema processDataSchema = processDataRecord.Schema;
							if (processDataSchema != null)
							{
								List<ProcessDataSchema> processDataSchemas = processDataSchema.ChildSchemas;
								if (processDataSchemas != null)
								{
									// Child schemas are walked from last to first and each is put
									// at the front, which restores their original order: for
									// children A, B, C, C is added, then B at 0, then A at 0,
									// giving A, B, C.
									for (int i = processDataSchemas.size() - 1; i >= 0; i--)
									{
										ProcessDataSchema tmpProcessDataSchema = processDataRecord.Schema.ChildSchemas.get(i);
										// The path joins the parent and child schema IDs with a
										// dot (parent "P", child "C" give "P.C"). It keys the
										// value lookup here and the row lookup in the load
										// handler.
										String path = processDataRecord.Schema.ID + "." + tmpProcessDataSchema.ID;

										List<ProcessDataValues> _tmpProcessDataValues = processDataRecord.getValues(path);
										// A missing value list counts as zero entries.
										long size = _tmpProcessDataValues == null ? 0 : _tmpProcessDataValues.size();

										// schemas without a relation show no count
										if (tmpProcessDataSchema.Relation == null)
										{
											size = 0;
										}

										EssDataRecordItem item = new EssDataRecordItem(tmpProcessDataSchema.DisplayName, processDataRecord, path, size);
										// An empty adapter takes a plain append; once a row
										// exists, each later row is inserted at position 0.
										if (adapter.getItemCount() == 0)
										{
											adapter.add(item);
										}
										else
										{
											adapter.add(0, item);
										}
									}
								}
							}
						}
					}
					catch (Exception ex)
					{
						WidgetUtil.showException(getActivity(), ex);
					}
				}
			}
		}
		boolean essApprovalAccessible = m_AccountManager.getSelfServiceFunction
				(
						m_Account,
						SelfServiceFunction.absencesBrowse,
						false
				);
		// These two rows are appended after all data-record rows, so they stay at the end of the
		// list.
		if(essApprovalAccessible)
		{
			adapter.add(new EssApprovalItem(getString(R.string.absences)));
			adapter.add(new EssBalancesItem(getString(R.string.label_ess_balance_overview)));
		}

		adapter.setOnItemClickListener(new EssRecyclerAdapter.OnClickListener()
		{
			@Override
			public void onClick(EssItem item)
			{
				// TYPE_DOSSIER and unknown types fall through without a case, so clicking them
				// does nothing.
				switch (item.getTypeId())
				{
					case EssItem.TYPE_PROCESS:
						startEssProcess((EssProcessItem)item);
						break;

					case EssItem.TYPE_DATARECORD:
						startMyData((EssDataRecordItem)item);
						break;

					case EssItem.TYPE_APPROVAL:
						startEssApproval();
						break;

					case EssItem.TYPE_BALANCES:
						startEssBalances();
						break;
				}
			}
		});

		return adapter;
	}

	private void startMyData(EssDataRecordItem item)
	{
		Intent intent = new Intent(getActivity(), EssMyDataActivity.class);
		intent.putExtra("AccountName", m_Account.getAndroidAccountId());
		// The whole record and the child path are passed, so the detail screen can pick out the
		// values of that one child schema.
		intent.putExtra("ProcessDataRecord", item.dataRecord);
		intent.putExtra("Path", item.path);
		startActivity(intent);
		ViewUtil.applyTransitionsDrillDown(getActivity());
	}

	private void startEssProcess(EssProcessItem item)
	{
		Intent intent = new Intent(getActivity(), item.getActivityClass());
		intent.putExtra("AccountName", m_Account.getAndroidAccountId());
		intent.putExtra(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID, item.getIdOnServer());
		// Started for a result under REQUEST_START_ESS_PROCESS, with the definition's server ID
		// telling the activity which process to run.
		startActivityForResult(intent, Constants.REQUEST_START_ESS_PROCESS);
		ViewUtil.applyTransitionsDrillDown(getActivity());
	}

	private void startEssApproval()
	{
		startActivity(EssAbsenceListActivity.makeIntent(getActivity(), m_Account));
		ViewUtil.applyTransitionsDrillDown(getActivity());
	}

	private void startEssBalances()
	{
		startActivity(EssBalancesActivity.makeIntent(requireActivity(), m_Account));
		ViewUtil.applyTransitionsDrillDown(requireActivity());
	}

	/**
	 * Schedules a LOAD of the account's "ESS_Overview" system process. If the account has no such
	 * definition, nothing is scheduled and any running spinner is left to the timer or sync event.
	 */
	private void startMyDataProcess()
	{
		ProcessDefinition processDefinition = m_ProcessDefinitionStore.loadSystemProcess(m_Account, "ESS_Overview");
		if (processDefinition == null)
		{
			return;
		}

		Bundle args = new Bundle();
		args.putString("Action", ProcessEngineSyncTask.ACTION_START_PROCESS);
		args.putString("AccountName", m_Account.getName());
		args.putString(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID, processDefinition.getIdOnServer());
		args.putString(ProcessEngineSyncTask.EXTRA_OPERATION, "LOAD");

		m_TaskManager
			.newJob(getActivity(), new ProcessEngineSyncTask(getContext(), args))
			.inScope(TaskManager.LifecycleScope.CREATED)
			.notify(new AbstractExecutionListener<BaseAccountEvent>()
			{
				@Override
				public void onExecutionFinished(BaseAccountEvent result)
				{
					super.onExecutionFinished(result);
					// The result is posted by its runtime type, so a ProcessOperationLoadEvent
					// reaches the handler below on the main thread.
					m_EventBus.post(result);
				}

				@Override
				public void onExecutionFailed(Throwable cause)
				{
					super.onExecutionFailed(cause);
					// A failure is shown as an error-level message from the current activity; the
					// spinner is not cleared here.
					m_NotificationManager
						.newMessage()
						.fromActivity(getActivity())
						.withLevel(LogMessage.Level.ERROR)
						.forThrowable(cause)
						.show();
				}
			})
			.schedule();
	}

	/**
	 * Depth-first search that returns true at the first non-blank add or edit process, or
	 * non-empty additionals list, on the schema, its fields or any descendant schema.
	 * schema.Fields is iterated unchecked, so it must be non-null.
	 */
	private boolean containsSystemProcesses(ProcessDataSchema schema)
	{
		if (!schema.getSystemProcessAdditionals().isEmpty())
		{
			return true;
		}

		if (!StringUtil.isBlank(schema.getSystemProcessAdd()))
		{
			return true;
		}

		if (!StringUtil.isBlank(schema.getSystemProcessEdit()))
		{
			return true;
		}

		for (ProcessDataFieldInfo fieldInfo : schema.Fields)
		{
			if (!StringUtil.isBlank(fieldInfo.getSystemProcessAdd()))
			{
				return true;
			}

			if (!StringUtil.isBlank(fieldInfo.getSystemProcessEdit()))
			{
				return true;
			}
		}

		// Children are visited only when the count is positive, each with the same checks,
		// recursively.
		if (schema.getChildSchemaCount() > 0)
		{
			for (ProcessDataSchema childSchema : schema.ChildSchemas)
			{
				if (containsSystemProcesses(childSchema))
				{
					return true;
				}
			}
		}

		return false;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ProcessOperationLoadEvent event)
	{
		// Any load event stops the spinner, even one for another process definition.
		m_SwipeRefreshLayout.setRefreshing(false);

		ProcessDefinition processDefinition = m_ProcessDefinitionStore.loadSystemProcess(m_Account, "ESS_Overview");
		if (processDefinition == null)
		{
			return;
		}

		// Only events whose definitionId matches this account's ESS_Overview definition change the
		// list.
		if (!processDefinition.getIdOnServer().equals(event.definitionId))
		{
			return;
		}

		boolean employeDataAccessible = m_AccountManager.getSelfServiceFunction(m_Account, SelfServiceFunction.employeeDataBrowse, true);
		ProcessDataRecord processDataRecord = event.output.datarecord;

		// If employee-data browsing is denied, the rows removed here are not rebuilt, and only
		// absence and balance rows remain.
		m_RecyclerAdapter.removeItems(EssItem.TYPE_DATARECORD);

		if(employeDataAccessible)
		{
			if (processDataRecord != null)
			{
				ProcessDataSchema processDataSchema = processDataRecord.Schema;
				if (processDataSchema != null)
				{
					List<ProcessDataSchema> processDataSchemas = processDataSchema.ChildSchemas;
					if (processDataSchemas != null)
					{
						for (int i = processDataSchemas.size() - 1; i >= 0; i--)
						{
							ProcessDataSchema tmpProcessDataSchema = processDataRecord.Schema.ChildSchemas.get(i);
							String path = processDataRecord.Schema.ID + "." + tmpProcessDataSchema.ID;

							List<ProcessDataValues> _tmpProcessDataValues = processDataRecord.getValues(path);
							int size = _tmpProcessDataValues == null ? 0 : _tmpProcessDataValues.size();

							// schemas without a relation show no count
							if (tmpProcessDataSchema.Relation == null)
							{
								size = 0;
							}

							// A row already present for the path is updated and redrawn in place;
							// otherwise a new row goes to the front, keeping schema order as in
							// newRecyclerAdapter.
							EssDataRecordItem item = m_RecyclerAdapter.findDataRecordItem(path);
							if (item == null)
							{
								item = new EssDataRecordItem(tmpProcessDataSchema.DisplayName, processDataRecord, path, size);
								if (m_RecyclerAdapter.getItemCount() == 0)
								{
									m_RecyclerAdapter.add(item);
								}
								else
								{
									m_RecyclerAdapter.add(0, item);
								}
							}
							else
							{
								item.update(tmpProcessDataSchema.DisplayName, processDataRecord, path, size);
                                m_RecyclerAdapter.notifyItemChanged(m_RecyclerAdapter.indexOf(item));
							}
						}

						// Rows whose path no longer resolves to a schema in the new record are
						// dropped.
						for (EssDataRecordItem item : m_RecyclerAdapter.getDataRecordItems())
						{
							ProcessDataSchema schema = processDataRecord.getSchema(item.path);
							if (schema == null)
							{
								m_RecyclerAdapter.remove(item);
							}
						}
					}
				}
			}
		}

		// The edit action is made visible only when modify rights hold (default true) and no
		// schema in the tree defines its own system process; nothing here hides it again. The cast
		// requires the host activity to be an EssActivity.
		if (m_AccountManager.getSelfServiceFunction(m_Account, SelfServiceFunction.employeeDataModify, true))
		{
			if (processDataRecord != null && processDataRecord.Schema != null && !containsSystemProcesses(processDataRecord.Schema))
			{
				Menu menu = ((EssActivity) getActivity()).getMenu();
				if (menu != null)
				{
					menu.findItem(R.id.action_edit).setVisible(true);
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SyncFinishedEvent event)
	{
		// After a sync, the spinner stops and the overview is reloaded so the list reflects the
		// synced data.
		m_SwipeRefreshLayout.setRefreshing(false);
		startMyDataProcess(); // Reload myData
	}
}
