/*
 * Opens a platform SQLite database file at the given path with the given flags and wraps it in the
 * support-library database interface.
 */
package androidx.sqlite.db.framework;

import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class FrameworkSQLiteDatabaseFactory {
    public SupportSQLiteDatabase open(String path, int openFlags) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, openFlags);
        return new FrameworkSQLiteDatabase(db);
    }
}
