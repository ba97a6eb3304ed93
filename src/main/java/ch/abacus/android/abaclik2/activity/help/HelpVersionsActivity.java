/*
 * Builds a plain-text list of version facts and shows it in one text view. onCreate fills a fresh
 * StringBuilder through the static appendVersions, which UserReportActivity also calls to write
 * the same lines into a mail body. Every value passes through appendLine, so a missing value reads
 * as the unknown text rather than being left blank.
 */
package ch.abacus.android.abaclik2.activity.help;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.pm.PackageInfoCompat;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.debug.VersionHistory;

import javax.inject.Inject;

/**
 * Shows the versions support asks for: the installed app version, the app and database versions
 * this installation went through (from {@link VersionHistory}), and the device's Android version and
 * model.
 */
@InjectContent(R.layout.help_versions_activity)
public class HelpVersionsActivity extends AbaCliKActivity {

    /**
     * Read only in onCreate, where it is passed on to appendVersions.
     */
    @Inject
    VersionHistory versionHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_help_versions);

        final TextView versionsText = findViewById(R.id.versions_text);
        versionsText.setText(appendVersions(this, versionHistory, new StringBuilder()));
    }

    /**
     * Appends one "label: value" line per version.
     */
    static StringBuilder appendVersions(Context context, VersionHistory versionHistory, StringBuilder out) {
        // Assigned on both the success and the failure branch, so appendLine always receives a
        // value for the first line.
        String appVersion;
        try {
            // Flags 0 request no extra package data, since only versionName and the version code
            // are read.
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Example: versionName "2.4" with version code 240 gives "2.4 (240)". Because the
            // string is built here, appendLine never sees it as null or empty.
            appVersion = packageInfo.versionName + " (" + PackageInfoCompat.getLongVersionCode(packageInfo) + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package falls back to the same unknown text that
            // appendLine uses for empty values.
            appVersion = context.getString(R.string.value_unknown);
        }
        appendLine(context, out, R.string.label_app_version, appVersion);
        // The history values may be null or empty, for example on a first install; appendLine then
        // prints the unknown text.
        appendLine(context, out, R.string.label_app_version_history, versionHistory.get(VersionHistory.KEY_APPLICATION_VERSION));
        appendLine(context, out, R.string.label_schema_version_history, versionHistory.get(VersionHistory.KEY_SCHEMA_VERSION));
        // Example: release "13" on SDK level 33 gives "13 (API 33)".
        appendLine(context, out, R.string.label_os_version, Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        appendLine(context, out, R.string.label_device, Build.MANUFACTURER + " " + Build.MODEL);
        return out;
    }

    /**
     * label is a string resource id. Every line ends in '\n', so text appended afterwards starts
     * on a line of its own.
     */
    private static void appendLine(Context context, StringBuilder out, int label, String value) {
        out.append(context.getString(label)).append(": ")
                .append(value == null || value.isEmpty() ? context.getString(R.string.value_unknown) : value)
                .append('\n');
    }
}
