/*
 * Application subclass that sets up logging, crash-report metadata, preference-driven behaviour
 * and a debug database schema check. getModules supplies the injection modules. onPostInject then
 * uses the injected managers to install cloud logging, record version info, link preference and
 * account changes to their effects, register a locale-change receiver and, when enabled, schedule
 * a background comparison of the live schema against a freshly created one. The schema task's
 * Boolean result goes to DatabaseSchemaValidationListener, which shows a non-cancelable dialog on
 * the current activity when validation fails or throws. onTerminate releases the receiver and the
 * keyboard preference listener registered in onPostInject.
 */
package ch.abacus.android.abaclik2.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.BuildConfig;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoMaster;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AbaClikBeaconManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.base.BasicAccountManager;
import ch.abacus.android.abaclik2.persistence.AbaClikSQLiteOpenHelperCallback;
import ch.abacus.android.abaclik2.restriction.RestrictionProcessor;
import ch.abacus.android.abaclik2.util.BugFenderHelper;
import ch.abacus.android.lib.application.BaseApplication;
import ch.abacus.android.lib.application.BaseApplicationModule;
import ch.abacus.android.lib.debug.VersionHistory;
import ch.abacus.android.lib.https.IgnoreHttpsCertificateHackInstaller;
import ch.abacus.android.lib.https.IgnoreHttpsHostnameHackInstaller;
import ch.abacus.android.lib.lock.AppLock;
import ch.abacus.android.lib.logging.AndroidLogHandler;
import ch.abacus.android.lib.manager.preference.Preference;
import ch.abacus.android.lib.manager.preference.PreferenceManager;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.ExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.forms.text.EditTextAdapter;
import ch.abacus.android.persistence.Diff;
import ch.abacus.android.persistence.SQLite;
import ch.abacus.android.persistence.SQLiteSchemaUtils;

import com.facebook.stetho.Stetho;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import javax.inject.Inject;

public class AbaClikApplication extends BaseApplication {

    private static final String TAG = AbaClikApplication.class.getName();

    /**
     * The injected fields are package-private rather than private so that the inject adapter in
     * this package can assign them directly.
     */
    @Inject
    SupportSQLiteDatabase db;

    @Inject
    DaoSession daoSession;

    @Inject
    AppLock appLock;

    @Inject
    AbaClikNotificationManager notificationManager;

    @Inject
    IgnoreHttpsCertificateHackInstaller ignoreHttpsCertificateHackInstaller;

    @Inject
    IgnoreHttpsHostnameHackInstaller ignoreHttpsHostnameHackInstaller;

    @Inject
    AbaCliKPreferenceManager preferenceManager;

    @Inject
    AbaCliKAccountManager accountManager;

    @Inject
    RestrictionProcessor restrictionProcessor;

    @Inject
    VersionHistory versionHistory;

    @Inject
    TaskManager taskManager;

    @Inject
    ApiHelper apiHelper;

    @Inject
    AbaClikApplicationProperties applicationProperties;

    @Inject
    AbaClikBeaconManager abaClikBeaconManager;

    @Inject
    ItemManager itemManager;

    /**
     * Kept so that onTerminate can unregister the same receiver instance that onPostInject
     * registered.
     */
    private BroadcastReceiver localeChangedReceiver;

    /**
     * Held so that onTerminate can unregister this preference.
     */
    private Preference<Boolean> auxKeyboardPreference;

    @Override
    public Object[] getModules() {
        return new Object[]{
                new BaseApplicationModule(this),
                new AbaClikApplicationModule()
        };
    }

    @Override
    protected void onPreInject() {
        // A failure here is logged and swallowed, so startup goes on without the log handler.
        try {
            AndroidLogHandler.register();
        } catch (final Exception ex) {
            Log.e(TAG, "failed to register " + AndroidLogHandler.class.getSimpleName(), ex);
        }
    }

    @Override
    public void onPostInject() {
        // Catching Throwable means that even an Error from the cloud logging setup leaves all of
        // the setup below running.
        try {
            // Reads the cloud logging flag with false as the fallback value.
            final boolean enable = preferenceManager.getBoolean(R.string.pref_key_cloud_logging, false);
            BugFenderHelper.install(this, enable);
            // install is re-run with the new value on every change to the flag, so toggling it
            // takes effect while the app is running.
            preferenceManager.getPreference(PreferenceManager.BOOLEAN, R.string.pref_key_cloud_logging).addChangeListener(new ch.abacus.android.lib.manager.preference.Preference.ChangeListener<Boolean>() {
                @Override
                public void onPreferenceChanged(final String key, final Boolean value) {
                    BugFenderHelper.install(AbaClikApplication.this, (value == Boolean.TRUE));
                }
            });
            Log.i(TAG, "Bugfender init succeeded");
        } catch (final Throwable ex) {
            Log.e(TAG, "Bugfender init failed", ex);
        }

        reportApplicationVersions();
        reportSchemaVersions();

        // Applies both stored flags once at startup; the listener below re-applies the matching
        // one whenever its key changes.
        updateHttpsCertificateHack();
        updateHttpsHostnameHack();

        preferenceManager.addChangeListener(new PreferenceManager.ChangeListener() {

            // The key strings are resolved once, when the listener is created. Each changed key is
            // then compared with equals, and keys that match neither are ignored.
            private final String KEY_IGNORE_HTTPS_CERTIFICATE = getString(R.string.pref_key_ignore_https_certificate);
            private final String KEY_IGNORE_HTTPS_HOSTNAME = getString(R.string.pref_key_ignore_https_hostname);

            @Override
            public void onPreferenceChanged(final String key) {
                if (key.equals(KEY_IGNORE_HTTPS_CERTIFICATE)) {
                    updateHttpsCertificateHack();
                } else if (key.equals(KEY_IGNORE_HTTPS_HOSTNAME)) {
                    updateHttpsHostnameHack();
                }
            }

        });

        // Reacts only to ACTION_LOCALE_CHANGED. It rewrites built-in database entries through
        // AbaClikSQLiteOpenHelperCallback, reloads preference defaults with both flags false, and
        // has ItemManager update its resources.
        localeChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                    AbaClikSQLiteOpenHelperCallback.updateBuiltins(AbaClikApplication.this, db);
                    preferenceManager.loadDefaults(false, false);
                    itemManager.updateResources();
                }
            }
        };
        registerReceiver(localeChangedReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

        // The listener handles later changes, and the explicit call after it applies the current
        // value once. Boolean.TRUE.equals treats a null value as false.
        auxKeyboardPreference = preferenceManager.getPreference(PreferenceManager.BOOLEAN, R.string.pref_key_use_embedded_keyboard);
        auxKeyboardPreference.addChangeListener(new ch.abacus.android.lib.manager.preference.Preference.ChangeListener<Boolean>() {
            @Override
            public void onPreferenceChanged(final String key, final Boolean value) {
                EditTextAdapter.setAuxKeyboardEnabled(Boolean.TRUE.equals(value));
            }
        });
        EditTextAdapter.setAuxKeyboardEnabled(Boolean.TRUE.equals(auxKeyboardPreference.get()));

        // CREATED, UPDATED and DELETED all re-apply the app config from the account manager; any
        // other event value passes through the switch with no effect.
        accountManager.addChangeListener(new BasicAccountManager.ChangeListener<AbaCliKAccount>() {
            @Override
            public void onChange(final BasicAccountManager.Event event, final AbaCliKAccount domain) {
                switch (event) {
                    case CREATED:
                    case UPDATED:
                    case DELETED:
                        preferenceManager.applyAppConfig(accountManager);
                        break;
                }
            }
        });
        // Applied once now for the accounts that already exist, because the listener above only
        // reacts to later changes.
        preferenceManager.applyAppConfig(accountManager);

        // AppLock is registered as activity lifecycle callbacks, so it is told about every
        // activity's lifecycle events in this process.
        registerActivityLifecycleCallbacks(appLock);

        try {
            // The schema check runs only when VALIDATE_DATABASE is set. It runs as an async task
            // whose result goes to the listener, and an error while scheduling it is only logged.
            if (applicationProperties.VALIDATE_DATABASE) {
                taskManager.scheduleAsyncTask(new DatabaseSchemaValidationTask(), new DatabaseSchemaValidationListener(), null);
            }
        } catch (final Exception ex) {
            Log.e(TAG, "failed to schedule debug checks", ex);
        }

        Stetho.initializeWithDefaults(this);
    }

    /**
     * Assumes onPostInject ran far enough to assign localeChangedReceiver and
     * auxKeyboardPreference, since both are set only there.
     */
    @Override
    public void onTerminate() {
        unregisterReceiver(localeChangedReceiver);
        auxKeyboardPreference.unregister();
        super.onTerminate();
    }

    private void updateHttpsCertificateHack() {
        if (preferenceManager.getBoolean(R.string.pref_key_ignore_https_certificate)) {
            ignoreHttpsCertificateHackInstaller.install();
        } else {
            ignoreHttpsCertificateHackInstaller.uninstall();
        }
    }

    private void updateHttpsHostnameHack() {
        if (preferenceManager.getBoolean(R.string.pref_key_ignore_https_hostname)) {
            ignoreHttpsHostnameHackInstaller.install();
        } else {
            ignoreHttpsHostnameHackInstaller.uninstall();
        }
    }

    private void reportApplicationVersions() {
        // Example: version name N and version code C are recorded as "N (C)". The Crashlytics key
        // is then filled from the value read back out of VersionHistory.
        final String applicationVersion = String.format("%s (%s)", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);
        versionHistory.add("Application Version", applicationVersion);
        final FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.setCustomKey("Application Version", versionHistory.get("Application Version"));
    }

    private void reportSchemaVersions() {
        // getVersion returns the SQLite user_version of the open database; for example, 12 is
        // recorded as "12".
        final String schemaVersion = String.valueOf(db.getVersion());
        versionHistory.add("Schema Version", schemaVersion);
        final FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.setCustomKey("Schema Version", versionHistory.get("Schema Version"));
    }

    /**
     * Creates every greenDAO table in an in-memory database to serve as the reference schema. It
     * then diffs the columns and indices read from the live db against that reference and returns
     * true only when both diffs are empty.
     */
    private class DatabaseSchemaValidationTask implements Task<Boolean> {
        @Override
        public Boolean execute(final TaskCallbacks callbacks) throws Exception {
            // compares the live schema against a freshly created in-memory schema
            final SupportSQLiteDatabase emptyDb = SQLite.open(AbaClikApplication.this, ":memory:", SQLiteDatabase.CREATE_IF_NECESSARY);
            try {
                // Wraps the in-memory database so that DaoMaster can create its tables through it.
                final DaoMaster emptyDaoMaster = new DaoMaster(new GreenDaoSupportDatabase(emptyDb));
                // The false is greenDAO's ifNotExists flag, so plain CREATE TABLE statements run;
                // the in-memory database starts empty, so no table already exists.
                DaoMaster.createAllTables(emptyDaoMaster.getDatabase(), false);
                final SQLiteSchemaUtils.MetaData emptySchemaMetaData = SQLiteSchemaUtils.getSchemaMetadata(emptyDb, null);
                final SQLiteSchemaUtils.MetaData currentSchemaMetaData = SQLiteSchemaUtils.getSchemaMetadata(db, null);
                // The live metadata is passed first and the reference second, with DeclComparator
                // and DeclIdentityComparator as the comparators used for matching entries.
                final Diff columnDiff = Diff.create(currentSchemaMetaData.getColumns(), emptySchemaMetaData.getColumns(), new SQLiteSchemaUtils.DeclComparator(), new SQLiteSchemaUtils.DeclIdentityComparator());
                final Diff indexDiff = Diff.create(currentSchemaMetaData.getIndices(), emptySchemaMetaData.getIndices(), new SQLiteSchemaUtils.DeclComparator(), new SQLiteSchemaUtils.DeclIdentityComparator());
                final boolean valid = columnDiff.isEmpty() && indexDiff.isEmpty();
                return valid;
            } finally {
                emptyDb.close();
            }
        }
    }

    /**
     * Only onExecutionFinished and onExecutionFailed act; the other callbacks are empty, and
     * isCancelled always returns false.
     */
    private class DatabaseSchemaValidationListener implements ExecutionListener<Boolean> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onProgressChanged(final int progress, final int max) {
        }

        @Override
        public void onMetaInfoChanged(final String key, final String value) {
        }

        @Override
        public void onExecutionCancelled() {
        }

        @Override
        public void onPostExecute() {
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void onExecutionFinished(final Boolean valid) {
            // A null result counts as valid. When no activity is current, no dialog is shown and
            // only the log line remains.
            if (valid != null && !valid.booleanValue()) {
                android.util.Log.e(TAG, "the database schema is invalid");
                final Activity activity = taskManager.getCurrentActivity();
                if (activity != null) {
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialogTheme_Alert_FatalError);
                    builder.setIcon(R.drawable.ic_notification_level_error);
                    builder.setTitle(R.string.dialog_title_database_schema_invalid);
                    builder.setMessage(R.string.dialog_message_database_schema_fix);
                    builder.setCancelable(false);
                    builder.setNeutralButton(R.string.dialog_button_ignore, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.dialog_button_open_app_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            openAppSettings();
                        }
                    });
                    builder.show();
                }
            }
        }

        @Override
        public void onExecutionFailed(final Throwable tr) {
            Log.e(TAG, "database validation failed", tr);
            final Activity activity = taskManager.getCurrentActivity();
            if (activity != null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialogTheme_Alert_FatalError);
                builder.setIcon(R.drawable.ic_notification_level_error);
                builder.setTitle(R.string.dialog_title_database_schema_verification_failed);
                builder.setMessage(R.string.dialog_message_database_schema_fix);
                builder.setCancelable(false);
                builder.setNeutralButton(R.string.dialog_button_ignore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.dialog_button_open_app_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        openAppSettings();
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }

        /**
         * Opens the system details page for this app's package. FLAG_ACTIVITY_NEW_TASK is required
         * because startActivity is called on the Application context rather than on an Activity.
         */
        private void openAppSettings() {
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }
}
