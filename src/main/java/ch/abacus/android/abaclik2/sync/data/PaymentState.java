/*
 * Data holder for a payment's state and message, with a list of per-document states.
 */
package ch.abacus.android.abaclik2.sync.data;

import java.util.List;

public class PaymentState {
    public String                    identifier;
    public String                    state;
    public String                    message;
    public List<PaymentDocumentState> documentStates;
}
