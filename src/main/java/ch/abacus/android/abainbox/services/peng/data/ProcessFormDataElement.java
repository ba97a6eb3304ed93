/*
 * One form entry: its data type, a list flag and a string value list that starts empty.
 */
package ch.abacus.android.abainbox.services.peng.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProcessFormDataElement implements Serializable {

    public String dataType;

    public List<String> processEngineValues = new ArrayList<String>();

    public boolean isList;

}
