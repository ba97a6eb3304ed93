package ch.abacus.android.lib.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Currency helpers over {@link Currency}.
 */
public class CurrencyUtils {

    private CurrencyUtils() {
    }

    /**
     * Returns the currency of the locale's country.
     *
     * @throws IllegalArgumentException if the locale has no (supported) country
     */
    public static Currency getCurrencyInstance(Locale locale) {
        final Currency currency = Currency.getInstance(locale);
        if (currency == null) {
            throw new IllegalArgumentException("No currency for locale " + locale);
        }
        return currency;
    }

    /**
     * Returns all available currencies ordered by currency code.
     */
    public static List<Currency> getAvailableCurrencies() {
        final List<Currency> currencies = new ArrayList<>(Currency.getAvailableCurrencies());
        Collections.sort(currencies, CurrencyComparator.INSTANCE);
        return currencies;
    }

    /**
     * Returns the name of the currency for the locale, or its code if there is no name.
     */
    public static String getDisplayName(Currency currency, Locale locale) {
        final String name = currency.getDisplayName(locale);
        return name != null ? name : currency.getCurrencyCode();
    }

}
