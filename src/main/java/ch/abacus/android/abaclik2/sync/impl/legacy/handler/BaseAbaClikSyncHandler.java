/*
 * Base for legacy sync handlers that fetch server views as SQLite files and read them locally.
 * onPerformSync points tempViewDir at a per-account "views" cache directory and runs the
 * subclass's doSync. It then deletes that directory, whether doSync returns or throws. Inside
 * doSync, subclasses call downloadView or downloadViewFile to stream a view into that directory
 * and open it, readDto to map the current cursor row into an AbacusDto, and closeView to close a
 * view and remove its file. getSyncState enables the handler only when the account has the AbaClik
 * server feature.
 */
package ch.abacus.android.abaclik2.sync.impl.legacy.handler;

import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.api.clik.v1.sync.handler.EnumeratorRestSyncHandler;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik2.sync.base.annotation.Config;
import ch.abacus.android.abaclik2.sync.base.annotation.Dependency;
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

@Config(dependencies={
        @Dependency(EnumeratorRestSyncHandler.class),
        @Dependency(AbaClikDownloadConfigurationsHandler.class),
})
public abstract class BaseAbaClikSyncHandler extends LegacySyncHandler {
    private static final String TAG = BaseAbaClikSyncHandler.class.getName();
    // Set at the start of each onPerformSync. getViewFile refuses to run while it is null, so view
    // downloads only work from within doSync.
    private File tempViewDir;
    public static final String SQLLITE_GUID_AS_STRING = "sqlite_strguid";

    // Filled by the inject adapter. These fields are null until injection has run.
    @Inject protected Context context;
    @Inject protected SupportSQLiteDatabase db;
    @Inject protected DaoSession daoSession;

    @Inject protected FileStore fileStore;

    @Inject protected ItemManager itemManager;

    @Inject protected AbaClikNotificationManager notificationManager;

    @Inject protected AbaCliKAccountManager abaCliKAccountManager;

    @Inject protected RequestBuilder requestBuilder;

    @Inject protected BaseApplicationProperties applicationProperties;

    @Inject protected CommunicationUtil communicationUtil;

    @Override
    public SyncHandler.State getSyncState(CommunicationState state, Bundle workArguments) {
        // A missing feature entry falls back to FALSE, which disables the handler.
        return abaCliKAccountManager.getFeature(state.abaclikAccount, ServerFeature.AbaClik, Boolean.FALSE)
                ? SyncHandler.State.ENABLED
                : SyncHandler.State.DISABLED;
    }

    // Closes a view opened by downloadView and removes its file.
    protected void closeView(ExecutionContext context, SupportSQLiteDatabase db)
            throws IOException {
        // The deletion sits in finally so the file is still removed if close throws. A failed
        // delete is only logged, so it never replaces a close exception.
        try {
            db.close();
        } finally {
            File path = new File(db.getPath());
            if (path.exists() && !path.delete()) {
                context.log(LogMessage.Level.ERROR, "Could not delete " + path);
            }
        }
    }

    /**
     * @param account account
     * @param type type of the resulting dtos
     * @param cursor cursor
     * @param primaryIdIndex index of the primary id column
     * @param barcodeIndex index of the barcode column
     * @param primaryLabelIndex index of the primary label column
     * @param secondaryLabelIndex index of the secondary label column
     * @return a dto built from cursor current position
     */
    protected static AbacusDto readDto(AbaCliKAccount account, AbacusDto.Type type, Cursor cursor,
                                       int primaryIdIndex, int barcodeIndex,
                                       int primaryLabelIndex, Integer secondaryLabelIndex) {
        // Reads only the cursor's current row and never moves the cursor. The account is stored as
        // its Android account id, and the type as the enum constant's name.
        AbacusDto dto = new AbacusDto();
        dto.setAccount(account.getAndroidAccountId());
        dto.setType(type.name());
        dto.setId(cursor.getString(primaryIdIndex));
        dto.setBarcodeId(cursor.getString(barcodeIndex));
        dto.setLabel(cursor.getString(primaryLabelIndex));
        // A null secondaryLabelIndex leaves the secondary label unset instead of reading a column.
        if (secondaryLabelIndex != null) dto.setSecondaryLabel(cursor.getString(secondaryLabelIndex));
        return dto;
    }

    private File getViewFile(CommunicationState state, String endpoint) {
        // Throws if called before any onPerformSync has set the directory. For example, endpoint
        // "items" maps to tempViewDir/items.sqlite.
        if (tempViewDir == null) throw new IllegalStateException();
        return new File(tempViewDir, endpoint + ".sqlite");
    }

    protected ConfigurationProperties getConfiguration(CommunicationState state, boolean force)
            throws Exception {
        // force is passed straight to listCategories. Only the configurationProperties of its
        // result are kept.
        return LegacySyncHandler.listCategories(state, force, this.requestBuilder, this.communicationUtil).configurationProperties;
    }

    @Override
    public final void onPerformSync(CommunicationState state, Bundle workArguments, SyncResult result, ExecutionContext context)
            throws Exception {
        // A fresh directory is taken from the account's private cache on every run.
        tempViewDir = fileStore.getPrivateAccountCacheDir(state.abaclikAccount, "views");
        try {
            doSync(state, workArguments, result, context);
        } catch (Throwable e) {
            // Cleanup on the failure path. A delete error is logged rather than thrown, so the
            // original exception e is the one rethrown.
            try {
                if (tempViewDir != null) {
                    FileUtils.deleteRecursive(tempViewDir);
                }
            } catch (Exception e2) {
                context.log(LogMessage.Level.ERROR, "failed to delete view directory");
            }
            throw e;
        }
        // The same cleanup on the success path. Every downloaded view file is removed here, so
        // subclasses must finish with their views before doSync returns.
        try {
            if (tempViewDir != null) {
                FileUtils.deleteRecursive(tempViewDir);
            }
        } catch (Exception e2) {
            context.log(LogMessage.Level.ERROR, "failed to delete view directory");
        }
    }

    protected abstract void doSync(CommunicationState state, Bundle workArguments, SyncResult result,
                                   ExecutionContext context)
            throws Exception;

    protected File downloadViewFile(final ExecutionContext context, CommunicationState state, String endpoint,
                                MultiValueMap<String, Object> extraParameters)
            throws Exception {
        // Combines the session id, the account's mandant, the endpoint, the extra parameters and
        // SQLLITE_GUID_AS_STRING into the request.
        MultiValueMap<String, Object> parameters = requestBuilder.buildDirectFetchView(
                state.session.id,
                state.abaclikAccount.getMandant(),
                endpoint,
                extraParameters,
                SQLLITE_GUID_AS_STRING
        );
        // Builds a file-name suffix from extraParameters so that different parameter sets land in
        // different files. Keys and values are URI-encoded, entries are joined with "_" and list
        // values with ",". For example, {a:["x y"], b:[1,2]} on endpoint "items" gives
        // items_a=x%20y_b=1,2.sqlite. Entry order follows the map's iteration order.
        StringBuilder paramsPart = new StringBuilder();
        if (extraParameters != null && !extraParameters.isEmpty()) {
            StringUtils.implode(paramsPart, extraParameters.entrySet(), "_", new StringUtils.Appender<Map.Entry<String, List<Object>>>() {
                private StringUtils.Appender<Object> valueAppender = new StringUtils.Appender<Object>() {
                    @Override
                    public void append(StringBuilder builder, Object element) {
                        builder.append(Uri.encode(Objects.toString(element)));
                    }
                };

                @Override
                public void append(StringBuilder builder, Map.Entry<String, List<Object>> element) {
                    builder.append(Uri.encode(element.getKey()));
                    builder.append('=');
                    StringUtils.implode(builder, element.getValue(), ",", valueAppender);
                }
            });
        }
        // The depth is recorded before the writeFile step can open. Passing depth + 1 to endStepAt
        // in the finally then closes that step even when the download fails.
        int depth = context.depth();
        File file;
        try {
            file = getViewFile(state, endpoint + (paramsPart.length() > 0 ? "_" + paramsPart : ""));
            // Only the array overload of write is intercepted. The "writeFile" step begins once,
            // on the first chunk, so it marks when data starts arriving.
            FileOutputStream fos = new FileOutputStream(file) {
                boolean writing = false;

                @Override
                public void write(byte[] buffer, int offset, int count) throws IOException {
                    if (!writing) {
                        writing = true;
                        context.beginStep("writeFile");
                    }
                    super.write(buffer, offset, count);
                }
            };
            try {
                // A null result from downloadWithPolling counts as a failed request. The stream is
                // closed in finally either way, and a partial file stays in tempViewDir until
                // onPerformSync deletes the directory.
                boolean success = communicationUtil.downloadWithPolling(state, parameters, fos) != null;
                if (!success) {
                    throw new IllegalStateException("Server request failed");
                }
            } finally {
                fos.close();
            }
            context.log(LogMessage.Level.VERBOSE, "file size: " + file.length() + " B");
        } finally {
            context.endStepAt(depth + 1);
        }
        return file;
    }

    /**
     * Downloads a view and opens it as a database.
     *
     * @param state state
     * @param endpoint name of the view
     * @return downloaded view
     */
    protected SupportSQLiteDatabase downloadView(final ExecutionContext context, CommunicationState state, String endpoint, MultiValueMap<String, Object> extraParameters)
            throws Exception {
        File file = downloadViewFile(context, state, endpoint, extraParameters);
        // this.context is the injected Android Context, because the ExecutionContext parameter
        // shadows the field name.
        return SQLite.open(this.context, file.getAbsolutePath(), 17);
    }

    protected SupportSQLiteDatabase downloadView(ExecutionContext context, CommunicationState state, String endpoint) throws Exception {
        // With no extra parameters the suffix is empty, so the file is just endpoint plus
        // ".sqlite".
        return downloadView(context, state, endpoint, null);
    }
}
