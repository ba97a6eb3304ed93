/*
 * Gives the app SQLite access through the androidx SupportSQLite framework factories. It provides
 * a helper factory, opens a database directly from a path and flags, and defines the bit flags
 * that the open call takes.
 */
package ch.abacus.android.persistence;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabaseFactory;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

/**
 * Wrapper class for SQLite operations.
 */
public class SQLite {

    public static SupportSQLiteOpenHelper.Factory getOpenHelperFactory(Context context) throws Exception
    {
        return new FrameworkSQLiteOpenHelperFactory();
    }

    public static SupportSQLiteDatabase open(Context context, String path, int flags) throws Exception
    {
        // The flags are passed on unchanged to the framework factory.
        return new FrameworkSQLiteDatabaseFactory().open(path, flags);
    }

    /**
     * Flags for opening a database.
     */
    public static final int OPEN_READWRITE = 0x00000000;
    public static final int OPEN_READONLY = 0x00000001;
    /**
     * Flags combine with bitwise OR. For example, OPEN_READWRITE | CREATE_IF_NECESSARY gives
     * 0x10000000, which opens the database for writing and creates the file when it is absent.
     */
    public static final int CREATE_IF_NECESSARY   =0x10000000;
    public static final int ENABLE_WRITE_AHEAD_LOGGING = 0x20000000;
    // use if there is no need to use localized collators
    public static final int NO_LOCALIZED_COLLATORS =  0x00000010;
}
