/*
 * Mirrors GreenDaoCriteria for conditions created by groupBy. Its referencing,
 * referencingOptionally and withProperties calls translate greenDAO properties to column names and
 * return a new GreenDaoGroupCriteria scoped to the child condition, so group-only calls stay
 * available further down the chain. transform and emitAs change the current condition and return
 * this for chaining.
 */
package ch.abacus.android.abaclik2.persistence.filter.greendao;

import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.builder.GroupCriteria;
import ch.abacus.android.abaclik2.persistence.filter.internal.Condition;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoUtils;
import ch.abacus.android.lib.util.ArgUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/**
 * GroupCriteria for use with the GreenDAO ORM
 */
public class GreenDaoGroupCriteria extends GroupCriteria {
    public GreenDaoGroupCriteria(Filter filter, Condition condition) {
        super(filter, condition);
    }

    public GreenDaoGroupCriteria referencing(AbstractDao dao, Property[] foreignProperties) {
        String[] foreignCols = GreenDaoUtils.getColumnNames(foreignProperties);
        // The false flag marks a required reference, and referencingOptionally passes true. The
        // child condition of the new reference becomes the scope of the returned object.
        return new GreenDaoGroupCriteria(filter, createReference(false, dao.getTablename(), foreignCols).condition);
    }

    /** @see #referencing(AbstractDao, Property[]) */
    public GreenDaoGroupCriteria referencing(AbstractDao dao, Property foreignProperties, Property... moreForeignProperties) {
        return referencing(dao, ArgUtils.concat(Property.class, foreignProperties, moreForeignProperties));
    }

    public GreenDaoGroupCriteria referencingOptionally(AbstractDao dao, Property[] foreignProperties) {
        String[] foreignCols = GreenDaoUtils.getColumnNames(foreignProperties);
        return new GreenDaoGroupCriteria(filter, createReference(true, dao.getTablename(), foreignCols).condition);
    }

    /** @see #referencingOptionally(AbstractDao, Property[]) */
    public GreenDaoGroupCriteria referencingOptionally(AbstractDao dao, Property foreignProperties, Property... moreForeignProperties) {
        return referencingOptionally(dao, ArgUtils.concat(Property.class, foreignProperties, moreForeignProperties));
    }

    /**
     * Start a sub-condition referencing the specified columns in the parent criteria
     */
    public GreenDaoGroupCriteria withProperties(Property[] properties) {
        // createSubCondition gets false, so the nested condition is a plain column scope inside
        // the group rather than a new grouping.
        return new GreenDaoGroupCriteria(
                filter,
                createSubCondition(false, GreenDaoUtils.getColumnNames(properties)));
    }

    /** @see #withProperties(Property[]) */
    public GreenDaoGroupCriteria withProperties(Property property, Property... properties) {
        return withProperties(ArgUtils.concat(Property.class, property, properties));
    }

    /**
     * These are not overrides: they call GroupCriteria.setTransform and only narrow the return
     * type so chaining continues with this class.
     */
    public GreenDaoGroupCriteria transform(String[] transforms) {
        super.setTransform(transforms);
        return this;
    }

    public GreenDaoGroupCriteria transform(String transform, String... transforms) {
        super.setTransform(transform, transforms);
        return this;
    }

    /**
     * Overrides exist only to return GreenDaoGroupCriteria instead of the superclass type, so
     * Property-based calls can follow emitAs.
     */
    @Override
    public GreenDaoGroupCriteria emitAs(String[] aliases) {
        super.emitAs(aliases);
        return this;
    }

    @Override
    public GreenDaoGroupCriteria emitAs(String alias, String... aliases) {
        super.emitAs(alias, aliases);
        return this;
    }
}
