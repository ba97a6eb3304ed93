/*
 * Decides whether two payment-medium records describe the same medium, for use by the loader's
 * duplicate search.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.PaymentMedium;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PaymentMediumMatcher {

    @Inject
    DataImportHelper dataImportHelper;
    @Inject
    EnumeratorMatcher enumeratorMatcher;

    public boolean match(PaymentMedium left, PaymentMedium right) {
        // The enumerators are compared first, and the && stops there if they differ. Only then
        // does DataImportHelper compare bank, card number, comment, default currency and
        // expiration date as left/right pairs.
        return enumeratorMatcher.match(left.getEnumerator(), right.getEnumerator()) && dataImportHelper.match(left.getBank(), right.getBank(), left.getCardNumber(), right.getCardNumber(), left.getComment(), right.getComment(), left.getDefaultCurrency(), right.getDefaultCurrency(), left.getExpirationDate(), right.getExpirationDate());
    }
}
