/*
 * Shows one currency's code in an item view whose layout the caller chooses. The adapter registers
 * CurrencyViewHolder, and setActionListener hands an ItemActionListener to it. The holder forwards
 * clicks and long clicks on the whole item view to that listener. bind writes the currency code
 * into the code_text view.
 */
package ch.abacus.android.abaclik2.activity.currency;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;
import ch.abacus.android.lib.widget.ItemView;

import java.util.Currency;

public class CurrencySpinnerAdapter extends ItemViewAdapter<Currency> {

    public CurrencySpinnerAdapter(Context context, int layoutId) {
        super(context, layoutId, CurrencyViewHolder.class);
    }

    public void setActionListener(ItemActionListener listener) {
        setViewHolderListener(CurrencyViewHolder.class, listener);
    }

    /**
     * Extends the base item callbacks with a clear callback for dropping the selected currency.
     */
    public interface ItemActionListener extends ch.abacus.android.lib.viewmodel.ItemActionListener<Currency> {
        void onClear(View view, Currency item);
    }

    public static class CurrencyViewHolder extends ItemView.ViewHolder<Currency, ItemActionListener> {

        private final TextView codeText;

        public CurrencyViewHolder(View itemView) {
            super(itemView);

            // The layout given to the constructor must contain a TextView with id code_text.
            codeText = (TextView) itemView.findViewById(R.id.code_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing while no listener is registered.
                    if (getListener() != null) {
                        getListener().onClick(v, getItem());
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getListener() != null) {
                        getListener().onLongClick(v, getItem());
                    }
                    // Returning true consumes the long press, even when no listener is registered.
                    return true;
                }
            });
        }

        @Override
        public void bind(Currency data) {
            // Null data passes a null code, with null as the last argument to ViewUtils.setString.
            ViewUtils.setString(codeText, data != null ? data.getCurrencyCode() : null, null);

        }
    }
}
