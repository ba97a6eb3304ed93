/*
 * Data holder for a payment category reference, all string fields.
 */
package ch.abacus.android.abaclik2.sync.data;

public class PaymentCategory {
    public String identifier;
    public String link;
    public String title;
    public String vat;
}
