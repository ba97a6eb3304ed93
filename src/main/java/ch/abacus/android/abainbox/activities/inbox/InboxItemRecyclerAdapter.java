/*
 * Shows inbox items in a RecyclerView list, newest first, with a slide-out set of action buttons
 * for each row and an optional multi-select mode. The adapter keeps the items, the set of selected
 * items and the set of bound view holders; a holder adds itself on bind and removes itself on
 * recycle, so a mode change refreshes exactly the rows in use. Binding fills a row's texts and
 * icons, shows only the actions that the item and its account's self-service functions allow, and
 * wires the buttons to the item handler, whose intents are started for result on the activity.
 * Checkbox changes flow through setSelected to the select listener.
 */
package ch.abacus.android.abainbox.activities.inbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.SelfServiceFunction;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;
import ch.abacus.android.lib.widget.Switch;

import com.google.common.collect.ComparisonChain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InboxItemRecyclerAdapter extends RecyclerView.Adapter<InboxItemRecyclerAdapter.ViewHolder>
{
  /**
   * Receives the item of a tapped row, but only while multi-select is off.
   */
  public interface OnClickListener
  {
    void onClick(InboxItem item);
  }

  /**
   * Told of every call to setSelected, with the item and its new state.
   */
  public interface OnItemSelectListener
  {
    void onSelect(InboxItem item, boolean selected);
  }

  /**
   * Holds one row's views. Its item and button handlers are replaced on each setInboxItem, while
   * the slider tap handler is set only once, in the constructor.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder
  {
    @BindView(ch.abacus.android.lib.R.id.slider)
    protected LayerSliderLayout slider;

    @BindView(R.id.inbox_item_button_forward)
    public IconButton buttonForward;

    @BindView(R.id.inbox_item_button_reply_all)
    public IconButton buttonReplyAll;

    @BindView(R.id.inbox_item_button_reply)
    public IconButton buttonReply;

    @BindView(R.id.inbox_item_button_reject)
    public IconButton buttonReject;

    @BindView(R.id.inbox_item_button_accept)
    public IconButton buttonAccept;

    @BindView(R.id.inbox_item_button_complete)
    public IconButton buttonComplete;

    @BindView(R.id.inbox_item_button_delete)
    public IconButton buttonDelete;

    @BindView(R.id.inbox_item_priority)
    protected ImageView priority;

    @BindView(R.id.inbox_item_has_attachment)
    public IconView iconViewHasAttachment;

    @BindView(R.id.inbox_item_subject)
    public TextView textViewSubject;

    @BindView(R.id.inbox_item_from)
    public TextView textViewFrom;

    @BindView(R.id.inbox_item_received)
    public TextView textViewReceived;

    @BindView(R.id.inbox_item_body)
    public TextView textViewBody;

    @BindView(R.id.inbox_item_multiselect_checkbox)
    protected CheckBox multiselectCheckbox;

    /**
     * Owning adapter, read for the listeners, selection state, account manager, item handler and
     * activity.
     */
    private final InboxItemRecyclerAdapter adapter;

    /**
     * Item last bound to this row. The tap and checkbox handlers read this field when they fire,
     * so they act on the current item after a rebind.
     */
    private InboxItem inboxItem;

    public ViewHolder(final InboxItemRecyclerAdapter adapter, View view)
    {
      super(view);

      this.adapter = adapter;

      // Fills the annotated fields from the row view; this must run before the slider is used
      // below.
      ButterKnife.bind(this, view);

      slider.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // With no click listener set, a tap neither opens the item nor toggles the checkbox, but
          // the slider is still closed.
          if (getClickListener() != null)
          {
            if (adapter.isMultiselectEnabled())
            {
              // Toggling fires the checkbox listener set in setInboxItem, which updates the
              // adapter's selection.
              multiselectCheckbox.toggle();
            }
            else
            {
              getClickListener().onClick(inboxItem);
            }
          }

          slider.close();
        }
      });

      slider.reset();
    }

    public OnClickListener getClickListener()
    {
      return adapter.m_OnItemClickListener;
    }

    /**
     * Binds the item to this row and registers the holder with the adapter. Callers must pass a
     * non-null item with a non-null Type, since both are dereferenced.
     */
    public void setInboxItem(final InboxItem item)
    {
      this.inboxItem = item;

      if (item.hasAttachments)
      {
        iconViewHasAttachment.setVisibility(View.VISIBLE);
      }
      else
      {
        iconViewHasAttachment.setVisibility(View.GONE);
      }

      if (item.priority != null && item.priority.equals("urgent"))
      {
        priority.setVisibility(View.VISIBLE);
      }
      else
      {
        priority.setVisibility(View.GONE);
      }

      textViewSubject.setText(item.Subject);

      if (item.isUnread)
      {
        textViewSubject.setTypeface(null, Typeface.BOLD);
      }
      else
      {
        textViewSubject.setTypeface(null, Typeface.NORMAL);
      }

      textViewFrom.setText(item.From);
      textViewReceived.setText(DateFormat.getDateFormat(adapter.getActivity()).format(item.Date));
      textViewBody.setText(item.Body);

      // Lets updateItemViewHolders reach this row; the set ignores a duplicate when a holder is
      // rebound without being recycled.
      adapter.itemViewHolders.add(this);

      // This listener is set before update() below calls setChecked. When that call changes the
      // checked state, the state is passed back to setSelected, which leaves the set as it is but
      // still notifies the select listener.
      multiselectCheckbox.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked)
        {
          adapter.setSelected(inboxItem, checked);
        }
      });

      // Each button is first shown or hidden from the item's own flags; the type checks below can
      // only hide more buttons, never show one again.
      slider.toggleChild(buttonForward, item.canForward);
      slider.toggleChild(buttonReplyAll, item.canReplyAll);
      slider.toggleChild(buttonReply, item.canReply);
      slider.toggleChild(buttonReject, item.canReject);
      slider.toggleChild(buttonAccept, item.canAccept);
      slider.toggleChild(buttonComplete, item.canComplete);
      slider.toggleChild(buttonDelete, item.canDelete);

      AbaCliKAccountManager manager = adapter.m_AccountManager;
      AbaCliKAccount account = manager.loadBySystemAccountName(item.AccountName);

      // For a Message, missing create rights hide forward, and missing reply rights hide reply and
      // reply-all. For a Task, reply rights govern reject, accept and complete. Any other type
      // keeps the item's own flags.
      switch (item.Type)
      {
        case "Message":
        {
          if (!manager.getSelfServiceFunction(account, SelfServiceFunction.inboxMessagesCreate, Boolean.TRUE))
          {
            slider.toggleChild(buttonForward, false);
          }

          if (!manager.getSelfServiceFunction(account, SelfServiceFunction.inboxMessagesReply, Boolean.TRUE))
          {
            slider.toggleChild(buttonReplyAll, false);
            slider.toggleChild(buttonReply, false);
          }
        }
        break;

        case "Task":
        {
          if (!manager.getSelfServiceFunction(account, SelfServiceFunction.inboxTasksCreate, Boolean.TRUE))
          {
            slider.toggleChild(buttonForward, false);
          }

          if (!manager.getSelfServiceFunction(account, SelfServiceFunction.inboxTasksReply, Boolean.TRUE))
          {
            slider.toggleChild(buttonReject, false);
            slider.toggleChild(buttonAccept, false);
            slider.toggleChild(buttonComplete, false);
          }
        }
        break;
      }

      // Handlers are attached only for actions the item allows. They capture this call's item
      // rather than the inboxItem field.
      if (item.canDelete)
      {
        buttonDelete.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            // Unlike the other actions, delete starts no activity and leaves the slider open; the
            // item handler does the work.
            adapter.getItemHandler().delete(adapter.getActivity(), item);
          }
        });
      }

      if (item.canReply)
      {
        buttonReply.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            // All editor actions share REQUEST_MESSAGE_EDITOR, so the activity's result handler
            // sees the same request code whichever action started it.
            Intent intent = adapter.getItemHandler().getIntentReply(adapter.getActivity(), item);

            adapter.getActivity().startActivityForResult(intent, Constants.REQUEST_MESSAGE_EDITOR);

            slider.close();
          }
        });
      }

      if (item.canReplyAll)
      {
        buttonReplyAll.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            Intent intent = adapter.getItemHandler().getIntentReplyAll(adapter.getActivity(), item);

            adapter.getActivity().startActivityForResult(intent, Constants.REQUEST_MESSAGE_EDITOR);

            slider.close();
          }
        });
      }

      if (item.canForward)
      {
        buttonForward.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            Intent intent = adapter.getItemHandler().getIntentForward(adapter.getActivity(), item);

            adapter.getActivity().startActivityForResult(intent, Constants.REQUEST_MESSAGE_EDITOR);

            slider.close();
          }
        });
      }

      if (item.canReject)
      {
        buttonReject.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            Intent intent = adapter.getItemHandler().getIntentReject(adapter.getActivity(), item);

            adapter.getActivity().startActivityForResult(intent, Constants.REQUEST_MESSAGE_EDITOR);

            slider.close();
          }
        });
      }

      if (item.canAccept)
      {
        buttonAccept.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            Intent intent = adapter.getItemHandler().getIntentAccept(adapter.getActivity(), item);

            adapter.getActivity().startActivityForResult(intent, Constants.REQUEST_MESSAGE_EDITOR);

            slider.close();
          }
        });
      }

      if (item.canComplete)
      {
        buttonComplete.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            Intent intent = adapter.getItemHandler().getIntentComplete(adapter.getActivity(), item);

            adapter.getActivity().startActivityForResult(intent, Constants.REQUEST_MESSAGE_EDITOR);

            slider.close();
          }
        });
      }

      // The slider is reset only after all buttons are toggled; update() then applies the
      // multi-select mode and the selection state.
      slider.reset();

      update();
    }

    /**
     * Brings the checkbox and the row highlight in line with the adapter's mode and selection. It
     * runs on every bind and for each registered holder when the mode changes.
     */
    public void update()
    {
      multiselectCheckbox.setEnabled(adapter.isMultiselectEnabled());
      if (adapter.isMultiselectEnabled())
      {
        multiselectCheckbox.setVisibility(View.VISIBLE);
      }
      else
      {
        multiselectCheckbox.setVisibility(View.GONE);
      }

      // Selection is looked up in a HashSet by the item object, so it depends on InboxItem's
      // equals and hashCode.
      boolean selected = adapter.selectedItems.contains(inboxItem);
      multiselectCheckbox.setChecked(selected);
      itemView.setSelected(selected);
      itemView.requestLayout();
    }

    /**
     * Called from onViewRecycled; it unregisters the holder so that mode changes no longer update
     * a row without an item.
     */
    public void recycle()
    {
      slider.reset();
      adapter.itemViewHolders.remove(this);
    }
  }

  /**
   * Kept newest first by Date through add and addAll; replace keeps positions and does not
   * re-sort.
   */
  private final List<InboxItem> m_Items = new ArrayList<>(0);

  private final Activity m_Activity;

  private final InboxItemHandler m_ItemHandler;

  private final AbaCliKAccountManager m_AccountManager;

  /**
   * May be null; row taps then do nothing but close the slider.
   */
  private OnClickListener m_OnItemClickListener;

  private OnItemSelectListener m_OnItemSelectListener;

  private boolean multiselectEnabled = false;

  /**
   * Items ticked in multi-select mode; cleared whenever the mode actually changes.
   */
  private final Set<InboxItem> selectedItems = new HashSet<>();

  /**
   * Holders currently bound to an item; mode changes iterate over this set.
   */
  private final Set<ViewHolder> itemViewHolders = new HashSet<>();

  public InboxItemRecyclerAdapter(Activity activity, InboxItemHandler itemHandler, AbaCliKAccountManager accountManager)
  {
    m_Activity = activity;
    m_ItemHandler = itemHandler;
    m_AccountManager = accountManager;
  }

  public Activity getActivity()
  {
    return m_Activity;
  }

  public InboxItemHandler getItemHandler()
  {
    return m_ItemHandler;
  }

  public void setOnItemClickListener(OnClickListener listener)
  {
    m_OnItemClickListener = listener;
  }

  public void setOnItemSelectListener(OnItemSelectListener listener)
  {
    m_OnItemSelectListener = listener;
  }

  public boolean isMultiselectEnabled()
  {
    return multiselectEnabled;
  }

  /**
   * Only a real change clears the selection and refreshes rows. Clearing happens first, so
   * update() shows every box unchecked. Rows whose boxes were checked still report a deselect
   * through their checkbox listener.
   */
  public void setMultiselectEnabled(boolean enabled)
  {
    if (multiselectEnabled != enabled)
    {
      clearSelectedItems();

      multiselectEnabled = enabled;

      updateItemViewHolders();
    }
  }

  private void updateItemViewHolders()
  {
    for (ViewHolder viewHolder : itemViewHolders)
    {
      viewHolder.update();
    }
  }

  public void clearSelectedItems()
  {
    selectedItems.clear();
  }

  /**
   * Read-only view of the live set, so it also reflects later selection changes.
   */
  public Set<InboxItem> getSelectedItems()
  {
    return Collections.unmodifiableSet(selectedItems);
  }

  /**
   * Adding an item that is already present, or removing one that is absent, leaves the set
   * unchanged, but the listener is still called.
   */
  public void setSelected(InboxItem item, boolean selected)
  {
    if (selected)
    {
      selectedItems.add(item);
    }
    else
    {
      selectedItems.remove(item);
    }

    if (m_OnItemSelectListener != null)
    {
      m_OnItemSelectListener.onSelect(item, selected);
    }
  }

  @Override
  public int getItemCount()
  {
    return m_Items.size();
  }

  public InboxItem getItem(int position)
  {
    return m_Items.get(position);
  }

  public void clear()
  {
    // The size is read before clearing so the removed range covers all old items; an empty list
    // gives a range of length 0.
    int size = m_Items.size();
    m_Items.clear();
    notifyItemRangeRemoved(0, size);
  }

  /**
   * Matches by Type and Id rather than by equals; if nothing matches, nothing changes. The new
   * item takes the old position even if its Date differs.
   */
  public void replace(InboxItem item)
  {
    int index = -1;

    for (int i = 0, size = getItemCount(); i < size; i++)
    {
      InboxItem currentItem = getItem(i);
      if (currentItem.Type.equals(item.Type) && currentItem.Id == item.Id)
      {
        index = i;
        break;
      }
    }

    if (index == -1)
    {
      return;
    }

    m_Items.set(index, item);
    notifyItemChanged(index);
  }

  /**
   * Keeps the list ordered from newest to oldest Date. With dates ordered as day 5, day 3, day 1,
   * adding day 4 makes binarySearch return -2, which gives insertion point 1, between day 5 and
   * day 3.
   */
  public void add(InboxItem item)
  {
    // newest first
    int index = Collections.binarySearch(m_Items, item, new Comparator<InboxItem>()
    {
      @Override
      public int compare(InboxItem left, InboxItem right)
      {
        return ComparisonChain.start().compare(right.Date, left.Date).result();
      }
    });

    // A match inserts at the found index, ahead of that item with the equal date; binarySearch
    // does not say which of several equal dates it lands on.
    if (index < 0)
    {
      index = -index - 1;
      m_Items.add(index, item);
      notifyItemInserted(index);
    }
    else
    {
      m_Items.add(index, item);
      notifyItemInserted(index);
    }
  }

  /**
   * Appends all items, then sorts by the same newest-first rule. Collections.sort is stable, so
   * items with equal dates keep their earlier order. Duplicates are not removed.
   */
  public void addAll(List<InboxItem> items)
  {
    m_Items.addAll(items);

    Collections.sort(m_Items, new Comparator<InboxItem>()
    {
      @Override
      public int compare(InboxItem left, InboxItem right)
      {
        return ComparisonChain.start().compare(right.Date, left.Date).result();
      }
    });

    notifyDataSetChanged();
  }

  /**
   * Matches by Type and Id like replace; only the first match is removed, and an absent item is
   * ignored.
   */
  public void remove(InboxItem item)
  {
    int index = -1;

    for (int i = 0, size = getItemCount(); i < size; i++)
    {
      InboxItem currentItem = getItem(i);
      if (currentItem.Type.equals(item.Type) && currentItem.Id == item.Id)
      {
        index = i;
        break;
      }
    }

    if (index == -1)
    {
      return;
    }

    m_Items.remove(index);
    notifyItemRemoved(index);
  }

  /**
   * Same search as remove(InboxItem), but given the key fields directly.
   */
  public void remove(String type, long id)
  {
    int index = -1;

    for (int i = 0, size = getItemCount(); i < size; i++)
    {
      InboxItem item = getItem(i);
      if (item.Type.equals(type) && item.Id == id)
      {
        index = i;
        break;
      }
    }

    if (index == -1)
    {
      return;
    }

    m_Items.remove(index);
    notifyItemRemoved(index);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    LayoutInflater inflater = (LayoutInflater) m_Activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    // The parent supplies the layout params, but the view is not attached, because the
    // RecyclerView attaches it.
    View itemView = inflater.inflate(R.layout.inbox_item, parent, false);

    return new ViewHolder(this, itemView);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position)
  {
    // Each bind re-registers the holder and rewires its buttons for the item at this position.
    holder.setInboxItem(m_Items.get(position));
  }

  @Override
  public void onViewRecycled(ViewHolder holder)
  {
    holder.recycle();
  }
}
