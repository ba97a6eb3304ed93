/*
 * Account event describing one process run by definition id, instance id, a long start time and a
 * ProcessStatus.
 */
package ch.abacus.android.abainbox.events;

import ch.abacus.android.abainbox.util.ProcessStatus;

public class ProcessExecutionEvent extends BaseAccountEvent {

    public String definitionId;
    public String instanceId;
    public long startTime;
    public ProcessStatus status;

}
