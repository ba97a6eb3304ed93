/*
 * Runs one process-engine request for an account as a background task and returns an event that
 * describes the outcome. execute reads the action, account name, operation and ids from the task's
 * Bundle extras and hands off to one of four methods: a LOAD or REPORT start on a process
 * definition, a plain start, or continuing an existing instance. Each method looks up the local
 * definition or instance, calls the server through the inherited callServer with a request from
 * the inherited m_RequestBuilder, and copies the id, error and status into the event. LOAD and
 * REPORT keep their last result in CachedProcessDataStore as a fallback. Starts and continues that
 * leave the instance waiting save it and download its continuation resource.
 */
package ch.abacus.android.abainbox.services.peng;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abainbox.data.CachedProcessData;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.events.BaseAccountEvent;
import ch.abacus.android.abainbox.events.ProcessExecutionEvent;
import ch.abacus.android.abainbox.events.ProcessOperationLoadEvent;
import ch.abacus.android.abainbox.events.ProcessOperationReportEvent;
import ch.abacus.android.abainbox.services.peng.data.DeviceProcessOutput;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;
import ch.abacus.android.abainbox.services.peng.data.ProcessFormData;
import ch.abacus.android.abainbox.services.peng.response.ResponseStartDeviceProcess;
import ch.abacus.android.abainbox.services.sync.data.ProcessInstanceItem;
import ch.abacus.android.abainbox.store.CachedProcessDataStore;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.ProcessReportFileStore;
import ch.abacus.android.abainbox.util.BaseSyncTask;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.ProcessStatus;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class ProcessEngineSyncTask extends BaseSyncTask<BaseAccountEvent> {

    /**
     * The simple class name prefixes each action and extra key below; for example,
     * ACTION_START_PROCESS is "ProcessEngineSyncTask.startProcess".
     */
    private static final String NAME = ProcessEngineSyncTask.class.getSimpleName();

    public static final String ACTION_START_PROCESS = NAME + ".startProcess";
    public static final String ACTION_CONTINUE_PROCESS = NAME + ".continueProcess";

    public static final String EXTRA_PROCESS_DEFINITION_SERVER_ID = NAME + ".processDefinitionServerId";
    public static final String EXTRA_INPUT_VARIABLES = NAME + ".inputVariables";
    public static final String EXTRA_OPERATION = NAME + ".operation";
    public static final String EXTRA_CONTEXT = NAME + ".context";
    public static final String EXTRA_DATARECORD = NAME + ".dataRecord";

    public static final String EXTRA_PROCESS_INSTANCE_SERVER_ID = NAME + ".processInstanceServerId";
    public static final String EXTRA_CONTINUE_ACTION = NAME + ".continueAction";
    public static final String EXTRA_FORM_DATA = NAME + ".formData";
    public static final String EXTRA_PROCESS_INSTANCE_ID = NAME + ".processInstanceId";

    /**
     * These fields are filled by ProcessEngineSyncTask$$InjectAdapter, not by the constructor, so
     * they are null until injection has run on this instance.
     */
    @Inject
    CommunicationUtil m_CommunicationUtil;
    @Inject
    Gson m_Gson;
    @Inject
    ProcessDefinitionStore m_ProcessDefinitionStore;
    @Inject
    ProcessInstanceStore m_ProcessInstanceStore;
    @Inject
    ProcessReportFileStore m_ProcessReportFileStore;
    @Inject
    CachedProcessDataStore m_CachedProcessDataStore;

    public ProcessEngineSyncTask(Context context, Bundle bundle) {
        super(context, bundle);
    }

    @Override
    public BaseAccountEvent execute(TaskCallbacks taskCallbacks) throws Exception {
        // The base class's execute runs first, before any extra is read or the server is
        // contacted.
        super.execute(taskCallbacks);

        final Bundle extras = getExtras();

        // The keys "Action" and "AccountName" are plain literals, not NAME-prefixed like the
        // constants, so a caller must put these exact strings into the Bundle.
        final String action = extras.getString("Action");
        final String accountName = extras.getString("AccountName");
        // The communication state supplies the session id for every request below and the account
        // used for cache and report-file writes.
        final CommunicationState comm = initCommunication();
        final AbaCliKAccount abaCliKAccount = m_AbaClikAccountManager.loadBySystemAccountName(accountName);

        // Every extra is read up front even though each branch uses only some of them; a missing
        // key just yields null.
        final String operation = extras.getString(EXTRA_OPERATION);
        final String processDefinitionServerId = extras.getString(EXTRA_PROCESS_DEFINITION_SERVER_ID);
        final String processInstanceServerId = extras.getString(EXTRA_PROCESS_INSTANCE_SERVER_ID);
        final String continueAction = extras.getString(EXTRA_CONTINUE_ACTION);

        final ProcessDataRecord dataRecord = (ProcessDataRecord) extras.getSerializable(EXTRA_DATARECORD);
        final ProcessFormData formData = (ProcessFormData) extras.getSerializable(EXTRA_FORM_DATA);

        // A start action picks its method by operation, and any operation other than "LOAD" or
        // "REPORT", including null, means a plain start. A continue action ignores the operation
        // and the definition id. Any other action, including a missing one, ends in the
        // RuntimeException below.
        if (ACTION_START_PROCESS.equals(action)) {
            if ("LOAD".equals(operation)) {
                return startProcessWithLoad(comm, abaCliKAccount, processDefinitionServerId, dataRecord);
            } else if ("REPORT".equals(operation)) {
                return startProcessWithReport(comm, abaCliKAccount, processDefinitionServerId);
            } else {
                return startProcess(comm, abaCliKAccount, processDefinitionServerId);
            }
        } else if (ACTION_CONTINUE_PROCESS.equals(action)) {
            return continueProcess(comm, abaCliKAccount, processInstanceServerId, continueAction, formData);
        }
        throw new RuntimeException("invalid action: " + action);
    }

    /**
     * load the output of a process definition, falling back to the cached output
     *
     * @param comm            comm-state of the abacli-account
     * @param abaCliKAccount  the abacli-account
     * @param processDefId    the id on the server
     * @param dataRecord      input
     * @return event with resulting data
     * @throws Exception
     */
    private ProcessOperationLoadEvent startProcessWithLoad(final CommunicationState comm, final AbaCliKAccount abaCliKAccount, final String processDefId, final ProcessDataRecord dataRecord) throws Exception {
        final ProcessOperationLoadEvent event = new ProcessOperationLoadEvent();

        event.startTime = System.currentTimeMillis();
        event.accountName = abaCliKAccount.getAndroidAccountId();

        // A missing local definition returns early with only the start time, account and error
        // set; the server is not contacted.
        final ProcessDefinition processDef = m_ProcessDefinitionStore.loadByServerId(abaCliKAccount, processDefId);

        if (processDef == null) {
            event.error = "Processdefinition not found";
            return event;
        }

        event.definitionId = processDef.getIdOnServer();

        final Pair<HttpHeaders, ResponseStartDeviceProcess> responsePair = callServer(
                comm,
                m_RequestBuilder.buildStartDeviceProcess(comm.session.id, abaCliKAccount.getMandant(), processDef, "LOAD", dataRecord),
                ResponseStartDeviceProcess.class);
        final ResponseStartDeviceProcess response = responsePair.second;

        event.instanceId = response.id;
        event.error = response.last_error;
        // ProcessStatus.valueOf throws if the server sends a status that is not an enum constant
        // name, or sends none, so such a response fails the whole task instead of filling
        // event.error.
        event.status = ProcessStatus.valueOf(response.status);
        final DeviceProcessOutput output = response.output;

        // A fresh output is written to the cache as UTF-8 JSON with the current time, replacing
        // the entry for this definition.
        if (output != null) {
            event.output = output;
            m_CachedProcessDataStore.replace(comm.abaclikAccount, processDef.getIdOnServer(), new Date(), m_Gson.toJson(event.output).getBytes("UTF-8"));
        }

        // Output is still null here only when the server sent none. The last cached output is then
        // decoded back into DeviceProcessOutput and flagged as cache data with its refresh time;
        // with no cache entry either, event.output stays null.
        if (event.output == null) {
            final CachedProcessData cachedProcessData = m_CachedProcessDataStore.load(abaCliKAccount, processDef.getIdOnServer());

            if (cachedProcessData != null) {
                event.dataFromCache = true;
                event.cachedAt = cachedProcessData.getLastRefresh();
                event.output = m_Gson.fromJson(new String(cachedProcessData.getData(), "UTF-8"), DeviceProcessOutput.class);
            }
        }

        return event;
    }

    /**
     * read the report of a process definition and store it as a file
     *
     * @param comm              comm-state of the abacli-account
     * @param abaCliKAccount    the abacli-account
     * @param processDefId      id on the server
     * @return event with resulting data
     * @throws Exception
     */
    private ProcessOperationReportEvent startProcessWithReport(final CommunicationState comm, final AbaCliKAccount abaCliKAccount, final String processDefId) throws Exception {
        final ProcessOperationReportEvent event = new ProcessOperationReportEvent();

        event.startTime = System.currentTimeMillis();
        event.accountName = abaCliKAccount.getAndroidAccountId();

        final ProcessDefinition processDef = m_ProcessDefinitionStore.loadByServerId(abaCliKAccount, processDefId);

        if (processDef == null) {
            event.error = "Processdefinition not found";
            return event;
        }

        event.definitionId = processDef.getIdOnServer();

        // The body is requested as raw bytes because the server answers either with a report
        // document or with a JSON error object, told apart by Content-Type below.
        final Pair<HttpHeaders, byte[]> responsePair = callServer(
                comm,
                m_RequestBuilder.buildStartDeviceProcess(comm.session.id, abaCliKAccount.getMandant(), processDef, "REPORT", null),
                byte[].class);
        final HttpHeaders headers = responsePair.first;
        final MediaType contentType = headers.getContentType();
        // Only type and subtype are compared, ignoring case and parameters:
        // "application/json;charset=UTF-8" counts as JSON, while "text/plain" or a missing header
        // does not.
        boolean isJson = contentType != null && MediaType.APPLICATION_JSON.getType().equalsIgnoreCase(contentType.getType()) && MediaType.APPLICATION_JSON.getSubtype().equalsIgnoreCase(contentType.getSubtype());

        if (isJson) {
            final String responseText = new String(responsePair.second);
            final ResponseStartDeviceProcess response = m_Gson.fromJson(responseText, ResponseStartDeviceProcess.class);

            // A JSON body is always treated as a failure: its last_error is used when present,
            // otherwise a generic message, and no file is written.
            if (response != null && response.last_error != null) {
                event.error = response.last_error;
            } else {
                event.error = "Server did not return a report";
            }
        } else {
            // A missing or empty non-JSON body also counts as no report.
            if (responsePair.second != null && responsePair.second.length != 0) {
                File reportFile;

                // cached data points to the previously stored report file
                final CachedProcessData cachedProcessData = m_CachedProcessDataStore.load(comm.abaclikAccount, processDef.getIdOnServer());

                // The cache entry for a report holds the UTF-8 absolute path of the stored file,
                // so the previous report file is deleted before the new one is stored.
                if (cachedProcessData != null && cachedProcessData.getData() != null && cachedProcessData.getData().length > 0) {
                    final String oldReportKey = new String(cachedProcessData.getData(), "UTF-8");

                    m_ProcessReportFileStore.delete(comm.abaclikAccount, oldReportKey);
                }

                reportFile = m_ProcessReportFileStore.storeData(comm.abaclikAccount, responsePair.second);
                // The path of the new file replaces the cache entry, and the next report call uses
                // it to find and delete this file.
                m_CachedProcessDataStore.replace(comm.abaclikAccount, processDef.getIdOnServer(), new Date(), reportFile.getAbsolutePath().getBytes("UTF-8"));
                event.reportFile = reportFile;
            } else {
                event.error = "Server did not return a report";
            }
        }

        // always load cached data
        final CachedProcessData cachedProcessData = m_CachedProcessDataStore.load(abaCliKAccount, processDef.getIdOnServer());

        // This runs on every path past the definition lookup. After a successful download it reads
        // back the entry just written, so dataFromCache becomes true and reportFile is rebuilt
        // from the stored path. After an error it still hands back the previous report together
        // with event.error.
        if (cachedProcessData != null) {
            event.dataFromCache = true;
            event.cachedAt = cachedProcessData.getLastRefresh();
            event.reportFile = new File(new String(cachedProcessData.getData(), "UTF-8"));
        }

        return event;
    }
    
    /**
     * start a business process
     *
     * @param comm             comm-state of the abacli-account
     * @param abaCliKAccount   the abacli-account
     * @param processDefId     id on the server
     * @return event with resulting data
     * @throws Exception
     */
    private ProcessExecutionEvent startProcess(final CommunicationState comm, final AbaCliKAccount abaCliKAccount, final String processDefId) throws Exception {
        final ProcessExecutionEvent event = new ProcessExecutionEvent();

        event.startTime = System.currentTimeMillis();
        event.accountName = abaCliKAccount.getAndroidAccountId();

        final ProcessDefinition processDef = m_ProcessDefinitionStore.loadByServerId(abaCliKAccount, processDefId);

        // Same early return as in the LOAD path: without a local definition no request is made.
        if (processDef == null) {
            event.error = "Processdefinition not found";
            return event;
        }

        event.definitionId = processDef.getIdOnServer();
        final Pair<HttpHeaders, ProcessInstanceItem> responsePair = callServer(
                comm,
                m_RequestBuilder.buildStartProcess(comm.session.id, abaCliKAccount.getMandant(), processDef, null),
                ProcessInstanceItem.class);
        final ProcessInstanceItem item = responsePair.second;

        event.instanceId = item.id;
        event.error = item.last_error;
        // As in the other methods, an unknown or missing status name throws here.
        event.status = ProcessStatus.valueOf(item.status);

        // Only a waiting instance is persisted. It is saved through the list-based saveServerItems
        // as a one-element list, and the first saved instance's continuation resource is
        // downloaded using its storage mandant, continue id and resource id. A non-waiting result
        // stores nothing locally.
        if (event.status.isWaiting()) {
            final List<ProcessInstanceItem> processInstanceItems = new ArrayList<>();

            processInstanceItems.add(item);
            final List<ProcessInstance> instances = m_ProcessInstanceStore.saveServerItems(abaCliKAccount, processInstanceItems);

            // The size check covers an empty result from saveServerItems, in which case the
            // download is skipped.
            if (instances.size() > 0) {
                final ProcessInstance pi = instances.get(0);
                final Pair<HttpHeaders, byte[]> resourcePair = callServer(
                        comm,
                        m_RequestBuilder.buildDownloadProcessResource(comm.session.id, comm.abaclikAccount.getMandant(), pi.getStorageMandant(), pi.getIdOnServer(), pi.getContinueId(), pi.getContinueResourceId()),
                        byte[].class);
                final byte[] resourceData = resourcePair.second;

                // A missing or empty download leaves no resource stored for the instance.
                if (resourceData != null && resourceData.length > 0) {
                    m_ProcessInstanceStore.insertResource(pi, resourceData);
                }
            }
        }

        return event;
    }

    /**
     * continue the process-instance
     * @param comm             comm-state of the abacli-account
     * @param abaCliKAccount   the abacli-account
     * @param processInstanceId      id on the server
     * @param continueAction   the continue-action
     * @param formData         the form-data
     * @return event with resulting data
     * @throws Exception
     */
    private ProcessExecutionEvent continueProcess(final CommunicationState comm, final AbaCliKAccount abaCliKAccount, final String processInstanceId, final String continueAction, final ProcessFormData formData) throws Exception {
        final ProcessExecutionEvent event = new ProcessExecutionEvent();

        event.startTime = System.currentTimeMillis();
        event.accountName = abaCliKAccount.getAndroidAccountId();
        // The instance is looked up in the local store by its server id; its storage mandant is
        // needed for the continue request.
        final ProcessInstance processInstance = m_ProcessInstanceStore.loadByServerId(abaCliKAccount, processInstanceId);

        if (processInstance == null) {
            event.error = "Processinstance not found";
            return event;
        }

        // No definition id is known when continuing, so it stays null. instanceId starts as the
        // local record's server id and is then overwritten by the id in the response.
        event.definitionId = null;
        event.instanceId = processInstance.getIdOnServer();
        final Pair<HttpHeaders, ProcessInstanceItem> responsePair = callServer(
                comm,
                m_RequestBuilder.buildContinueProcess(comm.session.id, abaCliKAccount.getMandant(), processInstance.getStorageMandant(), processInstance.getIdOnServer(), continueAction, formData),
                ProcessInstanceItem.class);
        final ProcessInstanceItem item = responsePair.second;

        event.instanceId = item.id;
        event.error = item.last_error;
        event.status = ProcessStatus.valueOf(item.status);

        // Same follow-up as in startProcess: a still-waiting instance is saved, and its next
        // continuation resource is downloaded and stored when it is non-empty.
        if (event.status.isWaiting()) {
            final List<ProcessInstanceItem> processInstanceItems = new ArrayList<>();

            processInstanceItems.add(item);
            final List<ProcessInstance> instances = m_ProcessInstanceStore.saveServerItems(abaCliKAccount, processInstanceItems);

            if (instances.size() > 0) {
                final ProcessInstance pi = instances.get(0);
                final Pair<HttpHeaders, byte[]> resourcePair = callServer(
                        comm,
                        m_RequestBuilder.buildDownloadProcessResource(comm.session.id, comm.abaclikAccount.getMandant(), pi.getStorageMandant(), pi.getIdOnServer(), pi.getContinueId(), pi.getContinueResourceId()),
                        byte[].class);
                final byte[] resourceData = resourcePair.second;

                if (resourceData != null && resourceData.length > 0) {
                    m_ProcessInstanceStore.insertResource(pi, resourceData);
                }
            }
        }

        return event;
    }
}
