/*
 * Holds form entries in the form1 map, keyed by string and created empty.
 */
package ch.abacus.android.abainbox.services.peng.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ProcessFormData implements Serializable {

    public Map<String, ProcessFormDataElement> form1 = new HashMap<String, ProcessFormDataElement>();

}
