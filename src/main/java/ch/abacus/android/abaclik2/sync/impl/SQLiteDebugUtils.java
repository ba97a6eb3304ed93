/*
 * Logs SQL results at verbose level under one tag, for debugging. Table dumps build a SELECT *
 * statement and hand it to dumpQuery. dumpQuery runs the statement and passes the cursor to
 * dumpCursor. dumpCursor prints a header of column names, then one comma-separated line per row,
 * between separator lines.
 */
package ch.abacus.android.abaclik2.sync.impl;

import android.database.Cursor;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.persistence.SQLiteUtils;

import java.util.Arrays;

public class SQLiteDebugUtils
{
    public static final String TAG = "sqlite-debug";

    public static void dumpQuery(SupportSQLiteDatabase db, String sql )
    {
        Log.v(TAG, "================================================================================");
        Log.v(TAG, sql);

        // try-with-resources closes the cursor after the dump, even if logging throws.
        try (Cursor cursor = db.query(sql))
        {
            dumpCursor(cursor);
        }
    }

    public static void dumpTable(SupportSQLiteDatabase db, String tableName )
    {
        dumpTable( db, new String[] {tableName} );
    }

    public static void dumpTable(SupportSQLiteDatabase db, String[] tables )
    {
        // The whole array goes to a single appendName call, so all the given names end up in one
        // statement.
        String statement = new RawStatementBuilder()
                .append("SELECT * FROM")
                .appendName(tables)
                .toString();
        dumpQuery(db, statement);
    }

    public static void dumpCursor( Cursor cursor )
    {
        Log.v(TAG, "================================================================================");
        // One array, sized to the column count, is reused first for the header and then for each
        // row.
        Object[] cols = new Object[cursor.getColumnCount()];
        for (int i = 0; i < cursor.getColumnCount(); i++)
        {
            cols[i] = cursor.getColumnName(i);
        }
        Log.v(TAG, StringUtils.implodeToCharSequence(Arrays.asList(cols), " | ").toString());
        Log.v(TAG, "--------------------------------------------------------------------------------");

        // moveToNext advances from the cursor's current position, so rows the cursor has already
        // passed are not printed.
        while (cursor.moveToNext())
        {
            for (int i = 0; i < cursor.getColumnCount(); i++)
            {
                cols[i] = SQLiteUtils.getObject(cursor, i);
            }
            Log.v(TAG, StringUtils.implodeToCharSequence(Arrays.asList(cols), ", ").toString());
        }

        Log.v(TAG, "================================================================================");
    }
}
