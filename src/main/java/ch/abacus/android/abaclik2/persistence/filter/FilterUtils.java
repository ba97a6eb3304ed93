/*
 * Runs grouped queries for a filter and turns each result row into a Group, and appends a filter's
 * predicate to a caller's statement buffer. queryGroups has GroupQueryBuilder produce the
 * statement and arguments, opens a cursor, and wraps it in a LazyCursorList. That list's
 * initializer resolves column indices once, by the names group_<conditionId>_<i>,
 * extra_<conditionId>_<i> and count. Each loaded row becomes a Group holding the key values per
 * condition, a reference state derived from how many of those keys are null, the aliased extra
 * values and the row count.
 */
package ch.abacus.android.abaclik2.persistence.filter;

import android.database.Cursor;
import android.util.SparseArray;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.persistence.filter.internal.Condition;
import ch.abacus.android.abaclik2.persistence.filter.internal.GroupQueryBuilder;
import ch.abacus.android.abaclik2.persistence.filter.internal.QueryBuilder;
import ch.abacus.android.lib.util.android.LazyCursorList;
import ch.abacus.android.persistence.Order;
import ch.abacus.android.persistence.SQLiteUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FilterUtils {

    public static LazyCursorList<Group> queryGroups(SupportSQLiteDatabase db, Filter filter, String baseTable, String[] columns, String[] orderBy, Order[] orders) {

        // Sort columns and orders are paired by position, so their lengths must agree when both
        // are given. Either one may be null.
        if (orders != null && orderBy != null && orders.length != orderBy.length) {
            throw new IllegalArgumentException("sortOrders.length != sortColumns.length");
        }

        final GroupQueryBuilder qb = new GroupQueryBuilder(filter, "T");
        qb.createGroupQuery(baseTable, columns, orderBy, orders);
        // The query runs here when the list is created, while rows are converted later through
        // load.
        return new LazyCursorList<Group>(db.query(qb.getStatement(), qb.getQueryArgs())) {
            private final SparseArray<int[]> groupCols = new SparseArray<>();
            private final SparseArray<String> extraCols = new SparseArray<>();

            private final int countColIdx;

            {
                // cache the column indices & names
                countColIdx = cursor.getColumnIndexOrThrow("count");
                for (Map.Entry<Integer, List<String>> entry : qb.getGroupCols().entrySet()) {
                    int conditionId = entry.getKey();
                    List<String> columns = entry.getValue();
                    // Conditions with no group columns get no entry, so their rows carry no keys
                    // and no state for them.
                    if (columns != null && !columns.isEmpty()) {
                        int[] cols = new int[columns.size()];
                        for (int i = 0; i < columns.size(); i++) {
                            cols[i] = cursor.getColumnIndexOrThrow("group_" + conditionId + "_" + i);
                        }
                        groupCols.put(conditionId, cols);
                    }
                }
                for (Map.Entry<Integer, List<String>> entry : qb.getExtraCols().entrySet()) {
                    int conditionId = entry.getKey();
                    List<String> columns = entry.getValue();
                    // An empty extra-column list throws IllegalStateException, whereas an empty
                    // group-column list is simply skipped.
                    if (!columns.isEmpty()) {
                        Condition cond = filter.findCondition(conditionId);
                        if (cond.extraCols != null) {
                            for (int i = 0; i < cond.extraCols.length; i++) {
                                String name = "extra_" + conditionId + "_" + i;
                                // Unnamed extras are still looked up, so a missing column fails at
                                // construction, but only named ones are kept, keyed by cursor
                                // index.
                                String alias = cond.extraNames != null ? cond.extraNames[i] : null;
                                int colIdx = cursor.getColumnIndexOrThrow(name);
                                if (alias != null) {
                                    extraCols.append(colIdx, alias);
                                }
                            }
                        }
                    } else {
                        throw new IllegalStateException();
                    }
                }
            }

            @Override
            protected Group load(Cursor cursor) {
                SparseArray<Serializable[]> groups = new SparseArray<>();
                SparseArray<Group.ReferenceState> matches = new SparseArray<Group.ReferenceState>(qb.getGroupCols().size());
                Map<String, Serializable> namedExtras = new LinkedHashMap<>();

                for (int i = 0; i < groupCols.size(); i++) {
                    int conditionId = groupCols.keyAt(i);
                    int[] cols = groupCols.valueAt(i);
                    Serializable[] keys = new Serializable[cols.length];
                    int nullCount = 0;
                    for (int j = 0; j < cols.length; j++) {
                        keys[j] = SQLiteUtils.getObject(cursor, cols[j]);
                        if (keys[j] == null) {
                            nullCount++;
                        }
                    }
                    groups.put(conditionId, keys);
                    Group.ReferenceState matchType;
                    // With two keys, 0 nulls gives REFERENCED, 1 gives PARTIALLY_REFERENCED and 2
                    // gives UNREFERENCED.
                    if (nullCount >= cols.length) {
                        matchType = Group.ReferenceState.UNREFERENCED;
                    } else if (nullCount > 0) {
                        matchType = Group.ReferenceState.PARTIALLY_REFERENCED;
                    } else {
                        matchType = Group.ReferenceState.REFERENCED;
                    }
                    matches.put(conditionId, matchType);
                }
                // Aliases become map keys, so two extras sharing an alias keep the value of the
                // higher column index, since SparseArray iterates keys in ascending order.
                for (int i = 0; i < extraCols.size(); i++) {
                    int col = extraCols.keyAt(i);
                    String alias = extraCols.valueAt(i);
                    namedExtras.put(alias, SQLiteUtils.getObject(cursor, col));
                }
                long entityCount = cursor.getLong(countColIdx);
                return new Group(groups, matches, namedExtras, entityCount);
            }
        };
    }

    public static String[] appendPredicate(Filter filter, Group group, String baseTable, StringBuilder stmt, String[] args) {
        // Both append helpers build a fresh QueryBuilder on the base table, direct its output into
        // stmt, and return the String array its append call produces from args.
        return new QueryBuilder(filter, baseTable).withOutBuf(stmt).appendPredicate(group, args);
    }

    public static String[] appendRootPredicate(Filter filter, Group group, String baseTable, StringBuilder stmt, String[] args) {
        return new QueryBuilder(filter, baseTable).withOutBuf(stmt).appendRootPredicate(group, args);
    }

    /**
     * Returns the reference state of the given {@link Group} for the given condition id.
     */
    public static Group.ReferenceState getReferenceState(Group group, int filterId) {
        return group.getReferenceState(filterId);
    }
}
