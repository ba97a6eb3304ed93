/*
 * Shows one list of inbox items, either messages or tasks, chosen by the intent action and
 * optionally narrowed to one account id. onCreate reads the account id, registers with the
 * EventBus, and loads items from InboxItemHandler into an InboxItemRecyclerAdapter. The options
 * menu decides whether "New" appears and also fills m_CurrentlyShowing, which filters later add
 * and update events. A pull-to-refresh requests a sync, and SyncFinishedEvent or a 20-second timer
 * stops the spinner. Results from detail screens reload the shown item, and EventBus events add,
 * replace or remove entries.
 */
package ch.abacus.android.abainbox.activities.inbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abaclik2.widget.RecyclerView;
import ch.abacus.android.abainbox.activities.editor.MessageEditorActivity;
import ch.abacus.android.abainbox.activities.editor.TaskEditorActivity;
import ch.abacus.android.abainbox.activities.peng.ContinueProcessActivity;
import ch.abacus.android.abainbox.events.InboxItemAddedEvent;
import ch.abacus.android.abainbox.events.InboxItemDeletedEvent;
import ch.abacus.android.abainbox.events.InboxItemUpdatedEvent;
import ch.abacus.android.abainbox.services.sync.InboxConfigSyncHandler;
import ch.abacus.android.abainbox.services.sync.InboxSyncApprovalsHandler;
import ch.abacus.android.abainbox.services.sync.InboxSyncMessagesHandler;
import ch.abacus.android.abainbox.services.sync.InboxSyncTasksHandler;
import ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.SelfServiceFunction;
import ch.abacus.android.abainbox.util.ViewUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.client.AbacusConnector;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.message.LogMessage;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@InjectContent(R.layout.activity_inbox_items)
public class InboxItemsActivity extends AbaCliKActivity
{
	private static final String TAG = InboxItemsActivity.class.getName();
	/**
	 * Any action other than these two shows an empty list, keeps the default title and hides
	 * "New".
	 */
	public static final String ACTION_SHOW_MESSAGES = TAG + ".showMessages";
	public static final String ACTION_SHOW_TASKS = TAG + ".showTasks";
	public static final String EXTRA_ACCOUNT_ID = TAG + ":accountId";

	/**
	 * A null accountId leaves the extra out, so onCreate sets accountId to null and that null is
	 * passed on to the loaders and to loadAllForInbox.
	 */
	public static Intent createMessageInboxIntent(Context context, Long accountId, String action)
	{
		Intent intent = new Intent(context, InboxItemsActivity.class);
		intent.setAction(action);
		if (accountId != null)
		{
			intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
		}
		return intent;
	}

	@Inject CommunicationUtil m_CommunicationUtil;
	@Inject EventBus m_EventBus;
	@Inject ProcessDefinitionStore m_ProcessDefinitionStore;
	@Inject AbaCliKAccountManager m_AccountManager;
	@Inject InboxItemHandler m_InboxItemHandler;
	@Inject AbaClikNotificationManager notificationManager;
	@BindView(R.id.activity_inbox_items_recycler_view) RecyclerView m_RecyclerItems;
	@BindView(R.id.activity_inbox_items_refresh_layout_items) SwipeRefreshLayout m_SwipeRefreshLayout;
	private InboxItemRecyclerAdapter m_ItemListAdapter;
	private MenuItem m_MenuItemEdit;
	private MenuItem m_MenuItemDelete;
	/**
	 * The edit icon and the visibility of the delete entry are read from this flag each time
	 * onCreateOptionsMenu rebuilds the menu.
	 */
	boolean m_IsEditing;
	/**
	 * Holds the item type names that add and update events may touch: {"Message"} for messages,
	 * and {"Task", "ProcessInstance"} for tasks. It is filled only in onCreateOptionsMenu, so such
	 * events are ignored until the menu exists. Because it is a set, refilling it on every menu
	 * rebuild changes nothing.
	 */
	private final Set<String> m_CurrentlyShowing = new HashSet<>();
	private Long accountId;

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_inbox_items, menu);

		m_MenuItemEdit = menu.findItem(R.id.action_edit);
		m_MenuItemDelete = menu.findItem(R.id.action_delete);
		// The menu is rebuilt after every edit toggle, so the icon and the delete state are
		// restored from m_IsEditing here.
		m_MenuItemEdit.setIcon(m_IsEditing ? R.drawable.ic_action_edit2 : R.drawable.ic_action_edit1);
		m_MenuItemDelete.setEnabled(m_IsEditing);
		m_MenuItemDelete.setVisible(m_IsEditing);

		boolean canCreate = false;

		String action = getIntent().getAction();
		if (ACTION_SHOW_MESSAGES.equals(action)) {
			m_CurrentlyShowing.add("Message");
			// The first entry of the inflated menu receives the title that fits the shown kind.
			menu.getItem(0).setTitle(getString(R.string.action_new_message));
		} else if (ACTION_SHOW_TASKS.equals(action)) {
			m_CurrentlyShowing.add("Task");
			m_CurrentlyShowing.add("ProcessInstance");
			menu.getItem(0).setTitle(getString(R.string.action_new_task));
		}

		// "New" is shown if at least one account may create items of the shown kind
		try {
			// Accounts whose self-service function for the current action is false are skipped,
			// with TRUE passed as the default value. The first account that is allowed sets
			// canCreate and ends the loop. For example, if account A denies creation and account B
			// allows it, "New" is visible. With an unknown action, every account is skipped.
			for (AbaCliKAccount account : m_AccountManager.loadAllForInbox(accountId)) {
				if (ACTION_SHOW_MESSAGES.equals(action)) {
					if (!m_AccountManager.getSelfServiceFunction(account, SelfServiceFunction.inboxMessagesCreate, Boolean.TRUE)) {
						continue;
					}
				} else if (ACTION_SHOW_TASKS.equals(action)) {
					if (!m_AccountManager.getSelfServiceFunction(account, SelfServiceFunction.inboxTasksCreate, Boolean.TRUE)) {
						continue;
					}
				} else {
					continue;
				}

				canCreate = true;
				break;
			}
		} catch (AccountNotFoundException e) {
			// A missing account is only logged, so canCreate stays false and "New" is hidden.
			notificationManager.log(LogMessage.Level.ERROR, TAG, null, e);
		}
		menu.findItem(R.id.action_new).setVisible(canCreate);

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Checking for the extra first yields null instead of the -1 default when it is absent.
		accountId = getIntent().hasExtra(EXTRA_ACCOUNT_ID)
				? getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1)
				: null;

		m_EventBus.register(this);

		m_SwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});

		String action = getIntent().getAction();
		m_ItemListAdapter = new InboxItemRecyclerAdapter(this, m_InboxItemHandler, m_AccountManager);
		if (ACTION_SHOW_MESSAGES.equals(action)) {
			setTitle(getString(R.string.activity_message_list));
			// Opening the list clears the handler's new-message state and cancels the message
			// notification before the messages are loaded.
			m_InboxItemHandler.clearNewMessages();
			notificationManager.cancelMessageNotification();
			m_ItemListAdapter.addAll(m_InboxItemHandler.loadMessages(accountId));
		} else if (ACTION_SHOW_TASKS.equals(action)) {
			setTitle(getString(R.string.activity_task_list));
			m_InboxItemHandler.clearNewTasks();
			notificationManager.cancelTaskNotification();
			m_ItemListAdapter.addAll(m_InboxItemHandler.loadTasks(accountId));
		}

		m_RecyclerItems.setHasFixedSize(false);
		m_RecyclerItems.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		m_RecyclerItems.setItemAnimator(new DefaultItemAnimator());
		// applying the adapter to our recyclerview
		m_RecyclerItems.setAdapter(m_ItemListAdapter);

		m_ItemListAdapter.setOnItemClickListener(new InboxItemRecyclerAdapter.OnClickListener() {
			@Override
			public void onClick(InboxItem item) {
				showDetails(item);
			}
		});
		m_ItemListAdapter.setOnItemSelectListener(new InboxItemRecyclerAdapter.OnItemSelectListener() {
			@Override
			public void onSelect(InboxItem item, boolean isChecked) {
				initFoobarButtons();
			}
		});
	}

	private void initFoobarButtons() {
		for (InboxItem item : m_ItemListAdapter.getSelectedItems()) {
			if (!item.canDelete) {
				break;
			}
		}
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();

		// This turns the spinner on when the refresh did not start from the swipe gesture.
		if (!m_SwipeRefreshLayout.isRefreshing()) m_SwipeRefreshLayout.setRefreshing(true);

		// Without a network no sync is requested, and the spinner is stopped right away.
		if (!AbacusConnector.isNetworkAvailable(this)) {
			WidgetUtil.showError(this, getResources().getString(ch.abacus.android.auth.R.string.error_no_network));
			m_SwipeRefreshLayout.setRefreshing(false);
			return;
		}

		try {
			// Syncs every inbox account, or only the account with accountId, using these five
			// handlers. The spinner is turned off by the SyncFinishedEvent subscriber or by the
			// timer below.
			m_AccountManager.requestSync(this, m_AccountManager.loadAllForInbox(accountId),
					new Class[]{
							InboxUploadSyncHandler.class,
							InboxSyncMessagesHandler.class,
							InboxSyncTasksHandler.class,
							InboxSyncApprovalsHandler.class,
							InboxConfigSyncHandler.class});
		} catch (AccountNotFoundException e) {
			// After an account error the spinner keeps running until the 20-second timer stops it.
			WidgetUtil.showException(this, e);
		}

		// Stop the swipe-to-refresh spinner after 20 seconds automatically to prevent indefinite spinning
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// The null check covers the view field having been cleared by
				// InboxItemsActivity_ViewBinding.unbind before the delayed task runs.
				if (m_SwipeRefreshLayout != null) m_SwipeRefreshLayout.setRefreshing(false);
			}
		}, 20000);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			// The "Type" extra and the request code depend on the action. With any other action
			// nothing starts, but the click is still reported as handled.
			case R.id.action_new:
				String action = getIntent().getAction();
				if (ACTION_SHOW_MESSAGES.equals(action))
				{
					Intent intentMessageEditor = new Intent(this, MessageEditorActivity.class);
					intentMessageEditor.putExtra("Type", "Message");
					startActivityForResult(intentMessageEditor, Constants.REQUEST_NEW_MESSAGE);
				}
				else if (ACTION_SHOW_TASKS.equals(action))
				{
					Intent taskEditorIntent = new Intent(this, TaskEditorActivity.class);
					taskEditorIntent.putExtra("Type", "Task");
					startActivityForResult(taskEditorIntent, Constants.REQUEST_NEW_TASK);
				}
				return true;
			case R.id.action_edit:
				if (m_IsEditing)
				{
					toggleEditingOff();
				}
				else
				{
					toggleEditingOn();
				}
				return true;
			case R.id.action_delete:
				m_InboxItemHandler.delete(this, m_ItemListAdapter.getSelectedItems());
				return true;
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroy()
	{
		m_EventBus.unregister(this);

		super.onDestroy();
	}

	/**
	 * Process instances open ContinueProcessActivity together with the account name, and every
	 * other type opens InboxItemActivity. Both use REQUEST_SHOW_INBOX_ITEM, so onActivityResult
	 * reloads the item when the detail screen returns.
	 */
	void showDetails(InboxItem item)
	{
		Intent newActivityIntent = new Intent();
		newActivityIntent.putExtra("InboxItem", item);
		if ("ProcessInstance".equals(item.Type)) {
			newActivityIntent.setClass(this, ContinueProcessActivity.class);
			newActivityIntent.putExtra("InboxItem", item);
			newActivityIntent.putExtra("AccountName", item.AccountName);

			startActivityForResult(newActivityIntent, Constants.REQUEST_SHOW_INBOX_ITEM);
		} else {
			newActivityIntent.setClass(this, InboxItemActivity.class);
			newActivityIntent.putExtra("InboxItem", item);
			startActivityForResult(newActivityIntent, Constants.REQUEST_SHOW_INBOX_ITEM);
		}

		ViewUtil.applyTransitionsDrillDown(this);
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data, Bundle extra) {
		super.onActivityResult(requestCode, resultCode, data, extra);

		// resultCode is not checked; any returned intent that carries an "InboxItem" triggers a
		// reload.
		if (requestCode == Constants.REQUEST_SHOW_INBOX_ITEM && data != null) {
			InboxItem item = (InboxItem) data.getSerializableExtra("InboxItem");
			if (item != null) {
				// If the store no longer has the item, it is removed from the list; otherwise the
				// fresh copy replaces the stale one.
				InboxItem loaded = m_InboxItemHandler.load(item.Type, item.Id);
				if (loaded == null) {
					m_ItemListAdapter.remove(item.Type, item.Id);
				} else {
					m_ItemListAdapter.replace(loaded);
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SyncFinishedEvent event) {
		// Any finished sync stops the spinner, even a sync this screen did not request.
		m_SwipeRefreshLayout.setRefreshing(false);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(InboxItemDeletedEvent event)
	{
		// Deletions are not filtered by m_CurrentlyShowing; the adapter removes an entry by its
		// type and id.
		m_ItemListAdapter.remove(event.itemType, event.id);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(InboxItemAddedEvent event)
	{
		// For example, a "Task" added while messages are shown is ignored.
		if (!m_CurrentlyShowing.contains(event.itemType)) return;

		InboxItem item = m_InboxItemHandler.load(event.itemType, event.id);
		// An item that can no longer be loaded is treated as gone, and any matching stale entry is
		// dropped.
		if (item == null) {
			m_ItemListAdapter.remove(event.itemType, event.id);
			return;
		}

		m_ItemListAdapter.add(item);
		m_RecyclerItems.scrollToPosition(0);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(InboxItemUpdatedEvent event)
	{
		if (!m_CurrentlyShowing.contains(event.itemType)) return;

		InboxItem item = m_InboxItemHandler.load(event.itemType, event.id);
		if (item == null) {
			m_ItemListAdapter.remove(event.itemType, event.id);
			return;
		}
		m_ItemListAdapter.replace(item);
	}

	/**
	 * Sets a state variable and makes the relevant UI-tweaks.
	 */
	void toggleEditingOn()
	{
		m_IsEditing = true;
		// m_MenuItemEdit is assigned in onCreateOptionsMenu, so this method requires that the menu
		// has been created; it is only reached from a menu selection.
		m_MenuItemEdit.setIcon(R.drawable.ic_action_edit2);
		// Enable selecting of items.
		m_ItemListAdapter.setMultiselectEnabled(true);

		// Invalidating the menu reruns onCreateOptionsMenu, which now shows and enables the delete
		// entry.
		supportInvalidateOptionsMenu();
	}

	/**
	 * Sets a state variable and makes the relevant UI-tweaks.
	 */
	void toggleEditingOff()
	{
		m_IsEditing = false;
		m_MenuItemEdit.setIcon(R.drawable.ic_action_edit1);

		// Disable selecting of items.
		m_ItemListAdapter.setMultiselectEnabled(false);

		// The rebuilt menu hides and disables the delete entry because m_IsEditing is now false.
		supportInvalidateOptionsMenu();
	}
}
