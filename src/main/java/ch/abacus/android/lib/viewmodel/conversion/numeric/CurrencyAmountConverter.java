package ch.abacus.android.lib.viewmodel.conversion.numeric;

import java.util.Currency;

/**
 * A {@link LongFixedPointConverter} for money amounts. The shown decimal places follow the
 * currency (2 for CHF, 0 for JPY), and 2 while no currency is set.
 */
public class CurrencyAmountConverter extends LongFixedPointConverter {

    private static final int DEFAULT_FRACTION_DIGITS = 2;

    private Currency currency;

    public CurrencyAmountConverter(boolean acceptFraction, Currency currency, Long minValue, Long maxValue, int scale) {
        super(acceptFraction, minValue, maxValue, scale, fractionDigitsOf(currency, scale));
        this.currency = currency;
    }

    /**
     * Changes the currency and with it the shown decimal places.
     */
    public void setCurrency(Currency currency) {
        this.currency = currency;
        setFractionDigits(fractionDigitsOf(currency, getScale()));
    }

    private static int fractionDigitsOf(Currency currency, int scale) {
        // Pseudo currencies report -1 digits; they get the default. More digits than the stored
        // scale cannot be shown.
        final int digits = currency != null && currency.getDefaultFractionDigits() >= 0 ? currency.getDefaultFractionDigits() : DEFAULT_FRACTION_DIGITS;
        return Math.min(digits, scale);
    }
}
