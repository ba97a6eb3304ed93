package ch.abacus.android.abainbox.activities.peng.datarecord;

import ch.abacus.android.abainbox.services.peng.data.ProcessDataElement;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataValues;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Path helpers for process data records. A path names the nodes from the record's root down, joined
 * by dots, e.g. "Employee.Addresses". A segment may carry a selector in brackets that picks one of
 * several value rows with that id: a row index ("Addresses[1]") or a field value
 * ("Addresses[Type=Home]").
 */
public class ProcessDataUtil {

    private static final char SEPARATOR = '.';
    private static final char SELECTOR_START = '[';
    private static final char SELECTOR_END = ']';

    private ProcessDataUtil() {
    }

    /**
     * Splits the path into its segments below the root: the first segment names the root itself
     * and is dropped, so "R.X.Y" gives [X, Y] and "R" gives an empty queue. Dots inside selectors do
     * not split.
     */
    public static Queue<String> parsePath(String path) {
        final LinkedList<String> segments = new LinkedList<>();
        if (path == null || path.isEmpty()) {
            return segments;
        }
        final StringBuilder segment = new StringBuilder();
        int depth = 0;
        for (int i = 0; i < path.length(); i++) {
            final char c = path.charAt(i);
            if (c == SELECTOR_START) {
                depth++;
            } else if (c == SELECTOR_END && depth > 0) {
                depth--;
            }
            if (c == SEPARATOR && depth == 0) {
                segments.add(segment.toString());
                segment.setLength(0);
            } else {
                segment.append(c);
            }
        }
        segments.add(segment.toString());
        // the root
        segments.removeFirst();
        return segments;
    }

    public static boolean hasSelectorInPath(String path) {
        return path != null && path.indexOf(SELECTOR_START) >= 0;
    }

    /**
     * Removes all selectors, e.g. "R.Addresses[1].Phones[0]" gives "R.Addresses.Phones", the path of
     * the schema of the selected rows.
     */
    public static String removeSelectorsFromPath(String path) {
        if (path == null) {
            return null;
        }
        final StringBuilder result = new StringBuilder();
        int depth = 0;
        for (int i = 0; i < path.length(); i++) {
            final char c = path.charAt(i);
            if (c == SELECTOR_START) {
                depth++;
            } else if (c == SELECTOR_END && depth > 0) {
                depth--;
            } else if (depth == 0) {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Picks the child value row that one path segment names. Without a selector this is the first
     * child with the segment's id. Returns null if there is no such row.
     */
    public static ProcessDataValues selectChildValues(ProcessDataValues values, String segment) {
        if (values == null || segment == null) {
            return null;
        }
        final int start = segment.indexOf(SELECTOR_START);
        final String id = start >= 0 ? segment.substring(0, start) : segment;
        final List<ProcessDataValues> children = values.getChildValues(id);
        if (children.isEmpty()) {
            return null;
        }
        if (start < 0) {
            return children.get(0);
        }
        final int end = segment.indexOf(SELECTOR_END, start);
        final String selector = segment.substring(start + 1, end >= 0 ? end : segment.length()).trim();
        final int assignment = selector.indexOf('=');
        if (assignment < 0) {
            // row index
            try {
                final int index = Integer.parseInt(selector);
                return index >= 0 && index < children.size() ? children.get(index) : null;
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("invalid selector: " + segment, e);
            }
        }
        // field value
        final String fieldId = selector.substring(0, assignment).trim();
        final String fieldValue = selector.substring(assignment + 1).trim();
        for (ProcessDataValues child : children) {
            final ProcessDataElement field = child.getField(fieldId);
            if (field != null && fieldValue.equals(field.Value)) {
                return child;
            }
        }
        return null;
    }

    /**
     * The path of the row with the given index among the rows with the child's id below the path,
     * e.g. ("R.Addresses[0]", "Phones", 2) gives "R.Addresses[0].Phones[2]".
     */
    public static String appendToPath(String path, String childId, int index) {
        return path + SEPARATOR + childId + SELECTOR_START + index + SELECTOR_END;
    }
}
