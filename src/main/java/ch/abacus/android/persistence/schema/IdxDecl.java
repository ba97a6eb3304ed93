/*
 * Holds one index: its name, table, indexed column names and a nullable unique flag. equals and
 * hashCode compare the columns in their stored order. getFullyQualifiedName sorts a copy of them
 * first, so the same columns listed in a different order give one name but unequal objects.
 */
package ch.abacus.android.persistence.schema;

import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.persistence.SQLiteUtils;

import java.util.Arrays;

/**
 * Index of columns in a table.
 */
public class IdxDecl implements Decl<IdxDecl> {
	public String name;

	public String table;

	public String[] columns;

	public Boolean unique;

	@Override
	public String getFullyQualifiedName() {
		// Sorting a clone leaves the stored column order untouched for equals and hashCode; a null
		// columns array throws NullPointerException here.
		String[] cols = columns.clone();
		Arrays.sort(cols);
		StringBuilder b = new StringBuilder();
		SQLiteUtils.quoteName(b, table);
		b.append('/');
		SQLiteUtils.quoteName(b, name);
		b.append('[');
		// Each column is backtick-quoted by the appender and joined with the comma separator
		// inside the brackets.
		b.append(StringUtils.implode(cols, ",", new StringUtils.Appender<String>() {
			@Override
			public void append(StringBuilder builder, String col) {
				SQLiteUtils.quoteName(builder, col);
			}
		}));
		return b.append(']').toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		IdxDecl idxDecl = (IdxDecl) o;

		if (name != null ? !name.equals(idxDecl.name) : idxDecl.name != null) return false;
		if (table != null ? !table.equals(idxDecl.table) : idxDecl.table != null) return false;
		if (!Arrays.equals(columns, idxDecl.columns)) return false;
		return unique != null ? unique.equals(idxDecl.unique) : idxDecl.unique == null;
	}

	@Override
	public int hashCode() {
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (table != null ? table.hashCode() : 0);
		result = 31 * result + (columns != null ? Arrays.hashCode(columns) : 0);
		result = 31 * result + (unique != null ? unique.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "IdxDecl{" + "name='" + name + '\'' + ", table='" + table + '\'' +
				", columns=" + Arrays.toString(columns) + ", unique=" + unique + '}';
	}

	@Override
	public int compareTo(IdxDecl idxDecl) {
		return toString().compareTo(idxDecl.toString());
	}
}
