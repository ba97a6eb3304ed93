/*
 * A versioned record pairing a schema tree with a values tree. Its path lookups simply delegate to
 * ProcessDataValues and ProcessDataSchema, so Values and Schema must both be set before they are
 * called.
 */
package ch.abacus.android.abainbox.services.peng.data;

import java.io.Serializable;
import java.util.List;

public class ProcessDataRecord implements Serializable {

    public int Version;

    public List<ProcessDataElement> Properties;

    public ProcessDataSchema Schema;

    public ProcessDataValues Values;

    public List<ProcessDataValues> getValues(String path) {
        return this.Values.getValues(path);
    }

    public Object getValue(String path) {
        return this.Values.get(path);
    }

    public boolean containsSchema(String path) {
        return getSchema(path) != null;
    }

    public ProcessDataSchema getSchema(String path) {
        return Schema.getSchema(path);
    }

}
