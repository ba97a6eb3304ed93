package ch.abacus.android.abaclik2.persistence.filter.builder;

import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.internal.Condition;
import ch.abacus.android.lib.util.ArgUtils;

/**
 * Criteria for a grouping subcondition; its columns form the group key, which emitAs can also
 * select.
 */
public class GroupCriteria extends BasicCriteria
{
	/**
	 * Creates new criteria based on a given filter and condition.
	 * @param filter the associated filter.
	 * @param condition the associated condition.
	 */
	public GroupCriteria(Filter filter, Condition condition)
	{
		super(filter, condition);
	}

	/**
	 * Defines names of the emitted columns of the grouped columns.
	 * @param names the names of the emitted columns.
	 * @return the receiver.
	 */
	public GroupCriteria emitAs(String[] names)
	{
		// Check consistency
		if (names.length != this.condition.cols.length) {
			throw new IllegalArgumentException("number of extra names must equal the number of specified columns");
		}

		// Emit columns
		this.condition.extraCols = append(this.condition.extraCols, this.condition.cols, String.class);
		// These arrays are extended without null padding, so they stay aligned only if they had
		// equal lengths before this call.
		this.condition.extraColExprs = append(this.condition.extraColExprs, this.condition.colExprs, String.class);
		this.condition.extraNames = append(this.condition.extraNames, names, String.class);

		return this;
	}

	/**
	 * Defines names of the emitted columns of the grouped columns.
	 * @param name1 the name of the first emitted column.
	 * @param nameN the names of the next emitted columns.
	 * @return the receiver.
	 */
	public GroupCriteria emitAs(String name1, String... nameN)
	{
		return this.emitAs(ArgUtils.concat(String.class, name1, nameN));
	}
}
