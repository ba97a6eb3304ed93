/*
 * Backs a RecyclerView list of ESS entries (dossiers, approvals, processes, data records,
 * balances) that all use the same row layout. Callers fill and edit the list through add, remove,
 * removeItems and clear, each of which sends the matching RecyclerView notification, and search it
 * by type or data-record path. Each row's view type is the item's getTypeId, which
 * onCreateViewHolder and the ViewHolder check against the five known types. A row click goes from
 * the view's listener, through the item currently bound to that holder, to the one listener set
 * with setOnItemClickListener.
 */
package ch.abacus.android.abainbox.activities.ess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;

import java.util.ArrayList;
import java.util.List;

public class EssRecyclerAdapter extends RecyclerView.Adapter<EssRecyclerAdapter.ViewHolder>
{
    /**
     * List order is display order; the positions passed to the notify calls index into this list.
     */
    private final List<EssItem> m_Items = new ArrayList<>();
    private final Context m_Context;
    /**
     * May be null, in which case clicks do nothing; it is read at click time, so setting it after
     * holders exist still works.
     */
    private OnClickListener m_OnItemClickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        final EssRecyclerAdapter adapter;
        private final TextView textViewTitle;
        private final TextView textViewCount;
        /**
         * Replaced on every bind, so a recycled holder reports the item it currently shows.
         */
        private EssItem m_EssItem;

        public ViewHolder(EssRecyclerAdapter adapter, int viewType, View view)
        {
            super(view);
            this.adapter = adapter;
            // Only validates; all five types share one layout, and any other type throws
            // IllegalArgumentException.
            switch (viewType)
            {
                case EssItem.TYPE_DOSSIER:
                case EssItem.TYPE_APPROVAL:
                case EssItem.TYPE_PROCESS:
                case EssItem.TYPE_DATARECORD:
                case EssItem.TYPE_BALANCES:
                    break;
                default:
                    throw new IllegalArgumentException("Unknown viewType");
            }

            // Either view may be missing from the layout; setItem checks both for null.
            this.textViewTitle = (TextView) view.findViewById(R.id.ess_mydata_item_title);
            this.textViewCount = (TextView) view.findViewById(R.id.ess_mydata_item_count);

            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (adapter.m_OnItemClickListener != null)
                        adapter.m_OnItemClickListener.onClick(m_EssItem);
                }
            });
        }

        public void recycle()
        {
        }

        public void setItem(EssItem essItem)
        {
            this.m_EssItem = essItem;

            if (this.textViewTitle != null)
                this.textViewTitle.setText(m_EssItem.text);

            // Visibility is set in every branch because holders are reused: a count left visible
            // by a dossier row would otherwise show on a process row. Dossiers always show
            // documentCount, even 0; data records hide the count when itemCount is 0 and otherwise
            // show it, e.g. 3 shows "3"; all other types hide it.
            if (this.textViewCount != null)
            {
                if (m_EssItem instanceof EssDossierItem)
                {
                    textViewCount.setVisibility(View.VISIBLE);
                    EssDossierItem essDossierItem = (EssDossierItem)m_EssItem;
                    this.textViewCount.setText(Long.toString(essDossierItem.documentCount));
                }
                else if (m_EssItem instanceof EssDataRecordItem)
                {
                    EssDataRecordItem essDataRecordItem = (EssDataRecordItem)m_EssItem;
                    if (essDataRecordItem.itemCount == 0)
                        textViewCount.setVisibility(View.GONE);
                    else
                    {
                        textViewCount.setVisibility(View.VISIBLE);
                        String text = Long.toString(essDataRecordItem.itemCount);
                        this.textViewCount.setText(text);
                    }
                }
                else
                {
                    textViewCount.setVisibility(View.GONE);
                }
            }
        }
    }

    public EssRecyclerAdapter(Context context)
    {
        this.m_Context = context;
    }

    public void setOnItemClickListener(OnClickListener onItemClickListener)
    {
        this.m_OnItemClickListener = onItemClickListener;
    }

    @Override
    public EssRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // Every known type inflates the same row; unknown types throw here before a holder is
        // built.
        LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        switch (viewType)
        {
            case EssItem.TYPE_DOSSIER:
            case EssItem.TYPE_APPROVAL:
            case EssItem.TYPE_PROCESS:
            case EssItem.TYPE_DATARECORD:
            case EssItem.TYPE_BALANCES:
                v = inflater.inflate(R.layout.ess_mydata_item, viewGroup, false);
                return new EssRecyclerAdapter.ViewHolder(this, viewType, v);
            default:
                throw new IllegalArgumentException("Unknown viewType");
        }
    }

    @Override
    public void onBindViewHolder(EssRecyclerAdapter.ViewHolder viewHolder, int position)
    {
        EssItem essItem = m_Items.get(position);
        viewHolder.setItem(essItem);
    }

    @Override
    public int getItemCount()
    {
        return m_Items.size();
    }

    public void add(EssItem essItem)
    {
        m_Items.add(essItem);
        // The item goes at the end, so after a list of 3 grows to 4 the insertion is reported at
        // position 3.
        notifyItemInserted(m_Items.size() - 1);
    }

    public void add(int position, EssItem essItem)
    {
        // Position must be between 0 and the current size, else List.add throws
        // IndexOutOfBoundsException.
        m_Items.add(position, essItem);
        notifyItemInserted(position);
    }

    @Override
    public int getItemViewType(int position)
    {
        EssItem essItem = m_Items.get(position);
        // The item's type id becomes the row's view type, so it must be one of the five types
        // accepted by onCreateViewHolder.
        return essItem.getTypeId();
    }

    public void remove(EssItem essItem)
    {
        // Matching uses equals and removes only the first match; an item not in the list leaves it
        // unchanged.
        int position = indexOf(essItem);
        if (position == -1)
            return;
        m_Items.remove(position);
        notifyItemRemoved(position);
    }

    public int indexOf(EssItem essItem)
    {
        return m_Items.indexOf(essItem);
    }

    /**
     * Search for an already existing EssDataRecordItem
     *
     * @return Found EssDataRecordItem, or null
     */
    public EssDataRecordItem findDataRecordItem(String path)
    {
        // Returns the first data record whose path equals the given one, checking items in display
        // order.
        for (EssItem essItem : m_Items)
        {
            if (essItem instanceof EssDataRecordItem)
            {
                EssDataRecordItem essDataRecordItem = (EssDataRecordItem) essItem;
                if (essDataRecordItem.path.equals(path))
                {
                    return essDataRecordItem;
                }
            }
        }
        return null;
    }

    /**
     * Retrieve a list of all dataRecordItems
     *
     * @return List of dataRecordItems
     */
    public List<EssDataRecordItem> getDataRecordItems()
    {
        // A new list on each call, so changing it does not change the adapter.
        List<EssDataRecordItem> essDataRecordItems = new ArrayList<>();
        for (EssItem essItem : m_Items)
        {
            if (essItem instanceof EssDataRecordItem)
            {
                essDataRecordItems.add((EssDataRecordItem) essItem);
            }
        }
        return essDataRecordItems;
    }

    public void clear()
    {
        m_Items.clear();
        // A full refresh is sent because every position is gone.
        notifyDataSetChanged();
    }


    /**
     * Find ess items in the list
     *
     * @param typeId Item typeId to search for
     * @return List of found items. An empty list is returned if no items have been found
     */
    public List<EssItem> findItems(int typeId)
    {
        // Compares each item's getTypeId with typeId; the result keeps display order and is a new
        // list each call.
        List<EssItem> foundItems = new ArrayList<>();

        for (EssItem essItem : m_Items)
        {
            if (essItem.getTypeId() == typeId)
                foundItems.add(essItem);
        }

        return foundItems;
    }

    /**
     * Remove ess items from list
     *
     * @param typeId TypeId on how to find ess items in the list
     */
    public void removeItems(int typeId)
    {
        List<EssItem> re = findItems(typeId);
        // Nothing matched, so no change and no refresh.
        if (re.isEmpty())
            return;

        // removeAll drops every element equal to a found item; the removed rows need not be
        // contiguous, hence a full refresh rather than per-item notifications.
        m_Items.removeAll(re);
        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(EssRecyclerAdapter.ViewHolder holder)
    {
        holder.recycle();
    }

    public interface OnClickListener
    {
        void onClick(EssItem essItem);
    }
}
