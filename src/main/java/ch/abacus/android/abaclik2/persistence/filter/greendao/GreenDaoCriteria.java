/*
 * Adapts the generic Criteria builder to greenDAO: each method turns Property objects into column
 * names through GreenDaoUtils and passes them to the inherited createReference, createSubCondition
 * or emitColumns. The referencing, referencingOptionally, withProperties and groupBy calls each
 * return a new criteria object. That object is bound to the same filter but scoped to the child
 * condition just created, so a call chain descends one level per call. The overridden transform,
 * where and orWhere calls change the current condition and return this, keeping chains on the same
 * level. Most varargs overloads join the leading property and the rest into one array before
 * calling the array overload.
 */
package ch.abacus.android.abaclik2.persistence.filter.greendao;

import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.builder.Criteria;
import ch.abacus.android.abaclik2.persistence.filter.builder.Projection;
import ch.abacus.android.abaclik2.persistence.filter.internal.Condition;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoUtils;
import ch.abacus.android.lib.util.ArgUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

public class GreenDaoCriteria extends Criteria {
    public GreenDaoCriteria(Filter filter, Condition condition) {
        super(filter, condition);
    }

    /**
     * @param property a property of the same table as the primary
     */
    public String getPropertyReference(Property property) {
        // Only the property's column name reaches getColumnReference, and the table it belongs to
        // is never checked.
        return super.getColumnReference(property.columnName);
    }

    /**
     * Start a sub-condition referencing the specified DAO of a related table
     */
    public GreenDaoCriteria referencing(AbstractDao dao, Property[] foreignProperties) {
        String[] foreignCols = GreenDaoUtils.getColumnNames(foreignProperties);
        // The false flag is the only difference from referencingOptionally, which passes true. The
        // returned criteria is scoped to the condition held by the new reference, not to this one.
        return new GreenDaoCriteria(filter, createReference(false, dao.getTablename(), foreignCols).condition);
    }

    /** @see #referencing(AbstractDao, Property[]) */
    public GreenDaoCriteria referencing(AbstractDao dao, Property foreignProperties, Property... moreForeignProperties) {
        // ArgUtils.concat builds a single Property[] from the first argument plus the varargs, so
        // a call with one property gives a one-element array.
        return referencing(dao, ArgUtils.concat(Property.class, foreignProperties, moreForeignProperties));
    }

    /**
     * Like {@link #referencing(AbstractDao, Property[])} with the exception that
     * matching an empty record of the the related table is allowed, i.e. an
     * OUTER JOIN is emitted.
     */
    public GreenDaoCriteria referencingOptionally(AbstractDao dao, Property[] foreignProperties) {
        String[] foreignCols = GreenDaoUtils.getColumnNames(foreignProperties);
        return new GreenDaoCriteria(filter, createReference(true, dao.getTablename(), foreignCols).condition);
    }

    /** @see #referencingOptionally(AbstractDao, Property[]) */
    public GreenDaoCriteria referencingOptionally(AbstractDao dao, Property foreignProperties, Property... moreForeignProperties) {
        return referencingOptionally(dao, ArgUtils.concat(Property.class, foreignProperties, moreForeignProperties));
    }

    /**
     * Start a sub-condition referencing the specified columns in the parent criteria
     */
    public GreenDaoCriteria withProperties(Property[] properties) {
        // createSubCondition gets false here and true in groupBy, so the sub-condition built by
        // this method is not a grouping one.
        return new GreenDaoCriteria(
                filter,
                createSubCondition(false, GreenDaoUtils.getColumnNames(properties)));
    }

    /** @see #withProperties(Property[]) */
    public GreenDaoCriteria withProperties(Property property, Property... properties) {
        return withProperties(ArgUtils.concat(Property.class, property, properties));
    }

    /**
     * Overrides only narrow the return type to GreenDaoCriteria, so a chain such as
     * where(...).withProperties(...) keeps the Property-based methods.
     */
    @Override
    public GreenDaoCriteria transform(String[] transforms) {
        super.transform(transforms);
        return this;
    }

    @Override
    public GreenDaoCriteria transform(String transform, String... transforms) {
        super.transform(transform, transforms);
        return this;
    }

    @Override
    public GreenDaoCriteria where(String predicateExpr) {
        super.where(predicateExpr);
        return this;
    }

    @Override
    public GreenDaoCriteria orWhere(String predicateExpr) {
        super.orWhere(predicateExpr);
        return this;
    }

    /**
     * Start a sub-condition that groups by the specified arguments.
     */
    public GreenDaoGroupCriteria groupBy(Property[] cols) {
        // The result is a GreenDaoGroupCriteria rather than a GreenDaoCriteria, which makes
        // group-only calls such as emitAs available on the new sub-condition.
        return new GreenDaoGroupCriteria(filter, createSubCondition(true, GreenDaoUtils.getColumnNames(cols)));
    }

    public GreenDaoGroupCriteria groupBy(Property col, Property... cols) {
        // Unlike the other varargs overloads, this one does not concatenate properties. It passes
        // the first column name separately to a createSubCondition overload that takes a leading
        // column.
        return new GreenDaoGroupCriteria(
                filter,
                createSubCondition(true, col.columnName, GreenDaoUtils.getColumnNames(cols)));
    }

    public Projection emitProperties(Property[] properties) {
        // Returns a Projection instead of a criteria, so no further filtering calls can be chained
        // after emitting columns.
        return super.emitColumns(GreenDaoUtils.getColumnNames(properties));
    }

    public Projection emitProperties(Property property, Property... properties) {
        return super.emitColumns(property.columnName, GreenDaoUtils.getColumnNames(properties));
    }
}
