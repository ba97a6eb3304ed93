/*
 * Looks up an existing stored payment medium equivalent to a given template. It loads every row
 * from the payment-medium DAO and keeps those that PaymentMediumMatcher accepts. It returns the
 * single hit, null when nothing matches, and throws a Warning when several rows match.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.PaymentMedium;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PaymentMediumLoader {

    @Inject
    DaoSession daoSession;
    @Inject
    PaymentMediumMapper paymentMediumMapper;
    @Inject
    PaymentMediumMatcher paymentMediumMatcher;

    public PaymentMedium findPaymentMedium(PaymentMedium paymentMedium) {
        List<PaymentMedium> candidates = new ArrayList<>();
        for (PaymentMedium candidate : daoSession.getPaymentMediumDao().loadAll()) {
            if (paymentMediumMatcher.match(candidate, paymentMedium)) {
                candidates.add(candidate);
            }
        }
        // Two or more matches are treated as an error rather than picking one. For example, three
        // matches throw with the message "Found 3 candidates for payment medium '…' (…)".
        if (candidates.size() > 1) {
            throw warnAmbiguous(paymentMedium, String.format("Found %d candidates for %s", candidates.size(), paymentMediumMapper.describe(paymentMedium)));
        }
        return !candidates.isEmpty() ? candidates.get(0) : null;
    }

    /**
     * This method throws the Warning itself instead of returning it, so the throw at its call site
     * only tells the compiler that the path ends there. The Warning carries the ambiguity string
     * resource and the enumerator label as its parameter.
     */
    private Warning warnAmbiguous(PaymentMedium paymentMedium, String message) {
        throw new Warning(message, R.string.warning_message_ambiguous_payment_medium, paymentMedium.getEnumerator().getLabel());
    }
}
