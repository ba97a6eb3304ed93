/*
 * Data holder pairing a signature identifier with its title.
 */
package ch.abacus.android.abaclik2.sync.data;

public class PaymentSignature {
    public String identifier;
    public String title;
}
