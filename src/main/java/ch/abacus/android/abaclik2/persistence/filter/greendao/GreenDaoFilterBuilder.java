/*
 * Entry point for building a Filter over one greenDAO entity. The constructor passes the DAO's
 * table name and primary-key columns to FilterBuilder, then wraps the filter's root condition in a
 * single GreenDaoCriteria. withProperties, groupBy and emitProperties forward to that criteria, so
 * each of them starts from the root condition of the primary table.
 */
package ch.abacus.android.abaclik2.persistence.filter.greendao;

import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.FilterBuilder;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.abaclik2.persistence.filter.builder.BasicCriteria;
import ch.abacus.android.abaclik2.persistence.filter.builder.Projection;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

public class GreenDaoFilterBuilder extends FilterBuilder {
    private final GreenDaoCriteria criteriaBuilder;

    public <K, T>
    GreenDaoFilterBuilder(AbstractDao<K, T> dao) {
        super(dao.getTablename(), dao.getPkColumns());
        // filter is created by the superclass constructor, so this wrapper can only be built after
        // super() has run.
        criteriaBuilder = new GreenDaoCriteria(filter, filter.rootCondition);
    }

    /**
     * @param property a property of the same table as the primary
     */
    public String getPropertyReference(Property property) {
        return super.getColumnReference(property.columnName);
    }

    /**
     * Start a condition for the specified columns in the primary table
     */
    public GreenDaoCriteria withProperties(Property[] properties) {
        return criteriaBuilder.withProperties(properties);
    }

    /** @see #withProperties(Property[]) */
    public GreenDaoCriteria withProperties(Property property, Property... properties) {
        return criteriaBuilder.withProperties(property, properties);
    }

    /**
     * Start a sub-condition that groups by the specified arguments.
     */
    public GreenDaoGroupCriteria groupBy(Property[] cols) {
        return criteriaBuilder.groupBy(cols);
    }

    public GreenDaoGroupCriteria groupBy(Property col, Property... cols) {
        return criteriaBuilder.groupBy(col, cols);
    }

    @Override
    public GreenDaoCriteria inGroup(Filter referencedFilter, Group reference) {
        // The returned criteria is bound to referencedFilter, not to this builder's filter.
        // BasicCriteria.inGroup receives both filters to build the linking condition.
        return new GreenDaoCriteria(referencedFilter, BasicCriteria.inGroup(filter, referencedFilter, reference));
    }

    public Projection emitProperties(Property[] properties) {
        return criteriaBuilder.emitProperties(properties);
    }

    public Projection emitProperties(Property property, Property... properties) {
        return criteriaBuilder.emitProperties(property, properties);
    }
}
