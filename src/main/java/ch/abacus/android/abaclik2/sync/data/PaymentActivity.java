/*
 * Data holder for a payment's activity reference, all fields plain strings.
 */
package ch.abacus.android.abaclik2.sync.data;

public class PaymentActivity {
    public String identifier;
    public String link;
    public String title;
    public String unit;
    public String rate;
}
