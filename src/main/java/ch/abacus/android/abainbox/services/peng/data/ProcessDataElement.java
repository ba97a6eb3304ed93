/*
 * Serializable entry keyed by ID, holding a type, a single string Value and a list of string
 * Elements.
 */
package ch.abacus.android.abainbox.services.peng.data;

import java.io.Serializable;
import java.util.List;

public class ProcessDataElement implements Serializable {

    public String ID;

    public String Type;

    public List<String> Elements;

    public String Value;

}
