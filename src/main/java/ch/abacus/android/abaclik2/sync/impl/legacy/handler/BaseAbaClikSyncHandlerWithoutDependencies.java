/*
 * Base for legacy sync handlers: it gates syncing on the account's AbaClik server feature and
 * wraps each subclass's doSync in a per-account "views" cache directory that is deleted
 * afterwards. Subclasses download server views into that directory as SQLite files, open them,
 * read rows into AbacusDto objects with readDto, and close and delete them with closeView. The
 * tempViewDir field ties these steps together: onPerformSync sets it, and getViewFile refuses to
 * work while it is null.
 */
package ch.abacus.android.abaclik2.sync.impl.legacy.handler;

import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik2.sync.impl.legacy.dto.AbacusDto;
import ch.abacus.android.abainbox.services.sync.data.ConfigurationProperties;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.RequestBuilder;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.lib.application.BaseApplicationProperties;
import ch.abacus.android.lib.util.FileUtils;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.persistence.SQLite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import org.springframework.util.MultiValueMap;

/**
 * Base class for the legacy sync handlers. The synchronization itself is done by subclasses, this
 * class provides common functionality, mostly for downloading server views as temporary SQLite files.
 */
public abstract class BaseAbaClikSyncHandlerWithoutDependencies extends LegacySyncHandler {

	/**
	 * Passed as the last argument of every direct-fetch-view request built in downloadViewFile.
	 */
	public static final String SQLLITE_GUID_AS_STRING = "sqlite_strguid";

	private static final String TAG = BaseAbaClikSyncHandlerWithoutDependencies.class.getName();

	protected @Inject Context                          context;
	protected @Inject SupportSQLiteDatabase            db;
	protected @Inject DaoSession                       daoSession;
	protected @Inject FileStore fileStore;
	protected @Inject ItemManager                      itemManager;
	protected @Inject AbaClikNotificationManager       notificationManager;
	protected @Inject AbaCliKAccountManager abaCliKAccountManager;
	protected @Inject RequestBuilder requestBuilder;
	protected @Inject BaseApplicationProperties applicationProperties;

	protected @Inject CommunicationUtil communicationUtil;

	/**
	 * Set once per onPerformSync call. It is still null before the first sync, which makes
	 * getViewFile throw IllegalStateException.
	 */
	private File tempViewDir;

	@Override
	public State getSyncState(CommunicationState communicationState, Bundle options) {
		// If the feature is unknown for the account, the false default applies and the handler is
		// disabled.
		if (abaCliKAccountManager.getFeature(communicationState.abaclikAccount, ServerFeature.AbaClik, false))
			return State.ENABLED;
		return State.DISABLED;
	}

	@Override
	public final void onPerformSync(CommunicationState communicationState, Bundle extras, SyncResult syncResult, ExecutionContext executionContext)
					throws Exception {
		// Obtained before doSync so that any downloads made during the sync land in this
		// directory.
		tempViewDir = fileStore.getPrivateAccountCacheDir(communicationState.abaclikAccount, "views");
		try {
			doSync(communicationState, extras, syncResult, executionContext);
		}
		finally {
			// Errors during cleanup are only logged. They neither replace an exception thrown by
			// doSync nor fail an otherwise successful sync.
			try {
				if (tempViewDir != null) {
					FileUtils.deleteRecursive(tempViewDir);
				}
			}
			catch (Exception e) {
				executionContext.log(LogMessage.Level.ERROR, "failed to delete view directory");
			}
		}
	}

	protected abstract void doSync(final CommunicationState communicationState, Bundle extras, SyncResult syncResult, ExecutionContext executionContext) throws Exception;

	/**
	 * The file is deleted in finally, so it is removed even if close throws. A failed delete is
	 * logged rather than thrown.
	 */
	protected void closeView(ExecutionContext executionContext, SupportSQLiteDatabase db) throws IOException {
		final File dbFile;
		try {
			db.close();
		}
		finally {
			dbFile = new File(db.getPath());
			if (dbFile.exists()) {
				if (!dbFile.delete()) {
					executionContext.log(LogMessage.Level.ERROR, "Could not delete " + dbFile);
				}
			}
		}
	}

	/**
	 * The caller resolves the column indexes once and reuses them for every row. A null secondary
	 * index means the view has no secondary label, and the field is then left unset.
	 */
	protected static AbacusDto readDto(AbaCliKAccount account, AbacusDto.Type type, Cursor cursor, int indexId, int indexBarcodeId, int indexLabel, Integer indexSecondaryLabel) {
		AbacusDto dto = new AbacusDto();
		dto.setAccount(account.getAndroidAccountId());
		dto.setType(type.name());
		dto.setId(cursor.getString(indexId));
		dto.setBarcodeId(cursor.getString(indexBarcodeId));
		dto.setLabel(cursor.getString(indexLabel));
		if (indexSecondaryLabel != null) {
			dto.setSecondaryLabel(cursor.getString(indexSecondaryLabel));
		}
		return dto;
	}

	private File getViewFile(CommunicationState state, String viewName) {
		if (tempViewDir == null) {
			throw new IllegalStateException();
		}
		return new File(tempViewDir, viewName + ".sqlite");
	}

	/**
	 * Uses the categories response cached on the state unless refresh is true; see listCategories.
	 */
	protected ConfigurationProperties getConfiguration(CommunicationState state, boolean refresh) throws Exception {
		return listCategories(state, refresh, requestBuilder, communicationUtil).configurationProperties;
	}

	protected File downloadViewFile(final ExecutionContext executionContext, CommunicationState state, String viewName, final MultiValueMap<String, Object> params)
					throws Exception {
		MultiValueMap<String, Object> request = requestBuilder.buildDirectFetchView(state.session.id, state.abaclikAccount.getMandant(), viewName, params, SQLLITE_GUID_AS_STRING);

		// Builds a file-name suffix so that different parameter sets never share a file. For
		// example, params {a=[1,2], b=["x y"]} give "a=1,2_b=x%20y". The view name "v" therefore
		// becomes the file "v_a=1,2_b=x%20y.sqlite".
		StringBuilder paramString = new StringBuilder();
		if (params != null && !params.isEmpty()) {
			StringUtils.implode(paramString, params.entrySet(), "_", new StringUtils.Appender<Map.Entry<String, List<Object>>>() {
				private StringUtils.Appender<Object> valueAppender = new StringUtils.Appender<Object>() {
					@Override
					public void append(StringBuilder stringBuilder, Object o) {
						stringBuilder.append(Uri.encode(Objects.toString(o)));
					}
				};

				@Override
				public void append(StringBuilder stringBuilder, Map.Entry<String, List<Object>> stringListEntry) {
					stringBuilder.append(Uri.encode(stringListEntry.getKey()));
					stringBuilder.append('=');
					StringUtils.implode(stringBuilder, stringListEntry.getValue(), ",", valueAppender);
				}
			});
		}
		// remembered before writing so that the "writeFile" step gets closed again afterwards
		int depth = executionContext.depth();
		File viewFile;
		try {
			viewFile = getViewFile(state, viewName + (paramString.length() > 0 ? "_" + paramString : ""));
			// The writeFile step begins on the first three-argument write, so waiting before the
			// first bytes arrive is not counted inside it.
			FileOutputStream fileOutputStream = new FileOutputStream(viewFile) {
				boolean writing = false;

				@Override
				public void write(byte[] buffer, int offset, int count) throws IOException {
					if (!writing) {
						writing = true;
						executionContext.beginStep("writeFile");
					}
					super.write(buffer, offset, count);
				}
			};

			try {
				// A null result is treated as a failed download. The partially written file is
				// left in the temporary directory.
				if (communicationUtil.downloadWithPolling(state, request, fileOutputStream) == null) {
					throw new IllegalStateException("Server request failed");
				}
			}
			finally {
				// Closed before the size is logged so that length() reflects everything written.
				fileOutputStream.close();
			}
			executionContext.log(LogMessage.Level.VERBOSE, "file size: " + viewFile.length() + " B");
		}
		finally {
			// In finally so that the writeFile step is closed on failure too.
			executionContext.endStepAt(depth + 1);
		}
		return viewFile;
	}

	protected SupportSQLiteDatabase downloadView(final ExecutionContext executionContext, final CommunicationState state, final String viewName, final MultiValueMap<String, Object> params)
					throws Exception {
		File viewFile = downloadViewFile(executionContext, state, viewName, params);
		// The caller gets an open database backed by the downloaded file. closeView closes it and
		// deletes the file; otherwise the file is removed together with the directory at the end
		// of onPerformSync.
		return SQLite.open(context, viewFile.getAbsolutePath(), 17);
	}

	protected SupportSQLiteDatabase downloadView(final ExecutionContext executionContext, final CommunicationState state, final String viewName) throws Exception {
		// With null params the file name is just the view name plus ".sqlite".
		return downloadView(executionContext, state, viewName, null);
	}
}
