/*
 * Lists currencies in a recycler view and groups them so that the leading suggested entries sit
 * under a header named after the suggestion type. All other entries fall under key 0, which shows
 * only a separator. CurrencyComparator is passed to the base adapter, and CurrencyGroupKeyAdapter
 * decides the group of each row from its index. setDataByRef records the suggestion count and type
 * before handing the list to the base adapter, so group keys computed for the new list use the new
 * values.
 */
package ch.abacus.android.abaclik2.activity.currency;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.CurrencyComparator;
import ch.abacus.android.lib.util.CurrencyUtils;
import ch.abacus.android.lib.viewmodel.GroupedList;
import ch.abacus.android.lib.viewmodel.ListItemActionListener;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.butterknife.SimpleButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class CurrencyListAdapter extends SimpleRecyclerViewAdapter<Currency, Integer> {

    /**
     * Zero means no row is a suggestion, so every row gets key 0 and no header label.
     */
    private int suggestionCount = 0;
    private ItemManager.SuggestionType suggestionType;

    public CurrencyListAdapter(Context context) {
        super(context, CurrencyComparator.INSTANCE, null, CurrencyViewHolder.class);

        setGroupViewHolder(new CurrencyGroupKeyAdapter(), CurrencyGroupViewHolder.class);
    }

    public void setItemActionListener(ListItemActionListener<Currency> listener) {
        setViewHolderListener(CurrencyViewHolder.class, listener);
    }

    /**
     * Count and type are assigned before super.setDataByRef so grouping of the new list sees them.
     */
    public void setDataByRef(List<Currency> data, ItemManager.SuggestionType type, int suggestionCount) {
        this.suggestionCount = suggestionCount;
        this.suggestionType = type;
        super.setDataByRef(data);
    }

    @InjectContent(R.layout.currency_row)
    public static class CurrencyViewHolder extends SimpleButterKnifeViewHolder<Currency> {
        @BindView(R.id.code_text)
        TextView codeText;
        @BindView(R.id.name_text)
        TextView nameText;

        public CurrencyViewHolder(View itemView) {
            super(itemView, 0);
        }

        @Override
        public void bind(Currency data, int position) {
            // Before KitKat only the code is shown and the name is cleared, so a reused row shows
            // no stale name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                codeText.setText(data.getCurrencyCode());
                nameText.setText(CurrencyUtils.getDisplayName(data, Locale.getDefault()));
            } else {
                codeText.setText(data.getCurrencyCode());
                nameText.setText(null);
            }
        }
    }

    @InjectContent(R.layout.currency_row_header)
    public static class CurrencyGroupViewHolder extends ButterKnifeViewHolder<Integer, Void> {
        @BindView(R.id.groupLabel)
        TextView groupLabel;
        @BindView(R.id.groupSeparator)
        View groupSeparator;

        public CurrencyGroupViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Integer data, int position) {
            // The key is a string resource id, and 0 stands for no label; setText(int) resolves
            // the id, and 0 is skipped because it is not a valid resource id.
            if (data != 0) {
                groupLabel.setText(data);
            }
            // Exactly one of label and separator is visible: the label for suggestion headers, the
            // separator for key 0.
            groupLabel.setVisibility(data != 0 ? View.VISIBLE : View.GONE);
            groupSeparator.setVisibility(data != 0 ? View.GONE : View.VISIBLE);
        }
    }

    // Suggested items share the label of the suggestion type; all others use key 0 (no label)
    private class CurrencyGroupKeyAdapter implements GroupedList.GroupKeyAdapter<Integer, Currency> {
        @Override
        public Integer getGroupKey(Currency item, int index, Integer previousGroupKey) {
            // With suggestionCount 3, indices 0, 1 and 2 get the label of the suggestion type and
            // index 3 onward gets 0.
            return index < suggestionCount ? Resources.getSuggestionTypeLabel(suggestionType) : 0;
        }
    }
}
