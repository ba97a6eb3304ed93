package ch.abacus.android.abaclik2.persistence.filter.builder;

import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.internal.Condition;
import ch.abacus.android.abaclik2.persistence.filter.internal.Reference;
import ch.abacus.android.lib.util.ArgUtils;
import ch.abacus.android.lib.util.StringUtils;

/**
 * Fluent builder for plain conditions. Methods that add columns or joins return criteria for the
 * new node, while transform and where return the receiver.
 */
public class Criteria extends BasicCriteria
{
	/**
	 * Creates new criteria based on a given filter and condition.
	 * @param filter the associated filter.
	 * @param condition the associated condition.
	 */
	public Criteria(Filter filter, Condition condition)
	{
		super(filter, condition);
	}

	/**
	 * Defines columns for the condition.
	 * @param cols the columns.
	 * @return the criteria of the newly defined columns.
	 */
	public Criteria withColumns(String[] cols)
	{
		// Plain columns make a type 1 subcondition reading the same table as this condition.
		Condition condition = this.createSubCondition(false, cols);
		return new Criteria(this.filter, condition);
	}

	/**
	 * Defines columns for the condition.
	 * @param col1 the first column.
	 * @param colN the next columns.
	 * @return the criteria of the newly defined columns.
	 */
	public Criteria withColumns(String col1, String... colN)
	{
		return this.withColumns(ArgUtils.concat(String.class, col1, colN));
	}

	/**
	 * Defines expressions for the column list of this condition.
	 * @param exprs the expressions.
	 * @return the receiver.
	 */
	public Criteria transform(String[] exprs)
	{
		this.setTransform(exprs);
		return this;
	}

	/**
	 * Defines expressions for the column list of this condition.
	 * @param a1st the first expression
	 * @param aNxt the next expressions.
	 * @return the receiver.
	 */
	public Criteria transform(String a1st, String... aNxt)
	{
		this.setTransform(a1st, aNxt);
		return this;
	}

	/**
	 * Applies a filter predicate to rows.
	 * @param expr the expression.
	 * @return the receiver.
	 */
	public Criteria where(String expr)
	{
		if (StringUtils.isNullOrBlank(expr)) {
			throw new IllegalArgumentException("Blank predicate");
		}
		// Each call wraps both sides in parentheses, so grouping follows call order:
		// where(a).where(b).orWhere(c) gives "((a) AND (b)) OR (c)".
		if (this.condition.predicateExpr == null) {
			this.condition.predicateExpr = expr;
		}
		else {
			this.condition.predicateExpr = "(" + this.condition.predicateExpr + ") AND (" + expr + ")";
		}
		return this;
	}

	/**
	 * Applies a filter predicate to rows.
	 * @param expr the expression.
	 * @return the receiver.
	 */
	public Criteria orWhere(String expr)
	{
		if (StringUtils.isNullOrBlank(expr)) {
			throw new IllegalArgumentException("Blank predicate");
		}
		if (this.condition.predicateExpr == null) {
			this.condition.predicateExpr = expr;
		}
		else {
			this.condition.predicateExpr = "(" + this.condition.predicateExpr + ") OR (" + expr + ")";
		}
		return this;
	}

	/**
	 * Defines columns by which groups of rows may form.
	 * @param cols the columns.
	 * @return the criteria of the newly defined columns.
	 */
	public GroupCriteria groupBy(String[] cols)
	{
		// Grouping uses a transformed (type 2) subcondition, the kind inGroup later turns into a
		// key match.
		Condition condition = this.createSubCondition(true, cols);
		return new GroupCriteria(this.filter, condition);
	}

	/**
	 * Defines columns by which groups of rows may form.
	 * @param a1st the first column.
	 * @param aNxt the next columns.
	 * @return the criteria of the newly defined columns.
	 */
	public GroupCriteria groupBy(String a1st, String... aNxt)
	{
		return this.groupBy(ArgUtils.concat(String.class, a1st, aNxt));
	}

	/**
	 * Defines columns to be selected by a query.
	 * @param cols the columns.
	 * @return the projection.
	 */
	public Projection emitColumns(String[] cols)
	{
		// Extra columns go onto this condition itself, not onto a subcondition.
		return BasicCriteria.emitColumns(this.condition, cols);
	}

	/**
	 * Defines columns to be selected by a query.
	 * @param col1 the first column.
	 * @param colN the next columns.
	 * @return the projection.
	 */
	public Projection emitColumns(String col1, String... colN)
	{
		return this.emitColumns(ArgUtils.concat(String.class, col1, colN));
	}

	/**
	 * Defines columns for the condition and a join relationship with the associated tables.
	 * @param tabname the table to join.
	 * @param tabcols the columns of the joined table.
	 * @return the criteria of the newly defined columns.
	 */
	public Criteria referencing(String tabname, String[] tabcols)
	{
		// The returned criteria works on the joined table's condition, not this one; tabcols must
		// match this condition's column count.
		Reference reference = this.createReference(false, tabname, tabcols);
		return new Criteria(this.filter, reference.condition);
	}

	/**
	 * Defines columns for the condition and a join relationship with the associated table.
	 * @param tabname the table to join.
	 * @param tabcol1 the first column to join.
	 * @param tabcolN the next columns to join.
	 * @return the criteria of the newly defined columns.
	 */
	public Criteria referencing(String tabname, String tabcol1, String... tabcolN)
	{
		return this.referencing(tabname, ArgUtils.concat(String.class, tabcol1, tabcolN));
	}

	/**
	 * Defines columns for the condition and an optional join relationship with the associated table.
	 * @param tabname the table to join.
	 * @param tabcols the columns of the joined table.
	 * @return the criteria of the newly defined columns.
	 */
	public Criteria referencingOptionally(String tabname, String[] tabcols)
	{
		// Same as referencing, but the join is optional (LEFT OUTER JOIN per createReference).
		Reference reference = this.createReference(true, tabname, tabcols);
		return new Criteria(this.filter, reference.condition);
	}

	/**
	 * Defines columns for the condition and an optional join relationship with the associated table.
	 * @param tabname the table to join.
	 * @param tabcol1 the first column to join.
	 * @param tabcolN the next columns to join.
	 * @return the criteria of the newly defined columns.
	 */
	public Criteria referencingOptionally(String tabname, String tabcol1, String... tabcolN)
	{
		return this.referencingOptionally(tabname, ArgUtils.concat(String.class, tabcol1, tabcolN));
	}
}
