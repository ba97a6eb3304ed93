/*
 * Describes one invocation of a handler class with sorted string extras, linked to the tasks it
 * runs after (dependencies) and before (dependants). The comparators identify a task by its
 * handler class name and its extras, not by object identity. As a result, each dependency set
 * holds at most one task for any class and extras pair. getDependencies and getDependants flatten
 * the linked tasks into TaskDependency records, with runAfter telling the two directions apart.
 */
package ch.abacus.android.abaclik2.sync.base;

import ch.abacus.android.lib.util.Objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

public class Task<T> {

    /**
     * Orders maps as follows: a null map first, then the smaller map first, then entry by entry,
     * comparing keys and then values with nullSafeCompare. Example: {a=1} against {a=1,b=2} gives
     * 1-2 = -1. {a=1} against {a=2} has equal sizes and keys, so the values "1" and "2" decide.
     */
    public static final Comparator<SortedMap<String, String>> SORTED_STRING_MAP_COMPARATOR = new Comparator<SortedMap<String, String>>() {
        @Override
        public int compare(SortedMap<String, String> sm1, SortedMap<String, String> sm2) {
            if (sm1 == sm2) {
                return 0;
            }
            // Applies when exactly one map is null. The null map sorts first, for example (null,
            // {}) gives -1.
            if (sm1 == null ^ sm2 == null) {
                return sm2 != null ? -1 : 1;
            }
            if (sm1.size() != sm2.size()) {
                return sm1.size() - sm2.size();
            } else {
                Iterator<Map.Entry<String, String>> it1 = sm1.entrySet().iterator();
                Iterator<Map.Entry<String, String>> it2 = sm2.entrySet().iterator();
                int comp = 0;
                // Both iterators have the same length because the sizes were found equal, so
                // it2.next() cannot run out.
                while (it1.hasNext()) {
                    Map.Entry<String, String> e1 = it1.next();
                    Map.Entry<String, String> e2 = it2.next();
                    comp = Objects.nullSafeCompare(e1.getKey(), e2.getKey());
                    if (comp != 0) {
                        return comp;
                    }
                    comp = Objects.nullSafeCompare(e1.getValue(), e2.getValue());
                    if (comp != 0) {
                        return comp;
                    }
                }
            }
            return 0;
        }
    };

    /**
     * Used by the TreeSets of linked tasks. Two tasks with the same handler class name and equal
     * extras compare as 0, so the set keeps only the first of them.
     */
    public static final Comparator<Task> INVOCATION_COMPARATOR = new Comparator<Task>() {
        @Override
        public int compare(Task sh1, Task sh2) {
            if (sh1 == sh2) {
                return 0;
            }

            int comp = sh1.handlerClass.getName().compareTo(sh2.handlerClass.getName());
            if (comp != 0) {
                return comp;
            }

            return SORTED_STRING_MAP_COMPARATOR.compare(sh1.extras, sh2.extras);
        }
    };

    /**
     * Same order as INVOCATION_COMPARATOR, with runAfter as the final tie-breaker. false sorts
     * before true, so a dependants record follows a dependencies record for the same task.
     */
    public static final Comparator<TaskDependency> DEPENDENCY_COMPARATOR = new Comparator<TaskDependency>() {
        @Override
        public int compare(TaskDependency sh1, TaskDependency sh2) {
            if (sh1 == sh2) {
                return 0;
            }

            int comp = sh1.handlerClass.getName().compareTo(sh2.handlerClass.getName());
            if (comp != 0) {
                return comp;
            }
            comp = SORTED_STRING_MAP_COMPARATOR.compare(sh1.extras, sh2.extras);
            if (comp != 0) {
                return comp;
            }
            return Boolean.compare(sh1.runAfter, sh2.runAfter);
        }
    };

    public Class<? extends T> handlerClass;
    public TreeMap<String, String> extras = new TreeMap<>();
    /**
     * Uses INVOCATION_COMPARATOR, so adding another Task object with the same class and extras
     * leaves the set unchanged.
     */
    public Set<Task<T>> dependencies = new TreeSet<>(INVOCATION_COMPARATOR);
    public Set<Task<T>> dependants = new TreeSet<>(INVOCATION_COMPARATOR);
    public String name;

    /**
     * indicates if the item was already scheduled to be executed.
     */
    boolean scheduled = false;
    boolean requestedExplicitly = false;
    long executionId;
    long executionTime;

    public Task() { }

    public Task(String name, Class<? extends T> handlerClass) {
        this.name = name;
        this.handlerClass = handlerClass;
    }

    public Task(Class<? extends T> handlerClass) {
        this(null, handlerClass);
    }

    public Task<T> putExtra(String key, String value) {
        this.extras.put(key, value);
        return this;
    }

    public Task<T> putAllExtras(Map<String, String> extras) {
        this.extras.putAll(extras);
        return this;
    }

    /**
     * Updates only this task's set; the other task's dependants are not touched.
     */
    public Task<T> runsAfter(Task<T> task) {
        dependencies.add(task);
        return this;
    }

    /**
     * Updates only this task's set; the other task's dependencies are not touched.
     */
    public Task<T> runsBefore(Task<T> task) {
        dependants.add(task);
        return this;
    }

    /**
     * Linked tasks are printed only as class and extras. Mutual links between tasks therefore do
     * not lead to endless recursion.
     */
    public static <T> String toString(Task<T> task) {
        return "Task{" +
                "handlerClass=" + task.handlerClass +
                ", extras=" + task.extras +
                ", dependencies=" + tasksToString(task.dependencies) +
                ", dependants=" + tasksToString(task.dependants) +
                ", requestedExplicitly=" + task.requestedExplicitly +
                '}';
    }

    private static <T> String tasksToString(Collection<Task<T>> tasks) {
        StringBuilder strb = new StringBuilder();
        strb.append('[');
        int i = 0;
        for (Task<T> t : tasks) {
            if (i++ > 0) {
                strb.append(',');
            }
            strb.append("Task{handlerClass=" + t.handlerClass + ", extras=" + t.extras + "}");
        }
        strb.append(']');
        return strb.toString();
    }

    private static <T> String dependenciesToString(Collection<TaskDependency<T>> dependencies) {
        StringBuilder strb = new StringBuilder();
        strb.append('[');
        int i = 0;
        for (TaskDependency<T> d : dependencies) {
            if (i++ > 0) {
                strb.append(',');
            }
            strb.append("Task{handlerClass=" + d.handlerClass + ", extras=" + d.extras + "}");
        }
        strb.append(']');
        return strb.toString();
    }

    public Collection<TaskDependency<T>> getDependencies() {
        return tasksToDependencies(dependencies, false);
    }

    public Collection<TaskDependency<T>> getDependants() {
        return tasksToDependencies(dependants, true);
    }

    /**
     * Each record shares the task's extras map instead of copying it. The records follow the order
     * of the sorted task set.
     */
    private static <T> Collection<TaskDependency<T>> tasksToDependencies(Collection<Task<T>> tasks, boolean runAfter) {
        List<TaskDependency<T>> dependencies = new ArrayList<>(tasks.size());
        for (Task<T> task : tasks) {
            TaskDependency<T> dependency = new TaskDependency<>();
            dependency.handlerClass = task.handlerClass;
            dependency.extras = task.extras;
            dependency.runAfter = runAfter;
            dependencies.add(dependency);
        }
        return dependencies;
    }
}
