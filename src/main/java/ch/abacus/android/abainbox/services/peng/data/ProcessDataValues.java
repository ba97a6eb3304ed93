/*
 * Models a tree of record values in which each node has an ID, a list of field elements and child
 * value nodes. Path strings are parsed into a queue by ProcessDataUtil.parsePath and consumed one
 * segment per level. getValues collects matching nodes for a path. get follows one node per
 * segment and returns the string Value of the field named by the last segment. Segments containing
 * a selector are resolved through ProcessDataUtil.selectChildValues instead of by ID.
 */
package ch.abacus.android.abainbox.services.peng.data;

import android.util.Pair;

import ch.abacus.android.abainbox.activities.peng.datarecord.ProcessDataUtil;
import ch.abacus.android.abainbox.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ProcessDataValues implements Serializable {

    public String ID;

    private List<ProcessDataElement> Fields = new ArrayList<>();

    private List<ProcessDataValues> ChildValues;

    /**
     * id must be non-null whenever Fields has entries; the first element with that ID wins.
     */
    public ProcessDataElement getField(String id) {
        if (Fields == null || Fields.isEmpty()) return null;

        for (ProcessDataElement info : Fields)
            if (id.equals(info.ID))
                return info;

        return null;
    }

    public List<ProcessDataElement> getFields() {
        return Fields;
    }

    public List<ProcessDataValues> getChildValues() {
        return ChildValues;
    }

    public List<ProcessDataValues> getValues(String path) {
        return getValues(ProcessDataUtil.parsePath(path));
    }

    /**
     * An exhausted path returns a one-element list holding this node, which is how recursion into
     * a matching child yields that child.
     */
    private List<ProcessDataValues> getValues(Queue<String> path) {
        List<ProcessDataValues> result = new ArrayList<>();

        if (path.isEmpty()) {
            result.add(this);

            return result;
        }

        // A node without an ID yields null rather than an empty list once segments remain.
        if (this.ID == null) return null;

        String currentPath = path.remove();

        // A selector segment ends the walk here: the one selected child is added and any later
        // segments are ignored.
        if (ProcessDataUtil.hasSelectorInPath(currentPath)) {
            result.add(ProcessDataUtil.selectChildValues(this, currentPath));

            return result;
        }

        // A final segment naming this node's own ID is checked before the children. So one segment
        // A on a node with ID A returns that node even if it also has a child A.
        if (path.isEmpty() && ID.equals(currentPath)) {
            result.add(this);

            return result;
        }

        // Otherwise each child whose ID equals the segment is searched with the remaining queue
        // and its hits are appended. No matching child gives an empty list.
        if (getChildValueCount() > 0) {
            for (ProcessDataValues childValues : ChildValues) {
                if (currentPath.equals(childValues.ID)) {
                    result.addAll(childValues.getValues(path));
                }
            }
        }

        return result;
    }

    public int getChildValueCount() {
        if (ChildValues == null) return 0;

        return ChildValues.size();
    }

    /**
     * Returns the direct children with this ID in their stored order. The list is never null and
     * is empty when there are no children.
     */
    public List<ProcessDataValues> getChildValues(String id) {
        final List<ProcessDataValues> result = new LinkedList<>();

        if (ChildValues == null) return result;

        for (ProcessDataValues values : ChildValues)
            if (id.equals(values.ID))
                result.add(values);

        return result;
    }

    /**
     * Filters the direct children through hasMatchingValues; the result is never null.
     */
    public List<ProcessDataValues> getChildValues(List<Pair<String, String>> fieldAndValue) {
        final List<ProcessDataValues> result = new LinkedList<>();

        if (ChildValues == null) return result;

        for (ProcessDataValues values : ChildValues)
            if (values.hasMatchingValues(fieldAndValue))
                result.add(values);

        return result;
    }

    /**
     * Returns false when this node has no fields or the first pair's field is missing. If that
     * field has a non-null Value or the requested value is blank, it throws; otherwise it returns
     * false. Only an empty pair list returns true.
     */
    private boolean hasMatchingValues(List<Pair<String, String>> fieldAndValue) {
        if (Fields == null) return false;

        if (Fields.isEmpty()) return false;

        // Only the first pair is ever evaluated; comparing actual values is unsupported
        for (Pair<String, String> pair : fieldAndValue) {
            String field = pair.first;
            String value = pair.second;

            final ProcessDataElement elementByName = getField(field);

            if (elementByName == null)
                return false;

            if (elementByName.Value != null || StringUtil.isBlank(value))
                throw new IllegalStateException("Value comparisons Not yet implemented");

            return false;
        }

        return true;
    }

    public Object get(String path) {
        return get(this, ProcessDataUtil.parsePath(path));
    }

    /**
     * Every segment but the last selects one child through selectChildValues, and the last names a
     * field whose Value is returned. A three-segment path, for example, makes two selections and
     * then one field lookup. A null node anywhere along the way gives null.
     */
    private Object get(ProcessDataValues values, Queue<String> remainingPath) {
        if (values == null) return null;

        // Because the null check comes first, an empty path only throws when values is non-null.
        if (remainingPath.isEmpty()) {
            throw new IllegalStateException("Path too short");
        }

        if (remainingPath.size() == 1) {
            String currentPath = remainingPath.remove();

            ProcessDataElement field = values.getField(currentPath);

            return field == null ? null : field.Value;
        }

        String currentPath = remainingPath.remove();

        return get(
                ProcessDataUtil.selectChildValues(values, currentPath), remainingPath
        );
    }

}
