/*
 * Keeps an in-memory history of completed task runs, grouped by handler class. markCompleted
 * appends an entry holding the time, handler class and extras, creating that class's list on first
 * use; getHistoryMatching returns the list, or an immutable empty list when the class has no
 * recorded runs.
 */
package ch.abacus.android.abaclik2.sync.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Maintains the task execution history.
 *
 * @param <T> the type of the task handler
 */
public class TaskStateRepo<T>
{
    private Map<Class<?>, List<TaskHistoryEntry>> executionHistory = new HashMap<>();

    public void markCompleted(Task<T> task, long executionTime)
    {
        List<TaskHistoryEntry> entries = executionHistory.get(task.handlerClass);
        if(entries == null) {
            executionHistory.put(task.handlerClass, entries = new ArrayList<>());
        }

        TaskHistoryEntry entry = new TaskHistoryEntry();
        entry.time = executionTime;
        entry.handlerClass = task.handlerClass;
        // Stores the task's extras reference, not a copy.
        entry.extras = task.extras;

        entries.add(entry);
    }

    public List<TaskHistoryEntry> getHistoryMatching(Task<T> dependency)
    {
        List<TaskHistoryEntry> list = executionHistory.get(dependency.handlerClass);
        // Matches on handler class only; extras are not compared here.
        return list == null ? Collections.<TaskHistoryEntry>emptyList() : list;
    }

    public static class TaskHistoryEntry
    {
        public       long                  time;
        public Class<?>      handlerClass;
        public TreeMap<String, String> extras = new TreeMap<>();
    }
}
