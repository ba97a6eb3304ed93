/*
 * Server answer that adds a list of ProcessInstanceItem records to the fields it inherits from
 * BaseResponse.
 */
package ch.abacus.android.abainbox.services.sync.response;

import ch.abacus.android.abainbox.services.sync.data.ProcessInstanceItem;
import ch.abacus.android.abainbox.util.BaseResponse;

import java.util.List;

/**
 * Process instances started by the user.
 */
public class ResponseListOwnedProcesses extends BaseResponse {

    public List<ProcessInstanceItem> items;
}
