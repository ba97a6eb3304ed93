/*
 * Supplies AbaCliKAccount rows to an ItemView-based picker, each row a sliding layer with a type
 * icon, the account name and a clear button. The holder wires click, long click and clear to an
 * ItemActionListener set through setActionListener. bind shows a placeholder row for a null item.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.ItemView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class AccountSpinnerAdapter extends ItemViewAdapter<AbaCliKAccount> {

  public AccountSpinnerAdapter(Context context, int rowLayoutResource) {
    super(context, rowLayoutResource, AccountViewHolder.class);
  }

  public class AccountViewHolder extends ItemView.ViewHolder<AbaCliKAccount, ItemActionListener> {

    private final LayerSliderLayout slider;
    private final IconView typeIcon;
    private final TextView nameText;
    private final IconButton clearButton;

    public AccountViewHolder(View view) {
      super(view);

      // The row layout's root must be a LayerSliderLayout; any other root fails this cast when the
      // holder is created.
      this.slider = (LayerSliderLayout) view;

      // typeIcon may be absent from the layout and is null-checked in bind; nameText and
      // clearButton are used without checks.
      typeIcon = view.findViewById(R.id.type_icon);
      nameText = view.findViewById(R.id.name_text);
      clearButton = view.findViewById(R.id.clear_button);

      slider.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (getListener() != null) {
            getListener().onClick(v, getItem());
          }
        }
      });

      // Returns true even with no listener set, so a long press is always consumed and does not
      // also fire the click.
      slider.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          if (getListener() != null) {
            getListener().onLongClick(v, getItem());
          }
          return true;
        }
      });

      clearButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (getListener() != null) {
            getListener().onClear(v, getItem());
          }
          // The slider closes after the listener runs, whether or not a listener is set.
          slider.close();
        }
      });
    }

    @Override
    public void bind(AbaCliKAccount item) {
      slider.reset();
      if (item != null) {
        if (typeIcon != null) {
          typeIcon.setIconResource(Resources.getAccountTypeDrawable(item.getBusiness(), item.getTypeEnum()));
        }
        ViewUtils.setString(nameText, item.getName(), null);
      } else {
        if (typeIcon != null) {
          typeIcon.setIconResource(Resources.getAccountTypeDrawable(true, AbaCliKAccount.Type.STANDALONE));
        }
        nameText.setText(itemView.getContext().getResources().getString(R.string.no_account));
      }
      // The clear button is offered only when isNullable() allows choosing no account.
      slider.toggleChild(clearButton, isNullable());
    }
  }

  public interface ItemActionListener extends ch.abacus.android.lib.viewmodel.ItemActionListener<AbaCliKAccount> {
    public void onClear(View view, AbaCliKAccount item);
  }

  public void setActionListener(ItemActionListener listener) {
    setViewHolderListener(AccountViewHolder.class, listener);
  }

}
