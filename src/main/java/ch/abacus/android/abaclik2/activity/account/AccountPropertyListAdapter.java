/*
 * Shows a read-only list of Property entries, each row with an icon, an optional label, a key and
 * an optional value; rows offer no actions.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.butterknife.SimpleButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconView;

public class AccountPropertyListAdapter extends SimpleRecyclerViewAdapter<Property, Object> {

  public <ActionListener> AccountPropertyListAdapter(Context context) {
    // Passes null where AccountListAdapter passes its id comparator; rows are built as
    // AccountPropertyViewHolder.
    super(context, null, null, AccountPropertyViewHolder.class);
  }

  @InjectContent(R.layout.account_property)
  public static class AccountPropertyViewHolder extends SimpleButterKnifeViewHolder<Property> {

    @BindView(R.id.type_icon)
    IconView typeIcon;
    @BindView(R.id.label_text)
    TextView labelText;
    @BindView(R.id.key_text)
    TextView keyText;
    @BindView(R.id.value_text)
    TextView valueText;

    public AccountPropertyViewHolder(View view) {
      super(view, 0);
    }

    @Override
    public void bind(Property property, int position) {
      typeIcon.setIconResource(property.getIcon());
      labelText.setText(property.getLabel());
      // TextUtils.isEmpty treats null and "" alike, so a missing label collapses its view instead
      // of leaving a blank line; the key text is never hidden.
      labelText.setVisibility(TextUtils.isEmpty(property.getLabel()) ? View.GONE : View.VISIBLE);
      keyText.setText(property.getKey());
      valueText.setText(property.getValue());
      // The value follows the same rule: an absent or empty value collapses its view.
      valueText.setVisibility(TextUtils.isEmpty(property.getValue()) ? View.GONE : View.VISIBLE);
    }
  }
}
