/*
 * Serializable key settings for one field: a long range, an int increment and a manual-override
 * flag.
 */
package ch.abacus.android.abainbox.services.peng.data;

import java.io.Serializable;

public class ProcessDataKeyGenerator implements Serializable {

    public String Field;

    boolean ManualOverrideAllowed;

    public long RangeStart;

    public long RangeEnd;

    public int Increment;

}
