/*
 * Data holder for a trip reference, holding a link and a title.
 */
package ch.abacus.android.abaclik2.sync.data;

public class PaymentTrip {
    public String link;
    public String title;
}
