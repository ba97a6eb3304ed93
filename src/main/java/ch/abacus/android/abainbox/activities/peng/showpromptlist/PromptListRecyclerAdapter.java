/*
 * Feeds prompt-list rows to a RecyclerView, showing up to three column values per row and tracking
 * click and multi-select state. The adapter owns the items, the ordered column keys, the selected
 * items and the set of view holders currently bound, and each holder reads that shared state
 * through its adapter reference. onBindViewHolder hands an item to setItem, which fills the lines,
 * registers the holder and refreshes its checkbox; onViewRecycled unregisters it, so
 * setMultiselectEnabled restyles only rows on screen. A tap does nothing but close the slider
 * unless a click listener is set; with one set, multi-select mode toggles the checkbox, otherwise
 * the item goes to the listener.
 */
package ch.abacus.android.abainbox.activities.peng.showpromptlist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.LayerSliderLayout;
import ch.abacus.android.lib.widget.Switch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PromptListRecyclerAdapter extends RecyclerView.Adapter<PromptListRecyclerAdapter.ViewHolder> {

    /**
     * Keeps the item it currently shows so the click and checkbox listeners report the right row
     * after rebinding.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(ch.abacus.android.lib.R.id.slider)
        protected LayerSliderLayout slider;

        @BindView(R.id.promptlist_item_line1)
        public TextView textViewLine1;

        @BindView(R.id.promptlist_item_line2)
        public TextView textViewLine2;

        @BindView(R.id.promptlist_item_line3)
        public TextView textViewLine3;

        @BindView(R.id.promptlist_item_multiselect_checkbox)
        protected CheckBox multiselectCheckbox;

        private PromptListItem item;
        private final PromptListRecyclerAdapter adapter;

        /**
         * Read from the adapter on each call, so a listener set after this holder was created
         * still takes effect.
         */
        public OnClickListener getClickListener() {
            return adapter.m_OnItemClickListener;
        }

        public ViewHolder(PromptListRecyclerAdapter adapter, View v) {
            super(v);

            this.adapter = adapter;

            // Fills the @BindView fields; it must run before the slider listener and reset below
            // touch those fields.
            ButterKnife.bind(this, v);

            slider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getClickListener() != null) {
                        // Toggling fires the checked-change listener installed in setItem, which
                        // records the selection; the click listener is not called in this mode.
                        if (adapter.isMultiselectEnabled())
                            multiselectCheckbox.toggle();
                        else
                            getClickListener().onClick(item);
                    }
                    // The slider is closed after every tap, whether or not anything was handled.
                    slider.close();
                }
            });

            slider.reset();
        }

        public void setVisible(View view, boolean visible) {
            if (visible)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.GONE);
        }

        /**
         * A null cell value shows as empty text rather than the string "null".
         */
        private void setViewText(TextView textView, Object text) {
            if (text == null) {
                textView.setText("");
            } else {
                textView.setText(text.toString());
            }
        }

        public void setItem(PromptListItem item) {
            this.item = item;

            for (int i = 0; i < adapter.m_ColumnNames.size(); i++) {
                Object o = item.values.get(adapter.m_ColumnNames.get(i));

                switch (i) {
                    case 0:
                        setViewText(textViewLine1, o);
                        break;
                    case 1:
                        setViewText(textViewLine2, o);
                        break;
                    case 2:
                        setViewText(textViewLine3, o);
                        break;
                }
            }
            // Registers this holder for adapter-wide updates; the set keeps a rebound holder from
            // being added twice.
            adapter.itemViewHolders.add(this);

            // Replaced on each bind and set before update(), so the setChecked there can report
            // the new item's existing state through setSelected and the select listener without
            // changing the selection set.
            multiselectCheckbox.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    adapter.setSelected(item, b);
                }
            });

            slider.reset();

            update();
        }

        private void updateViewState(View view, boolean enabled, boolean visible) {
            view.setEnabled(enabled);
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void update() {
            // The checkbox is enabled and visible only while multi-select mode is on.
            multiselectCheckbox.setEnabled(adapter.isMultiselectEnabled());

            if (adapter.isMultiselectEnabled())
                multiselectCheckbox.setVisibility(View.VISIBLE);
            else
                multiselectCheckbox.setVisibility(View.GONE);

            // PromptListItem does not override equals, so membership here is by object identity.
            boolean checked = adapter.m_SelectedItems.contains(item);
            multiselectCheckbox.setChecked(checked);
            // The row's selected state mirrors the checkbox so selected styling follows the
            // selection set.
            itemView.setSelected(checked);
            itemView.requestLayout();
        }

        /**
         * Unregistering stops setMultiselectEnabled from updating a holder that no longer shows a
         * current row.
         */
        public void recycle() {
            slider.reset();
            adapter.itemViewHolders.remove(this);
        }
    }

    public interface OnClickListener {
        void onClick(PromptListItem item);
    }

    public interface OnItemSelectListener {
        void onSelect(PromptListItem item, boolean selected);
    }


    private final List<String> m_ColumnNames = new ArrayList<>(0);

    private final List<PromptListItem> m_Items = new ArrayList<>(0);
    private OnClickListener m_OnItemClickListener;
    private OnItemSelectListener m_OnItemSelectListener;
    /**
     * Holders currently bound to an item, kept so a mode change can refresh them all.
     */
    private final Set<ViewHolder> itemViewHolders;
    /**
     * Selected items, shared by every holder to decide its checked state.
     */
    private final Set<PromptListItem> m_SelectedItems;
    private boolean m_MultiselectEnabled;
    private final Activity m_Activity;

    public Activity getActivity()
    {
        return m_Activity;
    }

    public void setOnItemClickListener(OnClickListener onItemClickListener) {
        m_OnItemClickListener = onItemClickListener;
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        m_OnItemSelectListener = onItemSelectListener;
    }

    public PromptListRecyclerAdapter(Activity activity) {
        this.m_MultiselectEnabled = false;
        this.m_SelectedItems = new HashSet<>();
        this.itemViewHolders = new HashSet<>();
        this.m_Activity = activity;
    }

    public boolean isMultiselectEnabled() {
        return m_MultiselectEnabled;
    }

    public void setColumnNames(List<String> columnNames) {
        m_ColumnNames.clear();
        m_ColumnNames.addAll(columnNames);
    }

    public void setMultiselectEnabled(boolean multiselectEnabled) {
        // Acts only on an actual change, clearing the selection first so every refreshed row comes
        // up unchecked.
        if (m_MultiselectEnabled != multiselectEnabled) {
            clearSelectedItems();
            m_MultiselectEnabled = multiselectEnabled;
            updateItemViewHolders();
        }
    }

    private void updateItemViewHolders() {
        for (ViewHolder viewHolder : itemViewHolders) viewHolder.update();
    }

    /**
     * Clears silently: the select listener is not told and bound rows are not refreshed.
     */
    public void clearSelectedItems() {
        m_SelectedItems.clear();
    }

    /**
     * A read-only view backed by the live set, so it reflects later selection changes.
     */
    public Set<PromptListItem> getSelectedItems() {
        return Collections.unmodifiableSet(m_SelectedItems);
    }

    /**
     * Adding a selected item again or removing an absent one leaves the set unchanged, but the
     * select listener is still called each time.
     */
    public void setSelected(PromptListItem item, boolean selected) {
        if (selected) {
            m_SelectedItems.add(item);
        } else {
            m_SelectedItems.remove(item);
        }

        if (m_OnItemSelectListener != null) {
            m_OnItemSelectListener.onSelect(item, selected);
        }
    }

    @Override
    public int getItemCount() {
        return m_Items.size();
    }

    public PromptListItem getItem(int position) {
        return m_Items.get(position);
    }

    public void clear() {
        // The count is taken before clearing so the removal notice covers every old row.
        int count = m_Items.size();
        m_Items.clear();
        notifyItemRangeRemoved(0, count);
    }

    public void addAll(List<PromptListItem> items) {
        // Appends to the existing items instead of replacing them, then redraws the whole list.
        m_Items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public PromptListRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View inflatedView;

        final LayoutInflater inflater = (LayoutInflater) m_Activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the RecyclerView adds the row view itself.
        inflatedView = inflater.inflate(R.layout.prompt_list_item, parent, false);

        return new PromptListRecyclerAdapter.ViewHolder(this, inflatedView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final PromptListItem promptListItem = m_Items.get(i);
        viewHolder.setItem(promptListItem);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Lets the holder reset its slider and leave the bound-holder set before reuse.
        holder.recycle();
    }
}
