/*
 * Syncs enumerators from the Clik REST API into the local ENUMERATOR table. Extras choose one
 * enumerator by type and ID, one enumeration type, or every type, and can be scoped to a parent
 * project. normalizeExtras and equalToOrSubsetOf keep and compare only these three keys.
 * resolveDependencies schedules the constraints handler to run afterwards, and a user field
 * definition sync before a full list of another type. onPerformSync fetches through execute and
 * passes the results to updateEnumeration, which converts them, flags old rows deleted on full
 * lists, upserts by account, type and remote ID, and purges flagged rows that no item references.
 */
package ch.abacus.android.abaclik2.api.clik.v1.sync.handler;

import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.android.abaclik2.api.clik.v1.sync.base.RestSyncHandlerV1;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EnumeratorToDBMapper;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.MetaData;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik2.sync.base.TaskDependency;
import ch.abacus.android.message.LogMessage;
import ch.abacus.api.gen.clik.v1.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.inject.Inject;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.Response;

/**
 * The two injected fields are set only after construction, so they can be used from the sync
 * callbacks but not while the object is being built.
 */
public class EnumeratorRestSyncHandler extends RestSyncHandlerV1 {

    /**
     * Handler parameters specifying which enumeration to fetch.
     *
     * When no enumeration type and no enumerator ID is set, all the enumeration types and enumerators are fetched.
     *
     * Value type is {@link String}.
     *
     * @see EnumerationType#getValue()
     */
    public static final String EXTRA_ENUMERATION = "enumeration";

    /**
     * Handler parameters specifying which enumerator to fetch.
     *
     * When an enumerator ID is specified, an enumeration type must also be specified.
     *
     * Value type is {@link String}.
     */
    public static final String EXTRA_ENUMERATOR_ID = "enumeratorId";

    /**
     * Handler parameters specifying the parent project.
     *
     * Value type is {@link String}.
     */
    public static final String EXTRA_PARENT_PROJECT = "parentProject";

    private static final String TAG = EnumeratorRestSyncHandler.class.getCanonicalName();

    /**
     * Enumeration types requiring user fields.
     */
    public static final EnumSet<EnumerationType> ENUMERATIONS_WITH_USER_FIELDS = EnumSet.complementOf(EnumSet.of(EnumerationType.USERFIELD_DEFINITION));

    /**
     * Enumeration types that are downloaded in bulk when no parent project is given.
     */
    public static final EnumSet<EnumerationType> ENUMERATIONS_WITH_BULK_DOWNLOAD = EnumSet.allOf(EnumerationType.class);

    static {
        // Removing WORK_PACKAGE means that work packages are listed only when a parent project is
        // given (see the check in onPerformSync).
        ENUMERATIONS_WITH_BULK_DOWNLOAD.remove(EnumerationType.WORK_PACKAGE);
    }

    /**
     * These are the only extras that survive normalization and the only ones compared when
     * deciding whether one request covers another.
     */
    private static final List<String> PROPERTIES = Arrays.asList(EXTRA_ENUMERATION, EXTRA_ENUMERATOR_ID, EXTRA_PARENT_PROJECT);

    @Inject
    protected DaoSession daoSession;
    @Inject
    protected EnumeratorToDBMapper enumeratorToDBMapper;

    @Override
    public void normalizeExtras(TreeMap<String, String> extras) {
        super.normalizeExtras(extras);
        // Runs after the base normalization, so extras that differ only in keys outside PROPERTIES
        // normalize to the same map.
        extras.keySet().retainAll(PROPERTIES);
    }

    @Override
    protected boolean equalToOrSubsetOf(TreeMap<String, String> a, TreeMap<String, String> b) {
        // The per-property check is used only when the base comparison fails; the loop stops at
        // the first property for which nullInBOrEqual returns false, leaving the result false.
        boolean result = super.equalToOrSubsetOf(a, b);
        if (!result) {
            result = true;
            for (final String property : PROPERTIES) {
                result &= nullInBOrEqual(a, b, property);
                if (!result) {
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void resolveDependencies(final Set<TaskDependency<SyncHandler>> dependencies, final SyncHandler.Params params) {
        super.resolveDependencies(dependencies, params);

        // Each of these may be null; the same three extras are read again in onPerformSync.
        final String enumeration = params.extras.getString(EXTRA_ENUMERATION);
        final String enumeratorId = params.extras.getString(EXTRA_ENUMERATOR_ID);
        final String parentProject = params.extras.getString(EXTRA_PARENT_PROJECT);

        // Constraints depend on enumerators
        {
            // The constraints handler gets the same enumeration and enumerator ID, possibly null,
            // and runs after this one; parentProject is not copied into its extras.
            final TaskDependency<SyncHandler> dependency = new TaskDependency<>();
            dependency.handlerClass = EnumeratorConstraintsRestSyncHandler.class;
            dependency.extras = new TreeMap<>();
            dependency.extras.put(EXTRA_ENUMERATION, enumeration);
            dependency.extras.put(EXTRA_ENUMERATOR_ID, enumeratorId);
            dependency.runAfter = true;
            dependencies.add(dependency);
        }

        // User fields require user fields definitions
        if (enumeration != null
                && ENUMERATIONS_WITH_USER_FIELDS.contains(EnumerationType.fromValue(enumeration))
                && enumeratorId == null
                && parentProject == null) {
            final TaskDependency<SyncHandler> dependency = new TaskDependency<>();
            dependency.handlerClass = EnumeratorRestSyncHandler.class;
            dependency.extras = new TreeMap<>();
            dependency.extras.put(EXTRA_ENUMERATION, EnumerationType.USERFIELD_DEFINITION.getValue());
            dependency.runAfter = false;
            dependencies.add(dependency);
        }
    }

    @Override
    public void onPerformSync(
            final Context context,
            final Params params,
            final SyncResult syncResult,
            final ExecutionContext execContext)
    throws Exception {
        final ClikApi api = getClikApi(execContext, params);
        // The API takes the mandant number as a decimal string.
        final String mandantId = Integer.toString(params.abaclikAccount.getMandant());
        final String enumeration = params.extras.getString(EXTRA_ENUMERATION);
        final String enumeratorId = params.extras.getString(EXTRA_ENUMERATOR_ID);
        final String parentProject = params.extras.getString(EXTRA_PARENT_PROJECT);

        // With an enumerator ID, only that single enumerator is fetched and the type extra becomes
        // mandatory.
        if (enumeratorId != null) {
            final EnumerationType type = EnumerationType.fromValue(enumeration);
            // A null type, from a missing or unrecognized enumeration, stops the sync before any
            // request is made.
            if (type == null) {
                throw new IllegalArgumentException("missing or invalid enumeration: an enumerator must be identified with a type and an id");
            }
            // The timestamp is taken before the request is sent.
            final Date timestamp = new Date();
            final Response<Enumerator> response = execute(execContext,
                    api.readEnumeratorById(mandantId, type, enumeratorId));
            if (response.isSuccessful()) {
                final Enumerator e = response.body();
                if (e != null) {
                    // Passing true skips the step that flags every other enumerator of this type
                    // deleted.
                    updateEnumeration(params, execContext, type, timestamp, Collections.singletonList(e), true);
                } else {
                    // A successful response without a body writes nothing and is only logged.
                    execContext.log(LogMessage.Level.ERROR,
                            "enumerator \"" + type + "\"/\"" + enumeratorId + "\" does not exist");
                }
            } else {
                addError(execContext,
                        "Failed to fetch enumerator \"" + type + "\"/\"" + enumeratorId + "\"",
                        response);
            }
        } else {
            // A given enumeration yields a one-element set; without one, every EnumerationType is
            // visited.
            for (final EnumerationType type : (enumeration != null
                    ? EnumSet.of(EnumerationType.fromValue(enumeration))
                    : EnumSet.allOf(EnumerationType.class))) {
                // Each type has its own try, so an exception is logged and the loop continues with
                // the next type instead of aborting the sync.
                try {
                    // The oid names the view for this type and parent project; it is used both for
                    // the up-to-date check and as the metadata key written below.
                    final Uri oid = AbaCliKAccountManager.getViewOid(params.abaclikAccount,
                            enumeratorToDBMapper.convertType(type), parentProject);
                    // Without a parent project, types outside the bulk set are skipped silently;
                    // with one, every type is fetched.
                    if (parentProject != null || ENUMERATIONS_WITH_BULK_DOWNLOAD.contains(type)) {
                        if (!isUpToDate(params, oid)) {
                            final Date timestamp = new Date();
                            final Response<List<Enumerator>> response = execute(execContext,
                                    api.listEnumerators(mandantId, type, parentProject));
                            // The body is read before the success check; Retrofit returns null for
                            // failed responses, and that case is only used on the error branch.
                            final Iterable<Enumerator> response_items = response.body();
                            if (response.isSuccessful()) {
                                // A successful null or empty body still counts as a full list:
                                // every stored enumerator of this type ends up flagged deleted.
                                updateEnumeration(params, execContext, type, timestamp, response_items, false);

                                // Update metadata
                                final MetaData metadata = new MetaData();
                                metadata.setAccount(params.abaclikAccount);
                                metadata.setOid(oid.toString());
                                metadata.setDate(timestamp);
                                metadata.setExpiration_date(null);
                                metadata.setExtras(null);
                                daoSession.getMetaDataDao().insertOrReplace(metadata);
                            } else {
                                addError(execContext,
                                        "Failed to fetch enumeration \"" + type + "\"",
                                        response);
                            }
                        } else {
                            execContext.log(LogMessage.Level.DEBUG, "skipping " + type + ": up to date");
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "error", ex);
                }
            }
        }
    }

    private void updateEnumeration(
            final SyncHandler.Params params,
            final ExecutionContext execContext,
            final EnumerationType type,
            final Date timestamp,
            Iterable<Enumerator> response_items,
            final boolean enumeratorOnly)
    throws Exception {
        // The conversion function is bound to the account and database type, so each converted row
        // carries both.
        final ch.abacus.android.abaclik2.data.Enumerator.Type dbType = enumeratorToDBMapper.convertType(type);
        final Function<Enumerator, ch.abacus.android.abaclik2.data.Enumerator> conv = enumeratorToDBMapper.getConversionFunction(params.abaclikAccount, dbType);
        // A null list is treated as empty, so the mark-and-purge steps still run for a full list.
        if (response_items == null) {
            response_items = Collections.emptyList();
        }
        // Iterables.transform is lazy: each enumerator is converted while it is being iterated
        // inside the transaction below.
        final Iterable<ch.abacus.android.abaclik2.data.Enumerator> enumerators = Iterables.transform(response_items, conv);
        updateEnumeration(execContext, (SupportSQLiteDatabase) daoSession.getDatabase().getRawDatabase(), params.abaclikAccount, dbType, enumeratorOnly, timestamp, enumerators);
    }

    /**
     * A forced update is never up to date; otherwise the account manager decides, using sync state
     * flag 2 for manual syncs and 0 for others.
     */
    private boolean isUpToDate(
            final Params params,
            final Uri oid) {
        // 2 is the sync state flag used for manual syncs
        return !params.forceUpdate && accountManager.getSyncState(params.abaclikAccount, oid, params.manual ? 2 : 0).upToDate;
    }

    /**
     * Upserts the converted enumerators, then in a separate transaction purges unreferenced rows
     * flagged deleted, logging the insert, update and delete counts.
     */
    private void updateEnumeration(
            final ExecutionContext execContext,
            final SupportSQLiteDatabase db,
            final AbaCliKAccount account,
            final ch.abacus.android.abaclik2.data.Enumerator.Type type,
            final boolean enumeratorOnly,
            final Date syncDate,
            final Iterable<ch.abacus.android.abaclik2.data.Enumerator> response_items)
    throws Exception {
        long insertCount = 0;
        long updateCount = 0;
        long deleteCount = 0;
        // The deleted flagging and all upserts commit together; an exception rolls them back and
        // leaves the stored rows as they were.
        db.beginTransactionNonExclusive();
        try {
            final AbstractDao<ch.abacus.android.abaclik2.data.Enumerator, ?> enumeratorDao = daoSession.getEnumeratorDao();
            final QueryBuilder<ch.abacus.android.abaclik2.data.Enumerator> queryBuilder = enumeratorDao.queryBuilder();
            // The null values are placeholders, filled by setParameter in the order of these where
            // calls: 0 account, 1 type, 2 remote ID. The query is built once and reused for every
            // row.
            queryBuilder.where(EnumeratorDao.Properties.AccountId.eq(null));
            queryBuilder.where(EnumeratorDao.Properties.Type.eq(null));
            queryBuilder.where(EnumeratorDao.Properties.RemoteId.eq(null));
            final Query<ch.abacus.android.abaclik2.data.Enumerator> retrieve = queryBuilder.build();

            // On a full list, every row of this account and type is first flagged deleted; rows
            // absent from the response keep the flag, and rows present are rewritten by update.
            if (!enumeratorOnly) {
                db.execSQL(new RawStatementBuilder()
                        .append("UPDATE ").appendName("ENUMERATOR")
                        .append(" SET ").appendName(EnumeratorDao.Properties.Deleted.columnName).append(" = ").appendValue(Boolean.TRUE)
                        .append(" WHERE ").appendName(EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(account.getId())
                        .append(" AND ").appendName(EnumeratorDao.Properties.Type.columnName).append(" = ").appendValue(Integer.valueOf(type.id))
                        .toString());
            }

            for (final ch.abacus.android.abaclik2.data.Enumerator enumerator : response_items) {
                retrieve.setParameter(0, account.getId());
                retrieve.setParameter(1, type.id);
                retrieve.setParameter(2, enumerator.getRemoteId());
                // Relies on account, type and remote ID matching at most one row, since unique
                // expects a single result.
                final ch.abacus.android.abaclik2.data.Enumerator previous = retrieve.unique();
                // Reusing the stored ID makes update overwrite the existing row; a null ID leads
                // to an insert.
                enumerator.setId(previous != null ? previous.getId() : null);
                // When the response carries no constraints, those from the stored row are kept so
                // the update does not clear them.
                if (enumerator.getConstraints() == null && previous != null && previous.getConstraints() != null) {
                    enumerator.setConstraints(previous.getConstraints());
                }
                if (enumerator.getId() != null) {
                    enumeratorDao.update(enumerator);
                    updateCount++;
                } else {
                    enumeratorDao.insert(enumerator);
                    insertCount++;
                }
            }
            // Marked successful only after every row is written, so a failure partway rolls the
            // whole batch back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The purge runs in its own transaction after the upserts have committed; a failure here
        // does not undo them.
        db.beginTransactionNonExclusive();
        try {
            deleteCount = deleteUnreferencedEnumerators(db, type);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Log.v(TAG, "enumeration: " + type
                + ", inserted : " + insertCount
                + ", updated : " + updateCount
                + ", deleted : " + deleteCount);
    }

    /**
     * Returns the number of rows deleted. Only the five types that an item can reference are
     * purged; other types return 0 and their flagged rows remain.
     */
    private static int deleteUnreferencedEnumerators(
            final SupportSQLiteDatabase db,
            final ch.abacus.android.abaclik2.data.Enumerator.Type enumeratorType)
    throws IOException {
        final String enumColumn;

        switch (enumeratorType) {
            case PROJECT:
                enumColumn = ItemDao.Properties.ProjectId.columnName;
                break;
            case WORK_PACKAGE:
                enumColumn = ItemDao.Properties.WorkPackageId.columnName;
                break;
            case ACTIVITY_TYPE:
                enumColumn = ItemDao.Properties.ActivityTypeId.columnName;
                break;
            case EXPENSE_TYPE:
                enumColumn = ItemDao.Properties.ExpenseTypeId.columnName;
                break;
            case PAYMENT_MEDIUM:
                enumColumn = ItemDao.Properties.PaymentMediumId.columnName;
                break;
            default:
                enumColumn = null;
                break;
        }

        // The LEFT JOIN with IS NULL keeps only enumerators that no ITEM row references in this
        // type's column. For example, a project flagged deleted that an item still points to
        // survives, while an unreferenced one is removed.
        if (enumColumn != null) {
            final SupportSQLiteStatement delete = db.compileStatement(new RawStatementBuilder()
                    .append("DELETE FROM ").appendName("ENUMERATOR")
                    .append(" WHERE ").appendName(EnumeratorDao.Properties.Id.columnName)
                        .append(" IN(")
                        .append(" SELECT ").appendName("E", EnumeratorDao.Properties.Id.columnName)
                        .append(" FROM ").appendName("ENUMERATOR").append(" E")
                        .append(" LEFT JOIN ").appendName("ITEM").append(" I ON ")
                             .appendName("I", enumColumn).append(" = ").appendName("E", EnumeratorDao.Properties.Id.columnName)
                        .append(" WHERE ").appendName("I", enumColumn).append(" IS NULL")
                        .append(" AND ").appendName("E", EnumeratorDao.Properties.Deleted.columnName).append(" = ?")
                        .append(" AND ").appendName("E", EnumeratorDao.Properties.Type.columnName).append(" = ?")
                        .append(")")
                    .toString());
            try {
                // Selects rows with deleted = 1 and this type's id.
                delete.bindLong(1, 1);
                delete.bindLong(2, enumeratorType.id);
                return delete.executeUpdateDelete();
            } finally {
                // The compiled statement is closed even when execution throws.
                delete.close();
            }
        }
        return 0;
    }
}
