/*
 * Runs one account sync for the Android sync framework. onPerformSync resolves the app account and
 * checks whether it may sync, then discovers the server's APIs to pick a compatible "clik"
 * version. It turns the JSON sync request in the extras into tasks on an AbaClikSyncTaskGraph and
 * runs them through legacy or REST handlers. Static factories build SyncRequests from fixed
 * handler lists assembled in the static initializer. Cancellation goes through a synchronized weak
 * map of run flags keyed by the sync thread, or by null when syncs are not parallel, which each
 * SyncHandlerExecutionContext reads. Errors flow from per-handler contexts to their parent context
 * and into a status list that becomes the account status, the SyncResult counters and an EventBus
 * message.
 */
package ch.abacus.android.abaclik2.sync;

import static ch.abacus.android.abaclik2.activity.item.filter.ItemFilter.getTypeSet;
import static ch.abacus.android.abaclik2.manager.AbaClikNotificationManager.printErrorDescriptors;
import static ch.abacus.android.abaclik2.manager.base.BasicAccountManager.RuntimeState.ACTIVE;
import static ch.abacus.android.abaclik2.sync.base.SyncRequest.GSON;
import static ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus.Success;
import static ch.abacus.android.client.Failover.callWithFailover;
import static ch.abacus.android.lib.util.StringUtils.isNullOrEmpty;
import static ch.abacus.android.lib.util.android.ParcelableUtils.parcelableFromHexString;
import static ch.abacus.android.lib.util.android.ParcelableUtils.parcelableToHexString;
import static ch.abacus.android.message.LogMessage.Level.ERROR;
import static ch.abacus.android.message.LogMessage.Level.VERBOSE;
import static ch.abacus.android.message.LogMessage.Level.WARN;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.AccountInfo;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.api.clik.v1.sync.handler.EntryRestSyncHandler;
import ch.abacus.android.abaclik2.api.clik.v1.sync.handler.EnumeratorConstraintsRestSyncHandler;
import ch.abacus.android.abaclik2.api.clik.v1.sync.handler.EnumeratorRestSyncHandler;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEnumeratorMapper;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EntryCollectionRestSyncHandler;
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager.SyncState;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager.SyncStats;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.base.BasicAccountManager;
import ch.abacus.android.abaclik2.sync.AbacusContentProvider.UriType;
import ch.abacus.android.abaclik2.sync.base.AbaClikSyncTaskGraph;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.Step;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.sync.base.SyncRequest.Operation;
import ch.abacus.android.abaclik2.sync.base.Task;
import ch.abacus.android.abaclik2.sync.base.TaskGraph;
import ch.abacus.android.abaclik2.sync.base.TaskStateRepo;
import ch.abacus.android.abaclik2.sync.impl.common.handler.AbaClikExternalStorageHandler;
import ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikDownloadConfigurationsHandler;
import ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikDownloadCountriesHandler;
import ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikDownloadGeoZoneHandler;
import ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikDownloadGeoZoneTriggerHandler;
import ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikDownloadPaymentMediumHandler;
import ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikDownloadTariffsHandler;
import ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikPresenceItemsHandler;
import ch.abacus.android.abaclik2.sync.impl.legacy.handler.LegacySyncHandler;
import ch.abacus.android.abainbox.services.sync.InboxConfigSyncHandler;
import ch.abacus.android.abainbox.services.sync.InboxSyncApprovalsHandler;
import ch.abacus.android.abainbox.services.sync.InboxSyncEssDossierDocumentsHandler;
import ch.abacus.android.abainbox.services.sync.InboxSyncMessagesHandler;
import ch.abacus.android.abainbox.services.sync.InboxSyncTasksHandler;
import ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.RequestBuilder;
import ch.abacus.android.client.Failover;
import ch.abacus.android.client.dto.directory.DirectoryClientResponse;
import ch.abacus.android.lib.injection.ObjectGraphHolder;
import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.message.Status;
import ch.abacus.android.message.LogMessage.Level;
import ch.abacus.android.message.Message;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryCollectionType;
import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;
import ch.abacus.api.impl.discovery.v1.ApiClientFactory;
import ch.abacus.api.impl.discovery.v1.SemVerMatcher;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.WeakHashMap;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Not tied to one account: each onPerformSync call works on the account passed in, while the
 * handler lists and request factories are static.
 */
public class AbacusAccountSync {
	private static final boolean FIX_API_URLS = false;

	/**
	 * Bit flag stored in syncThreadFlags while a run may go on; isCancelled tests this bit, so a
	 * missing entry or a value without bit 1 means cancelled.
	 */
	private static final int SYNC_THREAD_RUN = 1;

	public static final boolean USE_LEGACY_HANDLERS = true;

	/**
	 * Every handler class the task graph is built with in onPerformSync, holding both the v1 and
	 * the v2_1 REST handlers; the v2_1 ones are named by full package because their simple names
	 * clash with the imported v1 classes.
	 */
	public static final List<Class<? extends SyncHandler>> KNOWN_SYNC_HANDLERS;

	/* package */
	static final List<Class<? extends SyncHandler>> LEGACY_BACKGROUND_DOWNLOAD_SYNC_HANDLERS;

	/* package */
	static final List<Class<? extends SyncHandler>> LEGACY_BACKGROUND_UPLOAD_SYNC_HANDLERS;

	/* package */
	static final List<Class<? extends SyncHandler>> LEGACY_BACKGROUND_SYNC_HANDLERS;

	private static final List<Class<? extends SyncHandler>> MASTER_DATA_DOWNLOAD_HANDLERS;

	private static final List<Class<? extends SyncHandler>> LEGACY_CONFIG_CHANGE_HANDLERS;

	static {
		final List<Class<? extends SyncHandler>> handlers = new ArrayList<>();
		handlers.add(AbaClikDownloadConfigurationsHandler.class);
		handlers.add(AbaClikDownloadCountriesHandler.class);
		handlers.add(AbaClikDownloadPaymentMediumHandler.class);
		handlers.add(AbaClikDownloadTariffsHandler.class);
		handlers.add(AbaClikExternalStorageHandler.class);
		handlers.add(AbaClikDownloadGeoZoneHandler.class);
		handlers.add(AbaClikDownloadGeoZoneTriggerHandler.class);
		handlers.add(InboxConfigSyncHandler.class);
		handlers.add(InboxUploadSyncHandler.class);
		handlers.add(InboxSyncMessagesHandler.class);
		handlers.add(InboxSyncTasksHandler.class);
		handlers.add(InboxSyncEssDossierDocumentsHandler.class);
		handlers.add(InboxSyncApprovalsHandler.class);

		handlers.add(EnumeratorRestSyncHandler.class);
		handlers.add(EnumeratorConstraintsRestSyncHandler.class);
		handlers.add(EntryRestSyncHandler.class);
		handlers.add(ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EnumeratorRestSyncHandler.class);
		handlers.add(ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EnumeratorConstraintsRestSyncHandler.class);
		handlers.add(ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EntryRestSyncHandler.class);
		handlers.add(EntryCollectionRestSyncHandler.class);

		handlers.add(AbaClikPresenceItemsHandler.class);

		KNOWN_SYNC_HANDLERS = Collections.unmodifiableList(handlers);

		final List<Class<? extends SyncHandler>> background_downloads;
		final List<Class<? extends SyncHandler>> background_uploads;
		{
			background_downloads = new ArrayList<>();
			background_downloads.add(AbaClikDownloadConfigurationsHandler.class);
			background_downloads.add(InboxConfigSyncHandler.class);
			background_downloads.add(AbaClikDownloadPaymentMediumHandler.class);
			background_downloads.add(InboxSyncMessagesHandler.class);
			background_downloads.add(InboxSyncTasksHandler.class);
			background_downloads.add(InboxSyncApprovalsHandler.class);
			background_downloads.add(AbaClikDownloadGeoZoneHandler.class);
			background_downloads.add(AbaClikDownloadGeoZoneTriggerHandler.class);
			background_downloads.add(AbaClikPresenceItemsHandler.class);
			LEGACY_BACKGROUND_DOWNLOAD_SYNC_HANDLERS = Collections.unmodifiableList(background_downloads);

			background_uploads = new ArrayList<>();
			background_uploads.add(AbaClikDownloadConfigurationsHandler.class);
			background_uploads.add(InboxConfigSyncHandler.class);
			background_uploads.add(InboxUploadSyncHandler.class);
			background_uploads.add(AbaClikExternalStorageHandler.class);
			background_uploads.add(AbaClikPresenceItemsHandler.class);
			LEGACY_BACKGROUND_UPLOAD_SYNC_HANDLERS = Collections.unmodifiableList(background_uploads);

			// The LinkedHashSet drops handlers listed in both lists and keeps first-seen order:
			// the 9 download handlers come first, then the 2 upload-only ones
			// (InboxUploadSyncHandler, AbaClikExternalStorageHandler), giving 11 entries instead
			// of 14.
			final Set<Class<? extends SyncHandler>> background_mixed = new LinkedHashSet<>();
			background_mixed.addAll(background_downloads);
			background_mixed.addAll(background_uploads);
			LEGACY_BACKGROUND_SYNC_HANDLERS = Collections.unmodifiableList(new ArrayList<Class<? extends SyncHandler>>(
				background_mixed));
		}

		// Country, payment-medium and tariff downloads, added only when an initial sync asks for
		// master data.
		final List<Class<? extends SyncHandler>> masterData = new ArrayList<>();
		masterData.add(AbaClikDownloadCountriesHandler.class);
		masterData.add(AbaClikDownloadPaymentMediumHandler.class);
		masterData.add(AbaClikDownloadTariffsHandler.class);
		MASTER_DATA_DOWNLOAD_HANDLERS = Collections.unmodifiableList(masterData);

		// Handlers for a changed account configuration, used by createInitialSyncRequest.
		final List<Class<? extends SyncHandler>> configChange = new ArrayList<>();
		configChange.add(AbaClikDownloadConfigurationsHandler.class);
		configChange.add(InboxConfigSyncHandler.class);
		configChange.add(InboxUploadSyncHandler.class);
		configChange.add(InboxSyncMessagesHandler.class);
		configChange.add(InboxSyncTasksHandler.class);
		configChange.add(InboxSyncEssDossierDocumentsHandler.class);
		configChange.add(InboxSyncApprovalsHandler.class);
		configChange.add(AbaClikDownloadGeoZoneHandler.class);
		configChange.add(AbaClikDownloadGeoZoneTriggerHandler.class);
		LEGACY_CONFIG_CHANGE_HANDLERS = Collections.unmodifiableList(configChange);
	}

	/**
	 * Serves as log tag and as prefix of the extras keys below, so the keys carry this class name.
	 */
	private static final String TAG = AbacusAccountSync.class.getName();
	// sync request extras
	public static final String EXTRAS_SYNC_REQUEST_ID = AbacusAccountSync.TAG + ":syncRequestId";
	public static final String EXTRAS_SYNC_REQUESTS = AbacusAccountSync.TAG + ":syncHandlerInvocations";
	/**
	 * Read with the value of the "force" extra as default, so a manual sync also forces an update
	 * unless this key says otherwise.
	 */
	public static final String EXTRA_FORCE_UPDATE = AbacusAccountSync.TAG + ":forceUpdate";
	// sync message type(s)
	public class SyncMessage extends Message {
		public String requestId;
	}
	// sync flags
	private final Map<Object, Integer> syncThreadFlags = Collections.synchronizedMap(new WeakHashMap<Object, Integer>());
	private final Context context;
	/**
	 * When false, every run shares the null flag key, so onSyncCanceled() stops whichever run is
	 * active.
	 */
	private final boolean allowParallelSyncs;
	private TaskStateRepo<SyncHandler> taskStateRepo;
	// dependencies
	@Inject ObjectGraphHolder objectGraphHolder;
	@Inject AbaClikApplicationProperties applicationProperties;
	@Inject DBToEnumeratorMapper dbToEnumeratorMapperV1;
	@Inject ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.DBToEnumeratorMapper dbToEnumeratorMapperV2;
	@Inject AbaClikNotificationManager notificationManager;
	@Inject AbaCliKAccountManager abaCliKAccountManager;
	@Inject DaoSession daoSession;
	@Inject EventBus eventBus;
	@Inject CommunicationUtil communicationUtil;
	/**
	 * Builds a request with the 9 configuration-change handlers and, with includeMasterData, the 3
	 * master-data handlers; the two lists share no class, giving 12 invocations at most.
	 */
	public static SyncRequest createInitialSyncRequest(final Account account, final boolean includeMasterData) {
		final SyncRequest syncRequest = new SyncRequest(account);
		for (final Class<? extends SyncHandler> handlerClass: LEGACY_CONFIG_CHANGE_HANDLERS) {
			syncRequest.addInvocation(handlerClass);
		}
		if (includeMasterData) {
			for (final Class<? extends SyncHandler> handlerClass: MASTER_DATA_DOWNLOAD_HANDLERS) {
				syncRequest.addInvocation(handlerClass);
			}
		}
		return syncRequest;
	}
	/**
	 * Holds the background download list only, unlike the upload list or the merged list used by
	 * the full request.
	 */
	public static SyncRequest createDownloadSyncRequest(final Account account) {
		final SyncRequest syncRequest = new SyncRequest(account);
		syncRequest.addInvocations(LEGACY_BACKGROUND_DOWNLOAD_SYNC_HANDLERS);
		return syncRequest;
	}
	public static SyncRequest createUploadSyncRequest(final Account account) {
		final SyncRequest syncRequest = new SyncRequest(account);
		syncRequest.addInvocations(LEGACY_BACKGROUND_UPLOAD_SYNC_HANDLERS);
		return syncRequest;
	}
	/**
	 * Full sync: the merged background handlers plus, for every Enumerator.Type, an enumeration
	 * fetch and a constraints fetch with a null second argument, and one entries sync with a null
	 * filter; onPerformSync uses a fresh ItemFilter whenever the decoded itemFilter parameter is
	 * null.
	 */
	public static SyncRequest createFullSyncRequest(final Account account) {
		final SyncRequest syncRequest = new SyncRequest(account);
		syncRequest.addInvocations(LEGACY_BACKGROUND_SYNC_HANDLERS);
		for (final Enumerator.Type type: Enumerator.Type.values()) {
			syncRequest.fetchEnumeration(type);
			syncRequest.fetchConstraintsOf(type, null);
		}
		syncRequest.syncEntries(null);
		return syncRequest;
	}
	public AbacusAccountSync(final Context context, final boolean allowParallelSyncs) {
		this.context = context;
		this.allowParallelSyncs = allowParallelSyncs;
	}
	/**
	 * Cancels a run started in non-parallel mode: removing the null key makes every context with a
	 * null flag key report isCancelled, since the lookup then yields null.
	 */
	public void onSyncCanceled() {
		syncThreadFlags.remove(null);
	}
	/**
	 * Cancels the run on the given thread in parallel mode; the executor checks isCancelled before
	 * invoking each task, so this call does not interrupt a task already running.
	 */
	public void onSyncCanceled(final Thread thread) {
		syncThreadFlags.remove(thread);
	}
	/**
	 * Resolves the app account, marks it ACTIVE, checks the sync state, discovers the server APIs
	 * and selects a clik version. It then converts each Operation of the request in
	 * EXTRAS_SYNC_REQUESTS into graph tasks, executes them and maps the collected statuses onto
	 * syncResult. Once any status is collected, the remaining tasks are skipped. The finally block
	 * stores the statuses as account status, resets the runtime state to INACTIVE and sends
	 * SYNC_FAILED or SYNC_SUCCEEDED, but it is not reached when the account lookup fails.
	 */
	public void onPerformSync(final Account systemAccount, final Bundle extras, final SyncResult syncResult) {
		// Bundle.EMPTY spares a null check on every extras read below.
		final Bundle _extras = extras != null ? extras : Bundle.EMPTY;
		final String requestId = _extras.getString(EXTRAS_SYNC_REQUEST_ID);
		// In non-parallel mode all runs share the null key; see onSyncCanceled().
		final Object syncThreadKey = allowParallelSyncs ? Thread.currentThread() : null;
		// The flag must be set before any context checks isCancelled, otherwise the first task
		// would already count as cancelled.
		syncThreadFlags.put(syncThreadKey, SYNC_THREAD_RUN);
		final SyncHandlerExecutionContext executionContext = new SyncHandlerExecutionContext(notificationManager,
				syncThreadKey, TAG, requestId);
		final long startTime = System.currentTimeMillis();
		// Shared with the task executor as _messages; its contents are mapped onto syncResult
		// after execution and stored as the account status in the finally block.
		final List<Status> authMessages = new ArrayList<Status>();
		// == get the sync settings ...
		{
			// "force" is the key of ContentResolver.SYNC_EXTRAS_MANUAL.
			final boolean manual = _extras.getBoolean("force");
			final boolean manualUpdate = _extras.getBoolean(EXTRA_FORCE_UPDATE, manual);
			final AbaCliKAccount abaclikAccount;
			try {
				abaclikAccount = abaCliKAccountManager.getBySystemAccount(systemAccount);
			} catch (final AccountNotFoundException e) {
				notificationManager.log(ERROR, TAG, "Sync failed, missing account", e);
				// still, we should not crash here so we bail out ...
				return;
			}
			try {
				// Set inside the try so the finally block always puts it back to INACTIVE.
				abaCliKAccountManager.setRuntimeStateBySystemAccountName(systemAccount.name, ACTIVE);
				AbacusSyncService.notifyChange(systemAccount, abaclikAccount, null, requestId, UriType.SYNC_STARTED);
				notificationManager.log(VERBOSE, TAG, "Attempting sync for " + systemAccount + " ...", null);
				notificationManager.log(VERBOSE, TAG,
					"do_not_retry: " + _extras.getBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, false), null);
				// == sync stats (test mode only)
				if (applicationProperties.TEST_MODE) {
					try {
						final long timeNow = System.currentTimeMillis();
						final SyncStats syncStats = abaCliKAccountManager.updateSyncStats(systemAccount,
							timeNow, timeNow);
						if (syncStats.shouldReportIssue) {
							notificationManager.log(WARN, TAG, syncStats.totalExcessCount + " (+ "
									+ syncStats.excessCountDelta + ") superfluous syncs on: " + systemAccount, null);
						}
					} catch (final Exception e) {
						notificationManager.log(ERROR, TAG, "failed to update sync stats", e);
					}
				}
				// With no app account record the run counts one auth exception and schedules no
				// handler, so the finally block reports SYNC_FAILED.
				if (abaclikAccount == null) {
					syncResult.stats.numAuthExceptions++;
					notificationManager.log(ERROR, TAG, "Sync failed; missing system account record", null);
				} else {
					// == check sync toggle, bail if disabled ...
					final SyncState syncState = abaCliKAccountManager.getSyncState(abaclikAccount, null,
						manual ? 2 : 0);
					if (!syncState.syncable) {
						notificationManager.log(ERROR, TAG, "Account '" + abaclikAccount.getName() + "' is not syncable",
							null);
					} else if (!syncState.syncEnabled) {
						notificationManager.log(ERROR, TAG, "Sync on Account '" + abaclikAccount.getName()
								+ "' is disabled", null);
					} else {
						// Automatic syncs stop here when already up to date or not allowed to run
						// automatically; a manual sync passes both checks and always goes on to
						// API discovery.
						if (!manual && syncState.upToDate) {
							// == auto-sync: skip auto-sync, if syncing is not required
							notificationManager.log(VERBOSE, TAG, "auto sync: account '" + abaclikAccount.getName()
									+ "' is up to date, skipping sync", null);
						} else if (!manual && !syncState.syncAutomatically()) {
							// == auto-sync: skip auto-sync, if auto-syncing is not allowed
							notificationManager.log(ERROR, TAG, "auto sync: account '" + abaclikAccount.getName()
									+ "' shall not be synced automatically, skipping sync", null);
						} else {
							if (manual) {
								if (syncState.upToDate) {
									// == manual sync: still sync even if up to date
									notificationManager.log(VERBOSE, TAG, "manual sync: account '"
											+ abaclikAccount.getName() + "' is up to date, syncing regardless", null);
								}
							}
							// == select API version: get the list of APIs supported by the server
							// and pick the latest compatible one
							APIEntry selectedApiEntry;
							try {
								// A non-2xx reply yields null and is only logged; an IOException
								// goes to the catch below.
								final List<APIEntry> apiEntries = getApiEntries(abaclikAccount.getUrl());
								executionContext.log(VERBOSE, "APIs:");
								if (apiEntries != null) {
									for (final APIEntry apiEntry: apiEntries) {
										executionContext.log(VERBOSE,
											" * " + apiEntry.getName() + ": " + apiEntry.getVersion() + " @ "
													+ apiEntry.getUrl());
									}
								}
								executionContext.log(VERBOSE, "----------");
								// The account is reloaded from the database inside the transaction
								// before the APIs are set, and it is written back and reported to
								// ApiHelper only when setSupportedAPIs says something changed.
								daoSession.runInTx(new Runnable() {
									@Override
									public void run() {
										// update the supported APIs in the account
										daoSession.refresh(abaclikAccount);
										final boolean changed = abaCliKAccountManager.setSupportedAPIs(abaclikAccount,
											apiEntries);
										if (changed) {
											daoSession.update(abaclikAccount);
											ApiHelper.getInstance().onAPIsChanged(abaclikAccount);
										}
									}
								});
								// Picks the newest stable version supported both by this app
								// (ApiHelper.SUPPORTED_APIS under "clik") and by the APIs stored
								// for the account; with no app versions an empty set is passed. A
								// null result later skips every operation.
								final Map<com.github.zafarkhaja.semver.Version, Class<?>> globalSupportedAPIMap = ApiHelper.SUPPORTED_APIS
										.get("clik");
								selectedApiEntry = SemVerMatcher.selectLatest(
									"clik",
									globalSupportedAPIMap != null ? globalSupportedAPIMap.keySet() : Collections
										.<com.github.zafarkhaja.semver.Version> emptySet(), SemVerMatcher.MODE_STABLE, abaCliKAccountManager
										.getSupportedAPIs(abaclikAccount));
								if (selectedApiEntry != null) {
									Log.v(getClass().getName(),
											"selected API: " + selectedApiEntry.getName() + " : "
													+ selectedApiEntry.getVersion());

								} else {
									Log.e(getClass().getName(), "no compatible API found");
								}
							} catch (final IOException e) {
								selectedApiEntry = null;
								authMessages.add(new ErrorDescriptor(Status.Type.IO_ERROR,
										R.string.api_discovery_failed, e));
							}

							// == sync: run the sync handlers
							final SyncHandler.Params commonParams = new SyncHandler.Params();
							{
								commonParams.requestId = _extras.getString(EXTRAS_SYNC_REQUEST_ID);
								commonParams.systemAccount = systemAccount;
								commonParams.abaclikAccount = abaclikAccount;
								commonParams.settings = null;
								commonParams.manual = manual;
								commonParams.forceUpdate = manualUpdate;
							}

							final List<Class<? extends SyncHandler>> selectedHandlers;
							selectedHandlers = KNOWN_SYNC_HANDLERS;

							// The graph gets every known handler class; tasks are added per
							// operation below and run only through execute.
							final AbaClikSyncTaskGraph syncTaskGraph = new AbaClikSyncTaskGraph(executionContext,
									selectedHandlers, this.context, objectGraphHolder.getObjectGraph(), commonParams,
									taskStateRepo);
							final boolean taskScheduled;
							// A null or empty request schedules nothing, and the run ends after
							// logging.
							final SyncRequest syncRequest = SyncRequest.fromJSON(_extras.getString(EXTRAS_SYNC_REQUESTS));
							// taskScheduled is true even when no API was selected; the operations
							// loop is then skipped and no task is added here.
							if (syncRequest != null && !syncRequest.isEmpty()) {
								taskScheduled = true;
								final Set<Operation> operations = syncRequest.getOperations();
								if (operations != null && selectedApiEntry != null) {
									for (final Operation operation: operations) {
										Log.v(TAG, GSON.toJson(operation));
										// The operation type name is passed to the graph as the
										// task name for every task this operation adds.
										final String taskName = operation.getType().name();
										Map<String, String> taskExtras;
										final Class<? extends SyncHandler> handlerClass;
										switch (operation.getType()) {
											case SYNC_ENTRIES:
												// The filter travels as a hex-encoded Parcelable; it
												// is cloned and limited to this account, then cloned
												// again per item type so each task gets a
												// single-type filter. Example: a filter for ACTIVITY
												// and PRESENCE yields one REST entry task and one
												// presence task.
												final ItemFilter itemFilter = (ItemFilter) parcelableFromHexString(
													operation.getParams().get("itemFilter"),
													ItemFilter.class.getClassLoader());
												final ItemFilter filter = ((itemFilter != null) ? itemFilter
														: new ItemFilter()).clone().inAccount(abaclikAccount.getId());
												final Set<Item.Type> typeSet = getTypeSet(filter);
												for (final Item.Type type: typeSet) {
													final ItemFilter entryTypeFilter = filter.clone().withType(
														type);
													// Item types other than ACTIVITY, EXPENSE and
													// PRESENCE add no task.
													switch (type) {
														case ACTIVITY:
														case EXPENSE:
															// Versions are tried from 1.0.0 upward: a 1.x server
															// gets the v1 handler, otherwise a 2.1-compatible
															// server gets the v2_1 handler, and any other
															// version throws, which leaves onPerformSync after
															// its finally block runs.
															if (SemVerMatcher.isCompatibleWith("1.0.0",
																selectedApiEntry.getVersion(), SemVerMatcher.MODE_FORWARD_COMPATIBLE)) {
																taskExtras = new HashMap<String, String>();
																taskExtras.put("itemFilter",
																	parcelableToHexString(entryTypeFilter));
																syncTaskGraph.add(taskName,
																	EntryRestSyncHandler.class, taskExtras, true);
															} else {
																// we should not get here, but must throw as a
																// safety net ...
																if (SemVerMatcher.isCompatibleWith("2.1.0",
																	selectedApiEntry.getVersion(), SemVerMatcher.MODE_FORWARD_COMPATIBLE)) {
																	taskExtras = new HashMap<String, String>();
																	taskExtras.put("itemFilter",
																		parcelableToHexString(entryTypeFilter));
																	syncTaskGraph
																			.add(taskName,
																				ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EntryRestSyncHandler.class,
																				taskExtras, true);
																} else {
																	throw new IllegalStateException(
																			"active API not supported: "
																					+ selectedApiEntry);
																}
															}
															break;
														// Presence entries use the legacy handler whatever
														// API version was selected.
														case PRESENCE:
															taskExtras = new HashMap<String, String>();
															taskExtras.put(AbaClikPresenceItemsHandler.EXTRA_ITEM_FILTER,
																parcelableToHexString(entryTypeFilter));
															syncTaskGraph.add(taskName, AbaClikPresenceItemsHandler.class,
																taskExtras, true);
															break;
													}
												}
												break;
											case FETCH_ENUMERATION:
												final String enumKey = operation.getParams().get("enumeration");
												final String projectId = operation.getParams().get("parentProject");
												// continue goes on to the next operation without
												// adding a task.
												if (enumKey == null) {
													executionContext.log(WARN, "enumeration is null, skipping");
													continue;
												}
												// valueOf throws IllegalArgumentException for an
												// unknown name, which ends the whole run after the
												// finally block.
												final Enumerator.Type enumType = Enumerator.Type.valueOf(enumKey);
												if (SemVerMatcher.isCompatibleWith("1.0.0",
													selectedApiEntry.getVersion(), SemVerMatcher.MODE_FORWARD_COMPATIBLE)) {
													// Under API 1.x the REST handler covers the seven
													// listed types, while COUNTRY and PAYMENT_MEDIUM use
													// legacy download handlers with no extras; any other
													// type, such as TARIFF, adds no task.
													switch (enumType) {
														case PROJECT:
														case EXPENSE_TYPE:
														case ACTIVITY_TYPE:
														case ABSENCE_TYPE:
														case WORK_PACKAGE:
														case USERFIELD_DEFINITION:
														case CURRENCY:
															final ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumerationType enumV1 = dbToEnumeratorMapperV1
																	.convertType(enumType);
															taskExtras = new HashMap<String, String>();
															taskExtras.put("enumeration", enumV1 != null ? enumV1.getValue()
																	: null);
															taskExtras.put("parentProject", projectId);
															syncTaskGraph.add(taskName,
																EnumeratorRestSyncHandler.class, taskExtras, true);
															break;
														case COUNTRY:
															syncTaskGraph.add(taskName,
																AbaClikDownloadCountriesHandler.class,
																Collections.<String, String> emptyMap(), true);
															break;
														case PAYMENT_MEDIUM:
															syncTaskGraph.add(taskName,
																AbaClikDownloadPaymentMediumHandler.class,
																Collections.<String, String> emptyMap(), true);
															break;
													}
												} else {
													// Under 2.1 all eleven listed types go to the v2_1
													// REST handler, and a type the mapper cannot convert
													// is skipped with a warning.
													if (SemVerMatcher.isCompatibleWith("2.1.0",
														selectedApiEntry.getVersion(), SemVerMatcher.MODE_FORWARD_COMPATIBLE)) {
														switch (enumType) {
															case PROJECT:
															case EXPENSE_TYPE:
															case ACTIVITY_TYPE:
															case ABSENCE_TYPE:
															case WORK_PACKAGE:
															case USERFIELD_DEFINITION:
															case CURRENCY:
															case COUNTRY:
															case PAYMENT_MEDIUM:
															case TRIP_EXPENSE_TYPE:
															case TARIFF:
																taskExtras = new HashMap<String, String>();
																final ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EnumerationType enumV2 = dbToEnumeratorMapperV2
																		.convertType(enumType);
																if (enumV2 != null) {
																	taskExtras.put("enumeration", enumV2.getValue());
																	taskExtras.put("parentProject", projectId);
																	syncTaskGraph
																			.add(taskName,
																				ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EnumeratorRestSyncHandler.class,
																				taskExtras, true);
																} else {
																	executionContext
																			.log(WARN, "enumeration \"" + enumType
																					+ "\" not mapped, skipping");
																}
																break;
														}
													} else {
														// we should not get here, but must throw as a
														// safety net ...
														throw new IllegalStateException(
																"active API not supported: " + selectedApiEntry);
													}
												}
												break;
											case FETCH_ENUMERATOR_CONSTRAINTS:
												// Constraints follow the same version order as
												// enumerations, but there is no per-type list: any
												// type the mapper converts is accepted, and an
												// unmapped type is skipped with a warning.
												final String constraintsKey = operation.getParams().get("enumeration");
												final String enumeratorId = operation.getParams().get("enumeratorId");
												if (constraintsKey == null) {
													executionContext.log(WARN, "enumeration is null, skipping");
													continue;
												}
												final Enumerator.Type constraintsType = Enumerator.Type
														.valueOf(constraintsKey);
												if (SemVerMatcher.isCompatibleWith("1.0.0",
													selectedApiEntry.getVersion(), SemVerMatcher.MODE_FORWARD_COMPATIBLE)) {
													final ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumerationType enumV1 = dbToEnumeratorMapperV1
															.convertType(constraintsType);
													if (enumV1 == null) {
														executionContext.log(WARN, "enumeration \""
																+ constraintsType + "\" not mapped, skipping");
														continue;
													}
													taskExtras = new HashMap<String, String>();
													taskExtras.put("enumeration",
														enumV1 != null ? enumV1.getValue() : null);
													taskExtras.put("enumeratorId", enumeratorId);
													syncTaskGraph.add(taskName,
														EnumeratorConstraintsRestSyncHandler.class, taskExtras,
														true);
												} else {
													if (SemVerMatcher.isCompatibleWith("2.1.0",
														selectedApiEntry.getVersion(), SemVerMatcher.MODE_FORWARD_COMPATIBLE)) {
														final ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EnumerationType enumV2 = dbToEnumeratorMapperV2
																.convertType(constraintsType);
														if (enumV2 == null) {
															executionContext.log(WARN, "enumeration \""
																	+ constraintsType + "\" not mapped, skipping");
															continue;
														}
														taskExtras = new HashMap<String, String>();
														taskExtras.put("enumeration",
															enumV2 != null ? enumV2.getValue() : null);
														taskExtras.put("enumeratorId", enumeratorId);
														syncTaskGraph
																.add(taskName,
																	ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EnumeratorConstraintsRestSyncHandler.class,
																	taskExtras, true);
													} else {
														// we should not get here, but must throw as a
														// safety net ...
														throw new IllegalStateException(
																"active API not supported: " + selectedApiEntry);
													}
												}
												break;
											case SYNC_ENTRY_COLLECTIONS:
												final String collectionKey = operation.getParams().get(
													"entryCollectionType");
												// A null type adds no type extra; TRIP is the only
												// implemented collection type, and any other throws
												// and ends the run.
												final Operation.EntryCollectionType collectionType = collectionKey != null
														? Operation.EntryCollectionType.valueOf(collectionKey) : null;
												// entry collections are only available with API 2.1
												if (SemVerMatcher.isCompatibleWith("2.1.0",
													selectedApiEntry.getVersion(), SemVerMatcher.MODE_FORWARD_COMPATIBLE)) {
													taskExtras = new HashMap<String, String>();
													if (collectionType != null) {
														switch (collectionType) {
															case TRIP:
																taskExtras.put(
																	EntryCollectionRestSyncHandler.EXTRA_ENTRY_COLLECTION_TYPE,
																	EntryCollectionType.TRIP.getValue());
																break;
															default:
																throw new IllegalArgumentException(
																		"unimplemented entry collection type: "
																				+ collectionType);
														}
													}
													syncTaskGraph.add(taskName, EntryCollectionRestSyncHandler.class,
														taskExtras, true);
												}
												break;
											case INVOKE_HANDLER_DIRECTLY:
												// Loads the handler class by name and decodes its
												// extras from JSON, with null extras becoming an
												// empty map. An unknown class is logged with its
												// cause on the run context, which counts it and
												// records its descriptor there, and the loop goes
												// on.
												final String className = operation.getParams().get("handlerClass");
												Map<String, String> handlerExtras;
												try {
													handlerClass = (Class<? extends SyncHandler>) Class
															.forName(className);
													final String json = operation.getParams().get("handlerExtras");
													handlerExtras = GSON.fromJson(json,
														new TypeToken<Map<String, String>>() {
														}.getType());
													if (handlerExtras == null) {
														handlerExtras = Collections.emptyMap();
													}
													syncTaskGraph.add(taskName, handlerClass, handlerExtras, true);
												} catch (final ClassNotFoundException e) {
													executionContext.log(ERROR, "handler invocation failed", e);
												}
												break;
											// Logged at ERROR without a cause, so the run
											// context's error count rises but no descriptor is
											// added.
											default:
												executionContext.log(ERROR, "unimplemented operation: "
														+ operation.getType());
												break;
										}
									}
								}
							} else {
								taskScheduled = false;
							}
							// Final alias so the anonymous executor adds to the same list as the
							// rest of the run.
							final List<Status> _messages = authMessages;
							if (!taskScheduled) {
								Log.e(TAG, "sync request was null or empty, skipping the sync ...");
							} else {
								// Executor whose fields hold the directory lookup result and the
								// lazily opened legacy session for the tasks of this run.
								syncTaskGraph.execute(manualUpdate, new TaskGraph.TaskExecutor<SyncHandler>() {
									private DirectoryClientResponse directoryEntry;
									private String amid;
									// optional
									private CommunicationState legacySession;

									@Override
									public void beforeExecution() {
										executionContext.log(VERBOSE, "========== handler execution started", null);
										/*
										 * retrieve the directory entry for the abaclik account/amid
										 */
										amid = abaclikAccount.getVerificationCode();
										try {
											directoryEntry = callWithFailover(context,
												abaCliKAccountManager.getAbaSkyDirectoryUrls(amid),
												new Failover.Operation<DirectoryClientResponse, URI>() {
													@Override
													public DirectoryClientResponse call(final URI url) throws Exception {
														return communicationUtil.getClientEntry(url, amid);
													}
												});
										} catch (final Exception e) {
											executionContext.log(ERROR, "directory lookup failed", e);
											_messages.add(notificationManager.getErrorDescriptor(e));
											return;
										}
										// A lookup that returns no url ends here as InvalidAmId.
										if (directoryEntry == null || isNullOrEmpty(directoryEntry.url)) {
											_messages.add(AuthenticationStatus.InvalidAmId);
										}
									}

									@Override
									public void execute(final Task<SyncHandler> task) {
										// Any collected status, whether from discovery, the
										// directory lookup, authentication or an earlier handler
										// error, stops all remaining tasks; it also means
										// directoryEntry and its url are set when the code below
										// runs.
										if (!_messages.isEmpty()) {
											// the account is not usable
											return;
										}
										final SyncResult handlerResult = new SyncResult();
										// The simple class name serves as the tag of the handler's
										// context in the log.
										final String taskName = task.handlerClass.getSimpleName();
										try {
											final SyncHandler.Params params = syncTaskGraph.createParams(task);
											{
												// build the account info for the handler
												final AccountInfo accountInfo = new AccountInfo();
												{
													params.accountInfo = accountInfo;
													accountInfo.directoryEntry = directoryEntry;
													accountInfo.amid = amid;
													accountInfo.url = directoryEntry.url;
													accountInfo.apiUrl = RequestBuilder
															.buildApiUri(accountInfo.url);
													// Integer.valueOf throws NumberFormatException for a
													// non-numeric client, and the outer catch turns that
													// into a status.
													accountInfo.mandant = Integer.valueOf(directoryEntry.client);
													accountInfo.description = directoryEntry.description;
												}
											}
											// Child of the run context: errors with a cause logged
											// here are also added to the run context's list, which
											// later builds the EventBus message.
											final SyncHandlerExecutionContext handlerExecutionContext = new SyncHandlerExecutionContext(
													executionContext, syncThreadKey, taskName, requestId);
											// A cancelled run skips the handler but still passes
											// through finally, which sends SYNC_SUCCEEDED for the
											// task because its result holds no error.
											if (!handlerExecutionContext.isCancelled()) {
												handlerExecutionContext.log(VERBOSE,
													" - invoking " + Task.toString(task));
												{
													// notify sync starts for handler
													final String notifyName = task.name;
													if (notifyName != null) {
														AbacusSyncService.notifyChange(commonParams.systemAccount,
															commonParams.abaclikAccount, notifyName, commonParams.requestId,
															UriType.SYNC_STARTED);
													}
												}
												try {
													final long handlerStartTime = System.currentTimeMillis();
													// Legacy handlers share one CommunicationState
													// opened for the first legacy task and closed in
													// afterExecution; REST handlers get the context and
													// params instead.
													if (LegacySyncHandler.class.isAssignableFrom(task.handlerClass)) {
														if (legacySession == null) {
															handlerExecutionContext.log(VERBOSE,
																"creating legacy session ...");
															legacySession = communicationUtil.newCommunicationState(
																context, params.systemAccount.name);
															// A null status counts as Unknown, so anything but
															// Success stops the run.
															AuthenticationStatus authenticationStatus = legacySession.session.authenticationStatus;
															if (authenticationStatus == null) {
																authenticationStatus = AuthenticationStatus.Unknown;
															}
															if (authenticationStatus != Success) {
																_messages.add(authenticationStatus);
																// The return leaves only this task. The outer
																// finally still accumulates the failed result and
																// sends the per-task notification, and the added
																// status stops all remaining tasks.
																handlerResult.stats.numAuthExceptions++;
																return;
															}
														}
														final LegacySyncHandler syncHandler = (LegacySyncHandler) syncTaskGraph
																.getHandlerInstance(task.handlerClass);
														syncHandler.onPerformSync(legacySession, params.extras,
															handlerResult, handlerExecutionContext);
													} else if (RestSyncHandler.class.isAssignableFrom(task.handlerClass)) {
														final RestSyncHandler syncHandler = (RestSyncHandler) syncTaskGraph
																.getHandlerInstance(task.handlerClass);
														syncHandler.onPerformSync(context, params, handlerResult,
															handlerExecutionContext);
													} else {
														throw new IllegalArgumentException(
																"unimplemented sync handler type: "
																		+ task.handlerClass);
													}
													final long handlerEndTime = System.currentTimeMillis();
													handlerExecutionContext.log(VERBOSE, String.format(Locale.US,
														"duration: %4d ms", handlerEndTime - handlerStartTime));
												} catch (final Exception e) {
													// A handler exception becomes a status that stops
													// later tasks, and it is logged on the handler
													// context, which also adds its descriptor to the
													// parent.
													_messages.add(notificationManager.getErrorDescriptor(e));
													handlerExecutionContext.log(ERROR, "sync failed", e);
												}
												// Errors logged with no IOException cause count as
												// parse exceptions and IOException causes as IO
												// exceptions, so the task result reports an error
												// even when the handler left its own stats
												// untouched.
												handlerResult.stats.numParseExceptions += handlerExecutionContext
														.getErrorCount();
												handlerResult.stats.numIoExceptions += handlerExecutionContext
														.getIoExceptionCount();
												// Copies the handler's descriptors into the status
												// list, so an error logged with a cause also stops
												// the remaining tasks.
												_messages.addAll(handlerExecutionContext.getErrorDescriptors());
											}
										} catch (final Exception e) {
											_messages.add(notificationManager.getErrorDescriptor(e));
											executionContext.log(ERROR, "sync failed", e);
										} finally {
											// Runs for every task, including the early return
											// after a failed authentication, so syncResult always
											// receives the task's counters.
											accumulateSyncState(syncResult, handlerResult);
											{
												// notify sync finished for handler
												final String notifyName = task.name;
												if (notifyName != null) {
													AbacusSyncService.notifyChange(commonParams.systemAccount,
														commonParams.abaclikAccount, notifyName, commonParams.requestId,
														handlerResult.hasError() ? UriType.SYNC_FAILED
																: UriType.SYNC_SUCCEEDED);
												}
											}
										}
									}

									@Override
									public void afterExecution() {
										// Closes the legacy session only if a legacy task opened
										// it.
										if (legacySession != null) {
											communicationUtil.callServerClose(legacySession);
										}
										executionContext.log(VERBOSE, "========== handler execution ended", null);
									}
								});
								// Maps each collected status onto the framework result:
								// configuration and authentication errors count as auth
								// exceptions, database errors set databaseError, NO_ERROR is
								// ignored and any other type counts as an IO exception.
								for (final Status message: authMessages) {
									switch (message.getType()) {
										case NO_ERROR:
											break;
										case CONFIGURATION_ERROR:
										case AUTHENTICATION_ERROR:
											syncResult.stats.numAuthExceptions++;
											break;
										case DATABASE_ERROR:
											syncResult.databaseError = true;
											break;
										default:
											syncResult.stats.numIoExceptions++;
											break;
									}
								}
								if (syncResult.hasError()) {
									notificationManager.log(WARN, TAG, "sync finished with errors", null);
									final SyncMessage syncMessage = new SyncMessage();
									syncMessage.level = ERROR;
									syncMessage.title = context.getString(R.string.error_sync_failed);
									syncMessage.requestId = executionContext.requestId;
									// The detail comes from the run context's descriptors, which
									// include those propagated from handler contexts, not from
									// authMessages.
									final List<Status> messages = executionContext.getErrorDescriptors();
									if (!messages.isEmpty()) {
										final StringBuilder detail = new StringBuilder();
										printErrorDescriptors(context, detail, messages, 1);
										syncMessage.message = detail.toString();
									}
									eventBus.post(syncMessage);
								} else {
									notificationManager.log(VERBOSE, TAG, "sync finished", null);
								}
							}
						}
					}
				}
			} finally {
				// Runs on every path once the account was found, including the skips above and
				// exceptions thrown from the operation switch.
				final long totalTime = System.currentTimeMillis() - startTime;
				notificationManager.log(VERBOSE, TAG,
					String.format(Locale.US, "total duration: %4d ms", totalTime), null);
				// Stores the collected statuses as the account status, an empty list when nothing
				// failed.
				abaCliKAccountManager.setAccountStatus(systemAccount.name, authMessages);
				abaCliKAccountManager.setRuntimeStateBySystemAccountName(systemAccount.name, BasicAccountManager.RuntimeState.INACTIVE);
				AbacusSyncService.notifyChange(systemAccount, abaclikAccount, null, requestId, syncResult.hasError() ?
					UriType.SYNC_FAILED : UriType.SYNC_SUCCEEDED);
			}
		}
	}

	/**
	 *
	 * gets the network api entries of the service located under the base url
	 *
	 * @param baseUrl
	 * @return the list of apis, null if not available
	 * @throws IOException
	 *
	 */
	public static List<APIEntry> getApiEntries(final String baseUrl) throws IOException {
		// Makes a synchronous Retrofit call to the discovery path below baseUrl. Network
		// IOExceptions reach the caller, a non-2xx response is logged with its code and yields
		// null, and a successful response may still carry a null body.
		final Call<List<APIEntry>> apiEntriesCall = ApiClientFactory
				.getApiDiscoveryApi(baseUrl, "/api/discovery/v1/", null)
				.listAPIs(null);
		final Response<List<APIEntry>> apiEntryResponse = apiEntriesCall
				.execute();
		if (apiEntryResponse.isSuccessful()) {
			return apiEntryResponse.body();
		} else {
			Log.e(TAG, "API discovery failed: HTTP " + apiEntryResponse.code());
			return null;
		}
	}

	/**
	 * Adds one handler's counters to the run's result, counting negative local values as zero and
	 * OR-ing the boolean flags so any handler can set them. Example: a local numIoExceptions of -1
	 * adds 0, and one of 2 adds 2.
	 */
	private static void accumulateSyncState(final SyncResult global, final SyncResult local) {
		global.stats.numAuthExceptions += Math.max(0, local.stats.numAuthExceptions);
		global.stats.numIoExceptions += Math.max(0, local.stats.numIoExceptions);
		global.stats.numParseExceptions += Math.max(0, local.stats.numParseExceptions);
		global.stats.numConflictDetectedExceptions += Math.max(0, local.stats.numConflictDetectedExceptions);
		global.stats.numInserts += Math.max(0, local.stats.numInserts);
		global.stats.numUpdates += Math.max(0, local.stats.numUpdates);
		global.stats.numDeletes += Math.max(0, local.stats.numDeletes);
		global.stats.numEntries += Math.max(0, local.stats.numEntries);
		global.stats.numSkippedEntries += Math.max(0, local.stats.numSkippedEntries);
		global.tooManyDeletions |= local.tooManyDeletions;
		global.tooManyRetries |= local.tooManyRetries;
		global.databaseError |= local.databaseError;
		global.fullSyncRequested |= local.fullSyncRequested;
		global.partialSyncUnavailable |= local.partialSyncUnavailable;
		global.moreRecordsToGet |= local.moreRecordsToGet;
	}

	/**
	 *
	 * a basic execution context with an optional parent context,
	 * which also receives the errors added to this context.
	 *
	 */
	public static abstract class BaseExecutionContext implements ExecutionContext {
		/**
		 * Receives copies of this context's error descriptors; null for the run's root context.
		 */
		private final BaseExecutionContext parent;
		private final List<Status> errorDescriptors = new ArrayList<Status>();
		private final String tag;
		private AbaClikNotificationManager notificationManager;
		private int errorCount = 0;
		private int ioExceptionCount = 0;
		/**
		 * One start time per open step; its size is the nesting depth used for log indentation and
		 * returned by the step methods.
		 */
		private Stack<Long> startTimes = new Stack<Long>();

		public BaseExecutionContext(final AbaClikNotificationManager notificationManager, final String tag) {
			this.parent = null;
			this.notificationManager = notificationManager;
			this.tag = tag;
		}
		public BaseExecutionContext(final BaseExecutionContext parent, final String tag) {
			this.parent = parent;
			this.notificationManager = parent.notificationManager;
			this.tag = tag;
		}
		public int getErrorCount() {
			return errorCount;
		}
		public int getIoExceptionCount() {
			return ioExceptionCount;
		}
		public List<Status> getErrorDescriptors() {
			return errorDescriptors;
		}
		/**
		 * Negative values are ignored, so the counter never decreases.
		 */
		public void incrementErrorCounter(final int errors) {
			errorCount += Math.max(0, errors);
		}
		@Override
		public int beginStep(final String step) {
			log(VERBOSE, String.format(Locale.US, "%s {", step));
			final long startTimeMillis = System.currentTimeMillis();
			startTimes.push(startTimeMillis);
			return startTimes.size();
		}
		@Override
		public int endStepAt() {
			final long startMillis = startTimes.peek();
			final long endTimeMillis = System.currentTimeMillis();
			log(VERBOSE, String.format(Locale.US, "duration: %4d ms", endTimeMillis - startMillis));
			startTimes.pop();
			log(VERBOSE, "}");
			return startTimes.size();
		}
		@Override
		public int depth() {
			return startTimes.size();
		}
		@Override
		public int endStepAt(final int depth) {
			// Pops while the depth is at least the argument. Example: at depth 3 with argument 2,
			// steps 3 and 2 close and 1 is returned; an argument of 0 or less keeps popping until
			// the empty stack throws.
			while (startTimes.size() >= depth) {
				endStepAt();
			}
			return startTimes.size();
		}
		@Override
		public <T> T step(final String stepName, final Step<T> step) throws Exception {
			// The step gets this context before it runs, and the finally block restores the depth
			// even when the step throws.
			beginStep(stepName);
			try {
				step.executionContext = this;
				return step.execute();
			} finally {
				endStepAt();
			}
		}
		@Override
		public void log(final Level level, final String message, final Throwable errorCause) {
			// Indents four spaces per open step, so a message inside two steps starts with eight
			// spaces.
			final StringBuilder indentedMessage = new StringBuilder();
			for (int i = 0; i < startTimes.size(); i++) {
				indentedMessage.append("    ");
			}
			indentedMessage.append(message);
			notificationManager.log(level, tag, indentedMessage.toString(), errorCause);
			// ERROR and above always raise a counter, the IO count for an IOException cause and
			// the error count otherwise; only a non-null cause also yields a descriptor.
			if (level.getLevel() >= ERROR.getLevel()) {
				if (errorCause instanceof IOException) {
					ioExceptionCount++;
				} else {
					errorCount++;
				}
				if (errorCause != null) {
					final ErrorDescriptor errorDescriptor = notificationManager.getErrorDescriptor(errorCause);
					addError(errorDescriptor);
				}
			}
		}
		@Override
		public void log(final Level level, final String message) {
			log(level, message, null);
		}
		@Override
		public void addError(final ErrorDescriptor error) {
			// Adds to the direct parent's list without logging there or going further up, so a
			// grandchild's errors do not reach the root.
			notificationManager.log(ERROR, tag, error);
			errorDescriptors.add(error);
			// propagate to parent
			if (parent != null) {
				parent.errorDescriptors.add(error);
			}
		}
		@Override
		public void addError(final String message) {
			// Wraps the message in a new Exception inside an ERROR descriptor, with 0 where other
			// calls pass a string resource.
			addError(new ErrorDescriptor(Status.Type.ERROR, 0, new Exception(message)));
		}
		@Override
		public void notifyProgressChanged(final int totalCount, final int completedCount) {
			// intentionally empty
		}
		@Override
		public void setExtraText(final String description, final String text) {
			// intentionally empty
		}
	}

	/**
	 * Adds cancellation through the outer instance's syncThreadFlags and carries the request id
	 * used in the EventBus message.
	 */
	private class SyncHandlerExecutionContext extends BaseExecutionContext {
		/**
		 * Held weakly so a context does not keep a sync thread, and with it that thread's weak map
		 * entry, alive.
		 */
		private final WeakReference<Object> flagKeyRef;
		final String requestId;
		public SyncHandlerExecutionContext(final AbaClikNotificationManager notificationManager, final Object flagKey,
				final String tag, final String requestId) {
			super(notificationManager, tag);
			flagKeyRef = new WeakReference<Object>(flagKey);
			this.requestId = requestId;
		}
		public SyncHandlerExecutionContext(final SyncHandlerExecutionContext parent, final Object flagKey,
				final String tag, final String requestId) {
			super(parent, tag);
			flagKeyRef = new WeakReference<Object>(flagKey);
			this.requestId = requestId;
		}
		@Override
		public boolean isCancelled() {
			// A null key, in non-parallel mode or after the thread was collected, looks up the
			// shared null entry; a missing entry or a value without the run bit means cancelled.
			final Object tflagKey = flagKeyRef.get();
			final Integer syncFlag = syncThreadFlags.get(tflagKey);
			return syncFlag == null || (syncFlag & SYNC_THREAD_RUN) == 0;
		}
	}
}
