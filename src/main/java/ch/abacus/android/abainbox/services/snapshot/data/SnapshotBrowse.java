/*
 * Serializable paging state for browsing a snapshot: a limit, an offset, a row id and the last
 * order-by field and value.
 */
package ch.abacus.android.abainbox.services.snapshot.data;

import java.io.Serializable;

public class SnapshotBrowse implements Serializable {
    public String lastOrderByField;

    public String lastOrderByValue;

    public int limit;

    public int offset;

    public int rowid;
}
