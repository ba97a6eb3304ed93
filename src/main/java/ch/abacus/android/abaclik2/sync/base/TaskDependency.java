/*
 * Flat record of a task link: the handler class, its extras, and runAfter, which tells whether the
 * linked task runs after this one. equals and hashCode ignore runAfter, and so does compareTo,
 * which orders by class name and then extras using Task's map comparator. Only
 * Task.DEPENDENCY_COMPARATOR also tells the two directions apart.
 */
package ch.abacus.android.abaclik2.sync.base;

import ch.abacus.android.lib.util.Objects;

import java.util.TreeMap;

public class TaskDependency<T> implements Comparable<TaskDependency<T>> {
    public Class<? extends T> handlerClass;
    public TreeMap<String, String> extras = new TreeMap<>();
    public boolean runAfter;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TaskDependency<?> that = (TaskDependency<?>) o;

        if (handlerClass != null ? !handlerClass.equals(that.handlerClass) : that.handlerClass != null) {
            return false;
        }
        return extras != null ? extras.equals(that.extras) : that.extras == null;

    }

    @Override
    public int hashCode() {
        int result = handlerClass != null ? handlerClass.hashCode() : 0;
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(TaskDependency other) {
        int comp = Objects.nullSafeCompare(handlerClass.getName(), other.handlerClass.getName());
        if (comp != 0) return comp;
        // Records that differ only in runAfter compare as 0 here, which matches equals.
        return Task.SORTED_STRING_MAP_COMPARATOR.compare(extras, other.extras);
    }
}
