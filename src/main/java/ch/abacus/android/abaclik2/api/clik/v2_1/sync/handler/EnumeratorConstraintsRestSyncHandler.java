/*
 * Downloads enumerator constraints for one account through ClikApi and writes them into the local
 * SQLite database. onPerformSync either fetches whole lists per enumeration type for
 * mergeConstraintsLists, or fetches one enumerator's constraints for mergeConstraints. Both follow
 * mark-and-sweep: existing rows are first marked outdated (constraints column set to NULL, or a
 * combination-constraint base rule set to NIL), then rewritten from the response, and rows still
 * marked stay NULL or are deleted. For combination constraints, mergeConstraints expands each
 * except list into a temporary table, joins it to local enumerators through a temporary view, and
 * has updateRestrictions rebuild the root record and its exception rows from that view. The
 * helpers share one database and ExecutionContext and nest their transactions inside the caller's.
 */
package ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler;

import android.content.Context;
import android.content.SyncResult;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.base.RestSyncHandlerV2;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EntryToDBMapper;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EnumeratorToDBMapper;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraint;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintDao;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintExceptionDao;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.Step;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.message.LogMessage;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.CombinationConstraintEntry;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EnumeratorConstraints;
import ch.abacus.openapi.util.OpenAPIUtils;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.inject.Inject;

import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.Response;

public class EnumeratorConstraintsRestSyncHandler extends RestSyncHandlerV2 {

  private static final String TAG
      = "ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EnumeratorConstraintsRestSyncHandler";
  /**
   * Extra key holding one enumerator's remote id; when it is set, onPerformSync syncs only that
   * enumerator, and EXTRA_ENUMERATION must then also be given.
   */
  public static final String EXTRA_ENUMERATOR_ID = "enumeratorId";
  /**
   * Extra key holding the enumeration type, parsed by EnumerationType.fromValue; on the full-list
   * path, leaving it out means every type in ENUMERATIONS_WITH_CONSTRAINTS.
   */
  public static final String EXTRA_ENUMERATION   = "enumeration";
  /**
   * The only types the full-list path ever requests; a requested type outside this set leads to no
   * request at all.
   */
  public static final Set<EnumerationType> ENUMERATIONS_WITH_CONSTRAINTS = EnumSet
      .of(EnumerationType.SERVICE_CODE,EnumerationType.ABSENCE_TYPE,EnumerationType.EXPENSE_TYPE,EnumerationType.PROJECT,EnumerationType.WORK_PACKAGE,EnumerationType.TRIP_EXPENSE_TYPE);
  /**
   * Upper bound on last minus first for one range in an except list, so a range adds at most 30001
   * ids: [1, 30001] passes, [1, 30002] is rejected.
   */
  private static final BigInteger MAX_COMBINATION_CONSTRAINT_RANGE_SIZE = BigInteger.valueOf(30000L);
  /**
   * Extra keys that define this handler's request; normalizeExtras keeps only these and
   * equalToOrSubsetOf falls back to comparing only these.
   */
  private static final List<String> PROPERTIES = Arrays.asList(EXTRA_ENUMERATION, EXTRA_ENUMERATOR_ID);

  /**
   * Supplies the raw database used for SQL and the enumerator DAO used by loadEnumerator.
   */
  @Inject
  protected DaoSession daoSession;

  /**
   * Maps API enumeration types to Enumerator.Type, whose id is the value stored in the type
   * columns.
   */
  @Inject
  protected EnumeratorToDBMapper enumeratorToDBMapper;

  @Inject
  protected EntryToDBMapper entryToDBMapper;


  /**
   * After the superclass normalization, every key except the two in PROPERTIES is removed, so
   * extras that differ only in other keys become equal.
   */
  @Override
  public void normalizeExtras(TreeMap<String, String> extras) {
    super.normalizeExtras(extras);
    extras.keySet().retainAll(PROPERTIES);
  }

  @Override
  protected boolean equalToOrSubsetOf(TreeMap<String,String> filter1,TreeMap<String,String> filter2) {
    // The per-key check runs only when the superclass comparison fails; the result is then true
    // only if RestSyncHandler.nullInBOrEqual holds for both keys, and the loop stops at the first
    // key that fails.
    boolean result = super.equalToOrSubsetOf(filter1,filter2);
      if (!result) {
        result = true;
        for (String name : PROPERTIES) {
          result &= RestSyncHandler.nullInBOrEqual(filter1,filter2,name);
          if (!result) {
          break;
        }
      }
    }
    return result;
  }

  /**
   * Failed HTTP responses are recorded as errors on the execution context rather than thrown; only
   * a missing type on the single-enumerator path throws.
   */
  @Override
  public void onPerformSync(
      Context context,
      SyncHandler.Params params,
      SyncResult result,
      ExecutionContext executionContext) throws Exception {
    final long            accountId = params.abaclikAccount.getId();
    final EnumerationType enumeration;
    {
      final String enumerationString;
      enumerationString = params.extras.getString(EXTRA_ENUMERATION);
      // The code below treats a null type as none given: all constraint types on the full-list
      // path, an IllegalArgumentException on the single-enumerator path.
      enumeration       = EnumerationType.fromValue(enumerationString);
    }
    final String enumeratorId = params.extras.getString(EXTRA_ENUMERATOR_ID);

    // Read once, so every row written during this sync carries the same import date.
    final long currentTimeMillis = System.currentTimeMillis();

    final SupportSQLiteDatabase database;
    // Gives the helpers direct access to the database behind the DAO session for raw SQL,
    // temporary tables and transactions.
    database = (SupportSQLiteDatabase) daoSession.getDatabase().getRawDatabase();
    final ClikApi clikApi;
    clikApi = getClikApi(executionContext, params);
    final String mandantId;
    // The API takes the account's mandant number as a string.
    mandantId = Integer.toString(params.abaclikAccount.getMandant());

    // Entweder werden alle Constraints geladen oder nur ein einzelner Enumerator.
    if (enumeratorId == null) {
      final Set<EnumerationType> enumerationTypes;
      if (enumeration != null) {
        // EnumSet.of returns a new mutable set, so retainAll trims only this copy; for a type
        // outside ENUMERATIONS_WITH_CONSTRAINTS the set becomes empty and the loop sends no
        // request.
        enumerationTypes = EnumSet.of(enumeration);
        enumerationTypes.retainAll(ENUMERATIONS_WITH_CONSTRAINTS);
      } else {
        enumerationTypes = ENUMERATIONS_WITH_CONSTRAINTS;
      }
      for (final EnumerationType enumerationType : enumerationTypes) {
        final Response<List<EnumeratorConstraints>> response;
        response = RestSyncHandler.execute(executionContext, clikApi.getEnumerationConstraints(mandantId, enumerationType, false));
        // A failed type is logged and skipped, so the other types are still synced while the
        // failed type's stored rows stay untouched.
        if (!response.isSuccessful()) {
          RestSyncHandler.addError(executionContext, "Failed to fetch constraints for enumeration " + '"' + (enumerationType) + '"', response);
          continue;
        }
        List<EnumeratorConstraints> constraints = response.body();
        // A null body is treated as an empty list, so mergeConstraintsLists still clears the
        // constraints of every enumerator of that type.
        if (constraints == null) {
          constraints = Collections.emptyList();
        }
        // Passing false means this path rewrites only the constraints column and leaves the
        // combination-constraint tables as they are.
        mergeConstraintsLists(executionContext, params, database, currentTimeMillis, enumerationType, constraints, false);
      }
    } else {
      final EnumerationType enumerationType = enumeration;
      // Fetching a single enumerator's constraints requires its enumeration type.
      if (enumerationType == null) {
        throw new IllegalArgumentException();
      }
      final Response<EnumeratorConstraints> response;
      response = RestSyncHandler.execute(executionContext, clikApi.readEnumeratorConstraintsByEnumeratorId(mandantId, enumerationType, enumeratorId, true));
      // On this path a failed response ends the sync before anything in the database is changed.
      if (!response.isSuccessful()) {
        RestSyncHandler.addError(executionContext, "Failed to fetch constraints for "+'"'+(enumerationType)+'"'+' '+'"'+(enumeratorId)+'"', response);
        return;
      }
      final EnumeratorConstraints constraints;
      constraints = response.body();
      // The body may be null; mergeConstraints then stores NULL as the constraints, skips the
      // temporary-table work, and still marks and deletes this enumerator's old roots.
      mergeConstraints(executionContext, params.abaclikAccount.getId(), database, currentTimeMillis, enumerationType, enumeratorId, constraints, true);
    }
  }

  /**
   * Syncs one enumeration type's full list in one outer transaction. It first clears the
   * constraints column of all the account's enumerators of that type. mergeConstraints then writes
   * each returned entry back, so enumerators missing from the list end up with NULL.
   */
  private void mergeConstraintsLists(
      final ExecutionContext executionContext,
      final Params params,
      final SupportSQLiteDatabase database,
      final long importDate,
      final EnumerationType enumeration,
      final List<EnumeratorConstraints> constraints,
      final boolean includeCombinationConstraints) throws Exception {

    final long accountId = params.abaclikAccount.getId();
    final Enumerator.Type enumeratorDbType;
    // Mapped once for the clearing statements; each entry below is merged with its own
    // getEnumeratorType instead.
    enumeratorDbType = enumeratorToDBMapper.convertType(enumeration);

    // The beginTransaction calls in mergeConstraints and updateRestrictions nest inside this one,
    // so the whole type commits together at the setTransactionSuccessful below.
    database.beginTransactionNonExclusive();
    try {
      // Markiere alle enumerators als 'veraltet'.
      execSQL(database, new RawStatementBuilder()
          .append("UPDATE ").appendName("ENUMERATOR")
          .append(" SET "  ).appendName(EnumeratorDao.Properties.Constraints.columnName).append(" = NULL")
          .append(" WHERE ").appendName(EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(accountId)
          .append(" AND "  ).appendName(EnumeratorDao.Properties.Type.columnName     ).append(" = ").appendValue(enumeratorDbType.id)
          .toString()
      );
      // markiere alle combination-constraintr als 'veraltet'
      if(includeCombinationConstraints){
        // The subquery restricts the reset to roots whose enumerator belongs to this account and
        // type; any root still NIL after the merge is deleted in mergeConstraints.
        execSQL(database, new RawStatementBuilder()
            .append("UPDATE ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
            .append(" SET ").appendName(EnumeratorCombinationConstraintDao.Properties.BaseRule.columnName).append(" = ").appendValue(EnumeratorCombinationConstraint.NIL)
            .append(" WHERE (").appendName(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName)
            .append(" IN (SELECT ").appendName("E",EnumeratorDao.Properties.Id.columnName)
            .append(" FROM ").appendName("ENUMERATOR").append(" ").appendName("E")
            .append(" WHERE ").appendName("E", EnumeratorDao.Properties.AccountId.columnName).append( " = ").appendValue(accountId)
            .append(" AND ").appendName("E", EnumeratorDao.Properties.Type.columnName).append( " = ").appendValue(enumeratorDbType.id)
            .append(" AND ").appendName("E",EnumeratorDao.Properties.Id.columnName )
            .append( " = ").appendName(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName)
            .append(")")
            .toString()
        );
      }

      // Each entry's type and remote id select the enumerator row to update; an entry that matches
      // no local enumerator changes nothing.
      for (final EnumeratorConstraints enumeratorConstraints : constraints) {
        mergeConstraints(
            executionContext,
            accountId,
            database,
            importDate,
            enumeratorConstraints.getEnumeratorType(),
            enumeratorConstraints.getEnumeratorId(),
            enumeratorConstraints,
            includeCombinationConstraints
        );
      }
      // An exception thrown by any merge skips this call, so endTransaction rolls back the whole
      // type.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Writes one enumerator's constraints JSON and, when includeCombinationConstraints is set,
   * replaces its combination constraints. It opens its own transaction, which nests inside the
   * caller's when the call comes from mergeConstraintsLists.
   */
  private void mergeConstraints(
      final ExecutionContext executionContext,
      final long accountId,
      final SupportSQLiteDatabase database,
      final long importDate,
      final EnumerationType enumeration,
      final String enumeratorId,
      final EnumeratorConstraints constraints,
      final boolean includeCombinationConstraints
  ) throws Exception {

    // Wenn der Enumerator noch nicht in der Datenbank vorhanden ist, wird er beim Aufruf dieser Methode nicht angelegt.

    final int enumeratorDbType;
    enumeratorDbType = enumeratorToDBMapper.convertType(enumeration).id;

    final SupportSQLiteStatement updateEnumeratorConstraintsStatement;
    // Compiled once with the account and type written into the SQL; the JSON and the remote id are
    // bound as parameters 1 and 2 near the end.
    updateEnumeratorConstraintsStatement = compileStatement(database, new RawStatementBuilder()
            .append("UPDATE ").appendName("ENUMERATOR")
            .append(" SET " ).appendName(EnumeratorDao.Properties.Constraints.columnName).append(" = ?")
            .append(" WHERE ").appendName(EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(accountId)
            .append(" AND "  ).appendName(EnumeratorDao.Properties.Type.columnName     ).append(" = ").appendValue(enumeratorDbType)
            .append(" AND "  ).appendName(EnumeratorDao.Properties.RemoteId.columnName ).append(" = ?")
            .toString()
    );

    database.beginTransactionNonExclusive();
    try {
      if (includeCombinationConstraints) {
        // Markiere alle combination-constraints  dieses enumerators als 'veraltet'
        final Enumerator ownEnumerator = loadEnumerator(accountId, enumeratorToDBMapper.convertType(enumeration), enumeratorId);
        // Without a local enumerator there are no roots of its own to mark.
        if (ownEnumerator != null) {
          // Marking all of this enumerator's roots NIL lets updateRestrictions revive the ones
          // still in the response, so only roots that were dropped are deleted further down.
          execSQL(database, new RawStatementBuilder()

                .append("UPDATE ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                .append(" SET").appendName(EnumeratorCombinationConstraintDao.Properties.BaseRule.columnName).append(" = ").appendValue(EnumeratorCombinationConstraint.NIL)
                .append(',').appendName(EnumeratorCombinationConstraintDao.Properties.Date.columnName).append(" = ").appendValue(importDate)
                .append(" WHERE ").appendName(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName).append(" = ").appendValue((long) ownEnumerator.getId())
                .toString()
          );
        }

        // Without combination constraints the temporary-table work is skipped, but the NIL marks
        // above still cause every root of this enumerator to be deleted.
        if (constraints != null && constraints.getCombinationConstraints() != null) {
          // The temporary table holds the remote ids of one except list at a time; the unique
          // index together with INSERT OR IGNORE keeps each id only once.
          executionContext.step("createSourceTable", new Step<Void>() {

            // Must match the table name written out literally in the insert, delete, view and drop
            // statements below.
            private String mSourceTableName = "__TMP_TABLE_RESTRICTIONS";

            @Override
            public Void execute() throws Exception {
              // Dropped first so that a table left over from an aborted earlier run does not make
              // the CREATE fail.
              execSQL(database, new RawStatementBuilder()
                      .append("DROP TABLE IF EXISTS ").appendName(mSourceTableName)
                      .toString()
              );
              // INTEGER affinity stores numeric text such as "5" as the integer 5, so a Number 5
              // and a String "5" become the same key.
              execSQL(database, new RawStatementBuilder()
                      .append("CREATE TEMP TABLE ").appendName(mSourceTableName)
                      .append('(').appendName("B_REMOTE_ID").append(" INTEGER NOT NULL").append(')')
                      .toString()
              );

              executionContext.step("createSourceTableIndex", new Step<Void>() {

                @Override
                public Void execute() {
                  // Worked case: an except list of 5 and the range [4, 6] inserts 4, 5, 6 and then
                  // 5 again; the unique index makes the second 5 be ignored, which leaves three
                  // rows.
                  execSQL(database, new RawStatementBuilder()
                          .append("CREATE UNIQUE INDEX ").appendName(mSourceTableName+"__"+"B_REMOTE_ID")
                          .append(" ON ").appendName(mSourceTableName)
                          .append(" (").appendName("B_REMOTE_ID").append(')')
                          .toString()
                  );

                  return null;
                }
              });

              return null;
            }
          });

          final SupportSQLiteStatement insertSourceTableStatement;
          // Compiled only after the table exists, because SQLite resolves the table when it
          // prepares the statement; it is closed in the finally below.
          insertSourceTableStatement = compileStatement(database, new RawStatementBuilder()
                  .append("INSERT OR IGNORE INTO ").appendName("__TMP_TABLE_RESTRICTIONS")
                  .append('(').appendName("B_REMOTE_ID").append(')')
                  .append("VALUES(?)")
                  .toString()
          );

          final Map<String,CombinationConstraintEntry> ccMap = constraints.getCombinationConstraints();
          try {
          // Each key names a restricted enumeration type, and its value holds the allow rule and
          // the except list for that type.
          for (final Map.Entry<String, CombinationConstraintEntry> combinationConstraint : ccMap.entrySet()) {
            final CombinationConstraintEntry combinationConstraintEntry = combinationConstraint.getValue();
            final EnumerationType            enumeratorEnumeration      = constraints.getEnumeratorType();
            final Enumerator.Type            enumeratorDbEnumeration    = enumeratorToDBMapper.convertType(enumeratorEnumeration);
            final String                     enumeratorRemoteId         = constraints.getEnumeratorId();
            final EnumerationType            restrictedEnumeratorEnumeration   = EnumerationType.fromValue(combinationConstraint.getKey());
            final Enumerator.Type            restrictedEnumeratedDbEnumeration = enumeratorToDBMapper.convertType(restrictedEnumeratorEnumeration);
            // The restricting enumerator is the same for every key, because its type and id come
            // from constraints and not from the map entry.
            final Enumerator enumerator = loadEnumerator(accountId,enumeratorDbEnumeration,enumeratorRemoteId);
            // Returning here skips the remaining keys, the source-table drop and the constraints
            // JSON update; the inner finally still closes the insert statement.
            if (enumerator == null) {
              executionContext.log(ch.abacus.android.message.LogMessage.Level.ERROR, "Restricting "+enumeratorEnumeration+" enumerator not found: "+enumeratorRemoteId);
              // Abort without marking the transaction as successful.
              return;
            }
            final long restrictingEnumeratorId = enumerator.getId();

            executionContext.step("replaceSourceTableContent", new Step<Void>() {

              @Override
              public Void execute() throws Exception {
                // Every key refills the shared table, so the ids of the previous key are removed
                // first.
                execSQL(database, new RawStatementBuilder()
                        .append("DELETE FROM ").appendName("__TMP_TABLE_RESTRICTIONS")
                        .toString()
                );
                // A null except list leaves the table empty, so the view is empty and
                // updateRestrictions removes all exceptions of the root.
                if (combinationConstraintEntry.getExcept() != null) {
                  for (final Object exception : combinationConstraintEntry.getExcept()) {

                    if (exception instanceof Number) {
                      final Number enumeratorRemoteId = (Number) exception;
                      // Numbers and strings are both bound as text and then converted by the
                      // column's affinity.
                      insertSourceTableStatement.bindString(1, enumeratorRemoteId.toString());
                      insertSourceTableStatement.executeInsert();
                      continue;
                    }

                    if (exception instanceof String) {
                      final String enumeratorRemoteId = (String) exception;
                      insertSourceTableStatement.bindString(1, enumeratorRemoteId.toString());
                      insertSourceTableStatement.executeInsert();
                      continue;
                    }

                    // A Java array is read as an inclusive range [first, last] of remote ids.
                    if (exception != null && exception.getClass().isArray()) {
                      // Any other length is rejected, so [7] or [1, 2, 3] abort the whole merge.
                      if (Array.getLength(exception) != 2)
                        throw new IllegalArgumentException(
                            "Sparse array range is expected to contain two elements, but contains " + Array.getLength(exception));

                      final Object firstValueObject = Array.get(exception, 0);
                      final Object lastValueObject  = Array.get(exception, 1);

                      // A null result means an end could not be read as a number, and the range is
                      // rejected below.
                      BigInteger firstValue = OpenAPIUtils.scalarToBigInteger(firstValueObject);
                      BigInteger lastValue  = OpenAPIUtils.scalarToBigInteger(lastValueObject);

                      if(firstValue == null || lastValue == null) {
                        throw new IOException("invalid range: [" + firstValue + "," + lastValue + ']');
                      }

                      // Worked case: [10, 12] gives a rangeSize of 2 and inserts 10, 11, 12; [12,
                      // 10] gives -2 and throws; [0, 40000] exceeds 30000 and throws.
                      final BigInteger rangeSize = lastValue.subtract(firstValue);
                      if (rangeSize.compareTo(BigInteger.ZERO) < 0) {
                        throw new IOException("invalid range: [" + firstValue + "," + lastValue + ']');
                      }else if (rangeSize.compareTo(MAX_COMBINATION_CONSTRAINT_RANGE_SIZE) > 0) {
                        throw new IOException("invalid range: [" + firstValue + "," + lastValue + ']');
                      } else {
                        // Inclusive loop, so when first equals last exactly one id is inserted.
                        while (firstValue.compareTo(lastValue) <= 0) {
                          insertSourceTableStatement.bindString(1, firstValue.toString());
                          insertSourceTableStatement.executeInsert();

                          firstValue = firstValue.add(BigInteger.ONE);
                        }
                      }

                      continue;
                    }

                    // A List gets the same two-element range handling, checks and limit as the
                    // array case above.
                    if (exception instanceof List) {
                      final List exceptionList = (List) exception;
                      if (exceptionList.size() != 2)
                        throw new IllegalArgumentException("Sparse array range is expected to contain two elements, but contains " + exceptionList.size());

                      final Object firstValueObject = exceptionList.get(0);
                      final Object lastValueObject  = exceptionList.get(1);

                      BigInteger firstValue = OpenAPIUtils.scalarToBigInteger(firstValueObject);
                      BigInteger lastValue  = OpenAPIUtils.scalarToBigInteger(lastValueObject);

                      if(firstValue == null || lastValue == null) {
                        throw new IOException("invalid range: [" + firstValue + "," + lastValue + ']');
                      }

                      final BigInteger rangeSize = lastValue.subtract(firstValue);
                      if (rangeSize.compareTo(BigInteger.ZERO) < 0) {
                        throw new IOException("invalid range: [" + firstValue + "," + lastValue + ']');
                      }else if (rangeSize.compareTo(MAX_COMBINATION_CONSTRAINT_RANGE_SIZE) > 0) {
                        throw new IOException("invalid range: [" + firstValue + "," + lastValue + ']');
                      } else {
                        while (firstValue.compareTo(lastValue) <= 0) {
                          insertSourceTableStatement.bindString(1, firstValue.toString());
                          insertSourceTableStatement.executeInsert();

                          firstValue = firstValue.add(BigInteger.ONE);
                        }
                      }

                      continue;
                    }

                    // Any other element type, and a null element, aborts the merge; the exception
                    // leaves the step and mergeConstraints, so the transaction ends without
                    // success.
                    if (exception != null)
                      throw new IllegalArgumentException("Unsupported sparse array item type: " + exception.getClass());
                    else
                      throw new IllegalArgumentException("Sparse array item ist null");
                  }
                }
                return null;
              }
            });

            // Assigned exactly once by the switch below; Java's definite-assignment rule is why
            // the default branch has to throw.
            final int enumeratorRestrictionRule;
            final String importViewName = "__TMP_VIEW_RESTRICTIONS";
            executionContext.step("createTempView", new Step<Void>() {

              @Override
              public Void execute() {
                execSQL(database, new RawStatementBuilder()
                        .append("DROP VIEW IF EXISTS ").appendName(importViewName)
                        .toString()
                );
                // The view pairs the restricting enumerator's local id (A_ID) with the local id
                // (B_ID) of each enumerator of the restricted type in this account whose remote id
                // is in the table. The inner join drops remote ids that have no local enumerator:
                // rows 4, 5 and 6 with only 4 and 6 stored locally give two view rows.
                execSQL(database, new RawStatementBuilder()
                        .append("CREATE TEMP VIEW ").appendName(importViewName)
                        .append(" AS ")
                        .append("SELECT ").appendValue(restrictingEnumeratorId).append(" AS ").appendName("A_ID")
                        .append(',').appendName("E_B", EnumeratorDao.Properties.Id.columnName).append(" AS ").appendName("B_ID")
                        .append(" FROM ").appendName("__TMP_TABLE_RESTRICTIONS").append(' ').appendName("SOURCE")
                        .append(" INNER JOIN ").appendName("ENUMERATOR").append(' ').appendName("E_B")
                        .append(" ON ").appendName("E_B", EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(accountId)
                        .append(" AND ").appendName("E_B", EnumeratorDao.Properties.Type.columnName).append(" = ").appendValue(restrictedEnumeratedDbEnumeration.id)
                        .append(" AND ").appendName("E_B", EnumeratorDao.Properties.RemoteId.columnName).append(" = ").appendName("SOURCE", "B_REMOTE_ID")
                        .toString()
                );

                return null;
              }
            });

            /*
              Verarbeite zu erst die except-list(also "addException") und dann die allow-rule
            */
            switch (combinationConstraintEntry.getAllow()) {
              // The allow rule becomes the root's base rule and the except list becomes its
              // exceptions: NONE maps to NONE_EXCEPT and ALL maps to ALL_EXCEPT.
              case NONE:
                enumeratorRestrictionRule = EnumeratorCombinationConstraint.NONE_EXCEPT;
                break;
              case ALL:
                enumeratorRestrictionRule = EnumeratorCombinationConstraint.ALL_EXCEPT;
                break;
              default:
                throw new IllegalArgumentException("Unimplemented rule: "+combinationConstraintEntry.getAllow());
            }

            // Must run while the view still exists, because updateRestrictions reads it by name.
            updateRestrictions(executionContext, database,restrictingEnumeratorId, restrictedEnumeratedDbEnumeration,enumeratorRestrictionRule, importViewName,importDate);
            // Dropped after each key so that the next CREATE builds the view over the next key's
            // ids.
            executionContext.step("dropView", new Step<Void>() {

              @Override
              public Void execute() {
                execSQL(database, new RawStatementBuilder()
                        .append("DROP VIEW ").appendName(importViewName)
                        .toString()
                );
                return null;
              }
            });

          }
          } finally {
            // Closed here even when the loop returns early or throws.
            insertSourceTableStatement.close();
          }
          // Runs only when the loop finished normally; otherwise the table stays until the DROP IF
          // EXISTS at the start of the next merge.
          executionContext.step("dropSourceTable", new Step<Void>() {
            @Override
            public Void execute() {
              execSQL(database, new RawStatementBuilder()
                      .append("DROP TABLE IF EXISTS ").appendName("__TMP_TABLE_RESTRICTIONS")
                      .toString()
              );
              return null;
            }
          });
        }

        // Delete all root records which are still marked as 'outdated'.
        try (SupportSQLiteStatement deleteOrphanedAssociationsStatement = compileStatement(database, new RawStatementBuilder()
            .append("DELETE FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
            .append(" WHERE ").appendName(EnumeratorCombinationConstraintDao.Properties.BaseRule.columnName).append(" = ").appendValue(EnumeratorCombinationConstraint.NIL)
            .toString()
        )) {
          // This delete is not limited to this enumerator: every root still set to NIL is removed,
          // including roots marked by mergeConstraintsLists.
          final int affectedRows;
          affectedRows = deleteOrphanedAssociationsStatement.executeUpdateDelete();
          executionContext.log(ch.abacus.android.message.LogMessage.Level.VERBOSE, "Deleted old restriction roots: " + affectedRows);
        }

        // Delete all orphaned associations for all root records.
        try (SupportSQLiteStatement deleteCorruptedAssociationsStatement = compileStatement(database, new RawStatementBuilder()
            .append("DELETE FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION")
            .append(" WHERE ")
            .append(" NOT EXISTS(")
            .append("  SELECT * FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
            .append("  INNER JOIN ").appendName("ENUMERATOR")
            .append("    ON ").appendName("ENUMERATOR",EnumeratorDao.Properties.Id.columnName)
            .append(" = ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION",EnumeratorCombinationConstraintExceptionDao.Properties.TargetId.columnName)
            .append("  WHERE ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT",EnumeratorCombinationConstraintDao.Properties.Id.columnName)
            .append(" = ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION",EnumeratorCombinationConstraintExceptionDao.Properties.RootId.columnName)
            .append(")")
            .toString()
        )) {
          // NOT EXISTS keeps an exception row only while both its root record and its target
          // enumerator exist, so rows orphaned by the root delete above, or by removed
          // enumerators, are deleted.
          final int affectedRows;
          affectedRows = deleteCorruptedAssociationsStatement.executeUpdateDelete();
          executionContext.log(ch.abacus.android.message.LogMessage.Level.VERBOSE, "Deleted orphaned associations: " + affectedRows);
        }

      }
      if(constraints != null){
          // Stores the whole response object serialized with the inherited apiGson, not just its
          // combination part.
          final String constraintsJson = apiGson.toJson(constraints);
          updateEnumeratorConstraintsStatement.bindString(1, constraintsJson);
      } else {
        updateEnumeratorConstraintsStatement.bindNull(1);
      }
      updateEnumeratorConstraintsStatement.bindString(2, enumeratorId);
      // Matches on account, type and remote id; when no local enumerator matches, nothing is
      // written, because no row is created here.
      updateEnumeratorConstraintsStatement.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      updateEnumeratorConstraintsStatement.close();
      database.endTransaction();
    }
  }

  /**
   * Looks up a local enumerator by account, type and remote id; greenDAO's unique returns null
   * when none matches and throws when several match.
   */
  private Enumerator loadEnumerator(long accountId, Enumerator.Type enumeratorDbEnumeration, String enumeratorRemoteId) {
    QueryBuilder<Enumerator> enumeratorQueryBuilder = daoSession.getEnumeratorDao().queryBuilder();
    enumeratorQueryBuilder.where(EnumeratorDao.Properties.AccountId.eq(accountId));
    enumeratorQueryBuilder.where(EnumeratorDao.Properties.Type.eq(enumeratorDbEnumeration.id));
    enumeratorQueryBuilder.where(EnumeratorDao.Properties.RemoteId.eq(enumeratorRemoteId));
    return enumeratorQueryBuilder.unique();
  }



  /**
   * Rewrites one root record, keyed by the restricting enumerator and the restricted type,
   * together with its exception rows, so that they match importViewName. The view must already
   * exist and expose a B_ID column. Runs in its own nested transaction.
   */
  public static void updateRestrictions(
      final ExecutionContext executionContext,
      final SupportSQLiteDatabase database,
      final long restrictingEnumeratorId,
      final Enumerator.Type restrictedEnumeration,
      final int baseRule,
      final String importViewName,
      final long date) throws Exception {

    database.beginTransactionNonExclusive();
    try {

      final long rootRecordId;
      // Insert or update the root record.
      rootRecordId = executionContext.step("insertOrUpdateRootRecord", new Step<Long>() {

        @Override
        public Long execute() throws Exception {
          final int affectedRows;

          // The update also overwrites a NIL base rule, which is what saves a root still in the
          // response from the delete in mergeConstraints.
          try (SupportSQLiteStatement updateRootRecordStatement = compileStatement(database, new RawStatementBuilder()
              .append("UPDATE ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
              .append(" SET ").appendName(EnumeratorCombinationConstraintDao.Properties.BaseRule.columnName).append(" = ").appendValue(baseRule).append(",")
              .appendName(EnumeratorCombinationConstraintDao.Properties.Date.columnName).append(" = ").appendValue(date)
              .append(" WHERE ").appendName(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName).append(" = ").appendValue(restrictingEnumeratorId)
              .append(" AND ").appendName(EnumeratorCombinationConstraintDao.Properties.TargetEnumeration.columnName).append(" = ").appendValue(restrictedEnumeration.id)
              .toString()
          )) {
            affectedRows = updateRootRecordStatement.executeUpdateDelete();
            executionContext.log(ch.abacus.android.message.LogMessage.Level.VERBOSE, "Updated root records: " + affectedRows);
          }

          final long rootRecordId;
          // At most one root may exist per enumerator and target type; finding more than one
          // aborts.
          if (affectedRows != 0 && affectedRows != 1) {
            throw new RuntimeException();
          } else if (affectedRows == 0) {  // No combinationConstraintRecord exists
            try (SupportSQLiteStatement insertRootRecordStatement = compileStatement(database, new RawStatementBuilder()
                .append("INSERT INTO ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                .append('(').appendName(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName).append(',').appendName(EnumeratorCombinationConstraintDao.Properties.TargetEnumeration.columnName)
                .append(',').appendName(EnumeratorCombinationConstraintDao.Properties.BaseRule.columnName).append(',').appendName(EnumeratorCombinationConstraintDao.Properties.Date.columnName).append(')')
                .append(' ').append("VALUES").append('(').appendValue(restrictingEnumeratorId).append(',').appendValue(restrictedEnumeration.id)
                .append(',').appendValue(baseRule).append(',').appendValue(date).append(')')
                .toString()
            )) {
              final long id;
              // executeInsert returns the new rowid, or -1 when no row was inserted, which is
              // logged as zero rows.
              id = insertRootRecordStatement.executeInsert();
              final int affectedRowsInsert = id == -1L ? 0 : 1;
              executionContext.log(ch.abacus.android.message.LogMessage.Level.VERBOSE, "Inserted root records: " + affectedRowsInsert);
              rootRecordId = id;
            }
          } else { // CombinationConstraint exists
            try (SupportSQLiteStatement selectRootRecordStatement = compileStatement(database, new RawStatementBuilder()
                .append("SELECT ").appendName(EnumeratorCombinationConstraintDao.Properties.Id.columnName)
                .append(" FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                .append(" WHERE ").appendName(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName).append(" = ").appendValue(restrictingEnumeratorId)
                .append(" AND ").appendName(EnumeratorCombinationConstraintDao.Properties.TargetEnumeration.columnName).append(" = ").appendValue(restrictedEnumeration.id)
                .toString()
            )) {
              // Reached only when the update matched exactly one row, so the query returns that
              // single root's id.
              rootRecordId = selectRootRecordStatement.simpleQueryForLong();
            }
          }

          return rootRecordId;
        }
      });

      executionContext.step("deleteAssociations", new Step<Void>() {

        @Override
        public Void execute() throws Exception {
          // Removes only those exceptions of this root whose target is not in the view, so
          // unchanged targets keep their rows: with stored targets 1 and 2 and view targets 2 and
          // 3, target 1 is deleted here and 3 is added below.
          try (SupportSQLiteStatement deleteAssociationsStatement = compileStatement(database, new RawStatementBuilder()
              .append("DELETE FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION")
              .append(" WHERE ").append("  ").appendName(EnumeratorCombinationConstraintExceptionDao.Properties.RootId.columnName).append(" = ").appendValue(rootRecordId)
              .append("  AND NOT EXISTS(").append("    SELECT * FROM ").appendName(importViewName).append(' ').appendName("R")
              .append("    WHERE ").appendName("R", "B_ID").append(" = ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION",EnumeratorCombinationConstraintExceptionDao.Properties.TargetId.columnName)
              .append(")")
              .toString()
          )) {
            final int affectedRows;
            affectedRows = deleteAssociationsStatement.executeUpdateDelete();
            executionContext.log(ch.abacus.android.message.LogMessage.Level.VERBOSE, "Deleted associations: " + affectedRows);
          }

          return null;
        }
      });

      executionContext.step("insertAssociations", new Step<Void>() {

        @Override
        public Void execute() throws Exception {
          // Inserts every view pair for this root; OR IGNORE skips a row that would break a table
          // constraint instead of failing the whole statement.
          try (SupportSQLiteStatement insertAssociationsStatement = compileStatement(database, new RawStatementBuilder()
              .append("INSERT OR IGNORE INTO ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION")
              .append("(").appendName(EnumeratorCombinationConstraintExceptionDao.Properties.RootId.columnName).append(",").appendName(EnumeratorCombinationConstraintExceptionDao.Properties.TargetId.columnName).append(")")
              .append(" SELECT ").appendValue(rootRecordId).append(",").appendName("R", "B_ID")
              .append(" FROM ").appendName(importViewName).append(' ').appendName("R")
              .toString()
          )) {
            final int affectedRows;
            // executeUpdateDelete returns SQLite's change count, which for this INSERT ... SELECT
            // is the number of rows inserted.
            affectedRows = insertAssociationsStatement.executeUpdateDelete();
            executionContext.log(ch.abacus.android.message.LogMessage.Level.VERBOSE, "Inserted associations: " + affectedRows);
          }

          return null;
        }
      });

      // The three steps must run in order, because delete and insert need rootRecordId, and they
      // all commit together here.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

}
