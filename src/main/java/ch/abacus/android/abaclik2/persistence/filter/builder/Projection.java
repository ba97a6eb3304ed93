package ch.abacus.android.abaclik2.persistence.filter.builder;

import ch.abacus.android.lib.util.ArgUtils;

/**
 * This is a handle for one batch of extra columns from emitColumns. For non-empty columns,
 * transform and as may each be called at most once, in the order the projections were created.
 */
public abstract class Projection
{
	/**
	 * Defines expressions to get values of a set of columns.
	 * @param exprs the expressions.
	 * @return the projection.
	 */
	public abstract Projection transform(String[] exprs);

	/**
	 * Defines expressions to get values of a set of columns.
	 * @param expr1 the first expression.
	 * @param exprN the next expressions.
	 * @return the projection.
	 */
	public final Projection transform(String expr1, String... exprN)
	{
		return this.transform(ArgUtils.concat(String.class, expr1, exprN));
	}

	/**
	 * Defines column aliases to emit a set of columns in the query result.
	 * @param names the aliases of the emitted columns.
	 */
	public abstract void as(String[] names);

	/**
	 * Defines column aliases to emit a set of columns in the query result.
	 * @param first the first alias of the emitted columns.
	 * @param last the next aliases of the emitted columns.
	 */
	public final void as(String first, String... last)
	{
		this.as(ArgUtils.concat(String.class, first, last));
	}
}
