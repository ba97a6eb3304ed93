/*
 * Response to a snapshot browse, where each record is one row held as a map from string key to
 * value.
 */
package ch.abacus.android.abainbox.services.snapshot.response;

import ch.abacus.android.abainbox.util.BaseResponse;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ResponseBrowseSnapshot extends BaseResponse implements Serializable {

    public List<Map<String, Object>> records;

}
