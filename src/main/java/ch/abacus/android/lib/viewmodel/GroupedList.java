package ch.abacus.android.lib.viewmodel;

import androidx.collection.SparseArrayCompat;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A list of elements split into groups, as rows of a list view: each group starts with a header
 * row for its key, followed by the rows of its elements. A new group starts wherever the key of
 * an element differs from the key of the element before; elements with a null key get no header.
 * The elements are kept by reference, while keys and rows are computed when the list is created.
 *
 * @param <Element>  the element type
 * @param <GroupKey> the group key type
 */
public class GroupedList<Element, GroupKey> {

    /**
     * Computes the group key of each element.
     */
    public interface GroupKeyAdapter<GroupKey, Element> {

        /**
         * @param element          the element
         * @param position         the index of the element in the element list
         * @param previousGroupKey the key of the element before, null for the first element
         * @return the key of the group of the element, or null for no group
         */
        GroupKey getGroupKey(Element element, int position, GroupKey previousGroupKey);
    }

    /**
     * Starts groups at fixed element indexes: the element at an index that has a key starts a
     * group with that key, every other element stays in the group before.
     */
    public static class PositionalGroupKeyAdapter<GroupKey, Element> implements GroupKeyAdapter<GroupKey, Element> {

        private final SparseArrayCompat<GroupKey> groups;

        /**
         * @param groups the group keys by the element index starting the group
         */
        public PositionalGroupKeyAdapter(SparseArrayCompat<GroupKey> groups) {
            this.groups = groups;
        }

        @Override
        public GroupKey getGroupKey(Element element, int position, GroupKey previousGroupKey) {
            final GroupKey key = groups.get(position);
            return key != null ? key : previousGroupKey;
        }
    }

    private final List<Element> elements;

    /**
     * The content of each row when the list was created: a group key or an element.
     */
    private final Object[] rows;
    /**
     * The element index of each row, -1 for a header row.
     */
    private final int[] rowElementIndexes;
    /**
     * The group key of each row, null for elements without a group.
     */
    private final Object[] rowGroupKeys;
    /**
     * The row of each element.
     */
    private final int[] elementRows;

    /**
     * @param elements        the elements, kept by reference; null for none
     * @param groupKeyAdapter computes the group keys; null for no groups
     */
    public GroupedList(List<Element> elements, GroupKeyAdapter<GroupKey, ? super Element> groupKeyAdapter) {
        this.elements = elements != null ? elements : Collections.<Element>emptyList();

        final int count = this.elements.size();
        final Object[] rowContents = new Object[count * 2];
        final int[] rowIndexes = new int[count * 2];
        final Object[] rowKeys = new Object[count * 2];
        elementRows = new int[count];
        int rowCount = 0;
        GroupKey previousKey = null;
        for (int i = 0; i < count; i++) {
            final Element element = this.elements.get(i);
            final GroupKey key = groupKeyAdapter != null ? groupKeyAdapter.getGroupKey(element, i, previousKey) : null;
            if (key != null && (i == 0 || !Objects.equals(key, previousKey))) {
                rowContents[rowCount] = key;
                rowIndexes[rowCount] = -1;
                rowKeys[rowCount] = key;
                rowCount++;
            }
            rowContents[rowCount] = element;
            rowIndexes[rowCount] = i;
            rowKeys[rowCount] = key;
            elementRows[i] = rowCount;
            rowCount++;
            previousKey = key;
        }
        rows = new Object[rowCount];
        rowElementIndexes = new int[rowCount];
        rowGroupKeys = new Object[rowCount];
        System.arraycopy(rowContents, 0, rows, 0, rowCount);
        System.arraycopy(rowIndexes, 0, rowElementIndexes, 0, rowCount);
        System.arraycopy(rowKeys, 0, rowGroupKeys, 0, rowCount);
    }

    /**
     * Groups other elements the same way as this list, or with another group key adapter.
     */
    public GroupedList<Element, GroupKey> create(List<Element> elements, GroupKeyAdapter<GroupKey, ? super Element> groupKeyAdapter) {
        return new GroupedList<>(elements, groupKeyAdapter);
    }

    /**
     * @return the number of rows, headers included
     */
    public int size() {
        return rows.length;
    }

    /**
     * @return the elements, by reference
     */
    public List<Element> getElements() {
        return elements;
    }

    /**
     * @return true if the row is a group header
     */
    public boolean isGroup(int position) {
        return rowElementIndexes[position] < 0;
    }

    /**
     * @return the key of the group the row belongs to or starts
     */
    @SuppressWarnings("unchecked")
    public GroupKey getGroupKey(int position) {
        return (GroupKey) rowGroupKeys[position];
    }

    /**
     * @return the current element of an element row
     */
    public Element getElement(int position) {
        final int index = rowElementIndexes[position];
        if (index < 0) {
            throw new IllegalArgumentException("row " + position + " is a group header");
        }
        return elements.get(index);
    }

    /**
     * @return the row of an element
     */
    public int getPosition(int elementIndex) {
        return elementRows[elementIndex];
    }

    /**
     * @return the content of a row as it was when the list was created: its group key for a
     * header, its element otherwise
     */
    public Object get(int position) {
        return rows[position];
    }
}
