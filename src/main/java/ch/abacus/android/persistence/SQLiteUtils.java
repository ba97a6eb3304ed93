package ch.abacus.android.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.lib.util.StringUtils;

import com.google.common.collect.ObjectArrays;
import com.google.common.io.CharStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for SQLite quoting, selection arguments, ordering clauses, script splitting and
 * file snapshots.
 */
@SuppressWarnings("UnusedDeclaration")
public class SQLiteUtils {

	private static final String TAG = SQLiteUtils.class.getName();

	/** Matches one script statement with its preceding comment lines and terminating semicolons. */
	public static final Pattern SQLITE_STATEMENT_PATTERN =
			Pattern.compile("(?s)(?:\\s*(?:#|--)+[^\\r\\n]*[\\r\\n]+)*\\s*((?:[^\"'`;]|(?:\"(?:[^\"]|\"\")*\")+|(?:'(?:[^']|'')*')+|(?:`(?:[^`]|``)*`)+)*)(?:\\s*;\\s*)+");

	/**
	 * Index of the capture group in SQLITE_STATEMENT_PATTERN that holds the statement text,
	 * without leading comment lines or trailing semicolons.
	 */
	public static final int SQLITE_STATEMENT_GROUP_UNTERMINATED_STATEMENT = 1;

	/**
	 * Names are wrapped in backticks, so a keyword or a name with spaces can appear in generated
	 * SQL.
	 */
	public static void quoteName(StringBuilder builder, String s) {
		StringUtils.quote(builder, s, '`', '`');
	}

	/**
	 * Values are wrapped in single quotes, the SQL string literal form.
	 */
	public static void quoteValue(StringBuilder builder, String s) {
		StringUtils.quote(builder, s, '\'', '\'');
	}

	public static String quoteName(String s) {
		// A capacity of the length plus two fits the opening and closing quote when nothing inside
		// needs escaping.
		final StringBuilder builder = new StringBuilder(s.length() + 2);
		quoteName(builder, s);
		return builder.toString();
	}

	public static String quoteValue(String s) {
		final StringBuilder builder = new StringBuilder(s.length() + 2);
		quoteValue(builder, s);
		return builder.toString();
	}

	/**
	 * Extracts a date value from a result set which a timestamp in {@code YYYY-MM-DD HH:mm:ss} format.
	 *
	 * @param cursor   the result set
	 * @param column   the selected column index
	 * @param timeZone the time zone of the timestamp
	 * @return a date value
	 */
	public static Date getDate(Cursor cursor, int column, TimeZone timeZone) {
		// A new format is made on each call because SimpleDateFormat is not thread-safe. The zone
		// must be set before parsing because the stored text carries no offset.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(timeZone);
		try {
			return df.parse(cursor.getString(column));
		}
		catch (ParseException e) {
			// Text that does not fit the pattern is treated as a broken invariant, not as a
			// recoverable error.
			throw new AssertionError(e);
		}
	}

	/**
	 * Extracts a single value from a result set.
	 *
	 * @param cursor the result set
	 * @param column the selected column index
	 * @return a {@link Serializable} object, which is castable to {@code String}, {@code Long},
	 *         {@code Double} or {@code byte[]}
	 */
	public static Serializable getObject(Cursor cursor, int column) {
		// Maps the SQLite storage class of the value to the matching Java type. NULL yields null.
		switch (cursor.getType(column)) {
		case Cursor.FIELD_TYPE_NULL:
			return null;
		case Cursor.FIELD_TYPE_INTEGER:
			return cursor.getLong(column);
		case Cursor.FIELD_TYPE_FLOAT:
			return cursor.getDouble(column);
		case Cursor.FIELD_TYPE_STRING:
			return cursor.getString(column);
		case Cursor.FIELD_TYPE_BLOB:
			return cursor.getBlob(column);
		}
		// Reached only for a type code the switch does not handle.
		throw new IllegalStateException();
	}

	/**
	 * Extends the values in the 'where' expression.
	 *
	 * @param a first argument list (may be {@code null})
	 * @param b second argument list (may be {@code null})
	 * @return concatenation of {@code a} and {@code b}
	 */
	public static String[] appendSelectionArgs(String[] a, String[] b) {
		String[] result;
		// If one side is null or empty, the other array itself is returned, not a copy. If both
		// are, the result is b, which may be null.
		if (a == null || a.length == 0) {
			result = b;
		}
		else if (b == null || b.length == 0) {
			result = a;
		}
		else
			result = ObjectArrays.concat(a, b, String.class);
		return result;
	}

	/**
	 * Extends the values in the 'where' expression.
	 *
	 * @param args argument list (may be {@code null})
	 * @param b    object to be formatted as selection argument and appended to {@code args}
	 * @return concatenation of {@code args} and {@code b}
	 * @throws IllegalArgumentException if {@code b} is {@code null}
	 */
	public static String[] appendSelectionArg(String[] args, String b) {
		String[] result;
		// Null is rejected; a null args array gives a one-element array.
		if (b == null)
			throw new IllegalArgumentException("b cannot be null");
		else if (args == null)
			return new String[]{b};
		else
			result = ObjectArrays.concat(args, b);
		return result;
	}

	/**
	 * Extends the values in the 'where' expression.
	 *
	 * @param args argument list (may be {@code null})
	 * @param b    object to be formatted as selection argument and appended to {@code args}
	 * @return concatenation of {@code args} and {@code b}
	 */
	public static String[] appendSelectionArg(String[] args, int b) {
		return appendSelectionArg(args, toSelectionArg(b));
	}

	/**
	 * Extends the values in the 'where' expression.
	 *
	 * @param args argument list (may be {@code null})
	 * @param b    object to be formatted as selection argument and appended to {@code args}
	 * @return concatenation of {@code args} and {@code b}
	 */
	public static String[] appendSelectionArg(String[] args, long b) {
		return appendSelectionArg(args, toSelectionArg(b));
	}

	/**
	 * Formats a date value as selection argument.
	 *
	 * @param value the date
	 * @return a decimal string representing the Epoche
	 */
	public static String toSelectionArg(Date value) {
		// Dates bind as milliseconds since the epoch, so one second after the epoch becomes
		// "1000". The column must store the same unit.
		return Long.toString(value.getTime());
	}

	public static String toSelectionArg(String value) {
		return value;
	}

	public static String toSelectionArg(Integer value) {
		return Integer.toString(value);
	}

	public static String toSelectionArg(Long value) {
		return Long.toString(value);
	}

	public static String toSelectionArg(Boolean value) {
		// SQLite has no boolean type, so 1 and 0 are used. Here and in the Integer and Long
		// overloads the value must not be null, because unboxing throws.
		return value ? "1" : "0";
	}

	/**
	 * Formats a date value as SQL expression.
	 *
	 * @param value the date
	 * @return a date literal or 'NULL'
	 */
	public static String toConstExpr(Date value) {
		// Null becomes the keyword NULL. The result is spliced into SQL text, not bound as an
		// argument.
		return value == null ? "NULL" : Long.toString(value.getTime());
	}

	public static String toConstExpr(Integer value) {
		return value == null ? "NULL" : Integer.toString(value);
	}

	public static String toConstExpr(Long value) {
		return value == null ? "NULL" : Long.toString(value);
	}

	public static String toConstExpr(Boolean value) {
		return value == null ? "NULL" : value ? "1" : "0";
	}

	public static String toConstExpr(String value) {
		// Strings are the only values quoted; numbers are emitted bare.
		return value == null ? "NULL" : quoteValue(value);
	}

	/**
	 * Returns the direction suffix for an ORDER BY term. It is null when both order and
	 * defaultOrder are null, so the caller must handle a missing suffix.
	 */
	public static String getOrderDeclaration(Order order, Order defaultOrder) {
		if (order == null)
			order = defaultOrder;
		if (order != null)
			switch (order) {
			case ASC:
				return "ASC";
			case ASC_NUMERIC:
				// Adding 0 makes the sort numeric, so "9" sorts before "10" instead of after it.
				return "+ 0 ASC";
			case DESC:
				return "DESC";
			case DESC_NUMERIC:
				return "+ 0 DESC";
			case ASC_CI:
				// Needs a collation named UNICODE on the connection; otherwise the query fails.
				return "COLLATE UNICODE ASC";
			case DESC_CI:
				return "COLLATE UNICODE DESC";
			}
		return null;
	}

	/**
	 * Drops as many objects of the database as possible. After this call, there should be no tables and indices, just
	 * the 'sqlite_sequence' table which cannot be dropped and, unless {@code includeAutoIds} is set, the
	 * 'android_metadata' table.
	 *
	 * @param db             the database
	 * @param includeAutoIds whether the 'android_metadata' table should also be dropped
	 */
	public static void clearDatabase(SupportSQLiteDatabase db, boolean includeAutoIds) {
		// Names are collected first and dropped only after the cursor is closed, so the schema is
		// not changed while sqlite_master is being read.
		List<String> tableNames = new ArrayList<>();

		Cursor cursor = db.query("SELECT * FROM sqlite_master WHERE type='table' AND tbl_name != 'sqlite_sequence';", null);
		try {
			while (cursor.moveToNext()) {
				// Column 1 of sqlite_master is the object name.
				String tableName = cursor.getString(1);
				if (!includeAutoIds && tableName.equalsIgnoreCase("android_metadata"))
					continue;
				tableNames.add(tableName);
			}
		}
		finally {
			cursor.close();
		}

		for (String tableName : tableNames) {
			// In SQLite, dropping a table also drops its indices and triggers.
			db.execSQL("DROP TABLE IF EXISTS " + quoteName(tableName) + ";");
		}
	}

	public static void splitScript(List<String> out, Pattern separator, int group, InputStream is)
			throws IOException {
		// The whole script is read into memory as UTF-8. Closing the reader also closes the
		// stream.
		InputStreamReader r = new InputStreamReader(is, "UTF-8");
		String script;
		try {
			script = CharStreams.toString(r);
		}
		finally {
			r.close();
		}

		Matcher matcher = separator.matcher(script);
		int end = 0;
		while (matcher.find()) {
			end = matcher.end();
			// The statement is trimmed and given exactly one semicolon: "  CREATE TABLE t(a) ;;"
			// yields "CREATE TABLE t(a);".
			String statement = matcher.group(group).trim();
			if (!statement.endsWith(";"))
				statement = statement + ";";
			out.add(statement);
		}
		if (end != script.length())
			throw new IllegalArgumentException("Unexpected characters at offset " + end);
	}

	public static void splitScript(List<String> out, InputStream is) throws IOException {
		splitScript(out, SQLITE_STATEMENT_PATTERN, SQLITE_STATEMENT_GROUP_UNTERMINATED_STATEMENT, is);
	}

	/**
	 * Statements run one at a time with no transaction here. On failure the statement is logged
	 * and the exception is rethrown, so earlier statements stay applied unless the caller holds a
	 * transaction.
	 */
	public static void executeScript(SupportSQLiteDatabase db, List<String> statements) {
		for (String statement : statements) {
			try {
				db.execSQL(statement);
			}
			catch (SQLiteException e) {
				Log.e(TAG, "Statement failed: " + statement, e);
				throw e;
			}
		}
	}

	/**
	 * Copies an existing sqlite database to a snapshot file.
	 *
	 * @param sourceDB  the source database
	 * @param targetDB  the target database file
	 * @param overwrite whether an existing {@code targetDB} file shall be overwritten
	 * @throws IOException if any I/O problem occurs
	 */
	public static void createSnapshot(SupportSQLiteDatabase sourceDB, File targetDB, boolean overwrite)
			throws IOException {
		// An existing target is deleted only when overwrite is set.
		if (targetDB.exists()) {
			if (!overwrite)
				throw new IOException("Target file already exists: " + targetDB);
			else if (!targetDB.delete())
				throw new IOException("Failed to delete target file: " + targetDB);
		}

		File sourceFile = new File(sourceDB.getPath());
		if (!sourceFile.exists())
			throw new IOException("Source file does not exist: " + sourceFile);
		else if (!sourceFile.isFile())
			throw new IOException("Source file is not a regular file: " + sourceFile);

		try {
			// A transaction is held during the copy so writes to the source database wait until
			// the file has been copied. No data is written, so ending it without marking success
			// has no effect.
			sourceDB.beginTransaction();
			Files.copy(sourceFile, targetDB);
		}
		finally {
			sourceDB.endTransaction();
		}
	}

	private static void checkNonNullElements(String[] a) {
		if (a != null)
			for (String b : a)
				if (b == null)
					throw new IllegalArgumentException("detected null parameter");
	}

	private static void checkNonNull(String a) {
		if (a == null)
			throw new IllegalArgumentException("detected null parameter");
	}

}
