/*
 * Wraps a list of Payment records that starts empty rather than null.
 */
package ch.abacus.android.abaclik2.sync.data;

import java.util.ArrayList;
import java.util.List;

public class Payments {
    public List<Payment> payments = new ArrayList<>();
}
