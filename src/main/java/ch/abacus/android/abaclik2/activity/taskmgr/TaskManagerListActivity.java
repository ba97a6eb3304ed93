/*
 * Keeps a table of task manager tasks for as long as the screen lives, filled only by task events.
 * The listener is registered in onCreate and removed in onDestroy. Each event finds or creates a
 * TaskEntry keyed by the task id in an insertion-ordered map, applies the event, then rebuilds the
 * adapter from a fresh copy of the map's values. Row taps and the "remove ended tasks" action also
 * end in updateList, so the map is the one source the rows are drawn from.
 */
package ch.abacus.android.abaclik2.activity.taskmgr;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.widget.IconView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Lists the tasks of the {@link TaskManager} as its task events report them while the screen is
 * open: each task with the screen owning it, its lifecycle scope, its state, its run time and, for a
 * failed task, the error. Tapping a task that has not ended cancels it after a confirmation.
 */
@InjectContent(R.layout.task_manager_list_activity)
public class TaskManagerListActivity extends AbaCliKActivity {

    /** Tasks by id, in the order they were first reported. */
    private final Map<UUID, TaskEntry> tasks = new LinkedHashMap<>();

    /**
     * Holds its own copy of the entries, which is replaced as a whole on each updateList.
     */
    private final TaskAdapter adapter = new TaskAdapter();

    /**
     * Shown only while the map is empty; updateList dereferences it, so it must be set before the
     * first updateList call.
     */
    private TextView hintText;

    private final TaskManager.TaskListener taskListener = new TaskManager.TaskListener() {
        @Override
        public void onTaskEvent(Event event, TaskManager.TaskDescriptor taskDescriptor, Object result, Throwable error) {
            // A task seen for the first time creates its entry here, so a task scheduled before
            // the screen opened appears only with its next event.
            TaskEntry entry = tasks.get(taskDescriptor.id);
            if (entry == null) {
                entry = new TaskEntry(taskDescriptor);
                tasks.put(taskDescriptor.id, entry);
            }
            // The entry is updated before updateList so that the redrawn row already shows this
            // event.
            entry.update(event, error);
            updateList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_task_manager);

        // Looked up before the listener is registered and before updateList, both of which need
        // hintText to be set.
        hintText = findViewById(R.id.hint_text);
        final RecyclerView list = findViewById(R.id.content_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        getOptionsActionMap().appendAction(R.drawable.ic_action_delete, R.string.action_remove_ended_tasks, new Runnable() {
            @Override
            public void run() {
                removeEndedTasks();
            }
        });
        notifyOptionsActionMapChanged();

        // events are delivered on the main thread, like the list is changed
        taskManager.addTaskListener(taskListener);
        // At creation the map is still empty, so this call shows the hint.
        updateList();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so later events no longer reach the map or the views of this
        // finishing screen.
        taskManager.removeTaskListener(taskListener);
        super.onDestroy();
    }

    private void removeEndedTasks() {
        // Ids are collected first and removed afterwards, because removing from the map while
        // iterating its values would throw ConcurrentModificationException.
        final List<UUID> ended = new ArrayList<>();
        for (TaskEntry entry : tasks.values()) {
            if (entry.ended) {
                ended.add(entry.descriptor.id);
            }
        }
        tasks.keySet().removeAll(ended);
        updateList();
    }

    private void updateList() {
        adapter.setEntries(new ArrayList<>(tasks.values()));
        hintText.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onClickTask(final TaskEntry entry) {
        // Ended tasks ignore taps, so only scheduled or running tasks can be cancelled.
        if (entry.ended) {
            return;
        }
        executeActionYesNo(true, R.string.confirmation_cancel_task, new Runnable() {
            @Override
            public void run() {
                // The row is not changed here; it changes only when a later event reaches the
                // listener.
                taskManager.cancel(new UUID[]{entry.descriptor.id}, true);
            }
        });
    }

    /**
     * What is known of one task: its last event, and when it was scheduled, started and ended.
     */
    private static class TaskEntry {
        final TaskManager.TaskDescriptor descriptor;
        final String owner;
        /**
         * The last event received, whatever it was.
         */
        TaskManager.TaskListener.Event state;
        /** The outcome (FINISHED, CANCELLED, FAILED, ...), kept when ENDED follows it. */
        TaskManager.TaskListener.Event outcome;
        Throwable error;
        /**
         * Set by ENDED, SCHEDULE_REJECTED or SCHEDULE_FAILED; the timestamps below stay 0 until
         * their event arrives.
         */
        boolean ended;
        long scheduledAt;
        long startedAt;
        long endedAt;

        TaskEntry(TaskManager.TaskDescriptor descriptor) {
            this.descriptor = descriptor;
            // the owner is held weakly, so its name is taken while it is known
            final Object ownerObject = descriptor.getOwner();
            // Simple class name of the owner, or null if the owner is already gone when the first
            // event arrives.
            this.owner = ownerObject != null ? ownerObject.getClass().getSimpleName() : null;
            // a task first reported after it was scheduled counts from then
            this.scheduledAt = System.currentTimeMillis();
        }

        void update(TaskManager.TaskListener.Event event, Throwable error) {
            final long now = System.currentTimeMillis();
            state = event;
            switch (event) {
                case SCHEDULED:
                    scheduledAt = now;
                    break;
                case STARTED:
                    startedAt = now;
                    break;
                // ENDED keeps the outcome and the error of the event before it, so a failure still
                // shows after the task has ended.
                case ENDED:
                    ended = true;
                    endedAt = now;
                    break;
                // A task that could not be scheduled never runs, so it ends at once, and its error
                // replaces any earlier one, even with null.
                case SCHEDULE_REJECTED:
                case SCHEDULE_FAILED:
                    ended = true;
                    endedAt = now;
                    outcome = event;
                    this.error = error;
                    break;
                default:
                    // Outcome events replace the outcome but keep an earlier error when this event
                    // brings none.
                    outcome = event;
                    if (error != null) {
                        this.error = error;
                    }
                    break;
            }
        }

        /** Milliseconds the task ran (or runs), 0 if it has not started. */
        long getRunTime() {
            if (startedAt == 0) {
                return 0;
            }
            // Example: startedAt 10000 and endedAt 0 with the clock at 13500 gives 3500; once
            // ENDED sets endedAt, the value stops growing.
            return (endedAt != 0 ? endedAt : System.currentTimeMillis()) - startedAt;
        }
    }

    private class TaskAdapter extends RecyclerView.Adapter<TaskViewHolder> {
        private final List<TaskEntry> entries = new ArrayList<>();

        void setEntries(List<TaskEntry> entries) {
            this.entries.clear();
            this.entries.addAll(entries);
            // Every row is redrawn, because the whole list may have changed.
            notifyDataSetChanged();
        }

        @Override
        public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TaskViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.task_row, parent, false));
        }

        @Override
        public void onBindViewHolder(TaskViewHolder holder, int position) {
            holder.bind(entries.get(position));
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }

    private class TaskViewHolder extends RecyclerView.ViewHolder {
        final IconView typeIcon;
        final TextView tagText;
        final TextView messageText;

        TaskViewHolder(View itemView) {
            super(itemView);
            typeIcon = itemView.findViewById(R.id.type_icon);
            tagText = itemView.findViewById(R.id.tag_text);
            messageText = itemView.findViewById(R.id.message_text);
        }

        void bind(final TaskEntry entry) {
            final TaskManager.TaskListener.Event outcome = entry.outcome;
            // Icon priority: any error first, then a cancelled outcome, otherwise info.
            if (entry.error != null) {
                typeIcon.setIconResource(R.drawable.ic_notification_level_error);
            } else if (outcome == TaskManager.TaskListener.Event.CANCELLED) {
                typeIcon.setIconResource(R.drawable.ic_notification_level_warning);
            } else {
                typeIcon.setIconResource(R.drawable.ic_notification_level_info);
            }

            // Owner or the no-value text, then the task scope, then the time the task was
            // scheduled or first seen.
            tagText.setText((entry.owner != null ? entry.owner : getString(R.string.no_value))
                    + " · " + entry.descriptor.scope
                    + " · " + DateUtils.formatDateTime(TaskManagerListActivity.this, entry.scheduledAt,
                    DateUtils.FORMAT_SHOW_TIME));

            final StringBuilder message = new StringBuilder();
            // An ended task shows its outcome if one arrived, otherwise its last event (ENDED
            // itself); a task still running shows its last event.
            message.append(entry.ended && outcome != null ? outcome : entry.state);
            if (entry.startedAt != 0) {
                // Milliseconds are cut to whole seconds, e.g. 3500 ms becomes 3 s, shown as 00:03.
                message.append(" · ").append(DateUtils.formatElapsedTime(entry.getRunTime() / 1000));
            }
            if (entry.error != null) {
                message.append('\n').append(entry.error.getClass().getSimpleName());
                if (entry.error.getMessage() != null) {
                    message.append(": ").append(entry.error.getMessage());
                }
            }
            messageText.setText(message);

            // Set on every bind, so a recycled row cancels the entry it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickTask(entry);
                }
            });
        }
    }
}
