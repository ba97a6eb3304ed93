/*
 * A PopupMenu over a list of typed items; subclasses supply each label and handle selection. Every
 * item becomes a menu entry whose id and order equal its list index, so a click maps back through
 * items.get(id). show does nothing when the list is empty.
 */
package ch.abacus.android.abaclik2.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class SimplePopupMenu<Item> extends PopupMenu implements PopupMenu.OnMenuItemClickListener
{
  private final List<Item> items = new ArrayList<>();

  private final Context context;

  public SimplePopupMenu(final Context context, final View anchor, final int gravity, final Collection<Item> items)
  {
    super(context, anchor, gravity);
    setOnMenuItemClickListener(this);
    this.context = context;
    setItems(items);
  }

  protected SimplePopupMenu(final Context context, final View anchor, final Collection<Item> items)
  {
    this(context, anchor, Gravity.NO_GRAVITY, items);
  }

  public Context getContext()
  {
    return context;
  }

  public void setItems(final Collection<Item> items)
  {
    // Items are appended to any earlier ones, and the menu is rebuilt from the whole list.
    this.items.addAll(items);
    refreshItems();
  }

  public void refreshItems()
  {
    final Menu menu = getMenu();
    menu.clear();

    if (items != null)
    {
      int index = 0;
      for (final Item item : items)
      {
        // Using the list index as the id is what lets onMenuItemClick look the item up again.
        menu.add(Menu.NONE, index, index, createLabel(item));
        index++;
      }
    }
  }

  @Override
  public void show()
  {
    if (!items.isEmpty())
    {
      super.show();
    }
  }

  @Override
  public boolean onMenuItemClick(final MenuItem item)
  {
    return onItemSelected(item.getItemId(), items.get(item.getItemId()));
  }

  protected abstract String createLabel(final Item item);

  protected abstract boolean onItemSelected(final int id, final Item item);
}
