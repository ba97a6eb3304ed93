/*
 * Response to download-startable-processes, holding the list of process definitions on top of the
 * BaseResponse fields.
 */
package ch.abacus.android.abainbox.services.peng.response;

import ch.abacus.android.abainbox.services.peng.data.ProcessDefinitionItem;
import ch.abacus.android.abainbox.util.BaseResponse;

import java.util.List;

public class ResponseDownloadStartableProcesses extends BaseResponse {

    public List<ProcessDefinitionItem> items;

}
