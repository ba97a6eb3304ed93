/*
 * Data holder for a document's state and message, plus a thumbnail flag.
 */
package ch.abacus.android.abaclik2.sync.data;

public class PaymentDocumentState {
    public String  identifier;
    public String  state;
    public String  message;
    public boolean thumbnail;
}
