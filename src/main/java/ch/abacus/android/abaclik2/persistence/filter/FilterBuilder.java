/*
 * Starts a filter for one table: the constructor sets the root condition's table, stores the
 * primary key columns and wraps the root in a Criteria. Column and projection calls delegate to
 * that root criteria, which works on the same Filter instance. As a result build returns the
 * filter as shaped by every earlier call, not a copy.
 */
package ch.abacus.android.abaclik2.persistence.filter;

import ch.abacus.android.abaclik2.persistence.filter.builder.BasicCriteria;
import ch.abacus.android.abaclik2.persistence.filter.builder.Criteria;
import ch.abacus.android.abaclik2.persistence.filter.builder.Projection;
import ch.abacus.android.abaclik2.persistence.filter.internal.Condition;
import ch.abacus.android.lib.util.ArgUtils;

import java.util.Objects;

public class FilterBuilder {

    protected Filter filter;
    private Criteria rootCriteria;

    /**
     * @throws NullPointerException if tableName is <code>null</code>
     */
    public FilterBuilder(String tableName, String[] primaryKeyCols) {
        Objects.requireNonNull(tableName);
        filter = new Filter();
        Condition rootCondition = filter.rootCondition;
        rootCondition.table = tableName;
        filter.primaryKeyCols = primaryKeyCols;
        rootCriteria = new Criteria(filter, rootCondition);
    }

    public String getColumnReference(String column) {
        return rootCriteria.getColumnReference(column);
    }

    public Criteria withColumns(String[] columns) {
        return rootCriteria.withColumns(columns);
    }

    public Criteria withColumns(String col, String... more) {
        return rootCriteria.withColumns(col, more);
    }

    public Criteria inGroup(Filter filter, Group group) {
        // Builds the criteria on the passed filter rather than this builder's own, using the
        // condition that BasicCriteria.inGroup derives from both filters and the group.
        return new Criteria(filter, BasicCriteria.inGroup(this.filter, filter, group));
    }

    public Projection emitColumns(String[] columns) {
        return rootCriteria.emitColumns(columns);
    }

    public Projection emitColumns(String col, String... more) {
        return emitColumns(ArgUtils.concat(String.class, col, more));
    }

    public Filter build() {
        return filter;
    }
}
