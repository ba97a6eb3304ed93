/*
 * Shows the documents of one dossier for one account, lets the user open or share each, and
 * refreshes by asking for an account sync. onCreate reads the account name and dossier id from the
 * intent built by createIntent, loads the dossier and fills the adapter, and the loader later
 * reloads the dossier and its documents, newest first. A remote refresh blocks its task thread on
 * the latch held in refreshLatch until the SyncFinishedEvent handler, a newer refresh or onDestroy
 * releases it. Opening and sharing both go through getDossierDocument, which either returns a
 * local file or schedules a download whose result, guided by the shareDocument flag, runs display
 * or share again.
 */
package ch.abacus.android.abainbox.activities.ess.dossier;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.activity.pdf.PdfViewActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.export.ExtensibleFileProvider;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abainbox.activities.ess.EssDossierItem;
import ch.abacus.android.abainbox.data.Dossier;
import ch.abacus.android.abainbox.data.DossierDocument;
import ch.abacus.android.abainbox.data.DossierDocumentDao;
import ch.abacus.android.abainbox.events.BaseAccountEvent;
import ch.abacus.android.abainbox.events.FetchDocumentEvent;
import ch.abacus.android.abainbox.services.dossier.DossierSyncTask;
import ch.abacus.android.abainbox.services.sync.InboxSyncEssDossierDocumentsHandler;
import ch.abacus.android.abainbox.store.DossierDocumentStore;
import ch.abacus.android.abainbox.store.DossierFileStore;
import ch.abacus.android.abainbox.store.DossierStore;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.FileUtil;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.client.AbacusConnector;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.android.IntentUtils;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.message.NetworkConnectivityException;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class DossierListActivity extends ListActivity<DocumentItem>
{
	private final static String TAG = DossierListActivity.class.getSimpleName();
	/**
	 * Built from the simple class name, so the key reads "DossierListActivity.DossierId".
	 */
	public static final String EXTRA_DOSSIER_ID = TAG + ".DossierId";

	@Inject
	AbaCliKAccountManager m_AbaclikAccountManager;
	/**
	 * Not injected; onCreate looks it up by account name and stops early if no account matches.
	 */
	AbaCliKAccount m_AbaCliKAccount;

	@Inject
	DossierFileStore m_DossierFileStore;

	@Inject
	DossierStore m_DossierStore;

	@Inject
	DossierDocumentStore m_DossierDocumentStore;

	@Inject
	CommunicationUtil m_CommunicationUtil;

	@Inject
	EventBus m_EventBus;

	@Inject
	FileStore fileStore;

	private DossierListAdapter m_Adapter;
	String m_AccountName;
	/**
	 * Zero means the intent carried no id, and onCreate then stops before building the adapter.
	 */
	long m_DossierId;
	/**
	 * Set by the most recent tap and read only when a download finishes, so a later tap before
	 * that point changes whether the downloaded document is shared or shown.
	 */
	private boolean shareDocument = false;

	/**
	 * Latch the running remote refresh waits on. It is released by a SyncFinishedEvent, by a
	 * newer refresh or when the screen is destroyed.
	 */
	private final AtomicReference<CountDownLatch> refreshLatch = new AtomicReference<>();

	public static Intent createIntent(final Context context, final AbaCliKAccount account, final EssDossierItem dossierItem)
	{
		final Intent intent = new Intent(context, DossierListActivity.class);
		// onCreate reads this "AccountName" extra back to find the account.
		intent.putExtra("AccountName", account.getAndroidAccountId());
		intent.putExtra(DossierListActivity.EXTRA_DOSSIER_ID, dossierItem.id);
		intent.putExtra(ListActivity.EXTRA_MODE, 128);
		intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_ess);
		intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
		intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
		return intent;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// onDestroy always unregisters, so registering before any early return keeps the two calls
		// paired.
		m_EventBus.register(this);

		m_AccountName = getIntent().getStringExtra("AccountName");
		m_AbaCliKAccount = m_AbaclikAccountManager.loadBySystemAccountName(m_AccountName);
		if (m_AbaCliKAccount == null)
			return;

		m_DossierId = getIntent().getLongExtra(EXTRA_DOSSIER_ID, 0);
		if (m_DossierId == 0)
			return;

		final Dossier dossier = m_DossierStore.load(m_DossierId);
		if (dossier == null)
			return;
		setTitle(dossier.getName());

		m_Adapter = new DossierListAdapter(this, new DossierListAdapter.DossierDocumentListener()
		{
			@Override
			public void onClick(final View view, final DossierDocument item)
			{
				shareDocument = false;
				if (item != null)
				{
					displayDocument(item);
				}
			}

			@Override
			public void onShare(final View view, final DossierDocument item)
			{
				shareDocument = true;
				shareDocument(item);
			}
		});
		// The list starts with the dossier's own document list, and the loader later replaces it
		// with the sorted query result.
		m_Adapter.setDataByRef(dossier.getDossierDocumentList());

		setListContent(m_Adapter, null);
	}

	@Override
	protected Task<Boolean> createRemoteRefreshTask(final boolean b)
	{
		return new Task<Boolean>()
		{
			@Override
			public Boolean execute(final TaskCallbacks taskCallbacks) throws Exception
			{
				// The network check runs before the latch swap, so a refresh that fails here
				// leaves any waiting refresh blocked.
				if (!AbacusConnector.isNetworkAvailable(DossierListActivity.this))
					throw new NetworkConnectivityException();

				final CountDownLatch next = new CountDownLatch(1);
				// The swap is atomic, so only the newest refresh waits. For example, if refresh A
				// is waiting and refresh B starts, B stores its own latch and counts down A's, so
				// A returns TRUE while B waits for the sync.
				final CountDownLatch prev = refreshLatch.getAndSet(next);
				if (prev != null)
					prev.countDown();

				m_AbaclikAccountManager.requestSync(DossierListActivity.this, m_AbaCliKAccount, InboxSyncEssDossierDocumentsHandler.class);

				// Blocks the task thread until a SyncFinishedEvent, a newer refresh or onDestroy
				// counts this latch down.
				next.await();
				// TRUE is returned whichever of the three paths released the latch.
				return Boolean.TRUE;
			}
		};
	}

	@Override
	protected AsyncLoader<?> createLoader(final String s)
	{
		return new AsyncLoader<LoaderResult>()
		{
			@Override
			public LoaderResult load(final TaskCallbacks taskCallbacks) throws Exception
			{
				final LoaderResult result = new LoaderResult();
				// If the dossier no longer exists, documents stays null, and onApplyResult then
				// shows a null title and an empty list.
				if ((result.dossier = m_DossierStore.load(m_DossierId)) != null)
				{
					final QueryBuilder<DossierDocument> queryBuilder = daoSession.getDossierDocumentDao().queryBuilder();
					// The condition is built with a placeholder value so the query can be built,
					// and it is the query's parameter 0.
					queryBuilder.where(DossierDocumentDao.Properties.DossierId.eq(null));
					// Newest modification date first, and the higher id first when two dates are
					// equal.
					queryBuilder.orderDesc(DossierDocumentDao.Properties.ModificationDate, DossierDocumentDao.Properties.Id);
					final Query<DossierDocument> query = queryBuilder.build();
					query.setParameter(0, result.dossier.getId()); // Hack: manually set dossier id in query
					result.documents = query.list();
				}
				return result;
			}

			@Override
			public void onApplyResult(final LoaderResult result)
			{
				setTitle(result.dossier != null ? result.dossier.getName() : null);

				// The adapter never receives null; a missing document list becomes an empty one.
				if (result.documents != null)
					m_Adapter.setDataByRef(result.documents);
				else
					m_Adapter.setDataByRef(Collections.emptyList());
			}
		};
	}

	@Override
	public void onDestroy()
	{
		m_EventBus.unregister(this);
		// The latch is released so a refresh task does not stay blocked after the screen is gone,
		// and it is set to null so a later SyncFinishedEvent finds nothing to release.
		final CountDownLatch prev = refreshLatch.getAndSet(null);
		if (prev != null)
			prev.countDown();
		super.onDestroy();
	}

	/**
	 * Delivered on the main thread, and it releases the waiting refresh for any SyncFinishedEvent
	 * without checking which account synced.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final SyncFinishedEvent event)
	{
		final CountDownLatch prev = refreshLatch.getAndSet(null);
		if (prev != null)
			prev.countDown();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data, final Bundle metaData)
	{
		switch (requestCode)
		{
			// Only an unexpected-error result from the viewer shows a message; every other result
			// code for this request is ignored.
			case Constants.REQUEST_SHOW_DOSSIER_DOCUMENT:
				if (resultCode == PdfViewActivity.RESULT_CODE_UNEXPECTED_ERROR)
					newMessage().withLevel(LogMessage.Level.ERROR).withTitle(R.string.error_title_cannot_open_attachment).withMessage(ch.abacus.android.auth.R.string.error_unexpected).show();
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data, metaData);
		}
	}

	/**
	 * A null file means a download was scheduled or no network was available, so nothing opens
	 * now. The download callback calls this method again once the file exists.
	 */
	private void displayDocument(final DossierDocument dossierDocument)
	{
		final File file = getDossierDocument(dossierDocument);
		if (file != null)
		{
			// The check ignores case, so "Report.PDF" opens in the PDF viewer and "notes.docx"
			// goes to the native viewer.
			if (dossierDocument.getName().toLowerCase().endsWith("pdf"))
			{
				final Uri uri = ExtensibleFileProvider.getUriForFile(this, "ch.abacus.android.abaclik2.provider.files", file);
				PdfViewActivity.openPdfViewer(this, dossierDocument.getName(), uri, R.style.activityTheme_section_ess, Constants.REQUEST_SHOW_DOSSIER_DOCUMENT, 0);
			}
			else
			{
				FileUtil.displayNative(this, file, dossierDocument.getName(), Constants.REQUEST_SHOW_DOSSIER_DOCUMENT);
			}
		}
	}

	/**
	 * Returns a file only when the document has a non-blank data file name and that file exists on
	 * disk. A blank name, or a name whose file is missing, starts a fetch and returns null.
	 */
	private File getDossierDocument(final DossierDocument dossierDocument)
	{
		File file = null;
		boolean needToFetch = StringUtil.isBlank(dossierDocument.getDataFileName());
		if (!needToFetch)
		{
			file = m_DossierFileStore.getFile(dossierDocument.getAccount(), dossierDocument.getDataFileName());
			if (!file.exists())
			{
				needToFetch = true;
			}
		}

		if (needToFetch)
		{
			// Without a network, an error is shown and nothing is scheduled.
			if (!AbacusConnector.isNetworkAvailable(this))
			{
				WidgetUtil.showError(this, getResources().getString(ch.abacus.android.auth.R.string.error_no_network));
				return null;
			}

			Bundle essLogonArgs = new Bundle();

			essLogonArgs.putString("Action", DossierSyncTask.ACTION_ESS_FETCH_DOCUMENT);
			essLogonArgs.putString("AccountName", m_AccountName);
			essLogonArgs.putString("StorageID", dossierDocument.getStorageId());
			essLogonArgs.putString("DocumentId", dossierDocument.getDocumentId());

			// The job runs in the task manager's CREATED lifecycle scope, and its listener
			// receives the fetch result.
			newJob(new DossierSyncTask(this, essLogonArgs)).inScope(TaskManager.LifecycleScope.CREATED).notify(new AbstractExecutionListener<BaseAccountEvent>()
			{
				@Override
				public void onExecutionFinished(final BaseAccountEvent result)
				{
					super.onExecutionFinished(result);
					// Only a FetchDocumentEvent result is acted on; any other result type is
					// ignored.
					if (result instanceof FetchDocumentEvent)
						onDocumentDownloaded((FetchDocumentEvent) result);
				}

				@Override
				public void onExecutionFailed(final Throwable result)
				{
					super.onExecutionFailed(result);

					newMessage()
							.fromActivity(DossierListActivity.this)
							.withLevel(LogMessage.Level.ERROR)
							.forThrowable(result)
							.show();
				}

				public void onDocumentDownloaded(final FetchDocumentEvent result)
				{
					if (!StringUtil.isBlank(result.getErrorText()))
					{
						WidgetUtil.showError(DossierListActivity.this, result.getErrorText());
						return;
					}
					// A result for a different account is ignored, even when its error text was
					// blank.
					if (!result.accountName.equals(m_AccountName))
						return;

					// The document is read again so the data file name written by the fetch is
					// seen. Display or share then calls getDossierDocument, which now finds the
					// file, or schedules another fetch if it is still missing.
					DossierDocument dossierDocument = m_DossierDocumentStore.loadByStorageId(m_AbaCliKAccount, result.storageId, result.documentId);
					if (dossierDocument != null)
					{
						if (shareDocument)
							shareDocument(dossierDocument);
						else
							displayDocument(dossierDocument);
					}
				}
			}).schedule();
			// The toast shows right after scheduling, before the download finishes.
			WidgetUtil.showInfo(this, getString(R.string.toast_downloading_document));

			return null;
		}

		return file;
	}

	private void shareDocument(final DossierDocument dossierDocument)
	{
		File file = getDossierDocument(dossierDocument);
		// When a download is pending, file is null, so only the log line is written here, and the
		// download callback shares the document later.
		if (file != null && file.exists())
		{
			final Intent shareIntent = IntentUtils.createShareIntent(ExtensibleFileProvider.getUriForFile(this, "ch.abacus.android.abaclik2.provider.files", file), dossierDocument.getName());
			startActivity(shareIntent);
		}
		else
		{
			Log.e(TAG, "file does not exist: " + file);
		}
	}

	/**
	 * Either field can be null: dossier when it was not found, and documents whenever dossier is
	 * null.
	 */
	private static class LoaderResult
	{
		public Dossier dossier;
		public List<DossierDocument> documents;
	}
}
