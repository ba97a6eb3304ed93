/*
 * Adapts an androidx SupportSQLiteDatabase to greenDAO's Database interface so greenDAO can run on
 * it. Each call is forwarded to the wrapped database. compileStatement wraps each compiled
 * SupportSQLiteStatement in an anonymous DatabaseStatement that forwards the same way. The raw
 * getters return the wrapped androidx objects, and the IOException that close may throw is
 * rethrown unchecked because greenDAO's close declares none.
 */
package ch.abacus.android.abaclik2.application;

import android.database.Cursor;
import android.database.SQLException;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.IOException;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

public class GreenDaoSupportDatabase implements Database {
    /**
     * Not checked for null; a null delegate fails on the first forwarded call.
     */
    private final SupportSQLiteDatabase delegate;

    public GreenDaoSupportDatabase(SupportSQLiteDatabase delegate) {
        this.delegate = delegate;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        // SupportSQLiteDatabase has no rawQuery, so the selection strings go to query, which binds
        // them in order to the ? placeholders.
        return this.delegate.query(sql, selectionArgs);
    }

    public void execSQL(String sql) throws SQLException {
        this.delegate.execSQL(sql);
    }

    /**
     * Usual SQLite pattern: begin, do the work, call setTransactionSuccessful, then call
     * endTransaction in a finally block. Changes commit only if marked successful before
     * endTransaction.
     */
    public void beginTransaction() {
        this.delegate.beginTransaction();
    }

    public void endTransaction() {
        this.delegate.endTransaction();
    }

    public boolean inTransaction() {
        return this.delegate.inTransaction();
    }

    public void setTransactionSuccessful() {
        this.delegate.setTransactionSuccessful();
    }

    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        this.delegate.execSQL(sql, bindArgs);
    }

    public DatabaseStatement compileStatement(final String sql) {
        return new DatabaseStatement() {
            // Compiled once per compileStatement call and reused for every bind and execute on
            // this wrapper.
            private final SupportSQLiteStatement delegate = GreenDaoSupportDatabase.this.delegate.compileStatement(sql);

            public void execute() {
                this.delegate.execute();
            }

            public long simpleQueryForLong() {
                return this.delegate.simpleQueryForLong();
            }

            // Bind indices start at 1, as in SQLite.
            public void bindNull(int index) {
                this.delegate.bindNull(index);
            }

            public long executeInsert() {
                return this.delegate.executeInsert();
            }

            public void bindString(int index, String string) {
                this.delegate.bindString(index, string);
            }

            public void bindBlob(int index, byte[] value) {
                this.delegate.bindBlob(index, value);
            }

            public void bindLong(int index, long value) {
                this.delegate.bindLong(index, value);
            }

            public void clearBindings() {
                this.delegate.clearBindings();
            }

            public void bindDouble(int index, double value) {
                this.delegate.bindDouble(index, value);
            }

            // The androidx statement's close can throw a checked exception that this interface's
            // close does not allow, so it is wrapped in a RuntimeException.
            public void close() {
                try {
                    this.delegate.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            public Object getRawStatement() {
                return this.delegate;
            }
        };
    }

    public boolean isDbLockedByCurrentThread() {
        return this.delegate.isDbLockedByCurrentThread();
    }

    public boolean isOpen() {
        return this.delegate.isOpen();
    }

    public void close() {
        try {
            this.delegate.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public Object getRawDatabase() {
        return this.delegate;
    }
}
