/*
 * Response to start-device-process, reporting the process id, its status, its output object and
 * the last error text.
 */
package ch.abacus.android.abainbox.services.peng.response;

import ch.abacus.android.abainbox.services.peng.data.DeviceProcessOutput;
import ch.abacus.android.abainbox.util.BaseResponse;

public class ResponseStartDeviceProcess extends BaseResponse {
    public String last_error;

    public String id;

    public DeviceProcessOutput output;

    public String status;
}
