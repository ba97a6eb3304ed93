/*
 * Holds one table column as read from schema metadata: the owning table's name and type, the
 * column's name, affinity, flags, default value and primary-key flag. equals and hashCode cover
 * every field, and compareTo orders by the toString text. getFullyQualifiedName identifies the
 * column only by its table and column names, each quoted with backticks.
 */
package ch.abacus.android.persistence.schema;

import ch.abacus.android.persistence.SQLiteUtils;

/**
 * Column declaration in a table.
 */
public class ColDecl implements Decl<ColDecl> {

	public String masterName;

	public String masterType;

	public String name;

	public Type type;

	public boolean unique;

	public boolean notNull;

	public String dfltValue;

	/**
	 * Boxed so that an unknown value (null) stays distinct from false in equals and hashCode.
	 */
	public Boolean pk;

	public String constraint;

	/**
	 * Example: table orders, column id gives `orders`/`id`, so two declarations of the same column
	 * that differ in type or flags share this name.
	 */
	@Override
	public String getFullyQualifiedName() {
		StringBuilder b = new StringBuilder();
		SQLiteUtils.quoteName(b, masterName);
		b.append('/');
		SQLiteUtils.quoteName(b, name);
		return b.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ColDecl colDecl = (ColDecl) o;

		if (unique != colDecl.unique) return false;
		if (notNull != colDecl.notNull) return false;
		if (masterName != null ? !masterName.equals(colDecl.masterName) : colDecl.masterName != null) return false;
		if (masterType != null ? !masterType.equals(colDecl.masterType) : colDecl.masterType != null) return false;
		if (name != null ? !name.equals(colDecl.name) : colDecl.name != null) return false;
		if (type != colDecl.type) return false;
		if (dfltValue != null ? !dfltValue.equals(colDecl.dfltValue) : colDecl.dfltValue != null) return false;
		if (pk != null ? !pk.equals(colDecl.pk) : colDecl.pk != null) return false;
		return constraint != null ? constraint.equals(colDecl.constraint) : colDecl.constraint == null;
	}

	@Override
	public int hashCode() {
		int result = masterName != null ? masterName.hashCode() : 0;
		result = 31 * result + (masterType != null ? masterType.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (type != null ? type.hashCode() : 0);
		result = 31 * result + (unique ? 1 : 0);
		result = 31 * result + (notNull ? 1 : 0);
		result = 31 * result + (dfltValue != null ? dfltValue.hashCode() : 0);
		result = 31 * result + (pk != null ? pk.hashCode() : 0);
		result = 31 * result + (constraint != null ? constraint.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "ColDecl{" + "masterName='" + masterName + '\'' + ", masterType='" + masterType + '\'' +
				", name='" + name + '\'' + ", type=" + type + ", unique=" + unique + ", notNull=" + notNull +
				", dfltValue='" + dfltValue + '\'' + ", pk=" + pk + ", constraint='" + constraint + '\'' + '}';
	}

	/**
	 * Order is lexical on the whole text, so masterName decides first, then masterType, then name;
	 * a null argument throws NullPointerException.
	 */
	@Override
	public int compareTo(ColDecl colDecl) {
		return toString().compareTo(colDecl.toString());
	}

}
