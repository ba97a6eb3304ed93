/*
 * Account event carrying a process run's definition id, instance id, start time, status and
 * DeviceProcessOutput, together with whether the data came from cache and the Date it was cached.
 */
package ch.abacus.android.abainbox.events;

import ch.abacus.android.abainbox.services.peng.data.DeviceProcessOutput;
import ch.abacus.android.abainbox.util.ProcessStatus;

import java.util.Date;

public class ProcessOperationLoadEvent extends BaseAccountEvent {

    public String definitionId;
    public String instanceId;
    public long startTime;
    public ProcessStatus status;
    public Date cachedAt;
    public boolean dataFromCache;
    public DeviceProcessOutput output;

}
