/*
 * Fetches enumerator constraints from the Clik REST API and writes them into the local SQLite
 * database for one account. onPerformSync chooses between two paths. One is a bulk fetch per
 * enumeration type, which mergeConstraintsLists applies after clearing the stored constraints of
 * that type. The other is a single-enumerator fetch, which mergeConstraints applies with
 * combination handling. Each enumerator row gets the whole constraints object as JSON, and with
 * combination handling each entry of the combination map is turned, through a temporary table and
 * view, into a root row plus exception rows by updateRestrictions. Existing roots are first marked
 * NIL, and those that no refresh touched are deleted afterwards.
 */
package ch.abacus.android.abaclik2.api.clik.v1.sync.handler;

import android.content.Context;
import android.content.SyncResult;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.android.abaclik2.api.clik.v1.sync.base.RestSyncHandlerV1;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EnumeratorToDBMapper;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraint;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintDao;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintExceptionDao;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.Step;
import ch.abacus.android.message.LogMessage;
import ch.abacus.api.gen.clik.v1.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.CombinationConstraintEntry;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumeratorConstraints;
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

/**
 * The handler is injected with a DaoSession for database access and a mapper that turns API
 * enumeration types into local Enumerator.Type ids. The two extras keys below select which path
 * onPerformSync takes.
 */
public class EnumeratorConstraintsRestSyncHandler extends RestSyncHandlerV1 {
  /**
   * Key of the sync extra naming the enumeration type. It is parsed with EnumerationType.fromValue
   * and is required whenever EXTRA_ENUMERATOR_ID is set.
   */
  public static final String EXTRA_ENUMERATION = "enumeration";
  /**
   * Key of the sync extra naming one enumerator by its remote id. When present, only that
   * enumerator is fetched, and combination constraints are merged for it.
   */
  public static final String EXTRA_ENUMERATOR_ID = "enumeratorId";
  private static final String TAG =
      "ch.abacus.android.abaclik2.api.clik.v1.sync.handler.EnumeratorConstraintsRestSyncHandler";
  /**
   * Types fetched when no enumerator id is given. A requested enumeration outside this set yields
   * no request at all.
   */
  public static final Set<EnumerationType> ENUMERATIONS_WITH_CONSTRAINTS =
      EnumSet.of(
          EnumerationType.SERVICE_CODE,
          EnumerationType.ABSENCE_TYPE,
          EnumerationType.EXPENSE_TYPE,
          EnumerationType.PROJECT,
          EnumerationType.WORK_PACKAGE);
  /**
   * Upper bound on to minus from for a range item in an except list, so one range expands to at
   * most 30001 inserted values.
   */
  private static final BigInteger MAX_COMBINATION_CONSTRAINT_RANGE_SIZE =
      BigInteger.valueOf(30_000);
  /**
   * The only extras keys this handler keeps and compares. They are shared by normalizeExtras and
   * equalToOrSubsetOf so that both work on the same set.
   */
  private static final List<String> PROPERTIES =
      Arrays.asList(EXTRA_ENUMERATION, EXTRA_ENUMERATOR_ID);

  @Inject protected DaoSession daoSession;

  @Inject protected EnumeratorToDBMapper enumeratorToDBMapper;

  /**
   * Drops every extras key that is not in PROPERTIES after the superclass has normalized the map,
   * so unrelated extras cannot make two requests look different.
   */
  @Override
  public void normalizeExtras(TreeMap<String, String> extras) {
    super.normalizeExtras(extras);
    extras.keySet().retainAll(PROPERTIES);
  }

  /**
   * Returns true when the superclass comparison already holds. Otherwise it falls back to checking
   * each of the two keys with nullInBOrEqual and is true only if that check passes for both keys.
   * The loop stops at the first failing key.
   */
  @Override
  protected boolean equalToOrSubsetOf(TreeMap<String, String> a, TreeMap<String, String> b) {
    boolean equalOrNull = super.equalToOrSubsetOf(a, b);
    if (!equalOrNull) {
      equalOrNull = true;
      for (String property : PROPERTIES) {
        equalOrNull = equalOrNull & nullInBOrEqual(a, b, property);
        if (!equalOrNull) {
          break;
        }
      }
    }
    return equalOrNull;
  }

  /**
   * Reads the type and enumerator id from the extras, then either loops over types with the list
   * endpoint or calls the single-enumerator endpoint. A failed HTTP response is recorded through
   * addError instead of being thrown, so one failing type does not stop the others.
   */
  @Override
  public void onPerformSync(
      Context context,
      Params params,
      SyncResult syncResult,
      final ExecutionContext executionContext)
      throws Exception {
    // Taken once per run and passed down so that every root row touched in this sync gets the same
    // Date value.
    long batchDate = System.currentTimeMillis();

    long accountId = params.abaclikAccount.getId();
    EnumerationType enumeration =
        EnumerationType.fromValue(params.extras.getString(EXTRA_ENUMERATION));
    String enumeratorId = params.extras.getString(EXTRA_ENUMERATOR_ID);
    SupportSQLiteDatabase db = (SupportSQLiteDatabase) daoSession.getDatabase().getRawDatabase();

    ClikApi clikApi = getClikApi(executionContext, params);
    // The account's mandant number, as a string, is the first path argument of both API calls.
    String cid = Integer.toString(params.abaclikAccount.getMandant());

    Set<EnumerationType> enumerations;
    // Without an enumerator id the bulk path runs. For example, an enumeration of PROJECT fetches
    // only PROJECT, and no enumeration fetches all five types in ENUMERATIONS_WITH_CONSTRAINTS.
    if (enumeratorId == null) {
      if (enumeration != null) {
        enumerations = EnumSet.of(enumeration);
        // EnumSet.of returns a fresh mutable set, so retainAll may empty it without touching the
        // shared constant. An empty set means the loop below does nothing.
        enumerations.retainAll(ENUMERATIONS_WITH_CONSTRAINTS);
      } else {
        // The unmodifiable constant is used directly here because this branch only iterates over
        // it.
        enumerations = ENUMERATIONS_WITH_CONSTRAINTS;
      }
      for (EnumerationType type : enumerations) {
        Response<List<EnumeratorConstraints>> constraintsResponse =
            execute(executionContext, clikApi.getEnumerationConstraints(cid, type, false));
        // A non-success status for one type is logged as an error and skipped, so the remaining
        // types are still merged.
        if (!constraintsResponse.isSuccessful()) {
          addError(
              executionContext,
              "Failed to fetch constraints for enumeration \"" + type + "\"",
              constraintsResponse);
          continue;
        }
        List<EnumeratorConstraints> constraintsList = constraintsResponse.body();
        // An empty body is treated as an empty list. The merge then still clears the stored
        // constraints of this type.
        if (constraintsList == null) {
          constraintsList = Collections.emptyList();
        }
        // The bulk path passes false, so only the JSON constraints column is rewritten and the
        // combination tables are left alone.
        mergeConstraintsLists(executionContext, params, db, batchDate, type, constraintsList, false);
      }
    } else {
      // A single enumerator cannot be located without its type, because remote ids are only
      // matched together with account and type.
      if (enumeration == null) {
        throw new IllegalArgumentException();
      }
      // The single-enumerator endpoint is called with true. Its result is merged with combination
      // handling below.
      Response<EnumeratorConstraints> enumeratorSettingsResponse =
          execute(
              executionContext,
              clikApi.readEnumeratorConstraintsByEnumeratorId(
                  cid, enumeration, enumeratorId, true));
      if (!enumeratorSettingsResponse.isSuccessful()) {
        addError(
            executionContext,
            "Failed to fetch constraints for \"" + enumeration + "\" \"" + enumeratorId + "\"",
            enumeratorSettingsResponse);
        return;
      }
      // The body may be null. mergeConstraints then writes NULL into the constraints column and
      // skips the combination map.
      EnumeratorConstraints constraints = enumeratorSettingsResponse.body();
      mergeConstraints(
          executionContext,
          params.abaclikAccount.getId(),
          db,
          batchDate,
          enumeration,
          enumeratorId,
          constraints,
          true);
    }
  }

  /**
   * Clears the stored constraints of every enumerator of this account and type, then merges each
   * received entry. All of it runs in one transaction, so enumerators missing from the list end up
   * with NULL constraints, and an exception leaves the whole batch uncommitted.
   */
  private void mergeConstraintsLists(
      final ExecutionContext executionContext,
      final Params params,
      final SupportSQLiteDatabase db,
      long batchDate,
      EnumerationType enumeration,
      List<EnumeratorConstraints> constraintsList,
      boolean combinationConstraints)
      throws Exception {
    long accountId = params.abaclikAccount.getId();
    // The enumeration maps to the local type id used in both WHERE clauses below.
    Enumerator.Type enumeratorDBType = enumeratorToDBMapper.convertType(enumeration);
    // This outer transaction encloses the nested ones opened by mergeConstraints. An inner
    // transaction that ends without success therefore keeps this one from committing as well.
    db.beginTransactionNonExclusive();
    try {
      // The reset has to come before the merge loop, otherwise an enumerator that no longer has
      // constraints would keep its old JSON.
      execSQL(
          db,
          new RawStatementBuilder()
              .append("UPDATE ")
              .appendName("ENUMERATOR")
              .append(" SET ")
              .appendName(EnumeratorDao.Properties.Constraints.columnName)
              .append(" = NULL")
              .append(" WHERE ")
              .appendName(EnumeratorDao.Properties.AccountId.columnName)
              .append(" = ")
              .appendValue(accountId)
              .append(" AND ")
              .appendName(EnumeratorDao.Properties.Type.columnName)
              .append(" = ")
              .appendValue(enumeratorDBType.id)
              .toString());
      // Marks as NIL every combination root whose enumerator belongs to this account and type. Any
      // root that the per-enumerator merges do not refresh is then removed by the NIL cleanup in
      // mergeConstraints.
      if (combinationConstraints) {
        execSQL(
            db,
            new RawStatementBuilder()
                .append("UPDATE ")
                .appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                .append(" SET ")
                .appendName(EnumeratorCombinationConstraintDao.Properties.BaseRule.columnName)
                .append(" = ")
                .appendValue(EnumeratorCombinationConstraint.NIL)
                .append(" WHERE (")
                .appendName(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName)
                .append(" IN (SELECT ")
                .appendName(
                    "E", EnumeratorDao.Properties.Id.columnName)
                .append(" FROM ")
                .append("ENUMERATOR")
                .append(" ")
                .appendName("E")
                .append(" WHERE ")
                .appendName(
                    "E", EnumeratorDao.Properties.AccountId.columnName)
                .append(" = ")
                .appendValue(accountId)
                .append(" AND ")
                .appendName(
                    "E", EnumeratorDao.Properties.Type.columnName)
                .append(" = ")
                .appendValue(enumeratorDBType.id)
                .append(" AND ")
                .appendName(
                    "E", EnumeratorDao.Properties.Id.columnName)
                .append(" = ")
                .appendName(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName)
                .append(")")
                .toString());
      }
      // Each entry is merged under its own type and remote id as reported by the server, not under
      // the loop's enumeration parameter.
      for (EnumeratorConstraints constraints : constraintsList) {
        mergeConstraints(
            executionContext,
            accountId,
            db,
            batchDate,
            constraints.getEnumeratorType(),
            constraints.getEnumeratorId(),
            constraints,
            combinationConstraints);
      }
      // This is reached only when every merge returned normally.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Writes one enumerator's constraints inside its own transaction. With combination handling it
   * first marks the enumerator's existing roots NIL. For each entry of the combination map, it
   * fills a temporary table with the target remote ids from the entry's except list. It exposes
   * their local ids through a view and hands the view to updateRestrictions. Afterwards it deletes
   * roots still NIL and exceptions without a root or target, then stores the JSON.
   */
  private void mergeConstraints(
      final ExecutionContext executionContext,
      final long accountId,
      final SupportSQLiteDatabase db,
      final long batchDate,
      EnumerationType enumerationType,
      String enumeratorId,
      EnumeratorConstraints constraints,
      boolean combinationConstraints)
      throws Exception {
    // The type id is fixed into the SQL text, while the JSON and the remote id are bound as
    // parameters at the end.
    int enumeratorTypeId = enumeratorToDBMapper.convertType(enumerationType).id;
    // Compiled before the transaction starts and closed in the finally block, whichever path
    // leaves the method.
    final SupportSQLiteStatement enumeratorUpdateStatement =
        compileStatement(
            db,
            new RawStatementBuilder()
                .append("UPDATE ")
                .appendName("ENUMERATOR")
                .append(" SET ")
                .appendName(EnumeratorDao.Properties.Constraints.columnName)
                .append(" = ?")
                .append(" WHERE ")
                .appendName(EnumeratorDao.Properties.AccountId.columnName)
                .append(" = ")
                .appendValue(accountId)
                .append(" AND ")
                .appendName(EnumeratorDao.Properties.Type.columnName)
                .append(" = ")
                .appendValue(enumeratorTypeId)
                .append(" AND ")
                .appendName(EnumeratorDao.Properties.RemoteId.columnName)
                .append(" = ?")
                .toString());

    // A nested transaction. Returning or throwing before setTransactionSuccessful leaves it
    // unsuccessful, which also prevents an enclosing transaction from committing.
    db.beginTransactionNonExclusive();
    try {

      // The combination tables are only touched when the caller asked for it. Today that is the
      // single-enumerator path.
      if (combinationConstraints) {
        // The own enumerator is looked up by account, type and remote id. If no local row exists,
        // there are no roots to mark.
        Enumerator self =
            loadEnumerator(accountId, enumeratorToDBMapper.convertType(enumerationType), enumeratorId);
        if (self != null) {
          long selfId = self.getId();
          // Sets BaseRule to NIL and stamps the batch date on all roots of this enumerator.
          // updateRestrictions overwrites BaseRule for each target type still present, and the NIL
          // cleanup below removes the rest.
          execSQL(
              db,
              new RawStatementBuilder()
                  .append("UPDATE ")
                  .appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                  .append(" SET")
                  .appendName(EnumeratorCombinationConstraintDao.Properties.BaseRule.columnName)
                  .append(" = ")
                  .appendValue(EnumeratorCombinationConstraint.NIL)
                  .append(",")
                  .appendName(EnumeratorCombinationConstraintDao.Properties.Date.columnName)
                  .append(" = ")
                  .appendValue(batchDate)
                  .append(" WHERE ")
                  .appendName(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName)
                  .append(" = ")
                  .appendValue(selfId)
                  .toString());
        }

        // Without a combination map no temporary objects are created, but the NIL cleanup still
        // runs. That removes all roots of this enumerator.
        if (constraints != null && constraints.getCombinationConstraints() != null) {
          // Dropping first clears a table left behind by an earlier run that returned early. It is
          // created as a TEMP table, so it is private to this connection.
          executionContext.step(
              "createSourceTable",
              new Step<Void>() {
                @Override
                public Void execute() throws Exception {
                  execSQL(
                      db,
                      new RawStatementBuilder()
                          .append("DROP TABLE IF EXISTS ")
                          .appendName("__TMP_TABLE_RESTRICTIONS")
                          .toString());
                  execSQL(
                      db,
                      new RawStatementBuilder()
                          .append("CREATE TEMP TABLE ")
                          .appendName("__TMP_TABLE_RESTRICTIONS")
                          .append("(")
                          .appendName("B_REMOTE_ID")
                          .append(" INTEGER NOT NULL")
                          .append(")")
                          .toString());
                  // The unique index together with INSERT OR IGNORE turns duplicate remote ids in
                  // an except list into a single row.
                  executionContext.step(
                      "createSourceTableIndex",
                      new Step<Void>() {
                        @Override
                        public Void execute() {
                          execSQL(
                              db,
                              new RawStatementBuilder()
                                  .append("CREATE UNIQUE INDEX ")
                                  .appendName("__TMP_TABLE_RESTRICTIONS" + "__" + "B_REMOTE_ID")
                                  .append(" ON ")
                                  .appendName("__TMP_TABLE_RESTRICTIONS")
                                  .append(" (")
                                  .appendName("B_REMOTE_ID")
                                  .append(")")
                                  .toString());
                          return null;
                        }
                      });
                  return null;
                }
              });
          // One prepared insert is reused for every value of every map entry. It is closed in the
          // finally block below, even when an entry fails.
          final SupportSQLiteStatement sourceTableInsertStatement =
              compileStatement(
                  db,
                  new RawStatementBuilder()
                      .append("INSERT OR IGNORE INTO ")
                      .appendName("__TMP_TABLE_RESTRICTIONS")
                      .append("(")
                      .appendName("B_REMOTE_ID")
                      .append(")")
                      .append("VALUES(?)")
                      .toString());
          // Each map entry is processed in turn, and the temporary table is refilled for each one.
          try {
          // Keys of the combination map are target enumeration names parsed with
          // EnumerationType.fromValue. Values carry the allow rule and the except list.
          for (Map.Entry<String, CombinationConstraintEntry> entry :
              constraints.getCombinationConstraints().entrySet()) {
            final CombinationConstraintEntry constraintEntry = entry.getValue();
            // The source enumerator is taken from the constraints object, so every entry shares
            // the same source.
            EnumerationType aType = constraints.getEnumeratorType();
            Enumerator.Type aDBType = enumeratorToDBMapper.convertType(aType);
            String aRemoteId = constraints.getEnumeratorId();
            EnumerationType bType = EnumerationType.fromValue(entry.getKey());
            Enumerator.Type bDBType = enumeratorToDBMapper.convertType(bType);
            // The source enumerator is reloaded for each entry. Its local id becomes A_ID in the
            // view and the EnumeratorId of the root row.
            Enumerator a = loadEnumerator(accountId, aDBType, aRemoteId);
            // The finally blocks still close the insert statement and end both transactions. The
            // temporary table stays until the next run drops it.
            if (a == null) {
              executionContext.log(
                  LogMessage.Level.ERROR, "Restricting " + aType + " enumerator not found: " + aRemoteId);
              // Leaves without marking the transaction successful
              return;
            }
            // Captured as final so the anonymous Step classes below can use it.
            final long aId = a.getId();
            // Each entry starts from an empty temporary table, so ids from a previous entry never
            // leak into this one.
            executionContext.step(
                "replaceSourceTableContent",
                new Step<Void>() {
                  @Override
                  public Void execute() throws Exception {
                    // Clearing the rows keeps the table and its unique index in place for the
                    // whole loop.
                    execSQL(
                        db,
                        new RawStatementBuilder()
                            .append("DELETE FROM ")
                            .appendName("__TMP_TABLE_RESTRICTIONS")
                            .toString());

                    // Werte eintragen
                    if (constraintEntry.getExcept() != null) {
                      // A missing except list leaves the table empty. The view then yields no
                      // rows, and updateRestrictions removes every exception of the root.
                      for (final Object item : constraintEntry.getExcept()) {
                        // Numbers and strings are bound as text. The column's INTEGER affinity
                        // makes SQLite store numeric text such as "42" as an integer.
                        if (item instanceof Number) {
                          sourceTableInsertStatement.bindString(1, item.toString());
                          sourceTableInsertStatement.executeInsert();
                        } else if (item instanceof String) {
                          sourceTableInsertStatement.bindString(1, item.toString());
                          sourceTableInsertStatement.executeInsert();
                        } else if (item != null && item.getClass().isArray()) {
                          // A two-element array is an inclusive range. For example, [5, 8] inserts
                          // 5, 6, 7 and 8.
                          if (Array.getLength(item) == 2) {
                            Object item1 = Array.get(item, 0);
                            Object item2 = Array.get(item, 1);
                            // Either bound can be a scalar that OpenAPIUtils cannot turn into an
                            // integer. That yields null, and null is rejected just below.
                            BigInteger from = OpenAPIUtils.scalarToBigInteger(item1);
                            BigInteger to = OpenAPIUtils.scalarToBigInteger(item2);
                            if (from == null || to == null) {
                              throw new IOException("invalid range: [" + from + "," + to + "]");
                            }
                            {
                              // Validating before the loop means a reversed range such as [8, 5]
                              // or an oversized one fails before any value is inserted for it.
                              BigInteger n = to.subtract(from);
                              if (n.compareTo(BigInteger.ZERO) < 0) {
                                throw new IOException("invalid range: [" + from + "," + to + "]");
                              }
                              // For example, [0, 30000] is accepted with 30001 values, while [0,
                              // 30001] throws.
                              if (n.compareTo(MAX_COMBINATION_CONSTRAINT_RANGE_SIZE) > 0) {
                                throw new IOException("invalid range: [" + from + "," + to + "]");
                              }
                            }
                            // BigInteger keeps the walk exact for bounds beyond the long range.
                            // Each value is bound as its decimal string.
                            while (from.compareTo(to) <= 0) {
                              sourceTableInsertStatement.bindString(1, from.toString());
                              sourceTableInsertStatement.executeInsert();
                              from = from.add(BigInteger.ONE);
                            }
                          } else {
                            throw new IllegalArgumentException(
                                "Sparse array range is expected to contain two elements, but contains "
                                    + Array.getLength(item));
                          }
                        } else if (item instanceof List<?>) {
                          // A List of two elements is handled exactly like a two-element array,
                          // with the same checks and the same inclusive expansion.
                          List<?> itemList = (List<?>) item;
                          // Any other length, such as a single value or three values, is rejected
                          // rather than guessed at.
                          if (itemList.size() == 2) {
                            Object item1 = itemList.get(0);
                            Object item2 = itemList.get(1);
                            BigInteger from = OpenAPIUtils.scalarToBigInteger(item1);
                            BigInteger to = OpenAPIUtils.scalarToBigInteger(item2);
                            if (from == null || to == null) {
                              throw new IOException("invalid range: [" + from + "," + to + "]");
                            }
                            {
                              BigInteger n = to.subtract(from);
                              if (n.compareTo(BigInteger.ZERO) < 0) {
                                throw new IOException("invalid range: [" + from + "," + to + "]");
                              }
                              if (n.compareTo(MAX_COMBINATION_CONSTRAINT_RANGE_SIZE) > 0) {
                                throw new IOException("invalid range: [" + from + "," + to + "]");
                              }
                            }
                            while (from.compareTo(to) <= 0) {
                              sourceTableInsertStatement.bindString(1, from.toString());
                              sourceTableInsertStatement.executeInsert();
                              from = from.add(BigInteger.ONE);
                            }
                          } else {
                            throw new IllegalArgumentException(
                                "Sparse array range is expected to contain two elements, but contains "
                                    + itemList.size());
                          }
                        } else if (item != null) {
                          // Any other item type, such as a map or a boolean, aborts the whole
                          // merge, because the exception propagates out of the Step.
                          throw new IllegalArgumentException(
                              "Unsupported sparse array item type: " + item.getClass());
                        } else {
                          // A null element is rejected too, so every element of the list has to be
                          // a scalar or a two-bound range.
                          throw new IllegalArgumentException("Sparse array item ist null");
                        }
                      }
                    }

                    return null;
                  }
                });
            // The view is rebuilt for each entry, because aId and the target type id are baked
            // into its SQL text.
            executionContext.step(
                "createTempView",
                new Step<Void>() {
                  @Override
                  public Void execute() {
                    execSQL(
                        db,
                        new RawStatementBuilder()
                            .append("DROP VIEW IF EXISTS ")
                            .appendName("__TMP_VIEW_RESTRICTIONS")
                            .toString());
                    // The inner join keeps only remote ids that exist locally as enumerators of
                    // the target type for this account. Unknown ids drop out silently, and B_ID is
                    // the local id.
                    execSQL(
                        db,
                        new RawStatementBuilder()
                            .append("CREATE TEMP VIEW ")
                            .appendName("__TMP_VIEW_RESTRICTIONS")
                            .append(" AS ")
                            .append("SELECT ")
                            .appendValue(aId)
                            .append(" AS ")
                            .appendName("A_ID")
                            .append(',')
                            .appendName("E_B", EnumeratorDao.Properties.Id.columnName)
                            .append(" AS ")
                            .appendName("B_ID")
                            .append(" FROM ")
                            .appendName("__TMP_TABLE_RESTRICTIONS")
                            .append(' ')
                            .appendName("SOURCE")
                            .append(" INNER JOIN ")
                            .appendName("ENUMERATOR")
                            .append(' ')
                            .appendName("E_B")
                            .append(" ON ")
                            .appendName("E_B", EnumeratorDao.Properties.AccountId.columnName)
                            .append(" = ")
                            .appendValue(accountId)
                            .append(" AND ")
                            .appendName("E_B", EnumeratorDao.Properties.Type.columnName)
                            .append(" = ")
                            .appendValue(bDBType.id)
                            .append(" AND ")
                            .appendName("E_B", EnumeratorDao.Properties.RemoteId.columnName)
                            .append(" = ")
                            .appendName("SOURCE", "B_REMOTE_ID")
                            .toString());
                    return null;
                  }
                });
            // The allow value maps to the stored base rule. NONE becomes NONE_EXCEPT and ALL
            // becomes ALL_EXCEPT, and the except list holds the exceptions to that rule.
            final int baseRule;
            // A rule outside the two handled values throws and ends the merge unsuccessfully.
            switch (constraintEntry.getAllow()) {
              case NONE:
                baseRule = EnumeratorCombinationConstraint.NONE_EXCEPT;
                break;
              case ALL:
                baseRule = EnumeratorCombinationConstraint.ALL_EXCEPT;
                break;
              default:
                throw new IllegalArgumentException(
                    "Unimplemented rule: " + constraintEntry.getAllow());
            }
            // Stores or refreshes the root for this source and target type, and makes its
            // exception rows match the view.
            updateRestrictions(
                executionContext,
                db,
                aId,
                bDBType,
                baseRule,
                "__TMP_VIEW_RESTRICTIONS",
                batchDate);
            // The view is dropped after each entry so that the next entry can create it again with
            // its own values.
            executionContext.step(
                "dropView",
                new Step<Void>() {
                  @Override
                  public Void execute() {
                    execSQL(
                        db,
                        new RawStatementBuilder()
                            .append("DROP VIEW ")
                            .appendName("__TMP_VIEW_RESTRICTIONS")
                            .toString());
                    return null;
                  }
                });
          }
          } finally {
            // The prepared insert is released on every exit from the loop, including the early
            // return.
            sourceTableInsertStatement.close();
          }
          // Removed only after a complete loop. The early return skips this, which is why
          // createSourceTable drops the table first.
          executionContext.step(
              "dropSourceTable",
              new Step<Void>() {
                @Override
                public Void execute() {
                  execSQL(
                      db,
                      new RawStatementBuilder()
                          .append("DROP TABLE IF EXISTS ")
                          .appendName("__TMP_TABLE_RESTRICTIONS")
                          .toString());
                  return null;
                }
              });
        }
        // Deletes every root in the table whose BaseRule is still NIL, not only this enumerator's.
        // These are the roots marked earlier that were not refreshed in this run.
        try (SupportSQLiteStatement deleteRootsStatement =
            compileStatement(
                db,
                new RawStatementBuilder()
                    .append("DELETE FROM ")
                    .appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                    .append(" WHERE ")
                    .appendName(EnumeratorCombinationConstraintDao.Properties.BaseRule.columnName)
                    .append(" = ")
                    .appendValue(EnumeratorCombinationConstraint.NIL)
                    .toString())) {
          // The count is only logged.
          int updated = deleteRootsStatement.executeUpdateDelete();
          executionContext.log(LogMessage.Level.VERBOSE, "Deleted old restriction roots: " + updated);
        }
        // Removes exception rows whose root row is gone or whose target enumerator no longer
        // exists. The subquery matches only when both the root and the target are present.
        try (SupportSQLiteStatement deleteAssociationsStatement =
            compileStatement(
                db,
                new RawStatementBuilder()
                    .append("DELETE FROM ")
                    .appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION")
                    .append(" WHERE ")
                    .append(" NOT EXISTS(")
                    .append("  SELECT * FROM ")
                    .appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                    .append("  INNER JOIN ")
                    .appendName("ENUMERATOR")
                    .append("    ON ")
                    .appendName("ENUMERATOR", EnumeratorDao.Properties.Id.columnName)
                    .append(" = ")
                    .appendName(
                        "ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION",
                        EnumeratorCombinationConstraintExceptionDao.Properties.TargetId.columnName)
                    .append("  WHERE ")
                    .appendName(
                        "ENUMERATOR_COMBINATION_CONSTRAINT", EnumeratorCombinationConstraintDao.Properties.Id.columnName)
                    .append(" = ")
                    .appendName(
                        "ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION",
                        EnumeratorCombinationConstraintExceptionDao.Properties.RootId.columnName)
                    .append(")")
                    .toString()); ) {
          int updated = deleteAssociationsStatement.executeUpdateDelete();
          executionContext.log(LogMessage.Level.VERBOSE, "Deleted orphaned associations: " + updated);
        }
      }

      // The whole constraints object, including its combination map, is stored as JSON. A null
      // body clears the column.
      if (constraints != null) {
        enumeratorUpdateStatement.bindString(1, apiGson.toJson(constraints));
      } else {
        enumeratorUpdateStatement.bindNull(1);
      }
      // The remote id parameter selects the row, together with the account and type already fixed
      // in the SQL text.
      enumeratorUpdateStatement.bindString(2, enumeratorId);
      enumeratorUpdateStatement.executeUpdateDelete();

      // Reached only if every step succeeded and no early return happened.
      db.setTransactionSuccessful();
    } finally {
      // Ends the transaction before the statement is closed. The order holds whether the method
      // returns normally or throws.
      db.endTransaction();
      enumeratorUpdateStatement.close();
    }
  }

  /**
   * Finds an enumerator by account, local type id and remote id. It returns null when no row
   * matches.
   */
  private Enumerator loadEnumerator(
      final long accountId, final Enumerator.Type type, final String aRemoteId) {
    QueryBuilder<Enumerator> enumeratorQueryBuilder = daoSession.getEnumeratorDao().queryBuilder();
    enumeratorQueryBuilder.where(EnumeratorDao.Properties.AccountId.eq(accountId));
    enumeratorQueryBuilder.where(EnumeratorDao.Properties.Type.eq(type.id));
    enumeratorQueryBuilder.where(EnumeratorDao.Properties.RemoteId.eq(aRemoteId));
    return enumeratorQueryBuilder.unique();
  }

  /**
   * Brings one root, identified by source enumerator aId and target type bType, in line with the
   * rows of importViewName. The view must expose the target enumerator ids in a B_ID column. The
   * root's BaseRule and Date are set or inserted first. Then exceptions missing from the view are
   * deleted, and view rows not yet stored are inserted, all in one nested transaction.
   */
  public static void updateRestrictions(
      final ExecutionContext executionContext,
      final SupportSQLiteDatabase db,
      final long aId,
      final Enumerator.Type bType,
      final int baseRule,
      final String importViewName,
      final long batchDate)
      throws Exception {

    // Nested inside the caller's transaction. An exception here leaves it unsuccessful, so the
    // caller cannot commit either.
    db.beginTransactionNonExclusive();
    try {
      // The Step's Long result is unboxed to give the root id used by both association steps.
      long rootId =
          executionContext
              .step(
                  "insertOrUpdateRootRecord",
                  new Step<Long>() {
                    @Override
                    public Long execute() throws Exception {

                      // Update first, then insert only if no row matched. This works as an upsert
                      // without depending on a unique constraint over EnumeratorId and
                      // TargetEnumeration.
                      int updated;
                      try (SupportSQLiteStatement updateRootsStatement =
                          compileStatement(
                              db,
                              new RawStatementBuilder()
                                  .append("UPDATE ")
                                  .appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                                  .append(" SET ")
                                  .appendName(EnumeratorCombinationConstraintDao.Properties.BaseRule.columnName)
                                  .append(" = ")
                                  .appendValue(baseRule)
                                  .append(",")
                                  .appendName(EnumeratorCombinationConstraintDao.Properties.Date.columnName)
                                  .append(" = ")
                                  .appendValue(batchDate)
                                  .append(" WHERE ")
                                  .appendName(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName)
                                  .append(" = ")
                                  .appendValue(aId)
                                  .append(" AND ")
                                  .appendName(EnumeratorCombinationConstraintDao.Properties.TargetEnumeration.columnName)
                                  .append(" = ")
                                  .appendValue(bType.id)
                                  .toString()); ) {
                        // A count of zero means no root exists yet, one means exactly one root was
                        // refreshed, and more than one is rejected below.
                        updated = updateRootsStatement.executeUpdateDelete();
                        executionContext.log(LogMessage.Level.VERBOSE, "Updated root records: " + updated);
                      }
                      long rootId;
                      // No root yet, so a new one is inserted with the same rule and date values
                      // as the update.
                      if (updated == 0) {
                        int inserted;
                        try (SupportSQLiteStatement insertRootsStatement =
                            compileStatement(
                                db,
                                new RawStatementBuilder()
                                    .append("INSERT INTO ")
                                    .appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                                    .append("(")
                                    .appendName(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName)
                                    .append(",")
                                    .appendName(EnumeratorCombinationConstraintDao.Properties.TargetEnumeration.columnName)
                                    .append(",")
                                    .appendName(EnumeratorCombinationConstraintDao.Properties.BaseRule.columnName)
                                    .append(",")
                                    .appendName(EnumeratorCombinationConstraintDao.Properties.Date.columnName)
                                    .append(") ")
                                    .append("VALUES(")
                                    .appendValue(aId)
                                    .append(',')
                                    .appendValue(bType.id)
                                    .append(',')
                                    .appendValue(baseRule)
                                    .append(',')
                                    .appendValue(batchDate)
                                    .append(")")
                                    .toString()); ) {
                          // The new row id becomes the root id. executeInsert reports -1 when no
                          // row was inserted, and the log counts that as zero.
                          rootId = insertRootsStatement.executeInsert();
                          // This count is only used for the log line below.
                          inserted = rootId == -1 ? 0 : 1;
                          executionContext.log(LogMessage.Level.VERBOSE, "Inserted root records: " + inserted);
                        }
                      } else if (updated == 1) {
                        // The update does not return the id, so the single matching root is
                        // selected again by the same key.
                        try (SupportSQLiteStatement selectRootsStatement =
                            compileStatement(
                                db,
                                new RawStatementBuilder()
                                    .append("SELECT ")
                                    .appendName(EnumeratorCombinationConstraintDao.Properties.Id.columnName)
                                    .append(" FROM ")
                                    .appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                                    .append(" WHERE ")
                                    .appendName(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName)
                                    .append(" = ")
                                    .appendValue(aId)
                                    .append(" AND ")
                                    .appendName(EnumeratorCombinationConstraintDao.Properties.TargetEnumeration.columnName)
                                    .append(" = ")
                                    .appendValue(bType.id)
                                    .toString()); ) {
                          // Exactly one row matched the update, so this query yields a single id.
                          rootId = selectRootsStatement.simpleQueryForLong();
                        }
                      } else {
                        // Two or more roots for the same source and target type are treated as an
                        // error that aborts the transaction.
                        throw new RuntimeException();
                      }
                      return rootId;
                    }
                  })
              .longValue();

      // Removing stale exceptions first means that, together with the insert below, the exception
      // set ends up equal to the view's B_ID values.
      executionContext.step(
          "deleteAssociations",
          new Step<Void>() {
            @Override
            public Void execute() throws Exception {
              // Deletes this root's exceptions whose TargetId does not appear as B_ID in the view.
              // An empty view therefore deletes all of them.
              try (SupportSQLiteStatement deleteAssociationsStatement =
                  compileStatement(
                      db,
                      new RawStatementBuilder()
                          .append("DELETE FROM ")
                          .appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION")
                          .append(" WHERE ")
                          .append("  ")
                          .appendName(EnumeratorCombinationConstraintExceptionDao.Properties.RootId.columnName)
                          .append(" = ")
                          .appendValue(rootId)
                          .append("  AND NOT EXISTS(")
                          .append("    SELECT * FROM ")
                          .appendName(importViewName)
                          .append(' ')
                          .appendName("R")
                          .append("    WHERE ")
                          .appendName("R", "B_ID")
                          .append(" = ")
                          .appendName(
                              "ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION",
                              EnumeratorCombinationConstraintExceptionDao.Properties.TargetId.columnName)
                          .append(")")
                          .toString()); ) {
                int n = deleteAssociationsStatement.executeUpdateDelete();
                executionContext.log(LogMessage.Level.VERBOSE, "Deleted associations: " + n);
              }
              return null;
            }
          });
      // Runs after the delete, so the only rows left to add are targets that are new in the view.
      executionContext.step(
          "insertAssociations",
          new Step<Void>() {
            @Override
            public Void execute() throws Exception {
              // INSERT OR IGNORE skips rows that violate a table constraint, for example a pair
              // that is already stored.
              try (SupportSQLiteStatement insertAssociationsStatement =
                  compileStatement(
                      db,
                      new RawStatementBuilder()
                          .append("INSERT OR IGNORE INTO ")
                          .appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION")
                          .append("(")
                          .appendName(EnumeratorCombinationConstraintExceptionDao.Properties.RootId.columnName)
                          .append(",")
                          .appendName(EnumeratorCombinationConstraintExceptionDao.Properties.TargetId.columnName)
                          .append(")")
                          .append(" SELECT ")
                          .appendValue(rootId)
                          .append(",")
                          .appendName("R", "B_ID")
                          .append(" FROM ")
                          .appendName(importViewName)
                          .append(' ')
                          .appendName("R")
                          .toString()); ) {
                // executeUpdateDelete reports the number of rows the INSERT ... SELECT added.
                int n = insertAssociationsStatement.executeUpdateDelete();
                executionContext.log(LogMessage.Level.VERBOSE, "Inserted associations: " + n);
              }
              return null;
            }
          });
      // Reached only after the root and both association steps have finished.
      db.setTransactionSuccessful();
    } finally {
      // Ending without success here leaves the root and association changes uncommitted together
      // with the caller's.
      db.endTransaction();
    }
  }
}
