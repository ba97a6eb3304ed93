package ch.abacus.android.persistence;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.persistence.schema.ColDecl;
import ch.abacus.android.persistence.schema.Decl;
import ch.abacus.android.persistence.schema.IdxDecl;
import ch.abacus.android.persistence.schema.Type;

import com.google.common.collect.Iterables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteSchemaUtils
{
	private static final String TAG = SQLiteSchemaUtils.class.getName();

	/**
	 * Group indexes into CREATE_TABLE_PATTERN: 1 is the optional word between CREATE and TABLE, 2
	 * the table name, bare or quoted with doubled quotes inside, 3 the text inside the outer
	 * parentheses.
	 */
	public static final int CREATE_TABLE_GROUP_TYPE = 1;

	public static final int CREATE_TABLE_GROUP_NAME = 2;

	public static final int CREATE_TABLE_GROUP_DEFS = 3;

	// SQL:
	// CREATE <TYPE>? TABLE (IF NOT EXISTS)? <TABLENAME> ( <TABLE_DEFS> );
	public static final Pattern CREATE_TABLE_PATTERN = Pattern
			.compile("(?si)^\\s*" + "CREATE\\s*(\\w+)?\\s+TABLE\\s+" + "(?:IF\\s+NOT\\s+EXISTS\\s+)?" + "(\\w+|'(?:[^']|'')+'|\"(?:[^\"]|\"\")+\"|`(?:[^`]|``)+`)\\s*"
					+ "\\(" + "(.*?)" + "\\)" + "(?:\\s*;\\s*|$)+?");

	public static final int TABLE_DEF_GROUP_DEF = 1;

	/**
	 * Each find() yields one comma-separated definition; quoted sections are matched as whole
	 * units, so "'x,y' TEXT, b INT" gives "'x,y' TEXT" and then "b INT".
	 */
	public static final Pattern TABLE_DEF_PATTERN = Pattern
			.compile("(?si)\\s*" + "((?:\\s*(?:[^\"'`,\t\r\n ]+|'(?:[^']|'')*'|\"(?:[^\"]|\"\")*\"|`(?:[^`]|``)*`))+)+" + "\\s*" + "(?:,|$)");

	/**
	 * Passed as both the opening and the closing set to StringUtils.unquote when column names are
	 * taken from the CREATE text.
	 */
	public static final char[] QUOTE_CHARS = new char[]{'\'', '"', '`'};

	/**
	 * Adds the stored SQL of every schema object that has SQL text, leaving out sqlite_sequence in
	 * the query and android_metadata by name; statements are added without a trailing semicolon.
	 */
	public static void getSchemaScript(List<String> sqlBuffer, SupportSQLiteDatabase db)
	{
		Cursor c = db.query("SELECT name, sql FROM sqlite_master WHERE sql IS NOT NULL AND NAME != 'sqlite_sequence';", null);
		try
		{
			while (c.moveToNext())
			{
				String masterName = c.getString(0);
				String createStatement = c.getString(1);
				if (masterName.equalsIgnoreCase("android_metadata")) continue;
				sqlBuffer.add(createStatement);
			}
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * Same selection as getSchemaScript, but each statement is written followed by ";\n"; an
	 * IOException from the Appendable propagates after the cursor is closed.
	 */
	public static void appendSchemaScript(Appendable out, SupportSQLiteDatabase db) throws IOException
	{
		Cursor c = db.query("SELECT name, sql FROM sqlite_master WHERE sql IS NOT NULL AND NAME != 'sqlite_sequence';", null);
		try
		{
			while (c.moveToNext())
			{
				String masterName = c.getString(0);
				String createStatement = c.getString(1);
				if (masterName.equalsIgnoreCase("android_metadata")) continue;
				out.append(createStatement).append(";\n");
			}
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * Builds a case-insensitive MetaData, so column and index names inside each table match
	 * regardless of case.
	 */
	public static MetaData getSchemaMetadata(SupportSQLiteDatabase db, String schemaName)
	{
		MetaData metaData = new MetaData(false);
		readSchemaMetadata(metaData, db, schemaName);
		return metaData;
	}

	public static void readSchemaMetadata(MetaData metaData, SupportSQLiteDatabase db, String schemaName)
	{
		Pattern spacePattern = Pattern.compile("\\s+");

		metaData.clear();

		String tableName;
		String masterName;
		String masterType;
		Cursor tableCursor = db.query("SELECT type, name, sql FROM " + (schemaName != null ? SQLiteUtils.quoteName(schemaName) + "." : "")
				+ "sqlite_master WHERE type = 'table' COLLATE NOCASE;", null);
		try
		{
			Matcher mCreateTable = null;
			while (tableCursor.moveToNext())
			{
				masterType = tableCursor.getString(0);
				masterName = tableCursor.getString(1);
				String masterCreateStatement = tableCursor.getString(2);
				tableName = masterName;

				if (tableName.toLowerCase().startsWith("sqlite_")) continue;
				if (tableName.toLowerCase().equals("android_metadata")) continue;

				// One matcher is created for the first table and reset for each later one.
				if (mCreateTable == null) mCreateTable = CREATE_TABLE_PATTERN.matcher(masterCreateStatement);
				else mCreateTable.reset(masterCreateStatement);

				// Maps an unquoted column name to the tokens after its type, e.g. "a INTEGER NOT
				// NULL" gives "a" -> "NOT NULL"; definitions with fewer than three tokens add no
				// entry.
				Map<String, String> tableColumnConstraints = new HashMap<String, String>();
				boolean isCreateTableStatement = mCreateTable.matches();
				if (isCreateTableStatement)
				{
					String tableDefsStr = mCreateTable.group(CREATE_TABLE_GROUP_DEFS);
					Matcher mTableDef = TABLE_DEF_PATTERN.matcher(tableDefsStr);
					while (mTableDef.find())
					{
						String tableDefStr = mTableDef.group(TABLE_DEF_GROUP_DEF).trim();
						if (tableDefStr.isEmpty()) throw new IllegalStateException("empty def in: " + tableDefsStr);

						String[] defParts = spacePattern.split(tableDefStr);
						if (defParts.length <= 0) throw new AssertionError();

						if (defParts[0].equalsIgnoreCase("CONSTRAINT")) throw new AssertionError(
								"Table constraints are not supported by this test: " + masterCreateStatement);
						else if (defParts.length >= 3) tableColumnConstraints.put(StringUtils.unquote(defParts[0], QUOTE_CHARS, QUOTE_CHARS),
								StringUtils.nullSafeConcat(" ", Arrays.asList(Arrays.copyOfRange(defParts, 2, defParts.length))));
					}
				}
				else throw new AssertionError("SQL does not match: " + masterCreateStatement);

				// TABLE_INFO returns one row per column; an empty result adds no columns for the
				// table.
				Cursor columnCursor = db.query("PRAGMA " + (schemaName != null ? SQLiteUtils.quoteName(schemaName) + "." : "") + "TABLE_INFO("
						+ SQLiteUtils.quoteName(tableName) + ");", null);
				try
				{
					if (columnCursor.getCount() > 0 && columnCursor.getColumnCount() > 0)
					{
						int idxColName = columnCursor.getColumnIndexOrThrow("name");
						int idxType = columnCursor.getColumnIndexOrThrow("type");
						int idxNotNull = columnCursor.getColumnIndexOrThrow("notnull");
						int idxDefault = columnCursor.getColumnIndexOrThrow("dflt_value");
						int idxPrimaryKey = columnCursor.getColumnIndexOrThrow("pk");

						while (columnCursor.moveToNext())
						{
							String colName = columnCursor.getString(idxColName);
							String colType = columnCursor.getString(idxType);
							boolean colNotNull = columnCursor.getInt(idxNotNull) != 0;
							String colDefault = columnCursor.getString(idxDefault);
							boolean colPrimaryKey = columnCursor.getInt(idxPrimaryKey) != 0;

							ColDecl declaration = new ColDecl();
							declaration.masterName = tableName;
							declaration.masterType = masterType;
							declaration.name = colName;
							declaration.type = Type.forName(colType);
							declaration.notNull = colNotNull;
							declaration.dfltValue = colDefault;
							declaration.pk = colPrimaryKey;
							declaration.constraint = tableColumnConstraints.get(colName);
							// A column counts as unique when it is in the primary key or its
							// constraint text contains "unique" in any letter case.
							declaration.unique = (colPrimaryKey)
									|| (declaration.constraint != null && declaration.constraint.toLowerCase().contains("unique"));

							metaData.addCol(declaration);
						}
					}
				}
				finally
				{
					columnCursor.close();
				}

				// INDEX_LIST lists the table's indexes, including those SQLite creates itself.
				Cursor indexCursor = db.query("PRAGMA " + (schemaName != null ? SQLiteUtils.quoteName(schemaName) + "." : "") + "INDEX_LIST("
						+ SQLiteUtils.quoteName(tableName) + ");", null);
				try
				{
					if (indexCursor.getCount() > 0 && indexCursor.getColumnCount() > 0)
					{
						int idxIdxName = indexCursor.getColumnIndexOrThrow("name");
						int idxUnique = indexCursor.getColumnIndexOrThrow("unique");

						while (indexCursor.moveToNext())
						{
							IdxDecl idxDeclaration = new IdxDecl();
							String indexName = indexCursor.getString(idxIdxName);
							// Names starting with sqlite_ belong to indexes SQLite creates for
							// UNIQUE and PRIMARY KEY constraints. The constraint text above covers
							// only constraints on one column, so the columns of such an index are
							// marked unique here, as those of a primary key are.
							if (indexName.toLowerCase().startsWith("sqlite_"))
							{
								Cursor autoIdxCursor = db.query("PRAGMA " + (schemaName != null ? SQLiteUtils.quoteName(schemaName) + "." : "") + "INDEX_INFO("
										+ SQLiteUtils.quoteName(indexName) + ");", null);
								try
								{
									int idxCol = autoIdxCursor.getColumnIndexOrThrow("name");
									while (autoIdxCursor.moveToNext())
									{
										// getOrThrow raises NoSuchElementException if the index
										// names a column that TABLE_INFO did not report.
										metaData.getTableColumns(tableName).getOrThrow(autoIdxCursor.getString(idxCol)).unique = true;
									}
								}
								finally
								{
									autoIdxCursor.close();
								}
								// Automatic indexes are never added to metaData; only their
								// uniqueness is carried over onto columns.
								System.out.println("ignoring index: " + indexName);
								continue;
							}

							idxDeclaration.name = indexName;
							idxDeclaration.table = tableName;
							idxDeclaration.unique = indexCursor.getInt(idxUnique) != 0;

							Cursor idxInfoCursor = db.query("PRAGMA " + (schemaName != null ? SQLiteUtils.quoteName(schemaName) + "." : "") + "INDEX_INFO("
									+ SQLiteUtils.quoteName(idxDeclaration.name) + ");", null);
							try
							{
								int idxCol = idxInfoCursor.getColumnIndexOrThrow("name");
								// Sized from the row count so each INDEX_INFO row fills one slot,
								// in the order the cursor returns them.
								idxDeclaration.columns = new String[idxInfoCursor.getCount()];
								int i = 0;
								while (idxInfoCursor.moveToNext())
								{
									idxDeclaration.columns[i] = idxInfoCursor.getString(idxCol);
									i++;
								}

							}
							finally
							{
								idxInfoCursor.close();
							}

							metaData.addIdx(idxDeclaration);
						}
					}
				}
				finally
				{
					indexCursor.close();
				}
			}
		}
		finally
		{
			tableCursor.close();
		}
	}

	/**
	 * For each table, inserts five rows into its non-primary-key columns, using one compiled
	 * statement and one transaction per table.
	 */
	public static void insertTestData(SupportSQLiteDatabase db, String schemaName, Generator generator) throws Exception
	{

		MetaData meta = getSchemaMetadata(db, schemaName);

		for (Map.Entry<String, NameMap<ColDecl>> tableColumns : meta.getTableColumns().entrySet())
		{

			String tableName = tableColumns.getKey();

			List<ColDecl> colList = new ArrayList<ColDecl>();

			for (ColDecl column : tableColumns.getValue().values())
			{
				if (column.pk) // skip primary key columns
				continue;

				colList.add(column);
			}

			ColDecl[] cols = colList.toArray(new ColDecl[colList.size()]);

			// A column needs fresh values per row when it is unique itself or belongs to any
			// unique explicit index.
			boolean[] useUnique = new boolean[cols.length];
			boolean[] hasNull = new boolean[cols.length];

			nextCol: for (int icol = 0; icol < cols.length; ++icol)
			{
				ColDecl col = cols[icol];
				useUnique[icol] = col.unique;
				hasNull[icol] = col.notNull;
				if (useUnique[icol]) continue nextCol;
				for (IdxDecl index : meta.getIndicesWithColumn(col))
				{
					if (index.unique)
					{
						useUnique[icol] = true;
						continue nextCol;
					}
				}
			}

			StringBuilder sqlbuf = new StringBuilder();

			// Produces e.g. INSERT INTO "s"."t" ("a","b") VALUES(?,?); with one placeholder per
			// entry of cols, in the same order used for binding.
			sqlbuf.append("INSERT INTO ").append(schemaName != null ? SQLiteUtils.quoteName(schemaName) + "." : "")
					.append(SQLiteUtils.quoteName(tableName)).append(" (");

			// build column list

			int icol = 0;
			for (ColDecl col : cols)
			{
				if (icol > 0) sqlbuf.append(',');
				sqlbuf.append(SQLiteUtils.quoteName(col.name));
				icol++;
			}

			sqlbuf.append(") VALUES(");

			// build blank values
			for (int i = 0; i < cols.length; ++i)
			{
				if (i > 0) sqlbuf.append(',');
				sqlbuf.append('?');
			}
			sqlbuf.append(")").append(";");

			// prepare statement

			SupportSQLiteStatement st = db.compileStatement(sqlbuf.toString());
			try
			{
				db.beginTransaction();
				try
				{
					Object[] colValues = new Object[cols.length];

					// irow takes 0, 2, 4, 6 and 8, so five rows are inserted per table.
					for (int irow = 0; irow < 10; irow += 2)
					{

						st.clearBindings();

						// after the first row, non-unique columns reuse the previous row's value
						icol = 0;
						for (ColDecl col : cols)
						{
							// The first row generates every value; later rows rebind the stored
							// value for non-unique columns, so a plain TEXT column repeats one
							// string in all five rows while a unique one gets a new counter value
							// each time. Bind positions are icol + 1 because SQLite parameters
							// start at 1.
							boolean reassign = irow > 0 && !useUnique[icol];
							Object value;
							switch (col.type)
							{
								case TEXT:
									String stringValue;
									// The cast holds because the same branch stored this slot in
									// the previous row.
									if (reassign) stringValue = (String) colValues[icol];
									else stringValue = generator.nextString();
									value = stringValue;
									if (stringValue != null) st.bindString(icol + 1, stringValue);
									else st.bindNull(icol + 1);
									break;
								case BLOB:
									byte[] blobValue;
									if (reassign) blobValue = (byte[]) colValues[icol];
									else blobValue = generator.nextBlob();
									value = blobValue;
									if (blobValue != null) st.bindBlob(icol + 1, blobValue);
									else st.bindNull(icol + 1);
									break;
								case INTEGER:
									Long longValue;
									if (reassign) longValue = (Long) colValues[icol];
									else longValue = generator.nextLong();
									value = longValue;
									if (longValue != null) st.bindLong(icol + 1, longValue);
									else st.bindNull(icol + 1);
									break;
								case REAL:
									Double doubleValue;
									if (reassign) doubleValue = (Double) colValues[icol];
									else doubleValue = generator.nextDouble();
									value = doubleValue;
									if (doubleValue != null) st.bindDouble(icol + 1, doubleValue);
									else st.bindNull(icol + 1);
									break;
								default:
									throw new IllegalArgumentException("unsupported type: " + col.type);
							}

							// Stored so the next row can reuse it when the column is not unique.
							colValues[icol] = value;
							icol++;
						}

						st.executeInsert();
					}

					// Without this call endTransaction rolls the table's rows back, so an
					// exception discards only the current table; tables finished earlier stay
					// committed.
					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			}
			finally
			{
				st.close();
			}
		}
	}

	/**
	 * A null comparator gives natural, case-sensitive String order; otherwise
	 * CASE_INSENSITIVE_ORDER makes "Name" and "name" one key.
	 */
	public static class NameMap<T> extends TreeMap<String, T>
	{
		public NameMap(boolean caseSensitive)
		{
			super(caseSensitive ? null : String.CASE_INSENSITIVE_ORDER);
		}

		/**
		 * A key mapped to a stored null value also throws.
		 */
		public T getOrThrow(String key)
		{
			T value = get(key);
			if (value == null) throw new NoSuchElementException("No such column: " + key);
			return value;
		}
	}

	/**
	 * The outer maps are HashMaps keyed by the exact table name; only the inner NameMaps follow
	 * caseSensitive.
	 */
	public static class MetaData
	{
		private final Map<String, NameMap<ColDecl>> tableColumns = new HashMap<String, NameMap<ColDecl>>();

		private final Map<String, NameMap<IdxDecl>> tableIndices = new HashMap<String, NameMap<IdxDecl>>();

		private boolean caseSensitive = false;

		public MetaData(boolean caseSensitive)
		{
			super();
			this.caseSensitive = caseSensitive;
		}

		/**
		 * Creates the table's map on first use; a second column with the same name replaces the
		 * first.
		 */
		public void addCol(ColDecl column)
		{
			NameMap<ColDecl> map = tableColumns.get(column.masterName);
			if (map == null)
			{
				map = new NameMap<ColDecl>(caseSensitive);
				tableColumns.put(column.masterName, map);
			}
			map.put(column.name, column);
		}

		/**
		 * Same lazy creation as addCol; an index with an existing name replaces the earlier one.
		 */
		public void addIdx(IdxDecl index)
		{
			NameMap<IdxDecl> idxMap = tableIndices.get(index.table);
			if (idxMap == null)
			{
				idxMap = new NameMap<IdxDecl>(caseSensitive);
				tableIndices.put(index.table, idxMap);
			}
			idxMap.put(index.name, index);
		}

		/**
		 * Returns the internal map itself, so changes by callers affect this MetaData.
		 */
		public Map<String, NameMap<ColDecl>> getTableColumns()
		{
			return tableColumns;
		}

		public Map<String, NameMap<IdxDecl>> getTableIndices()
		{
			return tableIndices;
		}

		public NameMap<ColDecl> getTableColumns(String table)
		{
			return tableColumns.get(table);
		}

		public NameMap<IdxDecl> getTableIndices(String table)
		{
			return tableIndices.get(table);
		}

		/**
		 * Column names are compared with equals, so matching is case-sensitive even when the
		 * NameMaps are not; a table without indexes yields Collections.emptySet(), which cannot be
		 * modified.
		 */
		public Set<IdxDecl> getIndicesWithColumn(String table, String column)
		{
			NameMap<IdxDecl> indices = getTableIndices(table);
			if (indices != null && !indices.isEmpty())
			{
				Set<IdxDecl> ind = new HashSet<IdxDecl>();
				for (IdxDecl index : indices.values())
				{
					for (String indexCol : index.columns)
					{
						if (indexCol.equals(column)) ind.add(index);
					}
				}
				return ind;
			}
			else
			{
				return Collections.emptySet();
			}
		}

		public Set<IdxDecl> getIndicesWithColumn(ColDecl column)
		{
			return getIndicesWithColumn(column.masterName, column.name);
		}

		/**
		 * Chains each table's column collection into one Iterable, visiting tables in HashMap
		 * order without copying the columns.
		 */
		public Iterable<ColDecl> getColumns()
		{
			List<Iterable<ColDecl>> col = new ArrayList<Iterable<ColDecl>>();
			for (NameMap<ColDecl> cols : tableColumns.values())
			{
				col.add(cols.values());
			}
			return Iterables.concat(col);
		}

		/**
		 * Same chaining as getColumns, over each table's indexes.
		 */
		public Iterable<IdxDecl> getIndices()
		{
			List<Iterable<IdxDecl>> cols = new ArrayList<Iterable<IdxDecl>>();
			for (NameMap<IdxDecl> col : tableIndices.values())
			{
				cols.add(col.values());
			}
			return Iterables.concat(cols);
		}

		/**
		 * Drops every table entry, so the next read starts with no columns or indexes.
		 */
		public void clear()
		{
			tableColumns.clear();
			tableIndices.clear();
		}

	}

	/**
	 * Delegates to the natural ordering that Decl defines.
	 */
	public static class DeclComparator<T extends Decl<T>> implements Comparator<T>
	{
		@Override
		public int compare(T lhs, T rhs)
		{
			return lhs.compareTo(rhs);
		}
	}

	/**
	 * Orders declarations by the text of their fully qualified names alone.
	 */
	public static class DeclIdentityComparator<T extends Decl<T>> implements Comparator<T>
	{
		@Override
		public int compare(T lhs, T rhs)
		{
			return lhs.getFullyQualifiedName().compareTo(rhs.getFullyQualifiedName());
		}
	}

	/**
	 * Every next call takes the next value of one shared counter, so values stay distinct across
	 * types: nextLong gives 0, then nextDouble 1.127, nextString "StringValue2", nextBlob the
	 * bytes of 3.
	 */
	public static class Generator
	{
		private Random random = new Random(1231241824);

		/**
		 * AtomicLong hands out each number once even when callers run concurrently.
		 */
		private AtomicLong count = new AtomicLong();

		public Generator()
		{
			super();
		}

		public long nextLong()
		{
			return count.getAndIncrement();
		}

		public double nextDouble()
		{
			return count.getAndIncrement() + 0.127;
		}

		public String nextString()
		{
			return "StringValue" + count.getAndIncrement();
		}

		public byte[] nextBlob()
		{
			return longToByteArray(count.getAndIncrement());
		}

		/**
		 * Handles TEXT, BLOB and INTEGER; any other type throws IllegalArgumentException.
		 */
		public Object nextValue(Type type)
		{
			switch (type)
			{
				case TEXT:
					return nextString();
				case BLOB:
					return nextBlob();
				case INTEGER:
					return nextLong();
				default:
					throw new IllegalArgumentException("unsupported type: " + type);
			}
		}

		/**
		 * Writes the eight bytes most significant first, e.g. 258 becomes {0,0,0,0,0,0,1,2}.
		 */
		public static byte[] longToByteArray(long value)
		{
			return new byte[]{
					(byte) (value >> 56),
					(byte) (value >> 48),
					(byte) (value >> 40),
					(byte) (value >> 32),
					(byte) (value >> 24),
					(byte) (value >> 16),
					(byte) (value >> 8),
					(byte) value};
		}
	}
}
