/*
 * Room/SupportSQLite open-helper callback that builds, migrates and refreshes the local database
 * at schema version 59. A new database gets every greenDAO table plus five preference keys
 * switched on. Upgrades and downgrades both go through doMigration, which reads migration
 * procedures from the db_migration assets and runs them in one transaction. Each time the database
 * opens, updateBuiltins rewrites the built-in accounts, activity types and expense categories from
 * app resources, so their labels follow the current locale. The static updateBuiltins can also be
 * called directly with any open database.
 */
package ch.abacus.android.abaclik2.persistence;

import android.content.Context;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.application.GreenDaoSupportDatabase;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoMaster;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.PreferenceDao;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.persistence.migration.Procedure;
import ch.abacus.android.abaclik2.persistence.migration.ProcedureRegistry;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.data.Unit;
import ch.abacus.android.persistence.SQLiteUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AbaClikSQLiteOpenHelperCallback extends SupportSQLiteOpenHelper.Callback {
    private static final String TAG = AbaClikSQLiteOpenHelperCallback.class.getName();

    /**
     * Asset folder that ProcedureRegistry scans for migration scripts.
     */
    public static final String SCRIPT_ASSET_DIR = "db_migration";

    private final Context context;

    public AbaClikSQLiteOpenHelperCallback(Context context) {
        // 59 is the schema version the helper compares with the stored one to choose onCreate,
        // onUpgrade or onDowngrade; onCreate logs the same number, so keep the two in step.
        super(59);
        this.context = context;
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        Log.i("greenDAO", "Creating tables for schema version " + 59);
        // The false argument makes greenDAO emit plain CREATE TABLE without IF NOT EXISTS, so this
        // expects an empty database.
        DaoMaster.createAllTables(new GreenDaoSupportDatabase(db), false);

        SupportSQLiteStatement statement = db.compileStatement("INSERT INTO PREFERENCE("
                + PreferenceDao.Properties.Key.columnName
                + "," + PreferenceDao.Properties.Value.columnName
                + ") VALUES (?,?);"
        );
        try {
            // SQLite bindings stay in place across execute calls, so the value is bound once and
            // only the key is rebound. Each of the five keys gets the value "true".
            statement.bindString(2, "true");
            for (int resourceStringId : Arrays.asList(
                    R.string.pref_key_setup_wizard_show_on_start,
                    R.string.pref_key_help_overlays,
                    R.string.pref_key_help_overlays_home,
                    R.string.pref_key_help_overlays_item_list,
                    R.string.pref_key_help_overlays_item_details)) {
                statement.bindString(1, context.getString(resourceStringId));
                statement.execute();
            }
        } finally {
            try {
                statement.close();
            } catch (final Exception e) {
                // An exception from close is rethrown unchecked, because onCreate cannot declare
                // checked exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        doMigration(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades use the same path, so the registry must hold procedures that lead from the
        // higher version down to the lower one.
        doMigration(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        // This runs on every open, after onCreate or a migration, so built-in rows always reflect
        // the current resources and locale.
        updateBuiltins(context, db);
    }

    public static void updateBuiltins(final Context context, final SupportSQLiteDatabase db) {
        final List<String> ops = new ArrayList<>();

        // This mutates the shared static account, and it must happen before the loop so the
        // localized name is the one written; any other reader of that static sees the new name
        // too.
        AbaCliKAccountManager.BUILTIN_ACCOUNT_PERSONAL.setName(context.getString(R.string.account_personal));

        for (final AbaCliKAccount builtinAccount : AbaCliKAccountManager.BUILTIN_ACCOUNTS) {
            // These values are spliced into the SQL text by position, %1$s to %11$s, so this array
            // order must match the column lists below.
            final Object[] formatArgs = {
                    SQLiteUtils.toConstExpr(builtinAccount.getGlobalId()),
                    SQLiteUtils.toConstExpr(builtinAccount.getAndroidAccountId()),
                    SQLiteUtils.toConstExpr(builtinAccount.getName()),
                    SQLiteUtils.toConstExpr(builtinAccount.getType()),
                    SQLiteUtils.toConstExpr(builtinAccount.getBusiness()),
                    SQLiteUtils.toConstExpr(builtinAccount.getEMail()),
                    SQLiteUtils.toConstExpr(builtinAccount.getVerificationCode()),
                    SQLiteUtils.toConstExpr(builtinAccount.getUrl()),
                    SQLiteUtils.toConstExpr(builtinAccount.getUsername()),
                    SQLiteUtils.toConstExpr(builtinAccount.getDeleted()),
                    SQLiteUtils.toConstExpr(builtinAccount.getReadonly())
            };
            // The INSERT OR IGNORE creates the row only when it is missing, and the UPDATE keyed
            // by GLOBAL_ID then overwrites an existing row's columns. Together they act as an
            // upsert that keeps the row's _id.
            ops.add(String.format("INSERT OR IGNORE INTO ACCOUNT" +
                            " (GLOBAL_ID, ANDROID_ACCOUNT_ID, NAME, TYPE, BUSINESS, E_MAIL, VERIFICATION_CODE," +
                            " URL, USERNAME, DELETED, READONLY) VALUES" +
                            " (%1$s, %2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, %9$s, %10$s, %11$s)",
                    formatArgs));
            // the e-mail of this builtin account is not overwritten
            ops.add(String.format(
                    "UPDATE ACCOUNT SET" +
                            "    ANDROID_ACCOUNT_ID = %2$s," +
                            "   NAME = %3$s," +
                            "   TYPE = %4$s," +
                            "   BUSINESS = %5$s," +
                            "  " + (!"{BD3D9F7B-A0BA-4344-AE35-D128D95046BF}".equals(builtinAccount.getGlobalId()) ? " E_MAIL = %6$s," : "") +
                            "   VERIFICATION_CODE = %7$s," +
                            "   URL = %8$s," +
                            "   USERNAME = %9$s," +
                            "   DELETED = %10$s," +
                            "   READONLY = %11$s WHERE " +
                            "GLOBAL_ID = %1$s",
                    formatArgs));

        }
        // Each int[] holds the description string resource, the unit description string resource,
        // the unit type id and the subtype, in that order.
        for (final Map.Entry<String, int[]> entry : Resources.BUILTIN_ACTIVITY_TYPES.entrySet()) {
            final String description = context.getResources().getString(entry.getValue()[0]);
            final String unitDescription = context.getResources().getString(entry.getValue()[1]);
            final String unitCode = Unit.Type.fromId(entry.getValue()[2]).code;
            // A subtype of -1 means none and is stored as SQL NULL.
            final int subType = entry.getValue()[3];

            final Object[] formatArgs = {
                    SQLiteUtils.toConstExpr(entry.getKey()),
                    SQLiteUtils.toConstExpr(description),
                    SQLiteUtils.toConstExpr(Enumerator.Type.ACTIVITY_TYPE.id),
                    SQLiteUtils.toConstExpr(unitCode),
                    SQLiteUtils.toConstExpr(unitDescription),
                    SQLiteUtils.toConstExpr(subType != -1 ? subType : null)};
            ops.add(String.format(
                    "INSERT OR IGNORE INTO ENUMERATOR (" +
                            "GLOBAL_ID, " +
                            "LABEL, " +
                            "TYPE, " +
                            "VALUE_UNIT_CODE, " +
                            "VALUE_UNIT_DESCRIPTIVE_NAME, " +
                            "DELETED, " +
                            "READONLY, " +
                            "SUB_TYPE) " +
                            "VALUES (%1$s, %2$s, %3$s, %4$s, %5$s, 0, 1, %6$s)",
                    formatArgs));
            // The insert just above guarantees a row exists, so the subselect finds its _id and
            // REPLACE rewrites that row under the same _id. DELETED=0 and READONLY=1 are forced
            // again on every open.
            ops.add(String.format(
                    "REPLACE INTO ENUMERATOR (" +
                            "_id, " +
                            "GLOBAL_ID, " +
                            "LABEL, " +
                            "TYPE, " +
                            "VALUE_UNIT_CODE, " +
                            "VALUE_UNIT_DESCRIPTIVE_NAME, " +
                            "DELETED, " +
                            "READONLY, " +
                            "SUB_TYPE) " +
                            "VALUES ((SELECT _id FROM ENUMERATOR WHERE GLOBAL_ID = %1$s)," +
                            " %1$s, %2$s, %3$s, %4$s, %5$s, 0, 1, %6$s)",
                    formatArgs));
        }
        // Each category entry reads its label resource from index 0 and its unit type id from
        // index 3. Its type is always EXPENSE_TYPE, with the fixed descriptive name "money".
        for (final Map.Entry<String, int[]> entry : Resources.BUILTIN_CATEGORIES.entrySet()) {
            final String label = context.getResources().getString(entry.getValue()[0]);
            final String unitCode = Unit.Type.fromId(entry.getValue()[3]).code;
            final String unitDescription = "money";
            final Object[] formatArgs = {
                    SQLiteUtils.toConstExpr(entry.getKey()),
                    SQLiteUtils.toConstExpr(label),
                    SQLiteUtils.toConstExpr(Enumerator.Type.EXPENSE_TYPE.id),
                    SQLiteUtils.toConstExpr(unitCode),
                    SQLiteUtils.toConstExpr(unitDescription)};
            ops.add(String.format(
                    "INSERT OR IGNORE INTO ENUMERATOR (" +
                            "GLOBAL_ID, " +
                            "LABEL, " +
                            "TYPE, " +
                            "VALUE_UNIT_CODE, " +
                            "DELETED, " +
                            "READONLY, " +
                            "VALUE_UNIT_DESCRIPTIVE_NAME) " +
                            "VALUES (%1$s, %2$s, %3$s, %4$s, 0, 1, %5$s)",
                    formatArgs));
            ops.add(String.format(
                    "REPLACE INTO ENUMERATOR (" +
                            "_id, " +
                            "GLOBAL_ID, " +
                            "LABEL, " +
                            "TYPE, " +
                            "VALUE_UNIT_CODE, " +
                            "DELETED, " +
                            "READONLY, " +
                            "VALUE_UNIT_DESCRIPTIVE_NAME) " +
                            "VALUES ((SELECT _id FROM ENUMERATOR WHERE GLOBAL_ID = %1$s)," +
                            " %1$s, %2$s, %3$s, %4$s, 0, 1, %5$s)",
                    formatArgs));
        }

        // The statements run in list order, which keeps each INSERT OR IGNORE ahead of the UPDATE
        // or REPLACE that relies on its row.
        SQLiteUtils.executeScript(db, ops);
    }

    /**
     * Runs the whole migration inside one transaction, so any exception leaves the database at its
     * old version and content.
     */
    private void doMigration(SupportSQLiteDatabase db, int from, int to) {
        db.beginTransaction();
        try {
            ProcedureRegistry procedureRegistry = null;
            try {
                procedureRegistry = ProcedureRegistry.createFromScriptAssets(context.getAssets(), AbaClikSQLiteOpenHelperCallback.SCRIPT_ASSET_DIR, from, to);
            } catch (final IOException e) {
                throw new IllegalStateException("failed to read update scripts from assets", e);
            }
            // A null path means no chain of procedures links the two versions. The exception below
            // skips setTransactionSuccessful, so endTransaction rolls back.
            final List<Procedure> migrationPath = procedureRegistry.findMigrationPath(from, to);
            if (migrationPath == null) {
                throw new IllegalStateException("Cannot migrate from " + from + " to " + to);
            }

            Log.i(TAG, "Migrating schema from version " + from + " to " + to + "...");

            int position = 0;
            for (final Procedure procedure : migrationPath) {
                Log.d(TAG, "Executing procedure " + ++position + " / " + migrationPath.size());
                // Every procedure receives the overall from and to versions, not the versions of
                // its own step.
                procedure.onMigrate(db, from, to);
            }

            // REINDEX rebuilds all indices after the scripts have changed tables, still inside the
            // transaction.
            db.execSQL("REINDEX");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
