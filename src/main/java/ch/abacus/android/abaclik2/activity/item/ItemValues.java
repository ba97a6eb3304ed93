/*
 * Mutable holder for an item's formatted quantity, unit and range text, together with a currency
 * formatter and a fresh ItemManager.TimerStats; callers fill the public fields directly.
 */
package ch.abacus.android.abaclik2.activity.item;

import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.conversion.CurrencyAmountConverter;
import ch.abacus.android.lib.util.CurrencyUtils;

import java.util.Locale;

public class ItemValues {
    public CharSequence quantityStr;
    public CharSequence unitStr;
    public String rangeStr;
    /**
     * The currency is fixed when each ItemValues is created, from the default locale at that
     * moment.
     */
    public final CurrencyAmountConverter currencyFormatter = new CurrencyAmountConverter(true, CurrencyUtils.getCurrencyInstance(Locale.getDefault()));
    public final ItemManager.TimerStats timerStats = new ItemManager.TimerStats();
}
