/*
 * Runs one presence sync pass for an account. It uploads each pending presence item, polls the
 * server with a short backoff until the items reach a final state, then downloads presence time
 * periods from the first day of the previous month and merges them into the local database. The
 * items picked for upload stay locked under an account-specific tag for the whole pass and are
 * released in a finally block. The merge runs in a single database transaction: it resolves
 * conflicts with locally modified items, restarts the presence timer on the newest open period,
 * and stores the sync date in account metadata.
 */
package ch.abacus.android.abaclik2.sync.impl.legacy.handler;

import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.api.clik.v1.sync.base.AbaClikClientFactory;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEntryMapper;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EntryToDBMapper;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemMetadata;
import ch.abacus.android.abaclik2.data.MetaData;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.TimeSpanDao;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.data.PaymentState;
import ch.abacus.android.abaclik2.sync.response.ResponseUploadEntry;
import ch.abacus.android.abaclik2.util.RFC3339Converter;
import ch.abacus.android.abainbox.activities.ess.balance.ByteArrayConverterFactory;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.RequestBuilder;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.ParcelableUtils;
import ch.abacus.android.message.LogMessage;
import ch.abacus.api.gen.clik.v1.client.retrofit2.handler.ApiClient;
import ch.abacus.api.gen.proj.v1.client.retrofit2.api.ProjEmployeeApi;
import ch.abacus.api.gen.proj.v1.client.retrofit2.model.ModificationInfo;
import ch.abacus.api.gen.proj.v1.client.retrofit2.model.TimePeriod;
import ch.abacus.api.util.uri.URIUtils;
import ch.abacus.auth.oauth2.OAuthException;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import io.zerocopy.json.validator.SchemaViolation;

import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;
import org.springframework.util.MultiValueMap;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Uploads the pending presence items, polls their state on the server and downloads the presence time periods
 * into the local database.
 */
public class AbaClikPresenceItemsHandler extends BaseAbaClikSyncHandlerWithoutDependencies {
	/**
	 * Base delay in milliseconds. Poll attempt n becomes due BACKOFF_FACTOR * 2^n ms after the
	 * poll phase starts, so attempts 0, 1 and 2 are due at 1000, 2000 and 4000 ms.
	 */
	public static final long BACKOFF_FACTOR = 1000;
	/**
	 * Highest backoff exponent. Because attempt starts at -1, the poll loop sends at most four
	 * status requests, and only the first goes out without waiting.
	 */
	public static final int BACKOFF_MAX_EXP = 2;
	public static final boolean ENABLE_FULL_DOWNLOAD = true;
	
	private static final String TAG = AbaClikPresenceItemsHandler.class.getName();

	/**
	 * Bundle key for an item filter in ParcelableUtils format.
	 */
	public static final String EXTRA_ITEM_FILTER = AbaClikPresenceItemsHandler.class.getName() + ":itemFilter";

	/**
	 * These fields are set by the inject adapter after construction and are null until then.
	 */
	@Inject
	protected AbaCliKPreferenceManager preferenceManager;
	@Inject
	protected AbaClikNotificationManager notificationManager;
	@Inject
	protected AbaCliKAccountManager accountManager;
	@Inject
	protected RequestBuilder requestBuilder;
	@Inject
	protected CommunicationUtil communicationUtil;
	@Inject
	protected ItemManager itemManager;
	@Inject protected DaoSession daoSession;
	@Inject protected DBToEntryMapper dbToEntryMapper;
	@Inject protected EntryToDBMapper entryToDBMapper;

	/**
	 * Instance field, not a local, so an item reloaded for an open time span stays here through
	 * later loop iterations. The remote id check before it is used keeps a stale value from being
	 * applied to a different item.
	 */
	Item lastDate = null;

	@Override
	protected void doSync(CommunicationState communicationState, Bundle data, SyncResult syncResult, final ExecutionContext executionContext) throws Exception {
		// The REST client is built before anything is locked, so an OAuthException here leaves no
		// items locked.
		final ProjEmployeeApi service = getProjEmployeeApi(executionContext, communicationState.abaclikAccount);
		// The server feature must supply the employee number used for the download; without it the
		// pass fails before any upload.
		final Integer employeeId = abaCliKAccountManager.getFeature(communicationState.abaclikAccount, ServerFeature.UserLinkLpeNr, null);
		if(employeeId == null){
			throw new IllegalArgumentException(ServerFeature.UserLinkLpeNr.propertyId + " is null");
		}
		// The optional filter arrives as a hex-encoded parcelable. A missing or undecodable value
		// gives an unrestricted filter.
		ItemFilter filter = ParcelableUtils.parcelableFromHexString(data.getString(EXTRA_ITEM_FILTER), ItemFilter.class.getClassLoader());
		if(filter == null){
			filter = new ItemFilter();
		}
		// A filter without types is limited to presence items; a filter that already has types is
		// left as it is.
		if(filter.getTypes() == null){
			filter.withType(Item.Type.PRESENCE);
		}
		final Set<Long> itemIdsToUpload = itemManager.loadItemsToUpload(communicationState.abaclikAccount, filter);

		final BiMap<Long, String> pendingUploadedItems = HashBiMap.create();

		// collect data to upload in the following batch
		final Set<Long> lockedItems;
		// The tag ties the locks to this handler class and the account id, and the same tag must
		// be passed to unlockItems.
		final String lockTag = getClass().getName() + ":" + communicationState.abaclikAccount.getId();
		// From here on the code iterates and unlocks only the set returned by lockItems, not the
		// full itemIdsToUpload set.
		lockedItems = itemManager.lockItems(lockTag, itemIdsToUpload);
		try{
			for(final long itemId : lockedItems){
				// load the upload payload in its own transaction right before the upload
				final Item item = daoSession.callInTx(new Callable<Item>() {
					@Override
					public Item call() {
						// Each item is loaded in its own short transaction right before its
						// upload, so it reflects the current database row.
						return AbaClikUploadItemsHandler.loadItemForUploadNonTransactional(daoSession, itemId);
					}
				});

				if(item == null){
					Log.e(TAG, "no such item with id " + itemId);
					continue;
				}

				// Throwing here leaves the loop. The finally block still unlocks, but the
				// remaining uploads and the whole download are skipped.
				if (item.getTypeEnum() != Item.Type.PRESENCE) {
					throw new IllegalArgumentException("invalid item type");
				}
				// Schema violations are reported as errors on the execution context, and the item
				// is not uploaded in this pass.
				final ValidationResult vr = itemManager.validate(context, item, 5);
				if(!vr.schemaViolations.isEmpty()){
					for(SchemaViolation sv : vr.schemaViolations){
						executionContext.addError(sv.getMessage());
					}
				}else{
					final MultiValueMap<String, Object> data2 = requestBuilder.buildUploadPayments(communicationState.session.id, communicationState.abaclikAccount.getVerificationCode(), Collections.singletonList(item));
					// callServerWithPolling returns a pair; only the second element, the parsed
					// upload response, is used.
					final ResponseUploadEntry entry = communicationUtil.callServerWithPolling(communicationState, data2, ResponseUploadEntry.class).second;

					// If the response carries no states, the item is neither updated nor added to
					// the pending set.
					if(entry.states != null){
						itemManager.updateFromServer(communicationState.abaclikAccount, entry.states);

						// The item stays pending unless a returned state with its remote id maps
						// to REMOTE_FAILED or REMOTE_PROCESSED. States that map to no status are
						// ignored. For example, a response with only REMOTE_PROCESSED for another
						// id still leaves this item pending.
						boolean processing = true;
						for(PaymentState paymentState : entry.states){
							final Item.Status status = Item.Status.fromServerState(paymentState.state);
							if(status == null){
								continue;
							}
							switch(status){
							case REMOTE_FAILED:
							case REMOTE_PROCESSED:
								if(item.getRemoteId().equals(paymentState.identifier)){
									processing = false;
								}
								break;
							default:
							}
						}
						if(processing){
							pendingUploadedItems.put(item.getId(), item.getRemoteId());
						}
					}
				}
			}

			// ****************************************************************************
			// *** download list of existing time periods and update items
			// ****************************************************************************
			executionContext.log(LogMessage.Level.VERBOSE, "uploaded items: " + itemIdsToUpload.size());

			// Anchors the backoff schedule, so the time spent loading the download set and running
			// earlier polls counts toward each wait.
			final long startTime = System.currentTimeMillis();
			final Map<Long, String> pendingDownloadableItems = itemManager.loadItemsToDownload(communicationState.abaclikAccount, false, filter);

			// Uploaded items are merged with the items the manager marks as pending download; a
			// local id in both keeps the later value. HashBiMap throws IllegalArgumentException if
			// a remote id is already bound to a different local id.
			final BiMap<Long, String> pendingItems = HashBiMap.create();
			pendingItems.putAll(pendingUploadedItems);
			pendingItems.putAll(pendingDownloadableItems);

			executionContext.log(LogMessage.Level.VERBOSE, "pending items: " + pendingItems.size());

			// The first pass (attempt -1) polls at once. The next passes wait for 1000, 2000 and
			// 4000 ms after startTime, and the loop ends when attempt exceeds BACKOFF_MAX_EXP or
			// nothing is pending.
			int attempt = -1;
			while(!pendingItems.isEmpty() && attempt <= BACKOFF_MAX_EXP){
				if(attempt >= 0){
					long backoff = BigDecimal.valueOf(BACKOFF_FACTOR)
							.multiply(BigDecimal.valueOf(2).pow(attempt))
							.longValue();
					// The wait is measured from startTime, not from the previous poll; if the due
					// time has already passed, the poll runs immediately.
					long sleepTime = startTime + backoff - System.currentTimeMillis();
					if(sleepTime > 0){
						executionContext.log(LogMessage.Level.WARN, new StringBuilder("retry at +")
								.append(backoff)
								.append(" ms, sleeping for ")
								.append(sleepTime)
								.append(" ms")
								.toString()
						);
						Thread.sleep(sleepTime);
					}
				}
				attempt += 1;

				// A single request asks for the state of every still pending remote id.
				final MultiValueMap<String, Object> data2 = requestBuilder.buildUploadState(communicationState.session.id, communicationState.abaclikAccount.getVerificationCode(), pendingItems.values());
				final ResponseUploadEntry entry = communicationUtil.callServerWithPolling(communicationState, data2, ResponseUploadEntry.class).second;

				if(entry.states != null){
					itemManager.updateFromServer(communicationState.abaclikAccount, entry.states);

					for(PaymentState paymentState : entry.states){
						final Item.Status status = Item.Status.fromServerState(paymentState.state);
						if(status == null){
							continue;
						}
						switch(status){
						case REMOTE_FAILED:
						case REMOTE_PROCESSED:
							// Removing through the inverse view drops the entry by remote id and
							// also removes it from the forward map keyed by local id.
							pendingItems.inverse().remove(paymentState.identifier);
							break;
						default:
						}
					}
				}

				// pendingUploadedItems is only filled before the loop, so this check settles after
				// the first poll whether any retries happen. If no upload from this pass is still
				// processing, polling stops there.
				if(Collections.disjoint(itemIdsToUpload, pendingUploadedItems.keySet())){
					break;
				}
			}
			// Pending items are not dropped from the download. Any downloaded period that matches
			// one of them is skipped later in the merge.
			if(!pendingItems.isEmpty()){
				executionContext.log(LogMessage.Level.WARN, "Status poll timed out. Skipping download of " + pendingItems.size() + " pending items");
			}else{
				executionContext.log(LogMessage.Level.VERBOSE, "Status poll finished. No pending items remaining for this sync job.");
			}


			// The metadata row for this account's presence list is stored under this key at the
			// end of the merge.
			final Uri dataOid = AbaCliKAccountManager.getItemListOid(communicationState.abaclikAccount, Item.Type.PRESENCE);
			final Date currentSyncDate = new Date();
			// Setting day 1 and midnight before subtracting a month keeps the start on the first
			// of a month. For example, 15 March 14:20 becomes 1 March 00:00 and then 1 February
			// 00:00.
			Calendar fromCalendar = Calendar.getInstance();
			fromCalendar.setTime(currentSyncDate);
			fromCalendar.set(Calendar.DAY_OF_MONTH, 1);
			CalendarUtils.setMidnight(fromCalendar);

			// download from the first day of the previous month
			fromCalendar.add(Calendar.MONTH, -1);
			final Date fromTime = fromCalendar.getTime();
			String mandantString = Integer.toString(communicationState.abaclikAccount.getMandant());

			final String fromTimeStr = fromTime != null ? RFC3339Converter.format(fromTime, false) : null;

			// Only the start bound is sent. The other filters are null, so all periods from
			// fromTimeStr onward are requested for this client and employee.
			final Response<List<TimePeriod>> response = service
					.entries(mandantString, Integer.toString(employeeId.intValue()), fromTimeStr, null, null, null)
					.execute();
			// The delete query for time spans is built once, outside the transaction. For each
			// merged item its single item id parameter is rebound to that item's id before it
			// runs.
			final QueryBuilder<TimeSpan> QbgetDeletedTimeSpans = daoSession.getTimeSpanDao().queryBuilder();
			QbgetDeletedTimeSpans.where(TimeSpanDao.Properties.ItemId.eq(null));
			final DeleteQuery<TimeSpan> qDeleteItemTimeSpans = QbgetDeletedTimeSpans.buildDelete();
			// On an HTTP error nothing local changes and the metadata date keeps its old value.
			if(!response.isSuccessful()){
				RestSyncHandler.addError(executionContext, "Failed to fetch presence time periods", response);
			}else{
				if(response.body() != null){
					executionContext.log(LogMessage.Level.VERBOSE, "downloaded items: " + response.body().size());
					// All inserts, deletes, timer changes and the metadata update commit together.
					// An exception thrown inside, such as the rethrown DaoException, rolls all of
					// them back.
					daoSession.runInTx(new Runnable() {
						// A null argument yields the other one; when both dates are equal, d2 is
						// returned.
						private Date maxDate(final Date d1, final Date d2) {
							if(d1 == null){
								return d2;
							}
							if(d2 == null){
								return d1;
							}
							if(d1.compareTo(d2) > 0){
								return d1;
							}
							return d2;
						}

						@Override
						public void run() {
							// newestTimePeriod tracks the open period with the latest start.
							// maxModification tracks the latest server creation or modification
							// time among the merged periods.
							Item newestTimePeriod = null;
							Date maxModification = null;

							for(final TimePeriod timeperiod : response.body()){
								if(StringUtils.isNullOrEmpty(timeperiod.getUniqueId())){
									executionContext.log(LogMessage.Level.ERROR, "the time period does not have an id", null);
									continue;
								}
								// The employee number is compared as a decimal string, so a period
								// that belongs to another employee is never written.
								if(!Integer.toString(employeeId).equals(timeperiod.getEmployeeNr())){
									executionContext.log(LogMessage.Level.WARN, "mismatching employee id", null);
									continue;
								}
								final Item oldItem = itemManager.loadByRemoteId(communicationState.abaclikAccount, timeperiod.getUniqueId());
								// Each period becomes a new Item with status CREATED. It takes
								// over an existing row only when the matching old item's id is
								// copied onto it further down.
								final Item item = new Item();
								item.__setDaoSession(daoSession);
								item.setAccount(communicationState.abaclikAccount);
								item.setRemoteId(timeperiod.getUniqueId());
								item.setTypeEnum(Item.Type.PRESENCE);
								item.setDeleted(timeperiod.isDeleted());
								item.setStatusEnum(Item.Status.CREATED);

								Date startDate = null;
								Date endDate = null;
								if(timeperiod.getStart() != null && !timeperiod.getStart().isEmpty()){
									startDate = RFC3339Converter.parse(timeperiod.getStart());
								}
								if(timeperiod.getEnd() != null && !timeperiod.getEnd().isEmpty()){
									endDate = RFC3339Converter.parse(timeperiod.getEnd());
								}
								item.setDate(startDate);
								if(startDate != null && endDate != null){
									// closed item
									item.setQuantity(endDate.getTime() - startDate.getTime());
									if(item.getStatusDate() == null){
										item.setStatusDate(new Date());
									}
								}else{
									// no end time
									if(startDate != null && !CalendarUtils.isToday(startDate)){
										// closed item
										item.setQuantity(0L);
									}else{
										// open item
										item.setQuantity(null);
									}
									item.setStatusDate(null);
								}
								item.setQuantityUnitCode("h");

								// The location comes from the period itself, then from the start
								// modification info, then from the end one, and the first
								// non-blank value is used.
								String geoObjectName = timeperiod.getLocation();
								if(StringUtils.isNullOrBlank(geoObjectName) && timeperiod.getInformationFrom() != null){
									geoObjectName = timeperiod.getInformationFrom().getLocation();
								}
								if(StringUtils.isNullOrBlank(geoObjectName) && timeperiod.getInformationTo() != null){
									geoObjectName = timeperiod.getInformationTo().getLocation();
								}
								GeoObject geoObject = null;

								// With no location name the GeoObject stays null, and any location
								// the old item had is deleted further down.
								if(!StringUtils.isNullOrBlank(geoObjectName)){
									geoObject = new GeoObject();
									geoObject.setName(geoObjectName);
								}

								// compare old time period
								if(oldItem != null){
									// A period whose item is still pending on the server is
									// skipped completely. It adds nothing to maxModification and
									// does not touch the local row.
									if(pendingItems.containsKey(oldItem.getId())){
										executionContext.log(LogMessage.Level.WARN, "skipping download of pending item with id " + oldItem.getId(), null);
										continue;
									}else{
										// For locally modified items the checks run in order. A
										// match with the server data, a pending upload or a remote
										// in-progress status lets the server data overwrite the
										// row. Local changes are kept only when the period is
										// mutable and the item has no remote status. In every
										// other case the server data overwrites the row.
										if(oldItem.getModifiedLocally()){
											// item has been modified locally
											if(presenceItemsEqual(oldItem, item)){
												executionContext.log(LogMessage.Level.INFO, "locally modified item matches the remote item: " + oldItem.getId(), null);
											}else if(pendingUploadedItems.keySet().contains(oldItem.getId())
													|| Item.Status.STATUSES_REMOTE_IN_PROGRESS.contains(oldItem.getStatusEnum())){
												executionContext.log(LogMessage.Level.WARN, "updating pending item with id " + oldItem.getId(), null);
											}else if(isMutable(timeperiod) && !Item.Status.STATUSES_REMOTE.contains(oldItem.getStatusEnum())){
												// keep the local changes
												executionContext.log(LogMessage.Level.WARN, "skipping download of locally modified item with id " + oldItem.getId(), null);
												continue;
											}else{
												executionContext.log(LogMessage.Level.WARN, "overwriting locally modified item with id " + oldItem.getId(), null);
											}
									    }

										// Copying the id makes insertOrUpdate update the existing
										// row instead of inserting a new one. The zone is not part
										// of the server data, so it is taken from the old item.
										item.setId(oldItem.getId());
										item.setZone(oldItem.getZone());
									}

								}
								if(!item.getDeleted()){
									if(geoObject != null){
										// Reusing the old location's id updates that GeoObject in
										// place instead of creating a second one.
										if(oldItem != null && oldItem.getLocation() != null){
											geoObject.setId(oldItem.getLocation().getId());
										}
										itemManager.insertOrUpdate(geoObject);
									}else if(oldItem != null && oldItem.getLocation() != null){
										itemManager.delete(oldItem.getLocation());
									}
									item.setLocation(geoObject);

									// For a new item the id is still null here, so the lookup
									// searches by a null item id.
									final QueryBuilder<TimeSpan> qbLastTimeSpan = daoSession.getTimeSpanDao().queryBuilder();
									qbLastTimeSpan.where(TimeSpanDao.Properties.ItemId.eq(item.getId()));
									final TimeSpan dbLastTimeSpan = qbLastTimeSpan.unique();

									// Only an open time span causes the item to be reloaded into
									// lastDate. Items without an open span leave the previous
									// value in place.
									if(dbLastTimeSpan != null && dbLastTimeSpan.getEnd() == null){
										// open timespan is available
										Item machedItem = daoSession.callInTxNoException(new Callable<Item>() {
											@Override
											public Item call() {
												return AbaClikUploadItemsHandler.loadItemForUploadNonTransactional(daoSession, item.getId());

											}
										});
										lastDate = machedItem;

									}

									// Only open periods, those with a null quantity, can adjust
									// their start date and compete to be the newest period.
									if(item.getQuantity() == null){
										if(lastDate != null && lastDate.getRemoteId().equals(item.getRemoteId()) && TimeUnit.MINUTES.convert(lastDate.getDate().getTime() - item.getDate().getTime(), TimeUnit.MILLISECONDS) == 0){
											// keep the local start date if it differs by less than a minute
											item.setDate(lastDate.getDate());
										}
										// With <= a later period in the response wins a tie on
										// start date.
										if(newestTimePeriod == null
												|| Objects.nullSafeCompare(newestTimePeriod.getDate(), item.getDate()) <= 0){
											newestTimePeriod = item;
										}
									}
                                    // toItemMetadata returns null when the period has neither
                                    // start nor end info.
                                    List<ItemMetadata> metaDatas = toItemMetadata(timeperiod.getInformationFrom(), timeperiod.getInformationTo());
                                    try {
                                        // The exception is logged and rethrown, which aborts and
                                        // rolls back the whole transaction.
                                        itemManager.insertOrUpdate(item, null, metaDatas, false);
                                    }
                                    catch (DaoException e) {
                                        e.printStackTrace();
                                        throw e;
                                    }

                                    // Removes this item's stored time spans right after it is
                                    // written.
                                    qDeleteItemTimeSpans.setParameter(0, item.getId()).executeDeleteWithoutDetachingEntities();

									// Only periods that were actually written add to
									// maxModification, because deleted and skipped ones never
									// reach this point.
									if(timeperiod.getInformationFrom() != null){
										if(timeperiod.getInformationFrom().getCreationTime() != null){
											maxModification = maxDate(maxModification, RFC3339Converter.parse(timeperiod.getInformationFrom().getCreationTime()));
										}
										if(timeperiod.getInformationFrom().getModifyTime() != null){
											maxModification = maxDate(maxModification, RFC3339Converter.parse(timeperiod.getInformationFrom().getModifyTime()));
										}
									}
									if(timeperiod.getInformationTo() != null){
										if(timeperiod.getInformationTo().getCreationTime() != null){
											maxModification = maxDate(maxModification, RFC3339Converter.parse(timeperiod.getInformationTo().getCreationTime()));
										}
										if(timeperiod.getInformationTo().getModifyTime() != null){
											maxModification = maxDate(maxModification, RFC3339Converter.parse(timeperiod.getInformationTo().getModifyTime()));
										}
									}
								}else{
									// A deleted period removes a local row only when it matched an
									// old item that was not skipped; otherwise the item has no id
									// and nothing is purged.
									if(item.getId() != null){
										itemManager.purge(item);
									}

								}
							}
							// Runs only if at least one open period was merged. Every active
							// presence span is stopped at the sync time before the timer restarts
							// on the newest open period at its own start date.
							if(newestTimePeriod != null){
								for (TimeSpan timeSpanPresence : itemManager.getActiveTimeSpansPresence()) {
									// stop all previous open time spans
									itemManager.controlTimer(timeSpanPresence.getItem(), ItemManager.TimerCommand.STOP, currentSyncDate, ZoneTrigger.Type.CONFLICT_RESOLUTION);
									itemManager.updateInternal(timeSpanPresence.getItem(), false, false, true);
								}

								itemManager.controlTimer(newestTimePeriod, ItemManager.TimerCommand.START, newestTimePeriod.getDate(), ZoneTrigger.Type.CONFLICT_RESOLUTION);
								itemManager.updateInternal(newestTimePeriod, false, false, true);
							}
                            // The stored date is the earlier of the sync time and the latest
                            // server modification. A modification at 10:05 during a sync at 10:30
                            // stores 10:05, and a modification time ahead of the device clock
                            // stores the sync time.
                            Date date = currentSyncDate;
                            if (maxModification != null && maxModification.compareTo(date) < 0) {
                                date = maxModification;
                            }
							final MetaData metaData = new MetaData();
							metaData.setAccount(communicationState.abaclikAccount);
							metaData.setOid(dataOid.toString());
							metaData.setDate(date);

							// Reuses the existing metadata row for this key if there is one, so
							// each key keeps a single row that is updated on later passes.
							final MetaData oldMetaData = accountManager.getMetaDataForOid(metaData.getAccount(), dataOid);
							if(oldMetaData != null){
								metaData.setId(oldMetaData.getId());
							}
							if(metaData.getId() == null){
								daoSession.getMetaDataDao().insert(metaData);
							}else{
								daoSession.getMetaDataDao().update(metaData);
							}
						}
					});
				}
			}
		}finally{
			// Runs on success and on any exception, so the locks taken at the start never outlive
			// the pass.
			itemManager.unlockItems(lockTag, lockedItems);
		}
	}


	/**
	 * Returns true if timeperiod's entry may be modified or deleted.
	 */
	private static boolean isMutable(final TimePeriod timePeriod) {
		// A period counts as mutable only if both its start and end modification info allow it.
		// Missing info counts as mutable.
		return isMutable(timePeriod.getInformationFrom())
				&& isMutable(timePeriod.getInformationTo());
	}

	private static boolean isMutable(final ModificationInfo mdi) {
		// A null info, or one whose origin and modify sources are both null or in
		// MUTABLE_IN_ABACLIK, counts as mutable.
		return mdi == null
				|| (isMutable(mdi.getOriginSource())
						&& isMutable(mdi.getModifySource()));
	}

	private static boolean isMutable(final Integer sourceId) {

		return sourceId == null
				|| ItemMetadata.InOutSource.MUTABLE_IN_ABACLIK.contains(ItemMetadata.InOutSource.fromId(sourceId));
	}

	/**
	 * Compares date, quantity, unit code and location name only. The deleted flag, status and
	 * metadata are ignored, so items that differ only there count as equal.
	 */
	private boolean presenceItemsEqual(Item i1, Item i2) {
		boolean match = true;
		match &= Objects.nullSafeEquals(i2.getDate(), i1.getDate());
		match &= Objects.nullSafeEquals(i2.getQuantity(), i1.getQuantity());
		match &= Objects.nullSafeEquals(i2.getQuantityUnitCode(), i1.getQuantityUnitCode());
		match &= Objects.nullSafeEquals(i2.getLocation() != null ? i2.getLocation().getName() : null, i1.getLocation() != null ? i1.getLocation().getName() : null);
		return match;
	}

	/**
	 * Returns null when both infos are null; otherwise it returns a list, possibly empty, with up
	 * to four entries. Only the creation entries carry a location.
	 */
	private List<ItemMetadata> toItemMetadata(final ModificationInfo startInfo, final ModificationInfo endInfo) {
		List<ItemMetadata> metadata = null;
		if(startInfo != null){
			validateMetadata(startInfo);
			metadata = new ArrayList<>();
			if(startInfo.getCreationTime() != null){
				final ItemMetadata imd = new ItemMetadata();
				imd.setLocal(false);
				imd.setTypeEnum(ItemMetadata.Type.START_TIME_CREATED);
				imd.setDate(RFC3339Converter.parse(startInfo.getCreationTime()));
				imd.setLocation(startInfo.getLocation());
				imd.setSource(startInfo.getOriginSource());
				imd.setUserName(startInfo.getCreationUser());
				metadata.add(imd);
			}
			if(startInfo.getModifyTime() != null){
				final ItemMetadata imd = new ItemMetadata();
				imd.setLocal(false);
				imd.setTypeEnum(ItemMetadata.Type.START_TIME_MODIFIED);
				imd.setDate(RFC3339Converter.parse(startInfo.getModifyTime()));
				imd.setSource(startInfo.getModifySource());
				imd.setUserName(startInfo.getModifyUser());
				metadata.add(imd);
			}
		}
		if(endInfo != null){
			validateMetadata(endInfo);
			if(metadata == null){
				metadata = new ArrayList<>();
			}
			if(endInfo.getCreationTime() != null){
				final ItemMetadata imd = new ItemMetadata();
				imd.setLocal(false);
				imd.setTypeEnum(ItemMetadata.Type.END_TIME_CREATED);
				imd.setDate(RFC3339Converter.parse(endInfo.getCreationTime()));
				imd.setLocation(endInfo.getLocation());
				imd.setSource(endInfo.getOriginSource());
				imd.setUserName(endInfo.getCreationUser());
				metadata.add(imd);
			}
			if(endInfo.getModifyTime() != null){
				final ItemMetadata imd = new ItemMetadata();
				imd.setLocal(false);
				imd.setTypeEnum(ItemMetadata.Type.END_TIME_MODIFIED);
				imd.setDate(RFC3339Converter.parse(endInfo.getModifyTime()));
				imd.setSource(endInfo.getModifySource());
				imd.setUserName(endInfo.getModifyUser());
				metadata.add(imd);
			}
		}
		return metadata;
	}

	private void validateMetadata(final ModificationInfo info) {
		// A source of 0 counts as absent. So an info whose only set field is an origin source of 0
		// triggers no check at all.
		final boolean any_c =
				(info.getOriginSource() != null && info.getOriginSource() != 0)
				|| info.getCreationTime() != null
				|| info.getCreationUser() != null
				|| info.getLocation() != null
				;
		final boolean any_m =
				(info.getModifySource() != null && info.getModifySource() != 0)
				|| info.getModifyTime() != null
				|| info.getModifyUser() != null
				;

		// Problems are only logged, never thrown. For example, a creation user without a source or
		// time logs both the missing source and the missing date.
		if(any_c){
			if(info.getOriginSource() == null){
				Log.e(TAG, "invalid inout creation metadata: missing source");
			}
			if(info.getCreationTime() == null){
				Log.e(TAG, "invalid inout creation metadata: missing date");
			}
		}
		if(any_m){
			if(info.getModifySource() == null){
				Log.e(TAG, "invalid inout modification metadata: missing source");
			}
			if(info.getModifyTime() == null){
				Log.e(TAG, "invalid inout modification metadata: missing date");
			}
		}
	}

	protected ProjEmployeeApi getProjEmployeeApi(final ExecutionContext context, final AbaCliKAccount account) throws OAuthException {
		System.out.println("*********** api client");
		// Used here only to supply a preconfigured OkHttp builder; the Retrofit adapter is built
		// separately below.
		final ApiClient apiClient = AbaClikClientFactory.getApiClient(accountManager, account, "api/proj-employee/v1/");
		// The body-level logging interceptor is added to the same builder that is used for the
		// final client further down.
		if(preferenceManager.getBoolean(R.string.pref_key_log_api_calls)){
			final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
			loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			apiClient.getOkBuilder().addInterceptor(loggingInterceptor);
		}
		// The base URL is the account URL with the API path appended.
		final URI uri = URIUtils.appendPath(
				account.getUrl(),
				"/api/proj-employee/v1/"
				);
		Retrofit.Builder adapterBuilder = new Retrofit.Builder();
		adapterBuilder.baseUrl(uri.toString());
		// Retrofit tries converter factories in the order they were added, so byte arrays and
		// scalars are handled before Gson is used for everything else.
		adapterBuilder.addConverterFactory(ByteArrayConverterFactory.create());
		adapterBuilder.addConverterFactory(ScalarsConverterFactory.create());
		adapterBuilder.addConverterFactory(GsonConverterFactory.create());
		// Each call builds a new dispatcher that allows up to 100 concurrent requests, and at most
		// 10 per host.
		final Dispatcher dispatcher = new Dispatcher();
		dispatcher.setMaxRequests(100);
		dispatcher.setMaxRequestsPerHost(10);
		// This is the same builder that ApiClient configured, so its settings and any logging
		// interceptor added above carry into the client Retrofit uses.
		final OkHttpClient.Builder okbuilder = apiClient.getOkBuilder();
		okbuilder.dispatcher(dispatcher);
		adapterBuilder.client(okbuilder.build());
		final Retrofit adapter =  adapterBuilder.build();
		return adapter.create(ProjEmployeeApi.class);
	}

}
