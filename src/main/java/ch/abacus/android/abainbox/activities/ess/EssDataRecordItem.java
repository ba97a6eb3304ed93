/*
 * A list item, always created with id 0, that carries a process data record together with its path
 * and item count.
 */
package ch.abacus.android.abainbox.activities.ess;

import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;

public class EssDataRecordItem extends EssItem {
    public ProcessDataRecord dataRecord;
    public String path;
    public long itemCount;

    public EssDataRecordItem(String name, ProcessDataRecord dataRecord, String path, long itemCount) {
        super(0, name);
        this.dataRecord = dataRecord;
        this.path = path;
        this.itemCount = itemCount;
    }

    /**
     * Lets an existing item be reused by replacing the text set from the constructor's name and
     * all three fields; the id stays unchanged.
     */
    public void update(String name, ProcessDataRecord dataRecord, String path, long itemCount) {
        this.text = name;
        this.dataRecord = dataRecord;
        this.path = path;
        this.itemCount = itemCount;
    }

    @Override
    public int getTypeId() {
        return TYPE_DATARECORD;
    }
}
