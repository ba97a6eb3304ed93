/*
 * Builds one SQLite SELECT that sorts the filter's primary rows into groups by the columns of
 * group conditions, selects extra columns, and counts the distinct primary rows in each group.
 * createGroupQuery first clears all state. It then walks the condition tree through
 * appendCondition and appendReference, which fill the shared tables and predicate lists and the
 * group and extra alias maps. From these it writes the SELECT, FROM, WHERE, GROUP BY, HAVING and
 * ORDER BY parts into the out buffer, which withOutBuf replaces. The alias maps and arguments stay
 * filled after the call, so the getters describe the query built last.
 */
package ch.abacus.android.abaclik2.persistence.filter.internal;

import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.persistence.Order;
import ch.abacus.android.persistence.SQLiteUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupQueryBuilder extends BasicQueryBuilder {

    /**
     * Selection arguments for the HAVING placeholders; null after clear and stays null unless a
     * having clause brings arguments.
     */
    private String[] queryArgs;
    /**
     * Condition id to its extra column aliases; insertion order follows the tree walk.
     */
    private final Map<Integer, List<String>> extraCols = new LinkedHashMap<>();
    /**
     * Extra alias to its final column expression, written into the SELECT list in insertion order;
     * a repeated alias makes appendCondition throw.
     */
    private final Map<String, String> extrasProjection = new LinkedHashMap<>();
    /**
     * Condition id to its group column aliases, only for conditions of the group type.
     */
    private final Map<Integer, List<String>> groupCols = new LinkedHashMap<>();
    private final Map<String, String> groupProjection = new LinkedHashMap<>();
    /**
     * Caller-facing extra name to its generated alias, used to resolve names in HAVING and ORDER
     * BY; a later duplicate name overwrites the earlier one, and a condition without extraNames
     * stores its aliases under a null key.
     */
    private final Map<String, String> extraColNames = new HashMap<>();

    public GroupQueryBuilder(Filter filter, String primaryTableAlias) {
        super(filter, primaryTableAlias);
    }

    /**
     * Returns this so the call can be chained before createGroupQuery.
     */
    public GroupQueryBuilder withOutBuf(StringBuilder out) {
        this.out = out;
        return this;
    }

    @Override
    public void clear() {
        // Resets every map, so the builder can be reused; the getters' views then show empty maps.
        super.clear();
        queryArgs = null;
        extraCols.clear();
        extrasProjection.clear();
        groupCols.clear();
        groupProjection.clear();
        extraColNames.clear();
    }

    public void createGroupQuery(String having,
                                 String[] havingArgs,
                                 String[] orderBy,
                                 Order[] sortOrders) {

        // sortOrders[i] belongs to orderBy[i], so both arrays must match in length when both are
        // given; either one may be null.
        if (sortOrders != null && orderBy != null && sortOrders.length != orderBy.length) {
            throw new IllegalArgumentException("sortOrders.length != sortColumns.length");
        }

        // Without this, aliases from an earlier build would remain and the collision check in
        // appendCondition would throw on the same tree.
        this.clear();

        // The root table goes in first under the primary alias; reference joins are added after it
        // while the tree is walked.
        tables.add(new StringBuilder().append(SQLiteUtils.quoteName(filter.rootCondition.table)).append(' ')
                .append(primaryTableAlias));
        appendCondition(filter.rootCondition, primaryTableAlias, primaryPredicates);

        out.append("SELECT ");

        // Counts the columns written so far, so a comma is put only between entries.
        int selectedCols = 0;

        appendProjection(out, groupProjection);
        selectedCols += groupProjection.size();

        if (!extrasProjection.isEmpty()) {
            if (selectedCols > 0) out.append(',');
            appendProjection(out, extrasProjection);
            selectedCols += extrasProjection.size();
        }

        if (selectedCols > 0) out.append(',');
        out.append(" COUNT(DISTINCT ");

        // Counting distinct primary keys makes a primary row joined to several referenced rows
        // count only once. SQLite counts distinct values of one expression only, so a key of
        // several columns is counted as the text of its quoted values.
        StringUtils.implode(out, filter.primaryKeyCols, "||','||", new StringUtils.Appender<String>() {
            @Override
            public void append(StringBuilder out, String col) {
                // One key column is counted as is. Two or more, k1 and k2, become
                // quote(a.k1)||','||quote(a.k2), one text value per row.
                if (filter.primaryKeyCols.length > 1) {
                    out.append("quote(").append(primaryTableAlias).append('.').append(col).append(')');
                } else {
                    out.append(primaryTableAlias).append('.').append(col);
                }
            }
        });

        out.append(") AS count").append('\n');
        out.append(" FROM ");
        StringUtils.implode(tables, out, "\n");

        if (!primaryPredicates.isEmpty()) {
            out.append('\n');
            out.append(" WHERE ");
            appendPredicates(out, primaryPredicates);
        }

        // With no group columns, GROUP BY NULL puts all matching rows into one group, so a single
        // count comes back.
        if (!groupProjection.isEmpty()) {
            out.append('\n');
            out.append(" GROUP BY ");
            appendAliases(out, groupProjection);
        } else {
            out.append('\n');
            out.append(" GROUP BY NULL");
        }

        // filter groups by key values of selected extra colums
        // HAVING (extra_X_0 IS NULL AND extra_Y_0 = 'Y001')
        if (having != null) {
            out.append('\n');
            out.append(" HAVING (");
            // The having text names extras by their caller names; these are swapped for their
            // generated aliases before it is written.
            substituteNamedColsInExpr(out, having, extraColNames);
            out.append(')');
            queryArgs = SQLiteUtils.appendSelectionArgs(queryArgs, havingArgs);
        }

        // ORDER BY extra_X_0,extra_Y_0
        int orderCols = 0;
        if (orderBy != null && orderBy.length > 0) {
            out.append('\n');
            out.append(" ORDER BY ");

            for (int i = 0; i < orderBy.length; i++) {
                String colName = orderBy[i];
                // orderBy holds extra names, not aliases. An unknown name throws when part of the
                // query is already in out.
                String aliasName = this.extraColNames.get(colName);

                if (aliasName == null) {
                    throw new IllegalArgumentException("No such extra: '" + colName + "'");
                }

                // When no sort orders are given, each column sorts ascending.
                Order sortOrder = (sortOrders != null ? sortOrders[i] : Order.ASC);
                String order = SQLiteUtils.getOrderDeclaration(sortOrder, Order.ASC);
                if (i > 0) {
                    out.append(',');
                }
                out.append(aliasName).append(' ').append(order);
            }

            orderCols += orderBy.length;
        }

        // ORDER BY group_X_0,group_X_1
        if (!groupProjection.isEmpty()) {
            // Group aliases follow any explicit sort columns as further keys. For example, orderBy
            // {"x"}, with x mapped to extra_5_0 and one group column, gives ORDER BY extra_5_0
            // ASC,group_3_0.
            if (orderCols == 0) {
                out.append('\n');
                out.append(" ORDER BY ");
            } else {
                out.append(',');
            }

            appendAliases(out, groupProjection);
        }

        out.append(';');
    }

    /**
     * Handles sub-conditions first, then references, then this condition's own group and extra
     * columns and its predicate. out receives the predicates for the table under tableAlias.
     */
    private void appendCondition(Condition condition, String tableAlias, Collection<CharSequence> out) {
        if (condition.subConditions != null) {
            for (Condition sub : condition.subConditions) {
                appendCondition(sub, tableAlias, out);
            }
        }
        if (condition.references != null) {
            for (Reference ref : condition.references) {
                String refTableAlias = this.getTableAlias(ref);
                appendReference(tableAlias, ref, refTableAlias);
            }
        }

        if (condition.cols != null) {
            List<String> aliases = new ArrayList<>();
            for (int i = 0; i < condition.cols.length; i++) {
                String col = condition.cols[i];
                String colExpr = (condition.colExprs != null ? condition.colExprs[i] : null);
                String exprWithProperAlias = getFinalColExpr(colExpr, tableAlias, col);
                // group condition
                if (condition.type == Condition.TYPE_GROUP) {
                    // Only group conditions add aliases, so the list size equals i. A condition
                    // with id 3 and two columns yields group_3_0 and group_3_1.
                    String alias = "group_" + condition.id + "_" + aliases.size();
                    aliases.add(alias);
                    groupProjection.put(alias, exprWithProperAlias);
                }
            }
            if (!aliases.isEmpty()) {
                groupCols.put(condition.id, aliases);
            }
        }

        if (condition.extraCols != null) {
            List<String> extraAliases = new ArrayList<>();
            for (int i = 0; i < condition.extraCols.length; i++) {
                String col = condition.extraCols[i];
                String extraName = (condition.extraNames != null ? condition.extraNames[i] : null);
                String extraColExpr = (condition.extraColExprs != null ? condition.extraColExprs[i] : null);
                String exprWithProperAlias = getFinalColExpr(extraColExpr, tableAlias, col);
                // The alias depends only on the condition id and the index. Two conditions with
                // the same id and extra columns therefore collide and cause the exception below.
                String alias = "extra_" + condition.id + "_" + i;
                extraAliases.add(alias);
                extraColNames.put(extraName, alias);
                String prev = extrasProjection.put(alias, exprWithProperAlias);
                if (prev != null) {
                    throw new IllegalStateException(exprWithProperAlias + " AS " + alias + " collides with " + prev);
                }
            }
            if (!extraAliases.isEmpty()) {
                this.extraCols.put(condition.id, extraAliases);
            }
        }

        if (condition.predicateExpr != null) {
            StringBuilder predicate = new StringBuilder();
            List<String> finalColExprs = new ArrayList<>();
            // Reads condition.cols without a null check, so a condition with a predicate
            // expression must have columns.
            for (int i = 0; i < condition.cols.length; i++) {
                String col = condition.cols[i];
                String colExpr = (condition.colExprs != null ? condition.colExprs[i] : null);
                String exprWithProperAlias = getFinalColExpr(colExpr, tableAlias, col);
                finalColExprs.add(exprWithProperAlias);
            }
            substituteColsInExpr(predicate, tableAlias, condition.predicateExpr, finalColExprs);
            // condition types 2 and 3 always filter the primary table
            Collection<CharSequence> list = (condition.type == Condition.TYPE_GROUP
                    || condition.type == Condition.TYPE_GROUP_ENTRY
                    ? this.primaryPredicates
                    : out);
            list.add(predicate.toString());
        }
    }

    private void appendReference(String tableAlias, Reference ref, String refTableAlias) {
        List<CharSequence> predicates = new ArrayList<>();
        StringBuilder table = new StringBuilder();
        // Adding the empty builder now puts this join ahead of the joins its own condition adds
        // during the recursion; joinTable fills it once its predicates are known.
        tables.add(table); //reserve slot

        addTablePredicates(tableAlias, ref, refTableAlias, predicates);

        // The nested condition uses the referenced table's alias, and its ordinary predicates join
        // this table's predicate list.
        appendCondition(ref.condition, refTableAlias, predicates);

        joinTable(table, ref, refTableAlias, predicates);
    }

    public Map<Integer, List<String>> getExtraCols() {
        // Read-only view of the live map, so it changes with later builds and clear calls.
        return Collections.unmodifiableMap(extraCols);
    }

    public Map<Integer, List<String>> getGroupCols() {
        return Collections.unmodifiableMap(groupCols);
    }

    /**
     * Returns arguments for SQL query execution.
     *
     * @return a copy of the arguments, or null if there are none
     */
    public String[] getQueryArgs() {
        // Cloned so callers cannot change the stored arguments.
        return queryArgs != null ? queryArgs.clone() : null;
    }
}
