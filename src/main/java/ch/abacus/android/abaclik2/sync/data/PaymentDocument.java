/*
 * Data holder referencing a payment document through string identifiers.
 */
package ch.abacus.android.abaclik2.sync.data;

public class PaymentDocument {
    public String identifier;
    public String externalStorage;
    public String parentIdentifier;
}
