/*
 * Writes SQL predicate fragments that limit primary rows to those of one group, for use inside a
 * larger statement. appendPredicate writes an EXISTS subquery over a second alias of the root
 * table, joined back to the outer row on each primary key column. appendRootPredicate writes a
 * bracketed fragment over the primary alias itself. Both walk the condition tree through
 * appendCondition and appendReference. These turn each group condition's key values from the Group
 * into equality or IS NULL tests, and they collect joins and predicates in the shared tables and
 * primaryPredicates lists. The args array is returned unchanged, as key values are written into
 * the text as literals.
 */
package ch.abacus.android.abaclik2.persistence.filter.internal;

import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.persistence.SQLiteUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QueryBuilder extends BasicQueryBuilder {

    public QueryBuilder(Filter filter, String primaryTableAlias) {
        super(filter, primaryTableAlias);
    }

    public QueryBuilder withOutBuf(StringBuilder out) {
        this.out = out;
        return this;
    }

    public String[] appendPredicate(Group group, String[] args) {
        // For primary alias p the inner copy of the root table is p_PREDICATE, which keeps its
        // columns apart from the outer query's.
        String predicateAlias = primaryTableAlias + "_PREDICATE";

        // One equality per key column ties the subquery row to the outer row, so EXISTS checks the
        // current primary row only.
        for (String keyCol : filter.primaryKeyCols) {
            String paymentStartVersionPredicate = getFullyQualifiedCols(primaryTableAlias, keyCol)
                    + " = " + getFullyQualifiedCols(predicateAlias, keyCol);
            primaryPredicates.add(paymentStartVersionPredicate);
        }

        // Group tests are built against the inner alias, so they restrict the subquery and not the
        // outer table.
        appendCondition(filter.rootCondition, predicateAlias, group, primaryPredicates);

        out.append("EXISTS (")
                .append("SELECT * FROM ").append(filter.rootCondition.table).append(' ').append(predicateAlias).append('\n');
        StringUtils.implode(tables, out, "\n");
        if (!primaryPredicates.isEmpty()) {
            out.append("\nWHERE\n");
            appendPredicates(out, primaryPredicates);
        }
        out.append("\n)");

        // Returned as given, since the key values are inlined and add no placeholders.
        return args;
    }

    public String[] appendRootPredicate(Group group, String[] args) {

        appendCondition(filter.rootCondition, primaryTableAlias, group, primaryPredicates);

        out.append("(");
        StringUtils.implode(tables, out, "\n");

        if (!primaryPredicates.isEmpty()) {
            appendPredicates(out, primaryPredicates);
        }

        out.append("\n)");

        return args;
    }

    private void appendCondition(Condition condition, String tableAlias, Group groupKey, Collection<CharSequence> out) {
        if (condition.subConditions != null) {
            for (Condition sub : condition.subConditions) {
                appendCondition(sub, tableAlias, groupKey, out);
            }
        }
        if (condition.references != null) {
            for (Reference ref : condition.references) {
                String refTableAlias = this.getTableAlias(ref);
                appendReference(tableAlias, ref, refTableAlias, groupKey);
            }
        }

        // group condition: match the group's key values
        if (condition.type == Condition.TYPE_GROUP) {
            // The key values line up with cols by index. When the group has no key for this
            // condition, every column is tested with IS NULL.
            Serializable[] values = groupKey.getConditionKey(condition.id);
            if (condition.cols != null) {
                for (int i = 0; i < condition.cols.length; i++) {
                    String col = condition.cols[i];
                    String colExpr = (condition.colExprs != null ? condition.colExprs[i] : null);
                    Serializable value = (values != null ? values[i] : null);
                    String exprWithProperAlias = getFinalColExpr(colExpr, tableAlias, col);
                    StringBuilder predicate = new StringBuilder();
                    if (value != null) {
                        predicate.append(exprWithProperAlias).append(" = ");

                        String strVal;
                        // Numbers go in as their toString text and strings as quoted literals; any
                        // other key type throws. Column kind with key "A" becomes the expression =
                        // the quoted literal for A.
                        if (value instanceof Number) {
                            strVal = value.toString();
                        } else if (value instanceof String) {
                            strVal = SQLiteUtils.quoteValue((String) value);
                        } else {
                            throw new IllegalArgumentException("Unsupported key value type: " + value.getClass());
                        }

                        predicate.append(strVal);
                    } else {
                        predicate.append(exprWithProperAlias).append(" IS NULL");
                    }
                    // Goes to primaryPredicates even inside a reference, so group tests always
                    // reach the outer predicate list.
                    this.primaryPredicates.add(predicate.toString());
                }
            }
        }

        if (condition.predicateExpr != null) {
            StringBuilder predicate = new StringBuilder();
            List<String> finalColExprs = new ArrayList<>();
            // As in the group query, a condition with a predicate expression must have cols.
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

    private void appendReference(String tableAlias, Reference ref, String refTableAlias, Group groupKey) {
        List<CharSequence> predicates = new ArrayList<>();
        StringBuilder table = new StringBuilder();
        // The slot reserved here keeps this join ahead of the joins its nested condition adds.
        tables.add(table); //reserve slot

        addTablePredicates(tableAlias, ref, refTableAlias, predicates);

        appendCondition(ref.condition, refTableAlias, groupKey, predicates);

        joinTable(table, ref, refTableAlias, predicates);
    }

}
