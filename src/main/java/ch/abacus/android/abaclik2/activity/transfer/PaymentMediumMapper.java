/*
 * Converts imported DataImport.PaymentMediumDto records into PaymentMedium entities and formats
 * either form for messages. map copies the plain fields and resolves the enumerator link through
 * EnumeratorMapper and EnumeratorLoader. describe reads the enumerator's label and sub-type, so it
 * needs a non-null enumerator.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.PaymentMedium;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PaymentMediumMapper {

    @Inject
    EnumeratorLoader enumeratorLoader;
    @Inject
    EnumeratorMapper enumeratorMapper;

    public String describe(PaymentMedium paymentMedium) {
        return String.format("payment medium '%s' (%d)", paymentMedium.getEnumerator().getLabel(), paymentMedium.getEnumerator().getSubType());
    }

    public String describe(DataImport.PaymentMediumDto paymentMedium) {
        return String.format("payment medium '%s' (%d)", paymentMedium.enumerator.label, paymentMedium.enumerator.subType);
    }

    public PaymentMedium map(DataImport.PaymentMediumDto dto) {
        PaymentMedium paymentMedium = new PaymentMedium();
        paymentMedium.setBank(dto.bank);
        paymentMedium.setCardNumber(dto.cardNumber);
        paymentMedium.setComment(dto.comment);
        paymentMedium.setDefaultCurrency(dto.defaultCurrency);
        // The enumerator link is always required, never optionally found, and it is not
        // null-checked, so every imported payment medium ends up linked to a resolved enumerator.
        paymentMedium.setEnumerator(enumeratorLoader.requireEnumerator(enumeratorMapper.mapLink(dto.enumerator)));
        // A null expiration date leaves the field unset. Otherwise the value is read as
        // milliseconds since the epoch.
        if (dto.expirationDate != null) {
            paymentMedium.setExpirationDate(new Date(dto.expirationDate));
        }
        return paymentMedium;
    }
}
