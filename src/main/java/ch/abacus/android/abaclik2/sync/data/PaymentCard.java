/*
 * Data holder for a payment card; usage type, payment method and expiry month and year are ints.
 */
package ch.abacus.android.abaclik2.sync.data;

public class PaymentCard {
    public String identifier;
    public String link;
    public String name;
    public String currency;
    public int    usageType;
    public String comment;
    public int    methodOfPayment;
    public String verificationDigits;
    public int    expirationMonth;
    public int    expirationYear;
}
