/*
 * Compares the schemas of two databases. It reads column and index metadata for each one through
 * SQLiteSchemaUtils.getSchemaMetadata, then builds one Diff per kind using the same pair of
 * comparators. isEmpty and toString both treat a null field as having no differences. toString
 * lists conflicting pairs first, then extra and then missing entries, one line each.
 */
package ch.abacus.android.persistence;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.persistence.schema.ColDecl;
import ch.abacus.android.persistence.schema.IdxDecl;

import java.util.Map;

public class SchemaDiff {

	public Diff<ColDecl> cols;

	public Diff<IdxDecl> indexes;

	public static SchemaDiff diffDBSchemas(SupportSQLiteDatabase actual, SupportSQLiteDatabase expected) {
		return diffMetaData(SQLiteSchemaUtils.getSchemaMetadata(actual, null),
				SQLiteSchemaUtils.getSchemaMetadata(expected, null));
	}

	public static SchemaDiff diffMetaData(SQLiteSchemaUtils.MetaData actual, SQLiteSchemaUtils.MetaData expected) {
		SchemaDiff diff = new SchemaDiff();
		// Both diffs take the actual side first and use a content comparator plus an identity
		// comparator from SQLiteSchemaUtils.
		diff.cols = Diff.create(actual.getColumns(), expected.getColumns(),
				new SQLiteSchemaUtils.DeclComparator(), new SQLiteSchemaUtils.DeclIdentityComparator());
		diff.indexes = Diff.create(actual.getIndices(), expected.getIndices(),
				new SQLiteSchemaUtils.DeclComparator(), new SQLiteSchemaUtils.DeclIdentityComparator());
		return diff;
	}

	public boolean isEmpty() {
		return (this.cols == null || this.cols.isEmpty()) &&
				(this.indexes == null || this.indexes.isEmpty());
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();

		if (this.cols != null && !this.cols.isEmpty())
			printDiff(b, this.cols, "column");

		if (this.indexes != null && !this.indexes.isEmpty())
			printDiff(b, this.indexes, "index");

		return b.toString();
	}

	private static <T> void printDiff(StringBuilder b, Diff<T> diff, String entity) {
		// Each conflicting entry prints two lines, the key and then its mapped value after "with";
		// the padding lines the values up with the extra and missing lines.
		for (Map.Entry<T, T> pair : diff.conflicting.entrySet()) {
			b.append("conflicting ").append(entity).append("  : ").append(pair.getKey()).append('\n')
					.append("with ").append(entity).append("           ").append(pair.getValue()).append('\n');
		}
		for (T decl : diff.extra) {
			b.append("extra ").append(entity).append("      : ").append(decl).append('\n');
		}
		for (T decl : diff.missing) {
			b.append("missing ").append(entity).append("    : ").append(decl).append('\n');
		}
	}

}
