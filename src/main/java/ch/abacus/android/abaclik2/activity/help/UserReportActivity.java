/*
 * Collects a problem description from the user and turns it into a chooser intent for sending it
 * by mail. The send action validates the text, then schedules CreateReportTask as a job. The task
 * builds the body from the text, the optional version and account lines, and the signature. It can
 * also dump logcat into a cache file, which it attaches by content Uri. The listener either starts
 * the chooser and closes the screen, or shows an error message and leaves the text in place.
 */
package ch.abacus.android.abaclik2.activity.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.export.ExtensibleFileProvider;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.debug.VersionHistory;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.android.MailUtils;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.message.LogMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Lets the user describe a problem and send it by e-mail. With the diagnostic data included, the
 * mail also lists the versions (see {@link HelpVersionsActivity}) and the accounts, and carries
 * the recent log of the app as attachment.
 */
@InjectContent(R.layout.user_report_activity)
public class UserReportActivity extends AbaCliKActivity {
    /**
     * Tag under which a failure to read the log is written.
     */
    private static final String TAG = UserReportActivity.class.getName();

    /** The most recent log lines attached to the report. */
    private static final int LOG_LINES = 5000;

    @Inject
    VersionHistory versionHistory;

    @Inject
    FileStore fileStore;

    /**
     * Both views are looked up in onCreate before the send action is registered, so send can rely
     * on them.
     */
    private EditText reportText;
    private CheckBox includeDiagnosticData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_user_report);

        reportText = findViewById(R.id.report_text);
        includeDiagnosticData = findViewById(R.id.include_diagnostic_data);

        getOptionsActionMap().appendAction(R.drawable.ic_action_send_now, R.string.action_send, new Runnable() {
            @Override
            public void run() {
                send();
            }
        });
        notifyOptionsActionMapChanged();
    }

    private void send() {
        // Trimmed so that a text made only of whitespace counts as empty and is refused.
        final String text = reportText.getText().toString().trim();
        if (text.isEmpty()) {
            // The error is shown on the field itself and no job is started.
            reportText.setError(getString(R.string.validation_error_missing_text));
            reportText.requestFocus();
            return;
        }

        // The text and the checkbox state are read here, on the main thread, and handed to the
        // task. The task therefore never touches the views.
        newJob(new CreateReportTask(text, includeDiagnosticData.isChecked()))
                .inScope(TaskManager.LifecycleScope.CREATED)
                .notify(new AbstractExecutionListener<Intent>() {
                    @Override
                    public void onExecutionFinished(Intent intent) {
                        // A null intent is reported as a send error, and the screen stays open so
                        // the typed report is kept.
                        if (intent == null) {
                            newMessage().withLevel(LogMessage.Level.ERROR)
                                    .withTitle(R.string.error_title_cannot_send_mail)
                                    .withMessage(R.string.error_message_cannot_send_mail)
                                    .show();
                            return;
                        }
                        startActivity(intent);
                        // The screen is closed only once the chooser has been started, so every
                        // error path leaves the report editable.
                        finish();
                    }

                    @Override
                    public void onExecutionFailed(Throwable error) {
                        // Any exception the task throws, such as one from loading accounts or
                        // building the intent, is shown together with its throwable.
                        newMessage().withLevel(LogMessage.Level.ERROR)
                                .withTitle(R.string.error_title_cannot_send_mail)
                                .forThrowable(error)
                                .show();
                    }
                })
                .schedule();
    }

    /**
     * Builds the mail, off the main thread since the log is read from logcat. The result is the
     * chooser intent, or null if no e-mail app is installed.
     */
    private class CreateReportTask implements Task<Intent> {
        /**
         * Snapshot of the user's input taken when send was pressed.
         */
        private final String text;
        private final boolean diagnosticData;

        CreateReportTask(String text, boolean diagnosticData) {
            this.text = text;
            this.diagnosticData = diagnosticData;
        }

        @Override
        public Intent execute(TaskCallbacks callbacks) throws Exception {
            // The body starts with the user's text; the diagnostic part follows after a blank
            // line.
            final StringBuilder body = new StringBuilder(text);
            final ArrayList<Uri> attachments = new ArrayList<>();

            if (diagnosticData) {
                body.append("\n\n");
                // Writes straight into the body, one newline-terminated line per version.
                HelpVersionsActivity.appendVersions(UserReportActivity.this, versionHistory, body);
                // Each non-deleted account adds a line "label: name (TYPE)", or "label: name
                // (TYPE, code)" when a verification code is set.
                for (AbaCliKAccount account : accountManager.loadAllNonDeleted()) {
                    body.append(getString(R.string.label_account)).append(": ")
                            .append(account.getName())
                            .append(" (").append(account.getTypeEnum());
                    if (account.getVerificationCode() != null) {
                        body.append(", ").append(account.getVerificationCode());
                    }
                    body.append(")\n");
                }

                final File logFile = writeLog();
                // Without a log file only the attachment is dropped; the mail is still built.
                if (logFile != null) {
                    // The private cache file is exposed through the files provider authority as a
                    // content Uri, which the mail app can read.
                    attachments.add(ExtensibleFileProvider.getUriForFile(UserReportActivity.this,
                            getString(R.string.provider_authority_files), logFile));
                }
            }
            // The signature is added whether or not diagnostic data is included.
            body.append(getString(R.string.mail_signature));

            // The attachment list may be empty when no diagnostic data was requested or the log
            // could not be written.
            return MailUtils.createCustomChooserIntent(UserReportActivity.this, R.string.prompt_send_with,
                    MailUtils.MessageType.TEXT_MAIL, null, null, null,
                    getString(R.string.user_report_subject, getString(R.string.app_name)),
                    body, attachments, false);
        }

        /**
         * Writes the recent log of the app into a file of the private cache.
         *
         * @return the file, or null if the log cannot be read
         */
        private File writeLog() {
            // A null directory means no log attachment, not a failure of the report.
            final File dir = fileStore.getPrivateCacheDir("reports");
            if (dir == null) {
                return null;
            }
            // Fixed name, and FileOutputStream truncates the file, so each report overwrites the
            // previous dump.
            final File file = new File(dir, "log.txt");
            try {
                // "-d" dumps the log and exits, so the stream reaches its end. "-v time" adds
                // timestamps and "-t" keeps only the last LOG_LINES lines. Merging stderr into
                // stdout puts error output in the file too, and leaves only one pipe to drain.
                final Process process = new ProcessBuilder()
                        .command("logcat", "-d", "-v", "time", "-t", String.valueOf(LOG_LINES))
                        .redirectErrorStream(true)
                        .start();
                try (InputStream in = process.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    final byte[] buffer = new byte[8192];
                    int n;
                    // Copies until read returns -1 at the end of the logcat output.
                    while ((n = in.read(buffer)) >= 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // In finally, so the process is ended even when the copy throws.
                    process.destroy();
                }
                return file;
            } catch (IOException e) {
                // The partly written file is deleted, so a truncated log is never attached.
                Log.e(TAG, "Failed to read the log", e);
                //noinspection ResultOfMethodCallIgnored
                file.delete();
                return null;
            }
        }
    }
}
