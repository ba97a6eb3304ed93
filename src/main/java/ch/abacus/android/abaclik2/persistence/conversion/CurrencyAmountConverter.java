/*
 * Adapts the library currency amount converter by always passing 3 as the last super argument. The
 * no-argument form accepts fractions, has no currency and bounds values to 0..999999999.
 */
package ch.abacus.android.abaclik2.persistence.conversion;

import java.util.Currency;

public class CurrencyAmountConverter extends ch.abacus.android.lib.viewmodel.conversion.numeric.CurrencyAmountConverter {

    public CurrencyAmountConverter(boolean acceptFraction, Currency currency) {
        super(acceptFraction, currency, null, null, 3);
    }

    public CurrencyAmountConverter(boolean acceptFraction, Currency currency, Long minValue, Long maxValue) {
        super(acceptFraction, currency, minValue, maxValue, 3);
    }

    public CurrencyAmountConverter() {
        this(true, null, 0L, 999999999L);
    }
}
