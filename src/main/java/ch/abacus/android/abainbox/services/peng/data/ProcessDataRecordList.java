/*
 * Holds rows of elements that share one schema, each row being a list of elements. getSchema
 * delegates the path lookup and needs Schema to be set.
 */
package ch.abacus.android.abainbox.services.peng.data;

import java.io.Serializable;
import java.util.List;

public class ProcessDataRecordList implements Serializable {

    public ProcessDataSchema Schema;

    public List<List<ProcessDataElement>> Values;

    public List<List<ProcessDataElement>> getValues() {
        return this.Values;
    }

    public ProcessDataSchema getSchema(String path) {
        return Schema.getSchema(path);
    }

}
