package ch.abacus.android.lib.viewmodel.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.DiffUtil;

import ch.abacus.android.lib.viewmodel.GroupedList;
import ch.abacus.android.lib.viewmodel.Visitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Adapter showing a list of elements, optionally split into groups with a header row each (see
 * {@link GroupedList}). Elements may be shown by different holders, chosen by
 * {@link #getElementViewType(Object)}. A group can be collapsed, which hides its elements but not
 * its header; groups are expanded unless set otherwise.
 * <p>
 * When new data is set, the rows are compared with the old ones: the id comparator tells whether
 * two elements are the same element, the content comparator whether it is shown unchanged, so
 * only changed rows are rebound and moves are animated. Without an id comparator every row is
 * rebound.
 *
 * @param <Element>  the element type
 * @param <GroupKey> the group key type
 */
public abstract class RecyclerViewAdapter<Element, GroupKey> extends BasicRecyclerViewAdapter {

    /**
     * The view type of group header rows.
     */
    private static final int VIEW_TYPE_GROUP = Integer.MIN_VALUE;

    private final Comparator<Element> idComparator;
    private final Comparator<Element> contentComparator;
    private GroupedList.GroupKeyAdapter<GroupKey, ? super Element> groupKeyAdapter;
    private GroupedList<Element, GroupKey> data;

    /**
     * The visibility set for a group key, by {@link #setGroupVisible} or as default.
     */
    private final Map<GroupKey, Boolean> groupVisibility = new HashMap<>();
    private final Map<GroupKey, Boolean> defaultGroupVisibility = new HashMap<>();

    /**
     * The data row shown at each adapter position.
     */
    private int[] shownRows = new int[0];

    /**
     * @param idComparator      returns 0 for two elements that are the same element, may be null
     * @param contentComparator returns 0 for two elements that are shown the same, may be null
     */
    public RecyclerViewAdapter(Context context, Comparator<Element> idComparator, Comparator<Element> contentComparator) {
        super(context);
        this.idComparator = idComparator;
        this.contentComparator = contentComparator;
        this.data = new GroupedList<>(new ArrayList<Element>(), null);
    }

    /**
     * Splits the elements into groups, with a header row shown by the given holder class.
     *
     * @param groupKeyAdapter computes the groups, null for none
     */
    public void setGroupViewHolder(GroupedList.GroupKeyAdapter<GroupKey, ? super Element> groupKeyAdapter,
                                   Class<? extends ViewHolder<GroupKey, ?>> holderClass) {
        this.groupKeyAdapter = groupKeyAdapter;
        registerViewHolder(VIEW_TYPE_GROUP, holderClass, 0);
        set(data.create(data.getElements(), groupKeyAdapter), false);
    }

    /**
     * Registers the holder class for the elements of a view type.
     */
    public void setElementViewHolder(int viewType, Class<? extends ViewHolder<? extends Element, ?>> holderClass) {
        registerViewHolder(viewType, holderClass, 0);
    }

    /**
     * @return the view type of an element, registered by {@link #setElementViewHolder}; 0 unless
     * overridden
     */
    protected int getElementViewType(Element element) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        final int row = shownRows[position];
        return data.isGroup(row) ? VIEW_TYPE_GROUP : getElementViewType(data.getElement(row));
    }

    @Override
    public int getItemCount() {
        return shownRows.length;
    }

    @Override
    protected Object getContent(int position) {
        final int row = shownRows[position];
        return data.isGroup(row) ? data.getGroupKey(row) : data.getElement(row);
    }

    /**
     * @return all rows, those of collapsed groups included
     */
    public GroupedList<Element, GroupKey> getData() {
        return data;
    }

    /**
     * @return the elements, by reference
     */
    public List<Element> getElements() {
        return data.getElements();
    }

    /**
     * Shows a copy of the given elements.
     */
    public void setData(Collection<? extends Element> elements) {
        setDataByRef(elements != null ? new ArrayList<Element>(elements) : new ArrayList<Element>());
    }

    /**
     * Shows the given elements, keeping the list by reference.
     */
    public void setDataByRef(List<Element> elements) {
        set(data.create(elements, groupKeyAdapter), true);
    }

    /**
     * Shows the given rows.
     *
     * @param animate true to rebind only the rows that changed, false to rebind all rows
     */
    public void set(GroupedList<Element, GroupKey> data, boolean animate) {
        final GroupedList<Element, GroupKey> oldData = this.data;
        final int[] oldRows = shownRows;
        this.data = data != null ? data : new GroupedList<Element, GroupKey>(new ArrayList<Element>(), groupKeyAdapter);
        shownRows = computeShownRows();
        dispatchChanges(oldData, oldRows, animate);
    }

    /**
     * Rebinds the row of an element after it was replaced in {@link #getElements()}.
     */
    public void notifyElementChanged(int elementIndex) {
        final int position = positionOfRow(data.getPosition(elementIndex));
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * @return the adapter position of the first element that is the same as the given one (by the
     * id comparator, or else by equals), or -1 if it is not shown
     */
    public int findElementIndex(final Element element) {
        for (int position = 0; position < shownRows.length; position++) {
            final int row = shownRows[position];
            if (!data.isGroup(row) && isSame(data.getElement(row), element)) {
                return position;
            }
        }
        return -1;
    }

    /**
     * Finds the first element the visitor accepts and expands its group if it is collapsed.
     *
     * @return the adapter position of the element, or -1 if none matches
     */
    public int findFirstPosition(Visitor<? super Element> visitor) {
        for (int row = 0; row < data.size(); row++) {
            if (!data.isGroup(row) && visitor.visit(data.getElement(row))) {
                final GroupKey key = data.getGroupKey(row);
                if (key != null && !isVisible(key)) {
                    groupVisibility.put(key, true);
                    refreshShownRows();
                }
                return positionOfRow(row);
            }
        }
        return -1;
    }

    /**
     * @return the elements of the group with the given key, hidden ones included
     */
    public List<Element> getGroupItems(GroupKey groupKey) {
        final List<Element> result = new ArrayList<>();
        for (int row = 0; row < data.size(); row++) {
            if (!data.isGroup(row) && Objects.equals(data.getGroupKey(row), groupKey)) {
                result.add(data.getElement(row));
            }
        }
        return result;
    }

    /**
     * @return the number of groups
     */
    public int getGroupCount() {
        int count = 0;
        for (int row = 0; row < data.size(); row++) {
            if (data.isGroup(row)) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return the index of the group whose header or element is shown at the adapter position, or
     * -1 if there is none
     */
    public int getGroupIndexOfAdapterPosition(int position) {
        if (position < 0 || position >= shownRows.length) {
            return -1;
        }
        int index = -1;
        for (int row = 0; row <= shownRows[position]; row++) {
            if (data.isGroup(row)) {
                index++;
            }
        }
        return index;
    }

    /**
     * @return true if the group is expanded, false if it is collapsed, null if there is no such
     * group
     */
    public Boolean isGroupVisible(int groupIndex) {
        final GroupKey key = getGroupKeyOfIndex(groupIndex);
        return key != null ? isVisible(key) : null;
    }

    /**
     * Expands or collapses a group. The state is kept for the group key when new data is set.
     */
    public void setGroupVisible(int groupIndex, boolean visible) {
        final GroupKey key = getGroupKeyOfIndex(groupIndex);
        if (key != null) {
            groupVisibility.put(key, visible);
            refreshShownRows();
        }
    }

    /**
     * Sets whether a group with the given key is expanded as long as it was not expanded or
     * collapsed itself.
     */
    public void setDefaultGroupVisibility(GroupKey groupKey, boolean visible) {
        defaultGroupVisibility.put(groupKey, visible);
        refreshShownRows();
    }

    private GroupKey getGroupKeyOfIndex(int groupIndex) {
        int index = -1;
        for (int row = 0; row < data.size(); row++) {
            if (data.isGroup(row) && ++index == groupIndex) {
                return data.getGroupKey(row);
            }
        }
        return null;
    }

    private boolean isVisible(GroupKey key) {
        Boolean visible = groupVisibility.get(key);
        if (visible == null) {
            visible = defaultGroupVisibility.get(key);
        }
        return visible == null || visible;
    }

    private int[] computeShownRows() {
        final int[] rows = new int[data.size()];
        int count = 0;
        for (int row = 0; row < data.size(); row++) {
            final GroupKey key = data.getGroupKey(row);
            if (data.isGroup(row) || key == null || isVisible(key)) {
                rows[count++] = row;
            }
        }
        final int[] result = new int[count];
        System.arraycopy(rows, 0, result, 0, count);
        return result;
    }

    private int positionOfRow(int row) {
        for (int position = 0; position < shownRows.length; position++) {
            if (shownRows[position] == row) {
                return position;
            }
        }
        return -1;
    }

    private void refreshShownRows() {
        final int[] oldRows = shownRows;
        shownRows = computeShownRows();
        dispatchChanges(data, oldRows, true);
    }

    private void dispatchChanges(GroupedList<Element, GroupKey> oldData, int[] oldRows, boolean animate) {
        if (animate && (idComparator != null || oldData == data)) {
            DiffUtil.calculateDiff(new RowDiff(oldData, oldRows, data, shownRows)).dispatchUpdatesTo(this);
        } else {
            notifyDataSetChanged();
        }
    }

    private boolean isSame(Element a, Element b) {
        if (a == b) {
            return true;
        } else if (a == null || b == null) {
            return false;
        }
        return idComparator != null ? idComparator.compare(a, b) == 0 : a.equals(b);
    }

    private class RowDiff extends DiffUtil.Callback {
        private final GroupedList<Element, GroupKey> oldData;
        private final int[] oldRows;
        private final GroupedList<Element, GroupKey> newData;
        private final int[] newRows;

        RowDiff(GroupedList<Element, GroupKey> oldData, int[] oldRows, GroupedList<Element, GroupKey> newData, int[] newRows) {
            this.oldData = oldData;
            this.oldRows = oldRows;
            this.newData = newData;
            this.newRows = newRows;
        }

        @Override
        public int getOldListSize() {
            return oldRows.length;
        }

        @Override
        public int getNewListSize() {
            return newRows.length;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldData == newData) {
                // only rows were hidden or shown
                return oldRows[oldItemPosition] == newRows[newItemPosition];
            }
            return compare(oldItemPosition, newItemPosition, true);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldData == newData) {
                // a header is rebound, as it may show whether its group is expanded
                return !oldData.isGroup(oldRows[oldItemPosition]);
            }
            return compare(oldItemPosition, newItemPosition, false);
        }

        @SuppressWarnings("unchecked")
        private boolean compare(int oldPosition, int newPosition, boolean identity) {
            final int oldRow = oldRows[oldPosition];
            final int newRow = newRows[newPosition];
            final boolean oldGroup = oldData.isGroup(oldRow);
            if (oldGroup != newData.isGroup(newRow)) {
                return false;
            }
            final Object oldContent = oldData.get(oldRow);
            final Object newContent = newData.get(newRow);
            if (oldGroup) {
                return Objects.equals(oldContent, newContent);
            } else if (identity) {
                return isSame((Element) oldContent, (Element) newContent);
            }
            // Without a content comparator the content is unknown, so the row is rebound.
            return contentComparator != null && oldContent != null && newContent != null
                    && contentComparator.compare((Element) oldContent, (Element) newContent) == 0;
        }
    }
}
