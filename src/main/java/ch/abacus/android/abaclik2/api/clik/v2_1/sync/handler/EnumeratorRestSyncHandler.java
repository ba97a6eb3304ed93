/*
 * Downloads enumerators from the Clik REST API and stores them in the local ENUMERATOR table
 * through greenDAO and raw SQL. onPerformSync reads three extras. With an enumerator id it fetches
 * that one enumerator and upserts it without touching the others. Without an id it walks one or
 * all enumeration types, skips types that are up to date or not allowed without a parent project,
 * replaces the stored set and writes a MetaData row. resolveDependencies schedules a constraints
 * sync after this task and, for type-wide requests, a user-field-definition sync before it. The
 * injected mapper and DaoSession must be set before any sync runs.
 */
package ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler;

import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.android.abaclik2.api.clik.v2_1.sync.base.RestSyncHandlerV2;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EnumeratorToDBMapper;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator.Type;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.MetaData;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik2.sync.base.TaskDependency;
import ch.abacus.android.message.LogMessage;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Enumerator;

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

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.Response;

/**
 * sync handler for service: enumerators -> table ENUMERATOR
 */
public class EnumeratorRestSyncHandler extends RestSyncHandlerV2 {
    private static final String TAG = EnumeratorRestSyncHandler.class.getName();

    // enumerations that depend on the user field definitions
    public static final EnumSet<EnumerationType> ENUMERATIONS_WITH_USER_FIELDS = EnumSet.complementOf(EnumSet.of(EnumerationType.USERFIELD_DEFINITION));
    // enumerations that are downloaded completely even without a parent project
    public static final EnumSet<EnumerationType> ENUMERATIONS_WITH_BULK_DOWNLOAD = EnumSet.allOf(EnumerationType.class);
    static {
        // With WORK_PACKAGE removed, onPerformSync lists work packages only when a parent project
        // extra is given.
        ENUMERATIONS_WITH_BULK_DOWNLOAD.remove(EnumerationType.WORK_PACKAGE);
    }

    /**
     * input: enumeration type as string, see {@link EnumerationType}
     * default: all types
     */
    public static final String EXTRA_ENUMERATION = "enumeration";

    /**
     * input: remote id of enumerator
     * default: null
     */
    public static final String EXTRA_ENUMERATOR_ID = "enumeratorId";

    /**
     * When present, it is passed to getViewOid and listEnumerators, and it lets every enumeration
     * type be listed, including WORK_PACKAGE.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String EXTRA_PARENT_PROJECT = "parentProject";


    /**
     * These are the only extras that normalizeExtras keeps and that equalToOrSubsetOf compares key
     * by key.
     */
    private static final List<String> PROPERTIES = Arrays.asList(
            EXTRA_ENUMERATION,
            EXTRA_ENUMERATOR_ID,
            EXTRA_PARENT_PROJECT
    );

    /**
     * Set by EnumeratorRestSyncHandler$$InjectAdapter.injectMembers; it stays null for an instance
     * built without injection.
     */
    @Inject
    protected EnumeratorToDBMapper enumeratorToDBMapper;
    @Inject
    protected DaoSession daoSession;

    /**
     * {@inheritDoc}
     * Removes all extras which are not in {@link #PROPERTIES}
     */
    @Override
    public void normalizeExtras(TreeMap<String, String> extras) {
        // The superclass runs first, so whatever it adds or changes is then cut down to
        // PROPERTIES. Two tasks that differ only in other extras end up with equal maps.
        super.normalizeExtras(extras);
        extras.keySet().retainAll(PROPERTIES);
    }

    /**
     * Answers true when the superclass does. Otherwise every PROPERTIES key must pass
     * nullInBOrEqual.
     */
    @Override
    protected boolean equalToOrSubsetOf(TreeMap<String, String> lhsExtras, TreeMap<String, String> rhsExtras) {
        boolean equalToOrSubsetOf = super.equalToOrSubsetOf(lhsExtras, rhsExtras);
        if (!equalToOrSubsetOf) {
            boolean extrasEqualToOrSubsetOf = true;
            for (final String extrasKey : PROPERTIES) {
                // The &= only ever runs while the flag is still true, so the flag equals the
                // latest key's result. The first failing key ends the method with false.
                extrasEqualToOrSubsetOf &= nullInBOrEqual(lhsExtras, rhsExtras, extrasKey);
                if (!extrasEqualToOrSubsetOf) {
                    // break when first difference found
                    return false;
                }
            }
            // This is reached only when every key passed, so the value is true.
            equalToOrSubsetOf = extrasEqualToOrSubsetOf;
        }
        return equalToOrSubsetOf;
    }

    /**
     * Adds two possible dependencies on top of the superclass's. A constraints sync always runs
     * afterwards, and a user-field-definition sync may run first.
     */
    @Override
    public void resolveDependencies(Set<TaskDependency<SyncHandler>> dependencies, Params params) {
        super.resolveDependencies(dependencies, params);

        // getString returns null for an absent extra, so each of these three values may be null.
        final String enumerationName = params.extras.getString(EXTRA_ENUMERATION);
        final String enumeratorId = params.extras.getString(EXTRA_ENUMERATOR_ID);
        final String parentProject = params.extras.getString(EXTRA_PARENT_PROJECT);

        // The constraints task gets the same enumeration and id but no parent project. TreeMap
        // accepts the null values put here.
        TaskDependency<SyncHandler> enumeratorConstraintDependency = new TaskDependency<>();
        enumeratorConstraintDependency.handlerClass = EnumeratorConstraintsRestSyncHandler.class;
        enumeratorConstraintDependency.extras = new TreeMap<>();
        enumeratorConstraintDependency.extras.put(EXTRA_ENUMERATION, enumerationName);
        enumeratorConstraintDependency.extras.put(EXTRA_ENUMERATOR_ID, enumeratorId);
        enumeratorConstraintDependency.runAfter = true;
        dependencies.add(enumeratorConstraintDependency);

        // if requesting a specific enumerator (that has at least one parent), we
        // shouldn't require dependencies on all of its corresponding user fields:
        if (enumerationName != null
                && ENUMERATIONS_WITH_USER_FIELDS.contains(EnumerationType.fromValue(enumerationName))
                && enumeratorId == null
                && parentProject == null) {
            // for the "enumerations with user fields", we depend on the user-field-definitions
            TaskDependency<SyncHandler> userFieldDefs = new TaskDependency<>();
            // The handler depends on itself with USERFIELD_DEFINITION. That type is not in
            // ENUMERATIONS_WITH_USER_FIELDS, so the nested request adds no further
            // self-dependency.
            userFieldDefs.handlerClass = EnumeratorRestSyncHandler.class;
            userFieldDefs.extras = new TreeMap<>();
            userFieldDefs.extras.put(EXTRA_ENUMERATION, EnumerationType.USERFIELD_DEFINITION.getValue());
            // runAfter false schedules the definitions sync before this one, unlike the
            // constraints dependency.
            userFieldDefs.runAfter = false;
            dependencies.add(userFieldDefs);
        }
    }

    /**
     * Takes one of two paths: an id path for a single enumerator and a list path for whole types.
     * Only the list path checks freshness and writes MetaData.
     */
    @Override
    public void onPerformSync(Context context, Params params, SyncResult syncResult, ExecutionContext execution) throws Exception {
        final ClikApi clikApi = getClikApi(execution, params);

        // The account's numeric mandant is passed to every API call as a string.
        final String mandant = Integer.toString(params.abaclikAccount.getMandant());

        final String enumerationName = params.extras.getString(EXTRA_ENUMERATION);
        final String enumeratorId = params.extras.getString(EXTRA_ENUMERATOR_ID);
        final String parentProject = params.extras.getString(EXTRA_PARENT_PROJECT);

        if (enumeratorId != null) {
            // A single enumerator needs a type as well as an id, so a type that fromValue cannot
            // resolve ends the sync with an exception.
            final EnumerationType enumeration = EnumerationType.fromValue(enumerationName);
            if (enumeration == null) {
                throw new IllegalArgumentException("missing or invalid enumeration: an enumerator must be identified with a type and an id");
            }
            // The date is taken before the request, so it marks the moment the fetched data was
            // current.
            final Date updateDate = new Date();
            final Response<Enumerator> response = execute(execution,
                    clikApi.readEnumeratorById(mandant, enumeration, enumeratorId)
            );
            if (response.isSuccessful()) {
                final Enumerator enumerator = response.body();
                if (enumerator != null) {
                    // partial is true, so the other stored enumerators of this type are not marked
                    // deleted.
                    updateEnumeration(params, execution, enumeration, updateDate, Collections.singletonList(enumerator), true);
                } else {
                    // A successful response without a body is only logged, and nothing is stored.
                    execution.log(LogMessage.Level.ERROR, "enumerator \"" + enumeration + "\"/\"" + enumeratorId + "\" does not exist");
                }
            } else {
                addError(execution, "Failed to fetch enumerator \"" + enumeration + "\"/\"" + enumeratorId + "\"", response);
            }
        } else {
            // A named type yields a single-element set. Without a name, every EnumerationType is
            // tried in turn.
            EnumSet<EnumerationType> enumerations = (enumerationName != null)
                    ? EnumSet.of(EnumerationType.fromValue(enumerationName))
                    : EnumSet.allOf(EnumerationType.class);
            for (EnumerationType enumeration : enumerations) {
                // Each type is handled in its own try, so one type's failure does not stop the
                // others.
                try {
                    // The oid depends on the type and the parent project. It is both the key
                    // checked by isUpToDate and the oid stored in MetaData.
                    final Uri oid = AbaCliKAccountManager.getViewOid(params.abaclikAccount, enumeratorToDBMapper.convertType(enumeration), parentProject);
                    // For example, WORK_PACKAGE without a parent project fails both tests and is
                    // skipped without any log entry.
                    if ((parentProject != null) || (ENUMERATIONS_WITH_BULK_DOWNLOAD.contains(enumeration))) {
                        if (!isUpToDate(params, oid)) {
                            final Date updateDate = new Date();
                            final Response<List<Enumerator>> response = execute(execution,
                                    clikApi.listEnumerators(mandant, enumeration, parentProject)
                            );
                            // The body is read before the success check. It is only used on
                            // success, and a null body counts as an empty list in
                            // updateEnumeration.
                            final List<Enumerator> enumerators = response.body();
                            if (response.isSuccessful()) {
                                // A full update marks every stored enumerator of the account and
                                // type as deleted first. Those missing from the response therefore
                                // keep that mark.
                                updateEnumeration(params, execution, enumeration, updateDate, enumerators, false /* partial */);
                                // The MetaData row is written only after the enumerators are
                                // stored. It records the oid and update date, with expiration and
                                // extras cleared.
                                final MetaData metaData = new MetaData();
                                metaData.setAccount(params.abaclikAccount);
                                metaData.setOid(oid.toString());
                                metaData.setDate(updateDate);
                                metaData.setExpiration_date(null);
                                metaData.setExtras(null);
                                daoSession.getMetaDataDao().insertOrReplace(metaData);
                            } else {
                                addError(execution, "Failed to fetch enumeration \"" + enumeration + "\"", response);
                            }
                        } else {
                            execution.log(LogMessage.Level.DEBUG, "skipping " + enumeration + ": up to date");
                        }
                    }
                } catch (final Exception e) {
                    // The exception is only written to logcat. The loop continues, and nothing is
                    // added to the SyncResult here.
                    Log.e(TAG, "error", e);
                }
            }
        }
    }

    /**
     * Turns the API enumeration into the database Type and maps the API objects to database
     * entities. Iterables.transform is lazy, so conversion happens during iteration inside the
     * write transaction.
     */
    private void updateEnumeration(Params params, ExecutionContext execution, EnumerationType enumeration, Date updateDate,
                                            Iterable<Enumerator> enumerators, boolean partial) throws Exception {
        final Type type = enumeratorToDBMapper.convertType(enumeration);
        final Function<Enumerator, ch.abacus.android.abaclik2.data.Enumerator> conversion
                = enumeratorToDBMapper.getConversionFunction(params.abaclikAccount, type);
        updateEnumeration(execution, (SupportSQLiteDatabase) daoSession.getDatabase().getRawDatabase(), params.abaclikAccount, type,
                partial, updateDate, Iterables.transform((enumerators != null) ? enumerators : Collections.<Enumerator>emptyList(), conversion));
    }

    /**
     * forceUpdate makes this false without consulting getSyncState. Otherwise the account
     * manager's upToDate flag decides, with flags set to 2 for manual syncs and 0 for the rest.
     */
    private boolean isUpToDate(Params params, Uri oid) {
        final int flags = params.manual ? 2 : 0;
        return !params.forceUpdate && accountManager.getSyncState(params.abaclikAccount, oid, flags).upToDate;
    }

    /**
     * Upserts the given enumerators of one type. Unless {@code partial}, all stored enumerators
     * of the account and type are marked as deleted first. Afterwards enumerators not
     * referenced by ITEM records are removed in a separate transaction.
     */
    private void updateEnumeration(ExecutionContext execution, SupportSQLiteDatabase db, AbaCliKAccount abaCliKAccount,
                                           Type enumeration, boolean partial, Date updateDate, Iterable<ch.abacus.android.abaclik2.data.Enumerator> enumerators) throws Exception {
        // These counts only feed the verbose log line at the end.
        EnumeratorDao enumeratorDao = daoSession.getEnumeratorDao();
        int updateCount = 0;
        int insertCount = 0;

        // update all enumerators
        // (we actually implement an upsert where we might want an update)
        db.beginTransactionNonExclusive();
        try {
            // The query is built once with three null placeholders. Parameters 0, 1 and 2 are then
            // rebound for each enumerator in the order of these where clauses.
            final QueryBuilder<ch.abacus.android.abaclik2.data.Enumerator> queryBuilder = enumeratorDao.queryBuilder();
            queryBuilder.where(EnumeratorDao.Properties.AccountId.eq(null));
            queryBuilder.where(EnumeratorDao.Properties.Type.eq(null));
            queryBuilder.where(EnumeratorDao.Properties.RemoteId.eq(null));
            final Query<ch.abacus.android.abaclik2.data.Enumerator> query = queryBuilder.build();

            // Rows of this account and type get Deleted set to true before the upserts. A failure
            // later in the loop rolls this back together with the upserts.
            if (!partial) db.execSQL(new RawStatementBuilder()
                                    .append("UPDATE ").appendName("ENUMERATOR")
                                    .append(" SET ").appendName(EnumeratorDao.Properties.Deleted.columnName).append(" = ").appendValue(true)
                                    .append(" WHERE ").appendName(EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(abaCliKAccount.getId())
                                    .append(" AND ").appendName(EnumeratorDao.Properties.Type.columnName).append(" = ").appendValue(enumeration.id)
                                    .toString()
            );
            for (final ch.abacus.android.abaclik2.data.Enumerator enumerator : enumerators) {
                query.setParameter(0, abaCliKAccount.getId());
                query.setParameter(1, enumeration.id);
                query.setParameter(2, enumerator.getRemoteId());

                // greenDAO's unique returns null when nothing matches and throws if more than one
                // row matches account, type and remote id.
                final ch.abacus.android.abaclik2.data.Enumerator storedEnumerator = query.unique();
                // Copying the stored row's id makes the later branch update that row. A null id
                // leads to an insert.
                enumerator.setId(storedEnumerator != null ? storedEnumerator.getId() : null);

                // Incoming enumerators without constraints keep the ones already stored, so a sync
                // without constraints does not erase them.
                if (enumerator.getConstraints() == null && storedEnumerator != null && storedEnumerator.getConstraints() != null) {
                    enumerator.setConstraints(storedEnumerator.getConstraints());
                }

                if (enumerator.getId() != null) {
                    enumeratorDao.update(enumerator);
                    ++updateCount;
                } else {
                    enumeratorDao.insert(enumerator);
                    ++insertCount;
                }
            }
            // The transaction is marked successful only after every enumerator is written. An
            // exception skips this, and endTransaction then rolls everything back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }


        // remove all orphan entries from ENUMERATOR
        db.beginTransactionNonExclusive();
        final int deleteCount;
        try {
            // Cleanup runs in its own transaction, so the committed upserts remain even if the
            // delete fails.
            deleteCount = deleteUnreferencedEnumerators(db, enumeration);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // The logged counts are per call. Deletes are counted across all accounts, because the
        // delete filters only by type.
        Log.v(TAG, "enumeration: " + enumeration + ", inserted : " + insertCount + ", updated : " + updateCount + ", deleted : " + deleteCount);
    }

    /**
     * Deletes ENUMERATOR rows of the given type that have Deleted set and that no ITEM row
     * references through the column matching the type. It returns the number of rows deleted.
     */
    private static int deleteUnreferencedEnumerators(final SupportSQLiteDatabase db, final Type enumeration) throws IOException {
        String itemForeignKeyName = null;
        switch (enumeration) {
            case PROJECT:
                itemForeignKeyName = ch.abacus.android.abaclik2.data.ItemDao.Properties.ProjectId.columnName;
                break;
            case WORK_PACKAGE:
                itemForeignKeyName = ch.abacus.android.abaclik2.data.ItemDao.Properties.WorkPackageId.columnName;
                break;
            case PAYMENT_MEDIUM:
                itemForeignKeyName = ch.abacus.android.abaclik2.data.ItemDao.Properties.PaymentMediumId.columnName;
                break;
            case ACTIVITY_TYPE:
                itemForeignKeyName = ch.abacus.android.abaclik2.data.ItemDao.Properties.ActivityTypeId.columnName;
                break;
            case EXPENSE_TYPE:
            case TRIP_EXPENSE_TYPE:
                // Both expense enumeration types are referenced through the same ITEM column.
                itemForeignKeyName = ch.abacus.android.abaclik2.data.ItemDao.Properties.ExpenseTypeId.columnName;
                break;
            case TARIFF:
                itemForeignKeyName = ch.abacus.android.abaclik2.data.ItemDao.Properties.TariffId.columnName;
                break;
            // With no column chosen, the method returns 0, so enumerators of these types that were
            // marked deleted stay in the table.
            default:
                // other enumeration types have no foreign key in ITEM records
                break;
        }
        if (itemForeignKeyName != null) {
            final SupportSQLiteStatement deleteUnreferencedEnumeratorsStmt = db.compileStatement(new RawStatementBuilder()
                            .append("DELETE FROM ").appendName("ENUMERATOR")
                            .append(" WHERE ").appendName(ch.abacus.android.abaclik2.data.EnumeratorDao.Properties.Id.columnName)
                            .append(" IN(")
                            .append(" SELECT ").appendName("E", ch.abacus.android.abaclik2.data.EnumeratorDao.Properties.Id.columnName)
                            .append(" FROM ").appendName("ENUMERATOR").append(" E")
                            .append(" LEFT JOIN ").appendName("ITEM").append(" I")
                            .append(" ON ").appendName("I", itemForeignKeyName).append(" = ").appendName("E", ch.abacus.android.abaclik2.data.EnumeratorDao.Properties.Id.columnName)
                            .append(" WHERE ").appendName("I", itemForeignKeyName)
                            .append(" IS NULL")
                            .append(" AND ").appendName("E", EnumeratorDao.Properties.Deleted.columnName).append(" = ?")
                            .append(" AND ").appendName("E", EnumeratorDao.Properties.Type.columnName).append(" = ?")
                            .append(")").toString()
            );
            try {
                // Placeholders are 1-based. The value 1 matches Deleted set to true, and the
                // second placeholder gets the type id.
                deleteUnreferencedEnumeratorsStmt.bindLong(1, 1);
                deleteUnreferencedEnumeratorsStmt.bindLong(2, enumeration.id);
                // executeUpdateDelete returns the number of affected rows, which becomes the
                // logged delete count.
                return deleteUnreferencedEnumeratorsStmt.executeUpdateDelete();
            } finally {
                // The compiled statement is closed in finally, even when execution throws.
                deleteUnreferencedEnumeratorsStmt.close();
            }
        } else {
            return 0;
        }
    }
}
