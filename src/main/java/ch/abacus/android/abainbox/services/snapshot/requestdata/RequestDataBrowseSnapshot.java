/*
 * Request body for browsing a snapshot, bundling one SnapshotBrowse paging state with lists of
 * SnapshotOrderBy sort keys and SnapshotFilter conditions, all Serializable.
 */
package ch.abacus.android.abainbox.services.snapshot.requestdata;

import ch.abacus.android.abainbox.services.snapshot.data.SnapshotBrowse;
import ch.abacus.android.abainbox.services.snapshot.data.SnapshotFilter;
import ch.abacus.android.abainbox.services.snapshot.data.SnapshotOrderBy;

import java.io.Serializable;
import java.util.List;

public class RequestDataBrowseSnapshot implements Serializable {
    public SnapshotBrowse browse;

    public List<SnapshotOrderBy> orderBy;

    public List<SnapshotFilter> filters;
}
