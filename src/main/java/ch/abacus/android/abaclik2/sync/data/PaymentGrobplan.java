/*
 * Data holder with identifier, link and title strings, nested in Payment.
 */
package ch.abacus.android.abaclik2.sync.data;

public class PaymentGrobplan {
    public String identifier;
    public String link;
    public String title;
}
