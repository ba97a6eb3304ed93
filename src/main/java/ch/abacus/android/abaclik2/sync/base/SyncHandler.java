/*
 * Base class for sync handlers run by the task graph. Params carries the request, accounts,
 * settings and per-task extras that a handler works with; the graph copies a shared Params per
 * task and fills in the extras. Subclasses may override how task extras are cleaned, how two
 * extras maps compare and which further tasks they depend on; the defaults drop null values,
 * demand exact equality and add nothing. Static helpers wrap database access and can log SQLite's
 * plan for a query.
 */
package ch.abacus.android.abaclik2.sync.base;

import android.accounts.Account;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.android.abaclik2.activity.account.AccountInfo;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.lib.annotation.Accessibility;
import ch.abacus.android.lib.annotation.RequireClass;
import ch.abacus.android.lib.annotation.RequireConstructor;
import ch.abacus.android.lib.util.android.BundleUtils;
import ch.abacus.auth.client.Settings;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

@RequireClass(access = Accessibility.PUBLIC)
@RequireConstructor(access = Accessibility.PUBLIC, params = {})
public abstract class SyncHandler {
    private static final String TAG = SyncHandler.class.getCanonicalName();
    private static final boolean DEBUG = false;

    public static class Params {
        public String requestId;
        public Account systemAccount;
        public AbaCliKAccount abaclikAccount;
        /**
         * Defaults to Bundle.EMPTY so a freshly built Params never has null extras.
         */
        public Bundle extras = Bundle.EMPTY;
        public Settings settings;
        public AccountInfo accountInfo;
        public boolean manual;
        public boolean forceUpdate;

        /**
         * Copies field references only: the copy shares the extras Bundle, the accounts and the
         * settings objects with the original, so mutating one of those objects is seen through
         * both.
         */
        public Params shallowCopy() {
            Params p = new Params();
            p.requestId = this.requestId;
            p.systemAccount = this.systemAccount;
            p.abaclikAccount = this.abaclikAccount;
            p.extras = this.extras;
            p.settings = this.settings;
            p.accountInfo = this.accountInfo;
            p.manual = this.manual;
            p.forceUpdate = this.forceUpdate;
            return p;
        }

        /**
         * Shallow copy with only extras replaced; the original is left unchanged.
         */
        public Params withExras(Bundle extras) {
            Params p = this.shallowCopy();
            p.extras = extras;
            return p;
        }

        @Override
        public String toString() {
            return "Params{" +
                    "requestId='" + this.requestId + '\'' +
                    ", systemAccount=" + this.systemAccount +
                    ", abaclikAccount=" + this.abaclikAccount +
                    ", extras=" + BundleUtils.toString(this.extras) +
                    ", settings=" + this.settings +
                    ", accountInfo=" + this.accountInfo +
                    ", manual=" + this.manual +
                    ", forceUpdate=" + this.forceUpdate +
                    '}';
        }
    }

    public enum State {
        DISABLED,
        ENABLED,
        ENABLED_UP_TO_DATE,
    }

    // Removes through the iterator so the map is not changed behind the loop; {a=1, b=null}
    // becomes {a=1}.
    public void normalizeExtras(TreeMap<String, String> target) {
        for (Iterator<Map.Entry<String, String>> iter = target.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, String> e = iter.next();
            if (e.getValue() == null) {
                iter.remove();
            }
        }
    }

    // Default rule is plain map equality, so {a=1} does not match {a=1, b=2}; subclasses can widen
    // this to subset matching.
    protected boolean equalToOrSubsetOf(TreeMap<String, String> self, TreeMap<String, String> other) {
        return Objects.equals(self, other);
    }

    protected static SupportSQLiteStatement compileStatement(SupportSQLiteDatabase db, String sql) {
        return db.compileStatement(sql);
    }

    protected static void execSQL(SupportSQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    protected static Cursor rawQuery(SupportSQLiteDatabase db, String sql, String[] args) {
        return db.query(sql, args);
    }

    // No-op by default; overrides may add TaskDependency entries to result based on the task's
    // Params.
    public void resolveDependencies(Set<TaskDependency<SyncHandler>> result, Params p) {
    }

    // Runs EXPLAIN QUERY PLAN with the same arguments and writes each result row to the debug log
    // as selectid, order, from and detail.
    protected static void printQueryPlan(SupportSQLiteDatabase db, String query, String[] args) {
        final String TAG2 = "query-plan";
        try (Cursor c = db.query("EXPLAIN QUERY PLAN " + query, args)) {
            if (c.moveToNext()) {
                // Column indexes are looked up once on the first row and reused for every
                // following row.
                int selectIdColIndex = c.getColumnIndex("selectid");
                int orderColIndex = c.getColumnIndex("order");
                int fromColIndex = c.getColumnIndex("from");
                int detailColIndex = c.getColumnIndex("detail");

                Log.d(TAG2, "========================================");
                Log.d(TAG2, query);
                Log.d(TAG2, "----------------------------------------");

                do {
                    int selectIdValue = c.getInt(selectIdColIndex);
                    int orderValue = c.getInt(orderColIndex);
                    int fromValue = c.getInt(fromColIndex);
                    String detailValue = c.getString(detailColIndex);

                    String msg = String.format(Locale.US, "%d | %d | %d | %s", selectIdValue, orderValue, fromValue, detailValue);
                    boolean fullScan = false;
                    if (detailValue != null) {
                        List<String> details = Arrays.asList(detailValue.toLowerCase().split("\\s+"));
                        // A row is logged at error level when its lower-cased detail words contain
                        // "scan" and, in sequence, "using covering index"; a null detail is never
                        // flagged.
                        fullScan = details.contains("scan") && Collections.indexOfSubList(details, Arrays.asList("using", "covering", "index")) >= 0;
                    }

                    if (fullScan) {
                        Log.e(TAG2, msg);
                    } else {
                        Log.d(TAG2, msg);
                    }
                } while (c.moveToNext());

                Log.d(TAG2, "========================================");
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to obtain query plan", e);
        }
    }
}
