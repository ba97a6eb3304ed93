/*
 * Brings the locally stored enumerators of one account and one type in line with data received
 * from the server, along two paths. The static path, updateEnumeration, copies rows from an
 * already filled import table into ENUMERATOR with prepared SQL. For full imports it then removes
 * rows that vanished and are no longer referenced, cleans links and combination constraints, and
 * records the import date in META_DATA through updateMetadata. The instance path,
 * updateLocalDataForParent, maps a list of AbacusDto objects to Enumerator entities through the
 * greenDAO session and uses a temporary table of received remote ids to find rows to soft delete.
 * Each path runs in one database transaction, so a failure rolls its writes back, and getSyncState
 * uses the same account and view OID scheme to report whether the handler's type is current.
 */
package ch.abacus.android.abaclik2.sync.impl.legacy.handler;

import android.database.Cursor;
import android.database.sqlite.SQLiteDoneException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintDao;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintExceptionDao;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.ItemPropertyDao;
import ch.abacus.android.abaclik2.data.LinkDao;
import ch.abacus.android.abaclik2.data.MetaData;
import ch.abacus.android.abaclik2.data.MetaDataDao;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.Step;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik2.sync.impl.legacy.dto.AbacusDto;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.persistence.SQLiteSchemaUtils;
import ch.abacus.android.persistence.SQLiteUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Subclasses fix one Enumerator.Type through the constructor; that type drives only the up-to-date
 * check in getSyncState, while the update methods take their type as a parameter.
 */
public abstract class BaseAbaClikEnumeratorHandler extends BaseAbaClikSyncHandler {

    /**
     * Log tag used by updateLocalDataForParent with android.util.Log; the steps in
     * updateEnumeration and updateMetadata call their own log method instead.
     */
    public static final String TAG = BaseAbaClikEnumeratorHandler.class.getName();

    /**
     * Enumerator type whose view OID, with no parent, is checked in getSyncState.
     */
    private final Enumerator.Type type;

    public BaseAbaClikEnumeratorHandler(Enumerator.Type type) {
        this.type = type;
    }

    /**
     * Keeps the base class result unless it is ENABLED; only then does it ask the account manager
     * for the stored sync state of this type's view OID, with no parent, and upgrade the result to
     * ENABLED_UP_TO_DATE when that state reports upToDate. Every other state passes through
     * unchanged, and the method is final, so subclasses cannot bypass this check.
     */
    @Override
    public final SyncHandler.State getSyncState(CommunicationState state, Bundle extras) {
        SyncHandler.State syncState = super.getSyncState(state, extras);
        if (syncState == SyncHandler.State.ENABLED) {
            // check if this one is up to date
            syncState = abaCliKAccountManager.getSyncState(state.abaclikAccount,
                    AbaCliKAccountManager.getViewOid(state.abaclikAccount, type, (String) null), 0).upToDate
                    ? SyncHandler.State.ENABLED_UP_TO_DATE : SyncHandler.State.ENABLED;
        }
        return syncState;
    }

    /**
     * Whether this importer writes from heap.<p/>
     * This means that it reads the rows from the source table and writes them through separate insert/update statements.<p/>
     */
    public static final boolean WRITE_FROM_HEAP = true;

    /**
     * Copies every row of importTable into ENUMERATOR for the given account and numeric enumerator
     * type, matching rows on the RemoteId column. importCols names the columns that are read from
     * the import table and written to ENUMERATOR, so both tables must use those names, and the
     * import table must also have the RemoteId column. With partial false the run also soft
     * deletes rows missing from the import, hard deletes unreferenced soft-deleted rows, removes
     * dangling links and constraints, and writes the META_DATA date; with partial true it only
     * inserts and updates.
     */
    protected static void updateEnumeration(ExecutionContext context, final SupportSQLiteDatabase db, final AbaCliKAccount account, final int enumeration, final boolean partial, final Date date,
                                            final String[] importTable, final List<String> importCols) throws Exception {
        // An empty column list would produce an INSERT with no columns, so it is rejected before
        // any SQL is built.
        if (importCols.size() == 0) {
            throw new IllegalArgumentException();
        }

        final long accountId = account.getId();

        // nullCols holds every ENUMERATOR column the import does not supply; the UPDATE below sets
        // these to NULL, so an updated row keeps no value from an earlier import in a column this
        // import leaves out.
        final Map<String, String> nullCols;
        {
            Map<String, String> tmpNullCols = new SQLiteSchemaUtils.NameMap<>(false);
            // Uses reflection to collect the column name of each static greenDAO Property field
            // declared in EnumeratorDao.Properties, so entity columns added later are included
            // without changes here.
            for (Field f : EnumeratorDao.Properties.class.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && Property.class.isAssignableFrom(f.getType())) {
                    String columnName = ((Property) f.get(EnumeratorDao.Properties.class)).columnName;
                    tmpNullCols.put(columnName, columnName);
                }
            }

            // Columns supplied by the import are written from the source row instead of being
            // cleared.
            for (String col : importCols) {
                tmpNullCols.remove(col);
            }

            // Key, type, account, deleted flag and readonly flag are left out of the NULL list, so
            // an update never clears them even when the import does not carry them. For example,
            // with importCols [REMOTE_ID, LABEL] the map still holds the other property columns,
            // such as the ParentId column.
            tmpNullCols.remove(EnumeratorDao.Properties.Id.columnName);
            tmpNullCols.remove(EnumeratorDao.Properties.Type.columnName);
            tmpNullCols.remove(EnumeratorDao.Properties.AccountId.columnName);
            tmpNullCols.remove(EnumeratorDao.Properties.Deleted.columnName);
            tmpNullCols.remove(EnumeratorDao.Properties.Readonly.columnName);

            nullCols = tmpNullCols;
        }

        // setTransactionSuccessful is reached only when every step returns; otherwise
        // endTransaction in the finally block rolls back all steps together.
        db.beginTransactionNonExclusive();
        try {
            if (!partial) {
                // mark enumerators no longer in import source as deleted
                context.step("softDelete", new Step<Void>() {
                    @Override
                    public Void execute() throws Exception {
                        // Sets the deleted flag on every row of this account and type whose remote
                        // id has no matching row in the import table. Rows are only flagged here
                        // and are removed later by hardDeleteUnreferencedSoftDeleted once nothing
                        // refers to them. For example, local remote ids A, B and C with import
                        // rows A and C flag B.
                        final SupportSQLiteStatement updateMissingStmt = compileStatement(db, new RawStatementBuilder()
                                .append("UPDATE ").appendName("ENUMERATOR").append(" SET ").append(EnumeratorDao.Properties.Deleted.columnName).append(" = ").appendValue(true)
                                .append(" WHERE ").appendName("ENUMERATOR", EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(accountId).append(" AND ").appendName("ENUMERATOR", EnumeratorDao.Properties.Type.columnName).append(" = ").appendValue(enumeration).append(" AND NOT EXISTS" +
                                        "(")
                                .append(" SELECT ").appendName("SOURCE", EnumeratorDao.Properties.RemoteId.columnName).append(" FROM ").appendName(importTable).append(' ').appendName("SOURCE").append(" WHERE ").appendName("SOURCE", EnumeratorDao.Properties.RemoteId.columnName).append(" = ").appendName("ENUMERATOR", EnumeratorDao.Properties.RemoteId.columnName).append(")").toString());
                        // The statement is closed in finally, so it is released even when the
                        // update throws.
                        try {
                            int softDeletedCount = updateMissingStmt.executeUpdateDelete();

                            log(LogMessage.Level.VERBOSE, "soft deleted enumerators: " + softDeletedCount);
                        } finally {
                            updateMissingStmt.close();
                        }
                        return null;
                    }
                });
            }

            // Walks each import row once, looks up an existing ENUMERATOR id by account, type and
            // remote id, and runs either the UPDATE or the INSERT. The three statements are
            // compiled once before the loop and reused with fresh bindings per row, and the nested
            // finally blocks close them in reverse order of creation.
            context.step("insertOrUpdateFomHeap", new Step<Void>() {
                @Override
                public Void execute() throws Exception {
                    String selectAllSql = new RawStatementBuilder().append("SELECT ").appendColumnNames("SOURCE", importCols, importCols).append(" FROM ").appendName(importTable).append(' ').appendName("SOURCE").toString();

                    // Lookup for an existing row: parameters 1 and 2 (account, type) are bound
                    // once before the loop, and parameter 3 (remote id) is bound per row.
                    final SupportSQLiteStatement selectBySourceIdStmt = compileStatement(db, new RawStatementBuilder()//
                            .append("SELECT ").appendColumnName("DEST", EnumeratorDao.Properties.Id.columnName).append(" FROM ").appendName("ENUMERATOR").append(' ').append("DEST")
                            .append(" WHERE ") //
                            .append("     ").appendColumnName("DEST", EnumeratorDao.Properties.AccountId.columnName).append(" = ?")
                            .append(" AND ").appendColumnName("DEST", EnumeratorDao.Properties.Type.columnName).append(" = ?")
                            .append(" AND ").appendColumnName("DEST", EnumeratorDao.Properties.RemoteId.columnName).append(" = ?")
                            .toString());
                    try {
                        // INSERT with one placeholder per import column, in importCols order, so
                        // placeholder i+1 receives column i of the source row; for example, three
                        // import columns yield VALUES( ?,?,? ).
                        final SupportSQLiteStatement insertStmt = compileStatement(db, new RawStatementBuilder().append("INSERT INTO ").appendName("ENUMERATOR")
                                .append(" ( ").appendColumnNames(importCols).append(" ) ")
                                .append(" VALUES( ").append(StringUtils.implodeToCharSequence(importCols, ",", new StringUtils.Appender<String>() {
                                    @Override
                                    public void append(StringBuilder sb, String object) {
                                        sb.append("?");
                                    }
                                })).append(" ) ")
                                .toString());
                        try {
                            // UPDATE that assigns the n import columns from placeholders 1..n,
                            // sets every nullCols column to the literal NULL without a
                            // placeholder, and takes the row id in placeholder n+1. For example,
                            // importCols [REMOTE_ID, LABEL] gives SET REMOTE_ID = ?, LABEL = ?,
                            // then the NULL assignments, then WHERE id = ? with the id at position
                            // 3. The comma between the two lists is added only when both lists are
                            // non-empty.
                            final SupportSQLiteStatement updateStmt = compileStatement(db, new RawStatementBuilder().append("UPDATE ").appendName("ENUMERATOR")
                                    .append(" SET ") //
                                    .append(StringUtils.implodeToCharSequence(importCols, ",", new StringUtils.Appender<String>() {
                                        @Override
                                        public void append(StringBuilder sb, String object) {
                                            sb.append(SQLiteUtils.quoteName(object)).append(" = ?");
                                        }
                                    })).append(importCols.size() > 0 && nullCols.size() > 0 ? "," : "").append(StringUtils.implodeToCharSequence(nullCols.values(), ",", new StringUtils.Appender<String>() {
                                @Override
                                public void append(StringBuilder sb, String object) {
                                    sb.append(SQLiteUtils.quoteName(object)).append(" = NULL");
                                }
                            })).append(" WHERE ").appendColumnName("ENUMERATOR", EnumeratorDao.Properties.Id.columnName).append(" = ?").toString());
                            try {
                                // Account and type stay bound for the whole loop; only position 3
                                // changes per row.
                                selectBySourceIdStmt.bindLong(1, accountId);
                                selectBySourceIdStmt.bindLong(2, enumeration);

                                // Per-branch counters, logged after the cursor is closed; each
                                // source row adds to exactly one of them.
                                int updated = 0;
                                int inserted = 0;
                                // The select has no placeholders, so an empty argument array is
                                // passed.
                                Cursor c = rawQuery(db, selectAllSql, new String[0]);
                                try {
                                    // resolve the column indices and types once, on the first row
                                    int[] cursorColIndices = null;
                                    int[] cursorColTypes = null;
                                    // Index of the remote id column, resolved together with the
                                    // others on the first row and reused for every lookup.
                                    int sourceIdCursorIndex = 0;
                                    while (c.moveToNext()) {
                                        if (cursorColIndices == null) {
                                            cursorColIndices = new int[importCols.size()];
                                            cursorColTypes = new int[importCols.size()];
                                            // getColumnIndexOrThrow fails the step, and with it
                                            // the transaction, when the import result lacks the
                                            // remote id or any import column.
                                            sourceIdCursorIndex = c.getColumnIndexOrThrow(EnumeratorDao.Properties.RemoteId.columnName);
                                            int i = 0;
                                            for (String remoteColumn : importCols) {
                                                cursorColIndices[i] = c.getColumnIndexOrThrow(remoteColumn);
                                                // Types are sampled from the first row only; a NULL
                                                // there is stored as FIELD_TYPE_NULL and resolved
                                                // again for each row in bindCursorValueToStatement.
                                                cursorColTypes[i] = c.getType(cursorColIndices[i]);
                                                i++;
                                            }
                                        }

                                        // The remote id is bound as text whatever its stored type.
                                        selectBySourceIdStmt.bindString(3, c.getString(sourceIdCursorIndex));

                                        // perform lookup for import item
                                        Long destinationEnumeratorId = null;
                                        // simpleQueryForLong throws SQLiteDoneException when the
                                        // lookup finds no row; destinationEnumeratorId then stays
                                        // null and the INSERT branch runs, while a found id
                                        // selects the UPDATE branch.
                                        try {
                                            destinationEnumeratorId = selectBySourceIdStmt.simpleQueryForLong();
                                        } catch (SQLiteDoneException ex) {
                                            // expected on no data
                                        }

                                        final SupportSQLiteStatement effectivePreparedStmt;
                                        // In the update branch the n import values go to positions
                                        // 1..n and the found id to n+1, matching the UPDATE layout
                                        // above; with three import columns the id is bound at
                                        // position 4.
                                        if (destinationEnumeratorId != null) {
                                            effectivePreparedStmt = updateStmt;
                                            insertStmt.clearBindings();
                                            for (int i = 0; i < cursorColIndices.length; i++) {
                                                bindCursorValueToStatement(cursorColTypes[i], c, cursorColIndices[i], effectivePreparedStmt, i);
                                            }
                                            effectivePreparedStmt.bindLong(cursorColIndices.length + 1, destinationEnumeratorId);
                                            effectivePreparedStmt.executeUpdateDelete();

                                            updated++;
                                        } else {
                                            effectivePreparedStmt = insertStmt;
                                            // Bindings left from the previous inserted row are
                                            // cleared before this row is bound.
                                            effectivePreparedStmt.clearBindings();
                                            for (int i = 0; i < cursorColIndices.length; i++) {
                                                bindCursorValueToStatement(cursorColTypes[i], c, cursorColIndices[i], effectivePreparedStmt, i);
                                            }
                                            effectivePreparedStmt.executeInsert();

                                            inserted++;
                                        }
                                    }
                                } finally {
                                    // The cursor is closed in finally even when a bind or a
                                    // statement fails partway through the loop.
                                    c.close();
                                }

                                // These counts cover only this run's rows from the import table.
                                log(LogMessage.Level.VERBOSE, "inserted enumerators: " + inserted);
                                log(LogMessage.Level.VERBOSE, "updated enumerators: " + updated);
                            } finally {
                                updateStmt.close();
                            }
                        } finally {
                            insertStmt.close();
                        }
                    } finally {
                        selectBySourceIdStmt.close();
                    }
                    return null;
                }

                // Binds one cursor value at SQLite position stmtIndex + 1, because statement
                // positions are 1-based and cursor indices 0-based. A NULL cell always binds NULL.
                // Otherwise the type sampled from the first row picks the getter, except that a
                // sampled FIELD_TYPE_NULL is replaced by the current cell's own type. For example,
                // a LABEL that is null in row 1 and "x" in row 2 reads FIELD_TYPE_STRING for row 2
                // and is bound with bindString.
                private void bindCursorValueToStatement(int type, Cursor cursor, int index, SupportSQLiteStatement preparedStmt, int stmtIndex) {
                    if (cursor.isNull(index)) {
                        preparedStmt.bindNull(stmtIndex + 1);
                    } else {
                        switch (type == Cursor.FIELD_TYPE_NULL ? cursor.getType(index) : type) {
                            case Cursor.FIELD_TYPE_NULL:
                                preparedStmt.bindNull(stmtIndex + 1);
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                preparedStmt.bindLong(stmtIndex + 1, cursor.getLong(index));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                preparedStmt.bindDouble(stmtIndex + 1, cursor.getDouble(index));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                preparedStmt.bindString(stmtIndex + 1, cursor.getString(index));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                preparedStmt.bindBlob(stmtIndex + 1, cursor.getBlob(index));
                                break;
                            // A type code outside the five Cursor constants aborts the step with a
                            // RuntimeException, which rolls back the transaction.
                            default:
                                throw new RuntimeException("unknown col type: " + type);
                        }
                    }
                }
            });

            // Hard deletion, link and constraint cleanup and the metadata date run only for full
            // imports, when partial is false.
            if (!partial) {
                context.step("hardDeleteUnreferencedSoftDeleted", new Step<Void>() {
                    @Override
                    public Void execute() throws Exception {
                        // Temporary table of enumerator ids chosen for hard deletion; its UNIQUE
                        // NOT NULL ID column holds each id at most once.
                        final String TMP_ORPHANED_ENUMERATORS = "__TMP_SYNC_ORPHANED_ENUMERATORS";

                        // Dropped first, so a table of this name left in the connection does not
                        // make CREATE TEMP TABLE fail.
                        execSQL(db, "DROP TABLE IF EXISTS " + TMP_ORPHANED_ENUMERATORS);
                        execSQL(db, "CREATE TEMP TABLE " + TMP_ORPHANED_ENUMERATORS + "(ID INTEGER UNIQUE NOT NULL);");
                        // Ids are collected first and deleted in a second sub-step, so the delete
                        // removes exactly the ids that the marking query found unreferenced.
                        executionContext.step("mark", new Step<Void>() {
                            @Override
                            public Void execute() throws Exception {
                                // collect soft deleted enumerators that are no longer referenced
                                String insertMissingSql = "INSERT OR IGNORE INTO " + TMP_ORPHANED_ENUMERATORS + " (ID) SELECT" +
                                        " ORPHANED_ENUMERATOR." + EnumeratorDao.Properties.Id.columnName + " FROM ENUMERATOR ORPHANED_ENUMERATOR" +
                                        " LEFT JOIN ITEM ITEM ON (           ITEM." + ItemDao.Properties.ProjectId.columnName + " = ORPHANED_ENUMERATOR." + EnumeratorDao.Properties.Id.columnName +
                                        "       OR  ITEM." + ItemDao.Properties.ExpenseTypeId.columnName + " = ORPHANED_ENUMERATOR." + EnumeratorDao.Properties.Id.columnName +
                                        "       OR  ITEM." + ItemDao.Properties.ActivityTypeId.columnName + " = ORPHANED_ENUMERATOR." + EnumeratorDao.Properties.Id.columnName +
                                        "       OR  ITEM." + ItemDao.Properties.FolderId.columnName + " = ORPHANED_ENUMERATOR." + EnumeratorDao.Properties.Id.columnName +
                                        "       OR  ITEM." + ItemDao.Properties.WorkPackageId.columnName + " = ORPHANED_ENUMERATOR." + EnumeratorDao.Properties.Id.columnName + " )" +
                                        " LEFT JOIN ENUMERATOR CHILD_ENUMERATOR ON (     CHILD_ENUMERATOR." + EnumeratorDao.Properties.ParentId.columnName + " = ORPHANED_ENUMERATOR." + EnumeratorDao.Properties.Id.columnName + " )" +
                                        " LEFT JOIN ITEM_PROPERTY ITEM_PROPERTY ON (     ITEM_PROPERTY." + ItemPropertyDao.Properties.PropertyId.columnName + " = ORPHANED_ENUMERATOR." + EnumeratorDao.Properties.Id.columnName + " )" +
                                        " LEFT JOIN LINK LINK ON (     LINK." + LinkDao.Properties.TargetId.columnName + " = ORPHANED_ENUMERATOR." + EnumeratorDao.Properties.Id.columnName + " )" +
                                        " WHERE     ORPHANED_ENUMERATOR." + EnumeratorDao.Properties.AccountId.columnName + " = ?" +
                                        " AND ORPHANED_ENUMERATOR." + EnumeratorDao.Properties.Type.columnName + " = ?" +
                                        " AND ORPHANED_ENUMERATOR." + EnumeratorDao.Properties.Deleted.columnName + " != 0" +
                                        " AND ITEM." + ItemDao.Properties.Id.columnName + " IS NULL" +
                                        " AND CHILD_ENUMERATOR." + EnumeratorDao.Properties.Id.columnName + " IS NULL" +
                                        " AND ITEM_PROPERTY." + ItemPropertyDao.Properties.Id.columnName + " IS NULL" +
                                        " AND LINK." + LinkDao.Properties.Id.columnName + " IS NULL" +
                                        ";";
                                // The query LEFT JOINs each soft-deleted enumerator of this
                                // account and type to items that use it as project, expense type,
                                // activity type, folder or work package, to child enumerators, to
                                // item properties and to links targeting it. It keeps the
                                // enumerator only when every joined id is NULL, that is, when
                                // nothing refers to it. INSERT OR IGNORE skips an id already in
                                // the table instead of failing on the UNIQUE constraint.
                                final SupportSQLiteStatement insertMissingStmt = compileStatement(db, insertMissingSql);

                                try {
                                    // Positions 1 and 2 fill the account and type placeholders of
                                    // the WHERE clause.
                                    insertMissingStmt.bindLong(1, accountId);
                                    insertMissingStmt.bindLong(2, enumeration);
                                    int inserted = insertMissingStmt.executeUpdateDelete();
                                    log(LogMessage.Level.VERBOSE, "enumerators marked for deletion: " + inserted);
                                } finally {
                                    insertMissingStmt.close();
                                }
                                return null;
                            }
                        });

                        executionContext.step("delete", new Step<Void>() {
                            @Override
                            public Void execute() throws Exception {
                                // The delete has no account or type filter of its own; it is
                                // bounded by the marked ids, which were already limited to this
                                // account and type.
                                final SupportSQLiteStatement deleteStmt = compileStatement(db, "DELETE FROM ENUMERATOR WHERE EXISTS(" + //
                                        "   SELECT * FROM " + TMP_ORPHANED_ENUMERATORS + " MARKED" + //
                                        "   WHERE MARKED.ID = ENUMERATOR." + EnumeratorDao.Properties.Id.columnName + " );");
                                try {
                                    int deleted = deleteStmt.executeUpdateDelete();
                                    log(LogMessage.Level.VERBOSE, "hard deleted enumerators: " + deleted);
                                } finally {
                                    deleteStmt.close();
                                }

                                return null;
                            }
                        });
                        // The temporary table is removed once the delete has finished.
                        execSQL(db, "DROP TABLE " + TMP_ORPHANED_ENUMERATORS);
                        return null;
                    }
                });

                // Runs after the hard delete, so links of this account and type whose source or
                // target enumerator row was just removed are deleted as well; links to rows that
                // are only flagged remain, because those rows still exist.
                context.step("deleteDanglingLinks", new Step<Void>() {
                    @Override
                    public Void execute() throws Exception {
                        if (!partial) {
                            // clean up dangling links (side effect)
                            final SupportSQLiteStatement deleteLinksStmt = compileStatement(db, "DELETE FROM LINK WHERE" +
                                    "     LINK." + LinkDao.Properties.AccountId.columnName + " = ?" +
                                    " AND LINK." + LinkDao.Properties.Type.columnName + " = ?" +
                                    " AND (" +
                                    "       NOT EXISTS(SELECT * FROM ENUMERATOR E WHERE E." + EnumeratorDao.Properties.Id.columnName + " = LINK." + LinkDao.Properties.SourceId.columnName + ")" +
                                    "    OR NOT EXISTS(SELECT * FROM ENUMERATOR E WHERE E." + EnumeratorDao.Properties.Id.columnName + " = LINK." + LinkDao.Properties.TargetId.columnName + ")" +
                                    "  );");
                            try {
                                // The link type column is compared with the numeric enumerator
                                // type.
                                deleteLinksStmt.bindLong(1, accountId);
                                deleteLinksStmt.bindLong(2, enumeration);

                                int deleted = deleteLinksStmt.executeUpdateDelete();

                                log(LogMessage.Level.VERBOSE, "hard deleted links: " + deleted);
                            } finally {
                                deleteLinksStmt.close();
                            }
                        }
                        return null;
                    }

                });

                // Constraint roots are deleted before their exceptions, because the second
                // sub-step removes exceptions whose root row no longer exists, including roots
                // removed by the first. Neither statement filters by account, so orphans of any
                // account are removed.
                context.step("deleteDanglingRestrictions", new Step<Void>() {
                    @Override
                    public Void execute() throws Exception {

                        step("deleteRestrictionRoots", new Step<Void>() {
                            @Override
                            public Void execute() throws Exception {
                                // Deletes every combination constraint whose enumerator id matches
                                // no enumerator row, found by a LEFT JOIN whose enumerator side is
                                // NULL.
                                final SupportSQLiteStatement deleteStmt = compileStatement(db, new RawStatementBuilder()
                                        .append("DELETE FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                                        .append("WHERE ").appendName(EnumeratorCombinationConstraintDao.Properties.Id.columnName).append("IN(")
                                            .append("SELECT ").appendName("RESTRICTION_ROOT", EnumeratorCombinationConstraintDao.Properties.Id.columnName)
                                            .append(" FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT").append(' ').appendName("RESTRICTION_ROOT")
                                            .append(" LEFT JOIN ").appendName("ENUMERATOR").append(' ').appendName("ENUMERATOR")
                                            .append(" ON ").appendName("ENUMERATOR", EnumeratorDao.Properties.Id.columnName).append(" = ").appendName("RESTRICTION_ROOT", EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName)
                                            .append(" WHERE ").appendName("ENUMERATOR", EnumeratorDao.Properties.Id.columnName).append(" IS NULL")
                                        .append(")").toString());

                                try {
                                    final int deleted = deleteStmt.executeUpdateDelete();

                                    executionContext.log(LogMessage.Level.VERBOSE, "Deleted restriction root records: " + deleted);
                                } finally {
                                    deleteStmt.close();
                                }
                                return null;
                            }
                        });
                        step("deleteRestrictions", new Step<Void>() {
                            @Override
                            public Void execute() throws Exception {
                                // Deletes every constraint exception that is not among those INNER
                                // JOINed to an existing root through their root id column, that
                                // is, every exception left without a root.
                                final SupportSQLiteStatement deleteStmt = compileStatement(db, new RawStatementBuilder()
                                        .append("DELETE FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION")
                                        .append("WHERE ").appendName(EnumeratorCombinationConstraintExceptionDao.Properties.Id.columnName).append("NOT IN(")
                                        .append("SELECT ").appendName("RESTRICTION", EnumeratorCombinationConstraintExceptionDao.Properties.Id.columnName).append(" FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION").append(' ').appendName("RESTRICTION")
                                        .append(" INNER JOIN ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT").append(' ').appendName("RESTRICTION_ROOT")
                                        .append(" ON ").appendName("RESTRICTION_ROOT", EnumeratorCombinationConstraintDao.Properties.Id.columnName).append(" = ").appendName("RESTRICTION", EnumeratorCombinationConstraintExceptionDao.Properties.RootId.columnName)
                                        .append(")").toString());

                                try {
                                    final int deleted = deleteStmt.executeUpdateDelete();

                                    log(LogMessage.Level.VERBOSE, "Deleted restriction records: " + deleted);
                                } finally {
                                    deleteStmt.close();
                                }
                                return null;
                            }
                        });
                        return null;
                    }
                });

                // The metadata date is written inside the same transaction, so it is stored only
                // when all earlier steps succeeded.
                updateMetadata(context, db, account, enumeration, date);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes one META_DATA row for the account and the view OID of the enumeration's type, with no
     * parent, using importDate as its date and NULL for the expiration date and extras. The values
     * are placed into the SQL text by appendValue rather than bound. REPLACE INTO makes SQLite
     * delete any row that conflicts on a unique or primary key before inserting, so a rerun for
     * the same OID replaces the earlier row when such a key covers it.
     */
    public static void updateMetadata(ExecutionContext context, final SupportSQLiteDatabase db, final AbaCliKAccount abaCliKAccount, final int enumeration, final Date importDate) throws Exception {
        context.step("updateMetaData", new Step<Void>() {
            @Override
            public Void execute() throws Exception {
                // Enumerator.Type.forId maps the numeric enumeration back to its type to build the
                // OID.
                final Uri viewOid = AbaCliKAccountManager.getViewOid(abaCliKAccount, Enumerator.Type.forId(enumeration), (String) null);
                log(LogMessage.Level.VERBOSE, "updating local database for OID '" + viewOid);
                // ensure METADATA is up to date
                SupportSQLiteStatement insertStmt = compileStatement(db, new RawStatementBuilder().append("REPLACE INTO ").appendName("META_DATA").append(" ( ") //
                        .appendColumnNames(
                                Arrays.asList(MetaDataDao.Properties.AccountId.columnName, MetaDataDao.Properties.Oid.columnName, MetaDataDao.Properties.Date.columnName, MetaDataDao.Properties.Expiration_date.columnName, MetaDataDao.Properties.Extras.columnName)) //
                        .append(" ) ").append(" VALUES ").append(" ( ").appendValue(abaCliKAccount.getId()).append(',').appendValue(viewOid.toString()).append(',').appendValue(importDate).append(',').appendValue((Date) null).append(',').appendValue((String) null).append(" ) ").toString());

                try {
                    int inserted = insertStmt.executeUpdateDelete();
                    log(LogMessage.Level.VERBOSE, "inserted/updated metadata entries: " + inserted);
                } finally {
                    insertStmt.close();
                }
                return null;
            }
        });
    }

    /**
     * Entry point for types without a parent: no parent is looked up and all rows of the account
     * and type are in scope. On this path a WORK_PACKAGE DTO that carries a parent id reaches the
     * parentType check and throws IllegalArgumentException.
     */
    protected void updateLocalData(CommunicationState state, Enumerator.Type localeType, final Date date, final List<AbacusDto> dtoList, final boolean deleteUnreferenced) throws Exception {
        updateLocalDataForParent(state, localeType, null, null, null, date, dtoList, deleteUnreferenced);
    }

    /**
     * Maps DTOs to Enumerator entities and inserts or updates them inside one greenDAO transaction
     * through callInTx. localeType is the only accepted type; null entries, unsupported type
     * strings, DTOs of another type and work packages without a resolvable parent are skipped.
     * When parentRemoteId is given, parentType must be given too, the parent must exist, and the
     * soft delete is limited to that parent's children. With deleteUnreferenced true, the method
     * also soft deletes rows missing from dtoList, removes dangling links, unreferenced deleted
     * rows and constraint exceptions, and stores the date in META_DATA.
     */
    protected void updateLocalDataForParent(final CommunicationState state, final Enumerator.Type localeType, Enumerator.Type parentType, String parentRemoteId, Enumerator.Type dtoTargetLocalType, final Date date, final List<AbacusDto> dtoList, final boolean deleteUnreferenced) throws Exception {
        daoSession.callInTx(new Callable<Void>() {
            // The account is read once from the communication state and shared by every lookup and
            // entity below.
            final AbaCliKAccount account = state.abaclikAccount;

            @Override
            public Void call() throws Exception {
                // A single query with three placeholder conditions (account, type, remote id). The
                // eq(null) values are replaced through setParameter before each use, in the order
                // of the where calls, so one built query serves the parent lookup, the work
                // package parent lookup and the existing-row lookup.
                final Query<Enumerator> enumeratorQuery;
                {
                    QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
                    qb.where(EnumeratorDao.Properties.AccountId.eq(null));
                    qb.where(EnumeratorDao.Properties.Type.eq(null));
                    qb.where(EnumeratorDao.Properties.RemoteId.eq(null));
                    enumeratorQuery = qb.build();
                }

                Enumerator parentEnumerator = null;
                // uniqueOrThrow fails the whole transaction when the given parent is missing,
                // whereas the per-DTO parent lookup below only skips the DTO.
                if (parentRemoteId != null) {
                    if (parentType == null) {
                        throw new IllegalArgumentException();
                    }
                    // find parent enumerator
                    enumeratorQuery.setParameter(0, account.getId());
                    enumeratorQuery.setParameter(1, parentType.id);
                    enumeratorQuery.setParameter(2, parentRemoteId);
                    parentEnumerator = enumeratorQuery.uniqueOrThrow();
                }

                // The OID is built from the account, the type and the parent enumerator (null when
                // there is none); it is logged and later used as the META_DATA oid.
                final Uri viewOid = AbaCliKAccountManager.getViewOid(state.abaclikAccount, localeType, parentEnumerator);
                Log.i(TAG, "updating local database for OID '" + viewOid + "'...");

                // Temporary table of the remote ids accepted from dtoList; the soft delete below
                // flags every row whose remote id is not in it. It is created without IF NOT
                // EXISTS, so it must not exist when this runs, and it is dropped again after the
                // soft delete.
                final String TMP_ENUMERATORS = "__TMP_SYNC_ENUMERATORS";

                execSQL(db, "CREATE TEMP TABLE " + TMP_ENUMERATORS + "(REMOTE_ID TEXT NOT NULL);");
                int insertCount = 0;
                int updateCount = 0;

                // insert remote ids into temporary table
                SupportSQLiteStatement insertEnumeratorRemoteIdStmt = compileStatement(db, "INSERT INTO " + TMP_ENUMERATORS + "(REMOTE_ID) VALUES(?)");
                try {
                    // update local database with results
                    for (AbacusDto dto : dtoList) {
                        // Null entries are skipped and do not count as received ids.
                        if (dto == null) {
                            continue;
                        }

                        final Enumerator.Type dtoLocalType;
                        Enumerator newParentEnumerator = null;
                        // Type strings are matched against AbacusDto.Type names without regard to
                        // case; for example, "project" maps to Enumerator.Type.PROJECT.
                        if (AbacusDto.Type.COUNTRY.name().equalsIgnoreCase(dto.getType())) {
                            dtoLocalType = Enumerator.Type.COUNTRY;
                        } else if (AbacusDto.Type.PROJECT.name().equalsIgnoreCase(dto.getType())) {
                            dtoLocalType = Enumerator.Type.PROJECT;
                        } else if (AbacusDto.Type.EXPENSE_TYPE.name().equalsIgnoreCase(dto.getType())) {
                            dtoLocalType = Enumerator.Type.EXPENSE_TYPE;
                        } else if (AbacusDto.Type.ACTIVITY_TYPE.name().equalsIgnoreCase(dto.getType())) {
                            dtoLocalType = Enumerator.Type.ACTIVITY_TYPE;
                        } else if (AbacusDto.Type.TARIFF.name().equalsIgnoreCase(dto.getType())) {
                            dtoLocalType = Enumerator.Type.TARIFF;

                        } else if (AbacusDto.Type.WORK_PACKAGE.name().equalsIgnoreCase(dto.getType())) {
                            dtoLocalType = Enumerator.Type.WORK_PACKAGE;

                            // for work packages we perform special mapping
                            // must have parent id
                            if (dto.getParentId() == null) {
                                Log.e(TAG, "Work package DTO must contain a parent id");
                                continue;
                            }

                            // A work package cannot be resolved without a parent type, so this
                            // case aborts the transaction instead of skipping the DTO.
                            if (parentType == null) {
                                throw new IllegalArgumentException();
                            }

                            // find parent enumerator for relationship
                            enumeratorQuery.setParameter(0, account.getId());
                            enumeratorQuery.setParameter(1, parentType.id);
                            enumeratorQuery.setParameter(2, dto.getParentId());
                            // unique() returns null when no row matches, and the DTO is then
                            // skipped instead of failing the transaction.
                            newParentEnumerator = enumeratorQuery.unique();
                            if (newParentEnumerator == null) {
                                Log.e(TAG, "Orphaned DTO, missing local parent: " + dto.getParentId());
                                continue;
                            }

                            // When the caller fixed a parent, a work package that points to a
                            // different local parent is skipped, so only that parent's children
                            // are written.
                            if (parentEnumerator != null) {
                                if (!newParentEnumerator.getId().equals(parentEnumerator.getId())) {
                                    Log.e(TAG, "Stray DTO, got parent " + newParentEnumerator.getId() + ", expected " + parentEnumerator.getId());
                                    continue;
                                }
                            }
                        } else {
                            // Types outside the six handled ones are logged and skipped.
                            Log.e(TAG, "Unsupported DTO type: " + dto.getType());
                            continue;
                        }

                        // A DTO whose mapped type differs from localeType is skipped; for example,
                        // a COUNTRY DTO in a call for PROJECT.
                        if (dtoLocalType != localeType) {
                            Log.e(TAG, "Stray DTO, got type " + dtoLocalType + ", expected " + localeType);
                            continue;
                        }

                        // record remote id so we can soft delete missing rows later on
                        insertEnumeratorRemoteIdStmt.bindString(1, dto.getId());
                        // Only DTOs that passed every check above reach this insert, so a skipped
                        // DTO's remote id is absent and its local row may be soft deleted below.
                        insertEnumeratorRemoteIdStmt.executeInsert();

                        // A fresh entity is filled for each DTO, so an update replaces all mapped
                        // fields, and a field the DTO leaves null is written as null.
                        Enumerator entry = new Enumerator();

                        entry.setType(localeType.id);
                        //check absence type
                        AbacusDto.AbsenceType absenceType = dto.getAbsence();
                        // An absence type is set only when the DTO has an absence other than NONE
                        // and a messaging type; the messaging type then selects the builtin
                        // absence type, and any other messaging type is logged and leaves the
                        // absence type unset.
                        if(absenceType != null && absenceType != AbacusDto.AbsenceType.NONE && dto.getMessagingType() != null){
                            switch (dto.getMessagingType()){
                                case ABSENCE_ACCIDENT:
                                    entry.setAbsenceTypeEnum(Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_ACCIDENT_TYPE);
                                    break;
                                case ABSENCE_MILITARY:
                                    entry.setAbsenceTypeEnum(Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_MILITARY_TYPE);
                                    break;
                                case ABSENCE_SCHOOL:
                                    entry.setAbsenceTypeEnum(Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_SCHOOL_TYPE);
                                    break;
                                case ABSENCE_SICKNESS:
                                    entry.setAbsenceTypeEnum(Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_SICKNESS_TYPE);
                                    break;
                                case ABSENCE_VACATION:
                                    entry.setAbsenceTypeEnum(Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_VACATION_TYPE);
                                    break;
                                case ABSENCE_UNDEFINED:
                                    entry.setAbsenceTypeEnum(Enumerator.BuiltinAbsenceType.ABSENCE);
                                    break;
                                default:
                                    Log.d(TAG, "Unsupported Abacus DTO absence type: " + dto.getMessagingType());
                                    break;
                            }

                        }
                        // A parent is set only for work packages; every other type is stored
                        // without a parent.
                        entry.setParentId(newParentEnumerator != null ? newParentEnumerator.getId() : null);
                        entry.setRemoteId(dto.getId());
                        entry.setLabel(dto.getLabel());
                        entry.setSecondaryLabel(dto.getSecondaryLabel());
                        entry.setDescription(dto.getDescription());
                        // Unit code and unit name are copied only when a value unit is present.
                        if (dto.getValueUnit() != null) {
                            entry.setValueUnitCode(dto.getValueUnit().getType().code);
                            entry.setValueUnitDescriptiveName(dto.getValueUnit().getName());
                        }

                        entry.setValueFactor(dto.getValueFactor());
                        // Extras are stored as text only when getExtras() and its names() are both
                        // non-null; otherwise null is stored.
                        entry.setExtras(dto.getExtras() != null && dto.getExtras().names() != null ? dto.getExtras().toString(0) : null);
                        entry.setAvailabilityStartDate(dto.getAvailabilityStartDate());
                        entry.setAvailabilityEndDate(dto.getAvailabilityEndDate());
                        entry.setItemTypeMask(dto.getItemTypeMask());

                        // Every received row is stored as not deleted and read-only, so a row
                        // flagged deleted earlier becomes active again when it is received again.
                        entry.setDeleted(false);
                        entry.setReadonly(true);

                        // The existing-row lookup below reads the account id back through
                        // getAccountId after this call.
                        entry.setAccount(account);

                        // update (or insert first)
                        enumeratorQuery.setParameter(0, entry.getAccountId());
                        enumeratorQuery.setParameter(1, entry.getType());
                        enumeratorQuery.setParameter(2, entry.getRemoteId());
                        // A row with the same account, type and remote id is updated in place
                        // under its existing id; otherwise a new row is inserted and the database
                        // assigns its key.
                        Enumerator existingEntry = enumeratorQuery.unique();
                        if (existingEntry != null) {
                            entry.setId(existingEntry.getId());
                            daoSession.getEnumeratorDao().update(entry);
                            updateCount++;
                        } else {
                            daoSession.getEnumeratorDao().insertWithoutSettingPk(entry);
                            insertCount++;
                        }
                    }
                } finally {
                    insertEnumeratorRemoteIdStmt.close();
                }

                int softDeletedLabelCount = 0;
                // Flags the rows of this account and type, and of the fixed parent if there is
                // one, whose remote id is not in the temporary table. For example, local rows A, B
                // and C with received A and C set the deleted flag on B. If every DTO was skipped,
                // the table is empty and every row in scope is flagged.
                if (deleteUnreferenced) {
                    // mark enumerators missing from the received data as deleted
                    String insertMissingSql = //
                                    "UPDATE ENUMERATOR SET " + EnumeratorDao.Properties.Deleted.columnName + " = 1 WHERE" + //
                                    "     ENUMERATOR" + "." + EnumeratorDao.Properties.AccountId.columnName + " = ? AND " +//
                                    "ENUMERATOR" + "." + EnumeratorDao.Properties.Type.columnName + " = ?" +//
                                    (parentEnumerator != null ? " AND ENUMERATOR." + EnumeratorDao.Properties.ParentId.columnName + " = ?" : "") +//
                                    " AND NOT EXISTS" + //
                                    "(" + //
                                    "    SELECT * FROM " + TMP_ENUMERATORS + " NEW" + //
                                    "      WHERE" + //
                                    "        NEW.REMOTE_ID = ENUMERATOR" + "." + EnumeratorDao.Properties.RemoteId.columnName + //
                                    " );";
                    final SupportSQLiteStatement insertMissingStmt = compileStatement(db, insertMissingSql);

                    try {
                        insertMissingStmt.bindLong(1, account.getId());
                        insertMissingStmt.bindLong(2, localeType.id);
                        // The third placeholder exists in the SQL only when a parent is set, so it
                        // is bound only then.
                        if (parentEnumerator != null) {
                            insertMissingStmt.bindLong(3, parentEnumerator.getId());
                        }
                        int labelUpdated = insertMissingStmt.executeUpdateDelete();
                        softDeletedLabelCount += labelUpdated;
                    } finally {
                        insertMissingStmt.close();
                    }
                }
                // Dropped right after its last use, the soft delete.
                execSQL(db, "DROP TABLE " + TMP_ENUMERATORS + ";");

                int deletedCount = 0;
                // Removes links of this account and type whose source or target enumerator row no
                // longer exists.
                if (deleteUnreferenced) {
                    // clean up dangling links
                    final SupportSQLiteStatement deleteLinksStmt = compileStatement(db, "DELETE FROM LINK WHERE" + //
                            "     LINK." + LinkDao.Properties.AccountId.columnName + " = ?" +//
                            " AND LINK." + LinkDao.Properties.Type.columnName + " = ?" +//
                            " AND (" + //
                            "       NOT EXISTS(SELECT * FROM ENUMERATOR E WHERE E." + EnumeratorDao.Properties.Id.columnName + " = LINK." + LinkDao.Properties.SourceId.columnName + ")" +//
                            "    OR NOT EXISTS(SELECT * FROM ENUMERATOR E WHERE E." + EnumeratorDao.Properties.Id.columnName + " = LINK." + LinkDao.Properties.TargetId.columnName + ")" + //
                            "  );");
                    try {
                        deleteLinksStmt.bindLong(1, account.getId());
                        deleteLinksStmt.bindLong(2, localeType.id);

                        deletedCount += deleteLinksStmt.executeUpdateDelete();
                    } finally {
                        deleteLinksStmt.close();
                    }
                }

                // Removes rows of this account and type that are flagged deleted and are
                // referenced neither by an item (as project, expense type, activity type, folder
                // or work package) nor by a link target. For example, B flagged above with no
                // items or links is removed here, while B stays flagged if an item still points to
                // it.
                if (deleteUnreferenced) {
                    // hard delete soft deleted enumerators that are no longer referenced
                    String deleteMissingSql = //
                                    "DELETE FROM ENUMERATOR WHERE" + //
                                    "     ENUMERATOR." + LinkDao.Properties.AccountId.columnName + " = ?" +//
                                    " AND ENUMERATOR." + LinkDao.Properties.Type.columnName + " = ?" +//
                                    " AND ENUMERATOR." + EnumeratorDao.Properties.Deleted.columnName + " != 0" +//
                                    " AND NOT EXISTS(" +//
                                    "   SELECT * FROM ITEM I" +//
                                    "     WHERE I." + ItemDao.Properties.ProjectId.columnName + " = ENUMERATOR." + EnumeratorDao.Properties.Id.columnName +//
                                    "       OR  I." + ItemDao.Properties.ExpenseTypeId.columnName + " = ENUMERATOR." + EnumeratorDao.Properties.Id.columnName +//
                                    "       OR  I." + ItemDao.Properties.ActivityTypeId.columnName + " = ENUMERATOR." + EnumeratorDao.Properties.Id.columnName +//
                                    "       OR  I." + ItemDao.Properties.FolderId.columnName + " = ENUMERATOR." + EnumeratorDao.Properties.Id.columnName +//
                                    "       OR  I." + ItemDao.Properties.WorkPackageId.columnName + " = ENUMERATOR." + EnumeratorDao.Properties.Id.columnName +//
                                    " ) AND NOT EXISTS(" +//
                                    "   SELECT * FROM LINK I" +//
                                    "     WHERE I." + LinkDao.Properties.TargetId.columnName + " = ENUMERATOR." + EnumeratorDao.Properties.Id.columnName +//
                                    " );";
                    final SupportSQLiteStatement deleteMissingStmt = compileStatement(db, deleteMissingSql);

                    try {
                        deleteMissingStmt.bindLong(1, account.getId());
                        deleteMissingStmt.bindLong(2, localeType.id);
                        int deleted = deleteMissingStmt.executeUpdateDelete();
                        deletedCount += deleted;
                    } finally {
                        deleteMissingStmt.close();
                    }
                }

                // Removes constraint exceptions whose target id matches no enumerator row,
                // including targets hard deleted just above.
                if (deleteUnreferenced) {
                    // clean up dangling restrictions
                    final SupportSQLiteStatement deleteLinksStmt = compileStatement(db, new RawStatementBuilder() //
                            .append("DELETE FROM ").append("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION") //
                            .append(" WHERE").append(" NOT EXISTS(").append("   SELECT * FROM ").append("ENUMERATOR") //
                            .append("   WHERE ").appendName("ENUMERATOR", EnumeratorDao.Properties.Id.columnName).append("  = ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION", EnumeratorCombinationConstraintExceptionDao.Properties.TargetId.columnName).append(" )").toString());
                    try {
                        deletedCount += deleteLinksStmt.executeUpdateDelete();
                    } finally {
                        deleteLinksStmt.close();
                    }
                }

                // The date is stored only when the full reconciliation ran; insertOrReplace issues
                // INSERT OR REPLACE, so a conflicting row is replaced.
                if (deleteUnreferenced) {

                    MetaData metaData = new MetaData();

                    metaData.setAccount(account);
                    metaData.setOid(viewOid.toString());
                    metaData.setDate(date);
                    metaData.setExpiration_date(null);
                    metaData.setExtras(null);
                    daoSession.getMetaDataDao().insertOrReplace(metaData);
                }

                // deletedCount sums the removed links, enumerators and constraint exceptions.
                Log.d(TAG, "inserts:      " + insertCount);
                Log.d(TAG, "updates:      " + updateCount);
                Log.d(TAG, "hard deletes: " + deletedCount);
                Log.d(TAG, "soft deletes: " + softDeletedLabelCount);

                return null;
            }
        });


    }
}
