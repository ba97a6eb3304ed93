/*
 * Orders Currency objects alphabetically by their three-letter code, through one shared, stateless
 * instance.
 */
package ch.abacus.android.lib.util;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Currency;

/**
 * Orders currencies by their ISO 4217 code.
 */
public class CurrencyComparator implements Comparator<Currency>, Serializable {

    private static final long serialVersionUID = 1L;

    public static final CurrencyComparator INSTANCE = new CurrencyComparator();

    @Override
    public int compare(Currency lhs, Currency rhs) {
        // This is a plain string comparison, so CHF comes before EUR.
        return lhs.getCurrencyCode().compareTo(rhs.getCurrencyCode());
    }

}
