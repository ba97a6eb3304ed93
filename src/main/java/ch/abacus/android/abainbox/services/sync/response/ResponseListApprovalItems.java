/*
 * Server answer that adds a list of ApprovalItem records to the fields it inherits from
 * BaseResponse.
 */
package ch.abacus.android.abainbox.services.sync.response;

import ch.abacus.android.abainbox.services.sync.data.ApprovalItem;
import ch.abacus.android.abainbox.util.BaseResponse;

import java.util.List;

public class ResponseListApprovalItems extends BaseResponse {

    public List<ApprovalItem> items;
}
