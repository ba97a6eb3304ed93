/*
 * Account event delivering a report File for a process definition and start time, with a cache
 * flag and cache timestamp.
 */
package ch.abacus.android.abainbox.events;

import java.io.File;
import java.util.Date;

public class ProcessOperationReportEvent extends BaseAccountEvent {

    public String definitionId;
    public long startTime;
    public Date cachedAt;
    public boolean dataFromCache;
    public File reportFile;

}
