/*
 * Wraps a HashSet of state strings that starts empty rather than null.
 */
package ch.abacus.android.abaclik2.sync.data;

import java.util.HashSet;
import java.util.Set;

public class PaymentStates {
    public Set<String> states = new HashSet<>();
}
