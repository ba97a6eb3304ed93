/*
 * Shows a progress dialog while a task runs and reports the task's progress, log messages and
 * failure inside it. onPreExecute builds and shows the dialog, looks up its progress bar, text and
 * message list, and binds a MessageAdapter to the shared messages list by reference. After that,
 * the add, clear and set calls change what the list displays. The progress and message methods use
 * views created in onPreExecute, so that call must come first. Cancelling the dialog sets a flag
 * that the task reads through isCancelled.
 */
package ch.abacus.android.abaclik2.activity.base;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.log.MessageAdapter;
import ch.abacus.android.lib.manager.notification.NotificationManager;
import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.util.concurrent.ExecutionListener;
import ch.abacus.android.message.LogMessage;

import java.util.ArrayList;
import java.util.List;

public class DialogExecutionListener<T> implements ExecutionListener<T> {
    private final Context context;
    private final int title;
    private final View parentView;
    /**
     * Volatile so that a write from the dialog's cancel listener is visible to whatever thread
     * reads it through isCancelled.
     */
    private volatile boolean cancelled;

    private AlertDialog progressDialog;
    private ProgressBar progressBar;
    private TextView progressText;
    private RecyclerView messageList;
    private MessageAdapter messageAdapter;
    /**
     * Handed to the adapter by reference in onPreExecute, so it is changed in place with clear and
     * add and never reassigned.
     */
    private List<LogMessage> messages = new ArrayList<>();
    /**
     * Highest level among the current messages; null after a clear, so the next message always
     * sets it.
     */
    private LogMessage.Level maxLevel;

    public DialogExecutionListener(Context context, View parentView, int title) {
        this.context = context;
        this.parentView = parentView;
        this.title = title;
        this.cancelled = false;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void onPreExecute() {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(title);
        b.setView(R.layout.dialog_progress);
        b.setCancelable(true);
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelled = true;
            }
        });
        progressDialog = b.create();
        progressDialog.show();
        // Views are looked up only after show(), once the layout given to setView is in the
        // dialog.
        progressBar = progressDialog.findViewById(R.id.progress_bar);
        progressText = progressDialog.findViewById(R.id.progress_text);
        messageList = progressDialog.findViewById(R.id.message_list);
        messageAdapter = new MessageAdapter(
                context,
                R.layout.message_row,
                R.id.type_icon,
                R.id.tag_text,
                R.id.message_text);
        messageAdapter.setDataByRef(messages);
        // The adapter is attached only when the inflated layout has a message list.
        if (messageList != null) {
            messageList.setAdapter(messageAdapter);
        }
    }

    public void clearMessages() {
        maxLevel = null;
        messages.clear();
        messageAdapter.notifyDataSetChanged();
        messageList.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void addMessage(LogMessage message) {
        // Compares numeric levels; e.g. with a current maximum of level 2, a message of level 3
        // becomes the new maximum.
        if (maxLevel == null || message.getLevel().getLevel() > maxLevel.getLevel()) {
            maxLevel = message.getLevel();
        }
        messages.add(message);
        messageAdapter.notifyDataSetChanged();
        messageList.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setMessage(LogMessage message) {
        // Replaces all messages with the single given one; resetting maxLevel first makes the
        // check below always take this message's level.
        maxLevel = null;
        messages.clear();
        if (maxLevel == null || message.getLevel().getLevel() > maxLevel.getLevel()) {
            maxLevel = message.getLevel();
        }
        messages.add(message);
        messageAdapter.notifyDataSetChanged();
        messageList.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onMetaInfoChanged(String key, String value) {
    }

    @Override
    public void onProgressChanged(int progress, int total) {
        // A negative progress means indeterminate: (-1, 10) spins with progress 0 and max 10.
        // Otherwise max is at least progress, so (5, 3) gives progress 5 of max 5 instead of an
        // overfull bar.
        boolean indeterminate = progress < 0;
        progressBar.setIndeterminate(indeterminate);
        if (indeterminate) {
            progressBar.setProgress(0);
            progressBar.setMax(Math.max(0, total));
        } else {
            progressBar.setProgress(progress);
            progressBar.setMax(Math.max(progress, total));
        }
    }

    @Override
    public void onExecutionFinished(T result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onExecutionCancelled() {
        progressDialog.dismiss();
    }

    @Override
    public void onExecutionFailed(Throwable error) {
        NotificationManager notificationManager =
                NotificationManager.instance((Application) context.getApplicationContext());
        // Turns the error into a descriptor through the application's notification manager and
        // prints it with the dialog's context. It then shows it as the only ERROR message and
        // stops the spinner, leaving the dialog open so the user can read it.
        ErrorDescriptor errorDescriptor = notificationManager.getErrorDescriptor(error);
        StringBuilder b = new StringBuilder();
        ErrorDescriptor.print(progressDialog.getContext(), b, errorDescriptor, 0);
        setMessage(new LogMessage(System.currentTimeMillis(), LogMessage.Level.ERROR, null, b));
        progressBar.setIndeterminate(false);
    }

    @Override
    public void onPostExecute() {
        // Re-enables the parent view when one was given, after any outcome.
        if (parentView != null) {
            parentView.setEnabled(true);
        }
    }
}
