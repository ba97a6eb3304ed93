package ch.abacus.android.abaclik2.persistence.filter.builder;

import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.FilterUtils;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.abaclik2.persistence.filter.internal.BasicQueryBuilder;
import ch.abacus.android.abaclik2.persistence.filter.internal.Condition;
import ch.abacus.android.abaclik2.persistence.filter.internal.Reference;
import ch.abacus.android.lib.util.ArgUtils;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.persistence.SQLiteUtils;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;

public class BasicCriteria
{
	/**
	 * The associated filter.
	 */
	protected final Filter filter;
	/**
	 * The associated condition.
	 */
	protected final Condition condition;

	/**
	 * Creates new criteria based on a given filter and condition.
	 * @param filter the associated filter.
	 * @param condition the associated condition.
	 */
	public BasicCriteria(Filter filter, Condition condition)
	{
		this.filter	   = filter;
		this.condition = condition;
	}

	/**
	 * Gets the unique identifier of this criteria.
	 * @return the unique identifier of this criteria.
	 */
	public int getId()
	{
		// -1 stands for criteria without a condition; the other methods dereference the condition
		// and need it set.
		return this.condition != null ? this.condition.id : -1;
	}

	/**
	 * Gets the column reference for a column of the condition.
	 * @param column the column.
	 * @return the column reference.
	 */
	public String getColumnReference(String column)
	{
		// This builds e.g. "{7:name}" for condition id 7 and column "name", which ties the
		// reference to the current condition id.
		return new StringBuilder().append('{')
								  .append(this.condition.id)
								  .append(':')
								  .append(column)
								  .append('}').toString();
	}

	/**
	 * Creates a subcondition.
	 * @param transformed <code>true</code> if expressions for the columns will be used to get the column values (i.e. create a virtual table); <code>false</code> if columns will be used as is.
	 * @param cols the column list.
	 * @return the subcondition.
	 */
	protected Condition createSubCondition(boolean transformed, String[] cols)
	{
		return BasicCriteria.createSubCondition(this.filter, this.condition, transformed, cols);
	}

	/**
	 * Creates a subcondition.
	 * @param transformed <code>true</code> if expressions for the columns will be used to get the column values (i.e. create a virtual table); <code>false</code> if columns will be used as is.
	 * @param col1 the first column.
	 * @param colN the next columns.
	 * @return the subcondition.
	 */
	protected Condition createSubCondition(boolean transformed, String col1, String... colN)
	{
		return this.createSubCondition(transformed, ArgUtils.concat(String.class, col1, colN));
	}

	/**
	 * Defines expressions for the column list of this condition.
	 * @param exprs the expressions.
	 */
	protected void setTransform(String[] exprs)
	{
		// Expressions replace the columns one to one, so the counts must match; the array is
		// stored as given, not copied.
		if (this.condition.cols.length != exprs.length) {
			throw new IllegalArgumentException("number of expressions must equal the number of specified columns");
		}
		this.condition.colExprs = exprs;
	}

	/**
	 * Defines expressions for the column list of this condition.
	 * @param expr1 the first expression
	 * @param exprN the next expressions.
	 */
	protected void setTransform(String expr1, String... exprN)
	{
		this.setTransform(ArgUtils.concat(String.class, expr1, exprN));
	}

	/**
	 * Creates a reference for the condition.
	 * @param optional <code>true</code> if the joined table is created as if it were subquery optionally referenced (results in LEFT OUTER JOIN); <code>false</code> if the joined table is created as if it were a subquery mandatorily referenced (results in INNER JOIN).
	 * @param tabname the name of the joined table.
	 * @param cols the column list.
	 * @return the reference.
	 */
	protected Reference createReference(boolean optional, String tabname, String[] cols)
	{
		return BasicCriteria.createReference(this.filter, this.condition, optional, tabname, cols);
	}

	/**
	 * Creates a reference for the condition.
	 * @param optional <code>true</code> if the joined table is created as if it were subquery optionally referenced (results in LEFT OUTER JOIN); <code>false</code> if the joined table is created as if it were a subquery mandatorily referenced (results in INNER JOIN).
	 * @param tabname the name of the joined table.
	 * @param tabcol1 the first column of the joined table.
	 * @param tabcolN the next columns of the joined table.
	 * @return the reference.
	 */
	protected Reference createReference(boolean optional, String tabname, String tabcol1, String... tabcolN)
	{
		return this.createReference(optional, tabname, ArgUtils.concat(String.class, tabcol1, tabcolN));
	}

	/**
	 * Creates a subcondition.
	 * @param filter the associated filter.
	 * @param parent the parent condition.
	 * @param transformed <code>true</code> if expressions for the columns will be used to get the column values (i.e. create a virtual table); <code>false</code> if columns will be used as is.
	 * @param cols the column list.
	 * @return the subcondition.
	 */
	public static Condition createSubCondition(Filter filter, Condition parent, boolean transformed, String[] cols)
	{
		// type 2 for transformed columns, type 1 for plain columns
		Condition condition = filter.newCondition(transformed ? Condition.TYPE_GROUP : Condition.TYPE_REGULAR);

		// The subcondition reads the parent's table; only the column list differs.
		condition.table 		= parent.table;
		condition.cols  		= cols;
		// The new node is not part of the tree until it is registered with the parent here.
		parent.subConditions    = BasicCriteria.append(parent.subConditions, condition, Condition.class);

		return condition;
	}

	/**
	 * Creates a subcondition.
	 * @param filter the associated filter.
	 * @param parent the parent condition.
	 * @param transformed <code>true</code> if expressions for the columns will be used to get the column values (i.e. create a virtual table); <code>false</code> if columns will be used as is.
	 * @param col1 the first column.
	 * @param colN the next columns.
	 * @return the subcondition.
	 */
	public static Condition createSubCondition(Filter filter, Condition parent, boolean transformed, String col1, String... colN)
	{
		return createSubCondition(filter, parent, transformed, ArgUtils.concat(String.class, col1, colN));
	}

	/**
	 * Creates a reference for the condition.
	 * @param filter the associated filter.
	 * @param parent the parent condition.
	 * @param optional <code>true</code> if the joined table is created as if it were subquery optionally referenced (results in LEFT OUTER JOIN); <code>false</code> if the joined table is created as if it were a subquery mandatorily referenced (results in INNER JOIN).
	 * @param tabname the name of the joined table.
	 * @param tabcols the column list of the joined table.
	 * @return the reference.
	 */
	public static Reference createReference(Filter filter, Condition parent, boolean optional, String tabname, String[] tabcols)
	{
		if (tabname == null || tabcols == null) {
			throw new NullPointerException();
		}
		// Columns pair up by position: parent (a, b) with joined (x, y) pairs a with x and b with
		// y.
		if (tabcols.length != parent.cols.length) {
			throw new IllegalArgumentException("number of target columns must equal the number of specified columns");
		}

		Reference reference   = new Reference();
		reference.optional 	  = optional;
		// The local side reuses the parent's column array, and the joined condition (always type
		// 1) inherits the parent's column expressions; both arrays are shared, not copied.
		reference.cols 		  = parent.cols;
		reference.foreignCols = tabcols;

		Condition condition   = filter.newCondition(Condition.TYPE_REGULAR);
		condition.table       = tabname;
		condition.cols		  = tabcols;
		condition.colExprs    = parent.colExprs;
		reference.condition   = condition;
		parent.references     = BasicCriteria.append(parent.references, reference, Reference.class);

		return reference;
	}

	/**
	 * Converts a filter (a "virtual table") into a condition that constraints a filter to the primary key values of a group.
	 * @param groupFilter the filter in a group.
	 * @param filter the filter to constraint.
	 * @param group the group specialiser of the table.
	 * @return the condition of the filter to constraint.
	 */
	public static Condition inGroup(Filter groupFilter, Filter filter, Group group)
	{
		// Check primary table
		if (!filter.rootCondition.table.equals(groupFilter.rootCondition.table)) {
			throw new IllegalArgumentException("Mismatching primary tables: '" + filter.rootCondition.table + "' <> '" + groupFilter.rootCondition.table + "'");
		}

		// Create new condition tree
		Condition root = filter.rootCondition.clone();
		// Group keys are looked up by the ids of the original tree, so this runs before the clone
		// is renumbered; original and clone must have the same shape.
		applyGroupKey(filter.rootCondition, group, root);

		// Relocate condition tree into group filter and adjust expressions
		BiMap<Integer, Integer> oldToNewId = HashBiMap.create();
		// relocateIds fills the map that relocateExpressions reads, so this order is required;
		// every node of the clone gets a fresh id from groupFilter.
		relocateIds(groupFilter, root, oldToNewId);
		relocateExpressions(root, oldToNewId);

		// Append condition tree
		groupFilter.rootCondition.subConditions = append(groupFilter.rootCondition.subConditions, root, Condition.class);

		return root;
	}

	/**
	 * Moves conditions in a tree to another filter.
	 * @param filter the target filter.
	 * @param node the root of the condition tree to move.
	 * @param oldToNewId the mapping from new id to old id.
	 */
	private static void relocateIds(Filter filter, Condition node, BiMap<Integer, Integer> oldToNewId)
	{
		int oldId = node.id;
		node.id = filter.newConditionId();
		// The map is keyed by the new id with the old id as value, e.g. 12 -> 3 when node 3
		// becomes 12. A repeated new id aborts the relocation, leaving the nodes visited so far
		// already renumbered.
		if (oldToNewId.put(node.id, oldId) != null) {
			throw new IllegalStateException("Duplicate condition id: " + node.id);
		}

		if (node.subConditions != null) {
			for (Condition subCondition : node.subConditions) {
				relocateIds(filter, subCondition, oldToNewId);
			}
		}
		if (node.references != null) {
			for (Reference reference : node.references) {
				relocateIds(filter, reference.condition, oldToNewId);
			}
		}
	}

	/**
	 * Updates the expressions in a condition tree.
	 * @param node the root of the condition tree.
	 * @param oldToNewId the mapping between new and old ids.
	 */
	private static void relocateExpressions(Condition node, BiMap<Integer, Integer> oldToNewId)
	{
		node.predicateExpr = relocateExpr(oldToNewId, node.predicateExpr);
		
		if (node.colExprs != null) {
			// Column expressions are rewritten in place, so every holder of the same array sees
			// the new ids.
			relocateExprs(node.colExprs, oldToNewId);
		}
		if (node.subConditions != null) {
			for (Condition subCondition : node.subConditions) {
				relocateExpressions(subCondition, oldToNewId);
			}
		}
		if (node.references != null) {
			for (Reference reference : node.references) {
				relocateExpressions(reference.condition, oldToNewId);
				if (reference.exprs != null) {
					relocateExprs(reference.exprs, oldToNewId);
				}
			}
		}
	}

	/**
	 * Updates an expression.
	 * @param oldToNewId the mapping between new and old ids.
	 * @param expr the expression to update.
	 * @return the updated expression or <code>null</code>.
	 */
	private static String relocateExpr(BiMap<Integer, Integer> oldToNewId, String expr)
	{
		// A missing predicate stays null instead of becoming an empty string.
		if (expr != null) {
			StringBuilder sb = new StringBuilder();
			BasicQueryBuilder.relocateExpressions(sb, expr, oldToNewId);
			return sb.toString();
		}
		return null;
	}

	/**
	 * Updates a list of expressions.
	 * @param exprs the expressions to update.
	 * @param oldToNewId the mapping between new and old ids.
	 */
	private static void relocateExprs(String[] exprs, BiMap<Integer, Integer> oldToNewId)
	{
		for (int i = 0; i < exprs.length; ++i) {
			if (exprs[i] != null) {
				StringBuilder sb = new StringBuilder();
				BasicQueryBuilder.relocateExpressions(sb, exprs[i], oldToNewId);
				exprs[i] = sb.toString();
			}
		}
	}

	/**
	 * Applies a group key to a condition tree.
	 * @param origNode the original node.
	 * @param group the group to apply.
	 * @param targetNode the target node.
	 */
	private static void applyGroupKey(Condition origNode, Group group, Condition targetNode)
	{
		// Group key predicate for grouping conditions (type 2 becomes type 3)
		if (targetNode.type == Condition.TYPE_GROUP) {
			targetNode.type = Condition.TYPE_GROUP_ENTRY;
			// This flips the current negation instead of setting it, so a node that was already
			// negated ends up not negated.
			if (FilterUtils.getReferenceState(group, origNode.id) == Group.ReferenceState.UNREFERENCED) {
				targetNode.negate = !targetNode.negate;
			}

			targetNode.extraCols     = null;
			targetNode.extraColExprs = null;
			targetNode.extraNames    = null;

			Serializable[] groupKey = group.getConditionKey(origNode.id);
			// The key needs exactly one value per grouped column; a missing key is rejected like a
			// size mismatch.
			if (groupKey == null || groupKey.length != targetNode.cols.length) {
				throw new IllegalArgumentException("Mismatching element counts for group key and columns");
			}
			int elementCount = 0;

			StringBuilder sb = new StringBuilder();

			if (targetNode.predicateExpr != null) {
				sb.append('(').append(targetNode.predicateExpr).append(')');
				++elementCount;
			}
			for (int colIndex = 0; colIndex < targetNode.cols.length; ++colIndex) {
				Serializable element = groupKey[colIndex];
				// Columns are addressed by position, "{0}", "{1}", not by the "{id:column}" form
				// of getColumnReference.
				String colRef = '{' + Integer.toString(colIndex) + '}';
				// For predicate p and key (5, null) this builds "(p) AND {0} = 5 AND {1} IS NULL".
				// The predicate counts as an element, so the first key term is joined with AND
				// too.
				if (elementCount++ > 0) {
					sb.append(" AND ");
				}
				if (element != null) {
					sb.append(colRef).append(" = ");
					// Numbers are written as is; strings and any other value (via toString) are
					// quoted through SQLiteUtils.
					if (element instanceof Number) {
						sb.append(element);
					}
					else if (element instanceof String) {
						sb.append(SQLiteUtils.quoteValue((String)element));
					}
					else {
						sb.append(SQLiteUtils.quoteValue(element.toString()));
					}
				}
				else {
					// SQL never matches NULL with =, so a null key value needs IS NULL.
					sb.append(colRef).append(" IS NULL");
				}
			}

			// This is only blank with no predicate and no columns; the predicate is then cleared
			// rather than left empty.
			if (!StringUtils.isNullOrBlank(sb)) {
				targetNode.predicateExpr = sb.toString();
			}
			else {
				targetNode.predicateExpr = null;
			}
		}

		// Recurse
		if (targetNode.subConditions != null) {
			// The clone and the original are walked in step by position, which needs both to have
			// the same children in the same order.
			for (int i = 0; i < targetNode.subConditions.length; ++i) {
				applyGroupKey(origNode.subConditions[i], group, targetNode.subConditions[i]);
			}
		}
		if (targetNode.references != null) {
			for (int i = 0; i < targetNode.references.length; ++i) {
				applyGroupKey(origNode.references[i].condition, group, targetNode.references[i].condition);
			}
		}
	}

	/**
	 * Creates a projection to select specific columns.
	 * @param condition the condition to add the selected columns to.
	 * @param cols the columns to add.
	 * @return a projection.
	 */
	protected static Projection emitColumns(final Condition condition, final String[] cols)
	{
		// This is the position of these columns in extraCols, captured before the append;
		// transform and as place their values at this same position.
		int equivIndex = condition.extraCols != null ? condition.extraCols.length : 0;
		condition.extraCols = append(condition.extraCols, cols, String.class);

		return new Projection()
		{
			/**
			 * The start index of these columns in the extra columns array.
			 */
			private final int index = equivIndex;

			public Projection transform(String[] exprs)
			{
				if (exprs.length != cols.length) {
					throw new IllegalArgumentException("number of expressions must equal the initially specified columns");
				}
				// This pads with nulls up to the start position so the three extra arrays stay
				// aligned. For example, if extraCols held 3 entries and extraColExprs 1, two null
				// slots precede the expressions at index 3. For non-empty columns, a second call
				// fails because the gap turns negative, and so does a call after a later
				// projection's transform.
				int newIndex = this.index - (condition.extraColExprs != null ? condition.extraColExprs.length : 0);
				if (newIndex < 0) {
					throw new IllegalStateException("Inconsistent array sizes");
				}
				condition.extraColExprs = append(condition.extraColExprs, newIndex, exprs, String.class);
				return this;
			}

			public void as(String[] names)
			{
				if (names.length != cols.length) {
					throw new IllegalArgumentException("number of names must equal the initially specified columns");
				}
				// Same alignment rule as transform, applied to extraNames.
				int newIndex = this.index - (condition.extraNames != null ? condition.extraNames.length : 0);
				if (newIndex < 0) {
					throw new IllegalStateException("Inconsistent array sizes");
				}
				condition.extraNames = append(condition.extraNames, newIndex, names, String.class);
			}
		};
	}

	/**
	 * Appends an element to an array.
	 * @param <E> the type of array elements.
	 * @param array the array or <code>null</code> to create a new array.
	 * @param index the element index.
	 * @param element the element to append.
	 * @param type the type of the array to create.
	 * @return the enlarged array or a newly created array.
	 */
	public static <E> E[] append(E[] array, int index, E element, Class<E> type)
	{
		// index counts null slots left between the existing elements and the new one; it is not an
		// absolute position. For example, length 2 with index 3 gives length 6, with the element
		// at 5 and slots 2 to 4 null. With a null array the element lands at index itself.
		E[] newArray;
		if (array == null) {
			if (index > 0) {
				newArray = (E[]) Array.newInstance(type, index + 1);
				newArray[index] = element;
			}
			else {
				newArray = (E[]) Array.newInstance(type, 1);
				newArray[0] = element;
			}
		}
		else {
			newArray = Arrays.copyOf(array, index + array.length + 1);
			newArray[index + array.length] = element;
		}
		return newArray;
	}

	/**
	 * Appends an element to an array.
	 * @param <E> the type of array elements.
	 * @param array the array or <code>null</code> to create a new array.
	 * @param element the element to append.
	 * @param type the type of the array to create.
	 * @return the enlarged array or a newly created array.
	 */
	public static <E> E[] append(E[] array, E element, Class<E> type)
	{
		return append(array, 0, element, type);
	}

	/**
	 * Appends elements to an array.
	 * @param <E> the type of array elements.
	 * @param array the array or <code>null</code> to create a new array.
	 * @param index the start index of the appended elements.
	 * @param elements the elements to append.
	 * @param type the type of the array to create.
	 * @return the enlarged array or a newly created array.
	 */
	public static <E> E[] append(E[] array, int index, E[] elements, Class<E> type)
	{
		E[] newArray;
		if (array == null) {
			if (index > 0) {
				newArray = (E[]) Array.newInstance(type, index + elements.length);
				System.arraycopy(elements, 0, newArray, index, elements.length);
			}
			else {
				// The caller's elements array itself is returned, not a copy, so the result shares
				// storage with it.
				newArray = elements;// no need to create and fill new array
			}
		}
		else {
			// This follows the same gap rule as the single-element form: the elements start at
			// array.length + index.
			newArray = Arrays.copyOf(array, index + array.length + elements.length);
			System.arraycopy(elements, 0, newArray, index + array.length, elements.length);
		}
		return newArray;
	}

	/**
	 * Appends elements to an array.
	 * @param <E> the type of array elements.
	 * @param array the array or <code>null</code> to create a new array.
	 * @param elements the elements to append.
	 * @param type the type of the array to create.
	 * @return the enlarged array or a newly created array.
	 */
	public static <E> E[] append(E[] array, E[] elements, Class<E> type)
	{
		return append(array, 0, elements, type);
	}
}
