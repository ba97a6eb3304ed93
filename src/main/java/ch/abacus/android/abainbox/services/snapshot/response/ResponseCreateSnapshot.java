/*
 * Response to snapshot creation, giving a snapshot string and the list of SnapshotField column
 * descriptions.
 */
package ch.abacus.android.abainbox.services.snapshot.response;

import ch.abacus.android.abainbox.services.snapshot.data.SnapshotField;
import ch.abacus.android.abainbox.util.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class ResponseCreateSnapshot extends BaseResponse implements Serializable {

    public String snapshot;
    public List<SnapshotField> fields;

}
