/*
 * Manages the app's account rows together with Android system accounts of one account type.
 * Construction seeds the built-in personal account, removes system accounts that have no row, and
 * registers preference listeners. Per-account data such as configuration, features, user info and
 * supported APIs lives in one JSON properties string on the row, read and written through the
 * root-property helpers. Sync preferences become SyncSettings, are combined per call into a
 * SyncState decision, and are written into the platform's periodic sync registration. Every sync
 * request overload ends in AbacusSyncWorker.schedule, while sync counters and per-resource dates
 * are kept in MetaData rows keyed by abaoid URIs.
 */
package ch.abacus.android.abaclik2.manager;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.PeriodicSync;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.AccountInfo;
import ch.abacus.android.abaclik2.activity.account.properties.LocalAccountConfig;
import ch.abacus.android.abaclik2.configuration.CommonEnvironmentConfiguration;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.MetaData;
import ch.abacus.android.abaclik2.data.MetaDataDao;
import ch.abacus.android.abaclik2.manager.base.BasicAccountManager;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoUtils;
import ch.abacus.android.abaclik2.restriction.RestrictionStore;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.abaclik2.sync.AbacusContentProvider;
import ch.abacus.android.abaclik2.sync.AbacusSyncService;
import ch.abacus.android.abaclik2.sync.AbacusSyncWorker;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abainbox.services.sync.data.AddressItem;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.ConfigurationProperty;
import ch.abacus.android.abainbox.util.SelfServiceFunction;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.client.AbacusConnector;
import ch.abacus.android.client.Failover;
import ch.abacus.android.client.dto.AccountConfig;
import ch.abacus.android.client.dto.directory.DirectoryClientResponse;
import ch.abacus.android.data.AppSetting;
import ch.abacus.android.data.LayoutConfig;
import ch.abacus.android.lib.gson.GsonUtils;
import ch.abacus.android.lib.manager.preference.Preference;
import ch.abacus.android.lib.manager.preference.PreferenceManager;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.PatternUtils;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.persistence.Order;
import ch.abacus.android.persistence.SQLiteUtils;
import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.base.Verify;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.oltu.oauth2.common.token.BasicOAuthToken;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one shared instance is injected. The constructor does database and system-account work, so
 * a second instance would repeat the seeding, the orphan cleanup and the listener registration.
 */
@Singleton
public class AbaCliKAccountManager extends BasicAccountManager<AbaCliKAccount> {

    private static final String TAG = AbaCliKAccountManager.class.getName();

    public static final boolean SYNC_USE_CUSTOM_SERVICE = true;
    public static final boolean SYNC_USE_ALARM_MANAGER = false;

    /**
     * Bit flags for the flags argument of getSyncState. They are tested with &, so FLAG_INITIAL |
     * FLAG_MANUAL (0x03) sets both, and FLAG_GENERAL (0) sets neither.
     */
    public static final int FLAG_GENERAL  = 0x00;
    public static final int FLAG_INITIAL  = 0x01;
    public static final int FLAG_MANUAL   = 0x02;

    /**
     * Path segment that marks a view or config resource inside an abaoid URI. getSyncState
     * switches on this segment after reading it back through getContentTypeFromOid.
     */
    public static final String CONTENT_TYPE_VIEW = "view";
    public static final String CONTENT_TYPE_CONFIG = "config";

    /**
     * Keys in the Android account user data. The auth type is stored as the enum name, and the
     * disconnected flag as the string "1" or "0".
     */
    public static final String USER_DATA_AUTHTYPE = "authType";
    public static final String USER_DATA_DISCONNECTED = "disconnected";

    /**
     * Limits used by updateSyncStats, in milliseconds and counts. More than 10 syncs within
     * 120,000 ms, or more than 100 stored timestamps, adds to the excess count, and excess is
     * flagged for reporting at most once per 600,000 ms.
     */
    public static final long STATS_SYNC_INTERVAL = 120_000L;
    public static final long STATS_MAX_SYNCS_PER_INTERVAL = 10L;
    public static final long STATS_MAX_SAMPLES = 100L;
    public static final long STATS_SYNC_ISSUE_REPORTING_INTERVAL = 600_000L;

    private final Context context;

    private final DaoSession daoSession;
    private final AbaCliKPreferenceManager preferenceManager;
    private final RestrictionStore restrictionStore;
    private final TaskManager taskManager;

    private final Gson gson;
    private final EventBus eventBus;
    /**
     * Raw database handle, used here only for the EXISTS query in areRestrictionsUpToDate.
     */
    private final SupportSQLiteDatabase db;

    /**
     * Precompiled queries built once in the constructor. Each call takes a per-thread copy with
     * forCurrentThread and binds the placeholder values by position.
     */
    private final Query<AbaCliKAccount> queryBySystemAccountName;
    private final Query<AbaCliKAccount> queryByGlobalId;
    private final Query<AbaCliKAccount> queryByName;
    private final Query<AbaCliKAccount> queryByAmIdAndRemoteUserId;

    /**
     * Return the newest MetaData row for an oid, one scoped to an account id and one across all
     * accounts. Both match the oid with and without its query part.
     */
    private final Query<MetaData> qAccountMetaData;
    private final Query<MetaData> qGlobalMetaData;

    /**
     * Preference holding the current account id. Its listener posts OnCurrentAccountChangedEvent,
     * and it is unregistered in onDestroy.
     */
    private final Preference<Long> currentAccount;

    /**
     * An account counts as an Abacus account when its business flag is set and it has a non-blank
     * verification code. Type and deleted state are not checked here.
     */
    public static boolean isAbacusAccount(AbaCliKAccount account) {
        return account.getBusiness() && !StringUtils.isNullOrBlank(account.getVerificationCode());
    }

    /**
     * Adds two checks to isAbacusAccount: the account must not be deleted, and its type must be
     * ABACUS.
     */
    public static boolean isAbacusAboAccount(AbaCliKAccount account) {
        return !account.getDeleted() && account.getTypeEnum() == AbaCliKAccount.Type.ABACUS && isAbacusAccount(account);
    }

    /**
     * Only the type decides, so deleted or non-business ABACUS accounts also return true.
     */
    public static boolean canHaveRestrictions(AbaCliKAccount account) {
        return account.getTypeEnum() == AbaCliKAccount.Type.ABACUS;
    }

    /**
     * Accounts written to the database on each construction of the manager. The personal one is a
     * read-only, non-business STANDALONE account known only by its fixed global id.
     */
    public final static AbaCliKAccount BUILTIN_ACCOUNT_PERSONAL;
    public final static Set<AbaCliKAccount> BUILTIN_ACCOUNTS;
    static
    {
        ImmutableSet.Builder<AbaCliKAccount> builder = ImmutableSet.builder();

        BUILTIN_ACCOUNT_PERSONAL = new AbaCliKAccount();
        BUILTIN_ACCOUNT_PERSONAL.setGlobalId("{BD3D9F7B-A0BA-4344-AE35-D128D95046BF}");
        BUILTIN_ACCOUNT_PERSONAL.setTypeEnum(AbaCliKAccount.Type.STANDALONE);
        BUILTIN_ACCOUNT_PERSONAL.setBusiness(false);
        BUILTIN_ACCOUNT_PERSONAL.setDeleted(false);
        BUILTIN_ACCOUNT_PERSONAL.setReadonly(true);
        builder.add(BUILTIN_ACCOUNT_PERSONAL);

        // The set itself is immutable, but the entity objects in it are still changed by the
        // constructor, which copies the id and properties into them.
        BUILTIN_ACCOUNTS = builder.build();
    }

    /**
     * Order matters here. The queries must exist before the built-in accounts are looked up by
     * global id, and rows must be written before orphaned system accounts are detected. The
     * listeners plus one direct updateSystemSyncSettings call then align the platform sync
     * registration with the stored preferences.
     */
    @Inject
    public AbaCliKAccountManager(Context context, final TaskManager taskManager, AbaCliKPreferenceManager preferenceManager, RestrictionStore restrictionStore,
                                 DaoSession daoSession, SupportSQLiteDatabase db, Gson gson, EventBus eventBus)
    {
        // Passes the account type string to the base class, which keeps it as accountType. Here it
        // is used to list system accounts and to validate them.
        super(context, "ch.abacus.android.abaclik2.account");
        this.context = context;
        this.taskManager = taskManager;
        this.db = db;
        this.daoSession = daoSession;
        this.preferenceManager = preferenceManager;
        this.restrictionStore = restrictionStore;
        this.gson = gson;
        this.eventBus = eventBus;

        // Each eq(null) creates a bound "=?" placeholder, not an IS NULL test. The real values are
        // set later by index, in the order the conditions were added: here the system account name
        // is 0 and the deleted flag is 1.
        QueryBuilder<AbaCliKAccount> qbSytemAccountName = daoSession.getAbaCliKAccountDao().queryBuilder();
        qbSytemAccountName.where(AbaCliKAccountDao.Properties.AndroidAccountId.eq(null));
        /* filter deleted flags */
        qbSytemAccountName.where(AbaCliKAccountDao.Properties.Deleted.eq(null));
        queryBySystemAccountName = qbSytemAccountName.build();

        QueryBuilder<AbaCliKAccount> qbGlobalId = daoSession.getAbaCliKAccountDao().queryBuilder();
        qbGlobalId.where(AbaCliKAccountDao.Properties.GlobalId.eq(null));
        queryByGlobalId = qbGlobalId.build();

        QueryBuilder<AbaCliKAccount> qbName = daoSession.getAbaCliKAccountDao().queryBuilder();
        qbName.where(AbaCliKAccountDao.Properties.Name.eq(null));
        qbName.where(AbaCliKAccountDao.Properties.Deleted.eq(null));
        queryByName = qbName.build();

        QueryBuilder<AbaCliKAccount> qbAmIdAndRemoteUserId = daoSession.getAbaCliKAccountDao().queryBuilder();
        // Placeholders: 0 is the verification code (bound to the amId argument), 1 is the remote
        // user id, and 2 is the deleted flag.
        qbAmIdAndRemoteUserId.where(
                AbaCliKAccountDao.Properties.VerificationCode.eq(null),
                AbaCliKAccountDao.Properties.RemoteUserId.eq(null),
                AbaCliKAccountDao.Properties.Deleted.eq(null)
        );
        queryByAmIdAndRemoteUserId = qbAmIdAndRemoteUserId.build();

        QueryBuilder<MetaData> qbAccountMetaData = daoSession.getMetaDataDao().queryBuilder();
        // AccountId is placeholder 0. The two Oid placeholders, 1 and 2, receive the full oid and
        // the oid without its query, so either stored form matches. Sorting by date descending
        // with limit 1 returns the newest match.
        qbAccountMetaData.where(MetaDataDao.Properties.AccountId.eq(null));
        qbAccountMetaData.whereOr(MetaDataDao.Properties.Oid.eq(null), MetaDataDao.Properties.Oid.eq(null));
        qbAccountMetaData.orderDesc(MetaDataDao.Properties.Date);
        qbAccountMetaData.limit(1);
        qAccountMetaData = qbAccountMetaData.build();

        QueryBuilder<MetaData> qbGlobalMetaData = daoSession.getMetaDataDao().queryBuilder();
        // Same as the account query but without the account filter, so the two Oid placeholders
        // are 0 and 1.
        qbGlobalMetaData.whereOr(MetaDataDao.Properties.Oid.eq(null), MetaDataDao.Properties.Oid.eq(null));
        qbGlobalMetaData.orderDesc(MetaDataDao.Properties.Date);
        qbGlobalMetaData.limit(1);
        qGlobalMetaData = qbGlobalMetaData.build();

        // A built-in account takes over the id and properties of an existing row with the same
        // global id. The update that follows therefore keeps the stored properties instead of
        // overwriting them with the empty ones of the static object. A system account is requested
        // for it as well (fourth argument true).
        for (AbaCliKAccount account : BUILTIN_ACCOUNTS) {
            AbaCliKAccount existing = loadByGlobalId(account.getGlobalId());
            if (existing != null) {
                account.setId(existing.getId());

                /* preserve properties */
                account.setProperties(existing.getProperties());
            }
            updateOrCreateAccount(null, account, null, true, null);
        }

        /* delete orphaned accounts without DB records */
        for (Account systemAccount : accountManager.getAccountsByType(accountType)) {
            AbaCliKAccount account = loadBySystemAccountName(systemAccount.name);

            // A system account of this type whose name matches no non-deleted row is removed.
            // Failures are logged per account, so one failure does not stop the loop or the
            // constructor.
            if (account == null) {
                try {
                    Log.w(TAG, "Deleting orphaned account '" + systemAccount.name + "'");

                    removeSystemAccount(null, systemAccount);
                }
                catch (Throwable e) {
                    Log.e(TAG, "Deletion of account '" + systemAccount.name + "' failed", e);
                }
            }
        }

        /* Initialize stuff */
        final AtomicBoolean eventLock = new AtomicBoolean(false);
        // eventLock is shared by both listeners, and getAndSet(true) lets only one handler body
        // run at a time. The profile handler's puts would notify the mode/interval listener. Any
        // notification that arrives while the flag is set is dropped, and the single
        // updateSystemSyncSettings call at the end of the profile handler applies everything.
        preferenceManager.addChangeListener(new PreferenceManager.ChangeListener() {
            @Override
            public void onPreferenceChanged(@NonNull String key) {
                if (!eventLock.getAndSet(true)) {
                    try {
                        // A sync profile expands into upload/download modes and intervals in
                        // seconds. The automatic profiles use 8 * 60 * 60 = 28,800 s (8 h) for
                        // both directions. Every profile uses a download TTL of 86,400 s (24 h).
                        // Any other profile value, including null, falls into the manual branch.
                        String profile = preferenceManager.getString(R.string.pref_key_sync_profile);

                        if (context.getString(R.string.pref_id_sync_profile_automatically).equals(profile)) {
                            preferenceManager.putString(R.string.pref_key_sync_upload_mode, context.getString(R.string.pref_id_sync_upload_mode_automatically));
                            preferenceManager.putInt(R.string.pref_key_sync_upload_interval, 8 * 60 * 60);

                            preferenceManager.putString(R.string.pref_key_sync_download_mode, context.getString(R.string.pref_id_sync_download_mode_automatically));
                            preferenceManager.putInt(R.string.pref_key_sync_download_interval, 8 * 60 * 60);
                            preferenceManager.putInt(R.string.pref_key_sync_download_ttl, 24 * 60 * 60);
                        }
                        else if  (context.getString(R.string.pref_id_sync_profile_automatically_with_wifi).equals(profile)) {
                            preferenceManager.putString(R.string.pref_key_sync_upload_mode, context.getString(R.string.pref_id_sync_upload_mode_automatically_with_wifi));
                            preferenceManager.putInt(R.string.pref_key_sync_upload_interval, 8*60*60);

                            preferenceManager.putString(R.string.pref_key_sync_download_mode, context.getString(R.string.pref_id_sync_download_mode_automatically_with_wifi));
                            preferenceManager.putInt(R.string.pref_key_sync_download_interval, 8 * 60 * 60);
                            preferenceManager.putInt(R.string.pref_key_sync_download_ttl, 24*60*60);
                        }
                        else {
                            preferenceManager.putString(R.string.pref_key_sync_upload_mode, context.getString(R.string.pref_id_sync_upload_mode_manual));
                            // Integer.MAX_VALUE seconds becomes about 2.1e12 ms after the * 1_000L
                            // in getGlobalSyncSettings, which still fits in a long.
                            preferenceManager.putInt(R.string.pref_key_sync_upload_interval, Integer.MAX_VALUE);

                            preferenceManager.putString(R.string.pref_key_sync_download_mode, context.getString(R.string.pref_id_sync_download_mode_manual));
                            preferenceManager.putInt(R.string.pref_key_sync_download_interval, Integer.MAX_VALUE);
                            preferenceManager.putInt(R.string.pref_key_sync_download_ttl, 24*60*60);
                        }

                        // Applies the newly written values once, while the lock still suppresses
                        // the nested notifications.
                        updateSystemSyncSettings();
                    } finally {
                        eventLock.set(false);
                    }
                }
            }
        }, context.getString(R.string.pref_key_sync_profile));

        // A direct change of any mode or interval key re-registers the platform syncs, unless the
        // profile handler is already running.
        preferenceManager.addChangeListener(new PreferenceManager.ChangeListener() {
            @Override
            public void onPreferenceChanged(@NonNull String key) {
                if (!eventLock.getAndSet(true)) {
                    try {
                        updateSystemSyncSettings();
                    } finally {
                        eventLock.set(false);
                    }
                }
            }
        }, new String[] {
                context.getString(R.string.pref_key_sync_download_mode),
                context.getString(R.string.pref_key_sync_download_interval),
                context.getString(R.string.pref_key_sync_upload_mode),
                context.getString(R.string.pref_key_sync_upload_interval)
        });

        // Aligns the platform sync registration with the stored preferences at startup, without
        // waiting for any change notification.
        updateSystemSyncSettings();

        currentAccount = preferenceManager.getPreference(PreferenceManager.LONG, R.string.pref_key_current_account);
        // Each change of the stored current-account id is forwarded on the event bus with the new
        // value.
        currentAccount.addChangeListener(new Preference.ChangeListener<Long>() {
            @Override
            public void onPreferenceChanged(@NonNull String key, Long newValue) {
                eventBus.post(new OnCurrentAccountChangedEvent(newValue));
            }
        });
    }

    /**
     * Both directions read the same server feature flag and default to false when the account
     * properties lack it.
     */
    public boolean canSyncTripsDown(AbaCliKAccount account) {
        return getFeature(account, ServerFeature.ProjSupportTrip, false);
    }

    public boolean canSyncTripsUp(AbaCliKAccount account) {
        return getFeature(account, ServerFeature.ProjSupportTrip, false);
    }

    /**
     * Only ABACUS accounts can be disconnected. A missing row or another type returns false, and a
     * missing system account returns true. For HMAC auth, the stored user-data flag must equal
     * "1"; other auth types are not reported as disconnected.
     */
    public boolean isDisconnected(Long accountId) {
        AbaCliKAccount account = loadById(accountId);

        if (account != null && account.getTypeEnum() == AbaCliKAccount.Type.ABACUS) {
            Account systemAccount = findSystemAccount(account);

            if (systemAccount == null) {
                return true;
            }

            switch (getAuthType(systemAccount)) {
                case HMAC:
                    return "1".equals(getUserData(systemAccount, USER_DATA_DISCONNECTED));

                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Returns all rows, deleted ones included. They are sorted ABACUS type first, then business
     * accounts first, then by name. A null name compares as the string "null" because of
     * Objects.toString.
     */
    public List<AbaCliKAccount> loadAll() {
        List<AbaCliKAccount> accounts = daoSession.getAbaCliKAccountDao().loadAll();

        Collections.sort(accounts, (a, b) -> ComparisonChain.start()
                .compareTrueFirst(a.getTypeEnum() == AbaCliKAccount.Type.ABACUS, b.getTypeEnum() == AbaCliKAccount.Type.ABACUS)
                .compareTrueFirst(a.getBusiness(), b.getBusiness())
                .compare(Objects.toString(a.getName()), Objects.toString(b.getName()))
                .result()
        );

        return accounts;
    }

    /**
     * Keeps the loadAll order. The result is immutable because FluentIterable.toList builds an
     * ImmutableList.
     */
    public List<AbaCliKAccount> loadAllNonDeleted() {
        return FluentIterable.from(loadAll()).filter(new Predicate<AbaCliKAccount>() {
            @Override
            public boolean apply(AbaCliKAccount account) {
                return !account.getDeleted();
            }
        }).toList();
    }

    /**
     * An account is shown only if it is not deleted, is not the built-in personal account (matched
     * by global id), and has type ABACUS.
     */
    public boolean visibleForInbox(AbaCliKAccount account) {
        /* hide deleted accounts for inbox */
        if (account.getDeleted()) {
            return false;
        }

        /* hide built-in accounts for inbox */
        if (!StringUtils.isNullOrBlank(account.getGlobalId()) && account.getGlobalId().equals(BUILTIN_ACCOUNT_PERSONAL.getGlobalId())) {
            return false;
        }

        /* hide non-abasky accounts in inbox */
        if (account.getTypeEnum() != AbaCliKAccount.Type.ABACUS) {
            return false;
        }

        return true;
    }

    /**
     * A null id means all accounts. A given id with no row throws AccountNotFoundException from
     * getById instead of giving an empty list.
     */
    public List<AbaCliKAccount> loadAllForInbox(Long accountId) throws AccountNotFoundException {
        List<AbaCliKAccount> result = new ArrayList<>();

        List<AbaCliKAccount> accounts = accountId == null ? loadAll() : Collections.singletonList(getById(accountId));

        for (AbaCliKAccount account : accounts) {
            if (visibleForInbox(account)) {
                result.add(account);
            }
        }

        return result;
    }

    /**
     * Unlike visibleForInbox, this does not exclude the built-in account by global id. That
     * account is STANDALONE, so the type check drops it anyway.
     */
    public List<AbaCliKAccount> loadAllAbacusAccounts() {
        return FluentIterable.from(loadAll()).filter(new Predicate<AbaCliKAccount>() {
            @Override
            public boolean apply(AbaCliKAccount account) {
                if (account.getDeleted()) {
                    return false;
                }
                return account.getTypeEnum() == AbaCliKAccount.Type.ABACUS;
            }
        }).toList();
    }

    public AbaCliKAccount loadById(Long accountId) {
        return daoSession.getAbaCliKAccountDao().load(accountId);
    }

    /**
     * Throwing counterpart of loadById, for callers that must stop when the row is missing.
     */
    public AbaCliKAccount getById(Long accountId) throws AccountNotFoundException {
        AbaCliKAccount account = loadById(accountId);

        if (account == null) {
            throw new AccountNotFoundException(accountId, "Account with id=" + accountId + " not found");
        }

        return account;
    }

    /**
     * greenDAO's unique() returns null when nothing matches and throws when several rows share the
     * global id. Deleted rows are not filtered, so a deleted account can still be found this way.
     */
    public AbaCliKAccount loadByGlobalId(String globalId) {
        Query<AbaCliKAccount> query = queryByGlobalId.forCurrentThread();
        query.setParameter(0, SQLiteUtils.toSelectionArg(globalId));
        return query.unique();
    }

    /**
     * Returns every non-deleted row with exactly this name. Placeholder 1 is the deleted flag,
     * bound to false.
     */
    public List<AbaCliKAccount> loadByUserDefinedName(String userDefinedName) {
        Query<AbaCliKAccount> query = queryByName.forCurrentThread();
        query.setParameter(0, userDefinedName);
        query.setParameter(1, SQLiteUtils.toSelectionArg(Boolean.FALSE));
        return query.list();
    }

    /**
     * The amId is matched against the VerificationCode column. Duplicates are only logged, and all
     * matches are returned: for example, 3 rows log a count of 2 and return a list of 3.
     */
    public List<AbaCliKAccount> loadByAmIdAndRemoteUserId(String amId, String remoteUserId) {
        Query<AbaCliKAccount> query = queryByAmIdAndRemoteUserId.forCurrentThread();
        query.setParameter(0, amId);
        query.setParameter(1, remoteUserId);
        query.setParameter(2, SQLiteUtils.toSelectionArg(Boolean.FALSE));
        List<AbaCliKAccount> accounts = query.list();
        if (accounts.size() > 1) {
            Log.e(TAG, (accounts.size() - 1) + "duplicate account(s) for: amId=" + amId + ",remoteUserId=" + remoteUserId);
        }
        return accounts;
    }

    /**
     * A system account name must map to at most one non-deleted row. None gives null, one gives
     * that row, and two or more throw IllegalStateException.
     */
    public AbaCliKAccount loadBySystemAccountName(String accountName) {
        Query<AbaCliKAccount> query = queryBySystemAccountName.forCurrentThread();
        query.setParameter(0, accountName);
        query.setParameter(1, SQLiteUtils.toSelectionArg(Boolean.FALSE));
        List<AbaCliKAccount> list = query.list();

        if (list.size() == 1) {
            return list.get(0);
        }
        else if (list.size() > 1) {
            throw new IllegalStateException("Account '" + accountName + "' is not unique, " + list.size() + " records found");
        }

        return null;
    }

    /**
     * Both variants first reject system accounts of another type with IllegalArgumentException,
     * then look up the row by the system account name.
     */
    @Override
    public AbaCliKAccount loadBySystemAccount(Account account) {
        validateSystemAccount(account);

        return loadBySystemAccountName(account.name);
    }

    public AbaCliKAccount getBySystemAccount(Account account) throws AccountNotFoundException {
        validateSystemAccount(account);

        return getBySystemAccountName(account.name);
    }

    /**
     * Builds a filtered, ordered query whose placeholder values must line up with the SQL. The
     * order is: the caller's selectionArgs, then six copies of the LIKE pattern (only when
     * queryText yields a pattern), then 0 for the deleted flag. The combined array is bound in one
     * pass by GreenDaoUtils.setParameters, so a new condition needs its argument appended at the
     * matching position.
     */
    public List<AbaCliKAccount> getAccounts(String queryText, String selection, String[] selectionArgs, Order order) {
        QueryBuilder<AbaCliKAccount> qb = daoSession.getAbaCliKAccountDao().queryBuilder();

        if (selection != null) {
            // The raw selection is used as SQL text as given. Its own ? placeholders come first in
            // the statement, ahead of the ones added below.
            qb.where(new WhereCondition.StringCondition(selection, (Object[]) selectionArgs));
        }

        String pattern = PatternUtils.spaceSeparatedToSQLLikePattern(queryText, true, false, false);

        if (pattern != null) {
            qb.whereOr(
                    new WhereCondition.PropertyCondition(AbaCliKAccountDao.Properties.Name,            "LIKE ?", pattern),
                    new WhereCondition.PropertyCondition(AbaCliKAccountDao.Properties.Description,     "LIKE ?", pattern),
                    new WhereCondition.PropertyCondition(AbaCliKAccountDao.Properties.Username,        "LIKE ?", pattern),
                    new WhereCondition.PropertyCondition(AbaCliKAccountDao.Properties.EMail,           "LIKE ?", pattern),
                    new WhereCondition.PropertyCondition(AbaCliKAccountDao.Properties.VerificationCode,"LIKE ?", pattern),
                    new WhereCondition.PropertyCondition(AbaCliKAccountDao.Properties.Url,             "LIKE ?", pattern)
            );
            // Six patterns for the six LIKE conditions, appended after the caller's arguments in
            // the same order.
            selectionArgs = SQLiteUtils.appendSelectionArgs(selectionArgs, new String[]{pattern, pattern, pattern, pattern, pattern, pattern});
        }

        /* filter deleted flags */
        qb.where(AbaCliKAccountDao.Properties.Deleted.eq(null));
        // The deleted placeholder is the last condition, so its value is appended last.
        selectionArgs = SQLiteUtils.appendSelectionArg(selectionArgs, 0);

        // A null order leaves the result unsorted. Otherwise the same direction applies to name,
        // system account id and row id, with the last two breaking ties.
        String orderDeclaration = SQLiteUtils.getOrderDeclaration(order, null);

        if (orderDeclaration != null) {
            qb.orderCustom(AbaCliKAccountDao.Properties.Name, orderDeclaration);
            qb.orderCustom(AbaCliKAccountDao.Properties.AndroidAccountId, orderDeclaration);
            qb.orderCustom(AbaCliKAccountDao.Properties.Id, orderDeclaration);
        }

        Query<AbaCliKAccount> query = qb.build();

        if (selectionArgs != null) {
            GreenDaoUtils.setParameters(query, selectionArgs);
        }

        return query.list();
    }

    /**
     * The system account is removed before the row. The row is deleted outright; deleted=true and
     * the cleared system account id only affect the entity object that the DELETED listeners
     * receive.
     */
    public void remove(AbaCliKAccount account) {
        Account accountSystemAccount = findSystemAccount(account);
        if (accountSystemAccount != null) {
            removeSystemAccount(taskManager.getCurrentActivity(), accountSystemAccount);
        }

        account.setAndroidAccountId(null);
        account.setDeleted(true);

        daoSession.getAbaCliKAccountDao().delete(account);
        notifyChangeListeners(Event.DELETED, account);
    }

    /**
     * Passwords are read and written on the row's system account, not in the database.
     */
    public void setPassword(AbaCliKAccount account, String password) throws AccountNotFoundException {
        setSystemAccountPassword(getSystemAccount(account), password);
    }

    public String getPassword(AbaCliKAccount account) throws AccountNotFoundException {
        return getSystemAccountPassword(getSystemAccount(account));
    }

    /**
     * Rejects any system account whose type differs from the one passed to the base class.
     */
    private void validateSystemAccount(Account account) {
        if (!accountType.equals(account.type)) {
            throw new IllegalArgumentException("invalid account type: " + account.type + ", expected " + accountType);
        }
    }

    /**
     * Picks a default in three steps, each tried only when the previous one finds nothing. First
     * comes the account of the newest non-deleted item, then the non-deleted account with the
     * highest id, and finally the non-deleted built-in personal account. A null
     * checkAbacusRestrictions counts as true. In the first two steps the business column must
     * equal that flag, so by default only business accounts qualify there.
     */
    public AbaCliKAccount getDefaultAccount(Boolean checkAbacusRestrictions) {
        if (checkAbacusRestrictions == null)
            checkAbacusRestrictions = true;

        QueryBuilder<Item> qbItems;
        Join<Item,AbaCliKAccount> accountJoin;
        Query<Item> qbItem;

        /* find account of the newest non-deleted item */
        qbItems = daoSession.getItemDao().queryBuilder();
        qbItems.orderDesc(ItemDao.Properties.Date);
        qbItems.where(ItemDao.Properties.Deleted.eq(null));
        qbItems.limit(1);

        // Parameters follow the order in which greenDAO writes the SQL: the item's deleted flag is
        // 0, the joined account's deleted flag is 1, and its business flag is 2. Index 2 is
        // rebound below regardless of the false used to create it.
        accountJoin = qbItems.join(ItemDao.Properties.AccountId, AbaCliKAccount.class);
        /* filter deleted accounts */
        accountJoin.where(AbaCliKAccountDao.Properties.Deleted.eq(null));
        /* filter by business flag */
        accountJoin.where(AbaCliKAccountDao.Properties.Business.eq(false));

        qbItem = qbItems.build();
        qbItem.setParameter(0, SQLiteUtils.toSelectionArg(Boolean.FALSE));
        qbItem.setParameter(1, SQLiteUtils.toSelectionArg(Boolean.FALSE));
        qbItem.setParameter(2, SQLiteUtils.toSelectionArg(checkAbacusRestrictions));
        Item item = qbItem.unique();
        // The join already required the item's account to be non-deleted and to match the business
        // flag.
        AbaCliKAccount account = item != null ? item.getAccount() : null;

        if (account != null)
            return account;

        /* find the most recently created account (max id) */
        QueryBuilder<AbaCliKAccount> qbAccount = daoSession.getAbaCliKAccountDao().queryBuilder();
        qbAccount.where(AbaCliKAccountDao.Properties.Deleted.eq(null));
        qbAccount.where(AbaCliKAccountDao.Properties.Business.eq(null));
        qbAccount.orderDesc(AbaCliKAccountDao.Properties.Id);
        qbAccount.limit(1);

        Query<AbaCliKAccount> qAccount = qbAccount.build();
        /* filter deleted accounts */
        qAccount.setParameter(0, SQLiteUtils.toSelectionArg(Boolean.FALSE));
        /* filter by business flag */
        qAccount.setParameter(1, SQLiteUtils.toSelectionArg(checkAbacusRestrictions));

        account = qAccount.unique();
        if (account != null)
            return account;

        /* find the built-in personal account */
        qbAccount = daoSession.getAbaCliKAccountDao().queryBuilder();
        qbAccount.where(AbaCliKAccountDao.Properties.Deleted.eq(null));
        qbAccount.where(AbaCliKAccountDao.Properties.GlobalId.eq(null));
        qbAccount.limit(1);

        qAccount = qbAccount.build();
        /* filter deleted accounts */
        qAccount.setParameter(0, SQLiteUtils.toSelectionArg(Boolean.FALSE));
        /* match the built-in account's global id */
        qAccount.setParameter(1, SQLiteUtils.toSelectionArg("{BD3D9F7B-A0BA-4344-AE35-D128D95046BF}"));

        account = qAccount.unique();
        if (account != null)
            return account;

        return null;
    }

    /**
     * @return current @link AbaCliKAccount if set, otherwise the default account or null.
     */
    public AbaCliKAccount getCurrentAccount() {
        // If no id is stored, or its row is gone, this falls back to getDefaultAccount with the
        // business flag defaulting to true. The fallback is not written back to the preference. A
        // stored id of a deleted row is still returned, since loading by key does not check the
        // deleted flag.
        Long currentAccountId = preferenceManager.getLongOrNull(R.string.pref_key_current_account);
        AbaCliKAccount currentAccount = daoSession.getAbaCliKAccountDao().load(currentAccountId);

        if (currentAccount == null) {
            currentAccount = getDefaultAccount(null);
        }

        return currentAccount;
    }

    public Long getCurrentAccountId() {
        AbaCliKAccount currentAccount = getCurrentAccount();

        return currentAccount != null ? currentAccount.getId() : null;
    }

    /**
     * applyAppConfig runs in both branches, with a null account after the preference is removed.
     */
    public void setCurrentAccount(@Nullable AbaCliKAccount account) {
        if (account != null) {
            preferenceManager.putLong(R.string.pref_key_current_account, account.getId());
        }
        else {
            preferenceManager.remove(R.string.pref_key_current_account);
        }

        preferenceManager.applyAppConfig(this, account);
    }

    /**
     * The URLs come from the environment chosen in the restriction store. Verify.verifyNotNull
     * throws VerifyException when that environment has no directory entry.
     */
    public List<String> getAbaSkyDirectoryUrls(String amId) {

        String activeEnvironmentKey = this.restrictionStore.getAbaSkyEnvironmentPreference();
        Map<String, List<String>> abaskyDirectoryEnvironments = CommonEnvironmentConfiguration.getAbaskyDirectoryEnvironment(context);
        List<String> abaskyDirectoryUrls = abaskyDirectoryEnvironments.get(activeEnvironmentKey);

        Verify.verifyNotNull(abaskyDirectoryUrls);

        return abaskyDirectoryUrls;
    }

    /**
     * Same lookup as the directory URLs, against the signing-environment map.
     */
    public String getAbaSkySigningUrl(String amId) {
        String activeEnvironmentKey = this.restrictionStore.getAbaSkyEnvironmentPreference();
        Map<String, String> abaskySigningEnvironments = CommonEnvironmentConfiguration.getAbaskySigningEnvironment(context);
        String abaskySigningUrl = abaskySigningEnvironments.get(activeEnvironmentKey);

        Verify.verifyNotNull(abaskySigningUrl);

        return abaskySigningUrl;
    }

    public String peekAuthToken(Account account, String tokenType) {
        return accountManager.peekAuthToken(account, tokenType);
    }

    public void setCredentials(Account account, TokenResponse tokenResponse) {
        setCredentials(account, tokenResponse.accessToken, tokenResponse.refreshToken);
    }

    public void setCredentials(Account account, TokenRefreshResponse tokenRefreshResponse) {
        setCredentials(account, tokenRefreshResponse.accessToken, tokenRefreshResponse.refreshToken);
    }

    public void setCredentials(Account account, BasicOAuthToken tokenResponse) {
        setCredentials(account, tokenResponse.getAccessToken(), tokenResponse.getRefreshToken());
    }

    /**
     * The access token is always overwritten. The refresh token is written only when a non-empty
     * one is given, so a response without one keeps the stored refresh token.
     */
    private void setCredentials(Account account, String accessToken, String refreshToken) {
        accountManager.setAuthToken(account, AbacusAuthenticator.OAUTH_ACCESS_TOKEN_TYPE, accessToken);
        if (refreshToken != null && !refreshToken.isEmpty()) {
            accountManager.setAuthToken(account, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE, refreshToken);
        }
    }

    /**
     * A verification code is required but may be blank here, unlike in isAbacusAccount, which
     * rejects blank codes. The business flag is not checked.
     */
    public boolean hasSyncableType(AbaCliKAccount account) {
        return !account.getDeleted()
                && account.getTypeEnum() == AbaCliKAccount.Type.ABACUS
                && account.getVerificationCode() != null
                ;
    }

    /**
     * Accounts rejected by visibleForInbox (deleted, built-in or non-ABACUS) are skipped without
     * error. The rest are sent through their system account.
     */
    @SafeVarargs
    public final void requestSync(Context context, List<AbaCliKAccount> accounts, Class<? extends SyncHandler>... invocations) throws AccountNotFoundException {
        for (AbaCliKAccount account : accounts) {
            if (visibleForInbox(account)) {
                requestSync(context, account, invocations);
            }
        }
    }

    public void requestSync(Context context, List<AbaCliKAccount> accounts, Collection<Class<? extends SyncHandler>> invocations) throws AccountNotFoundException {
        for (AbaCliKAccount account : accounts) {
            if (visibleForInbox(account)) {
                requestSync(context, account, arrayz(invocations));
            }
        }
    }

    /**
     * Unknown names give null from loadBySystemAccountName and are skipped by the null check. A
     * name matched by several rows throws IllegalStateException before any sync is requested.
     */
    @SafeVarargs
    public final void requestSync(Context context, Collection<String> accountNames,  Class<? extends SyncHandler>... invocations) throws AccountNotFoundException {
        Set<AbaCliKAccount> accounts = new HashSet<>();

        for (String accountName : accountNames)
            accounts.add(loadBySystemAccountName(accountName));

        for (AbaCliKAccount account : accounts) {
            if (account != null && visibleForInbox(account)) {
                requestSync(context, account, invocations);
            }
        }
    }

    public final void requestSync(Context context, AbaCliKAccount account, final Collection<Class<? extends SyncHandler>> invocations) throws AccountNotFoundException {
        requestSync(context, getSystemAccount(account), invocations);
    }

    /**
     * Creates a raw Class array and returns it as the generic type, which Java allows only as an
     * unchecked conversion. The array is sized to the collection, so toArray fills it in place.
     */
    public static Class<? extends SyncHandler>[] arrayz(Collection<Class<? extends SyncHandler>> invocations) {
        return invocations.toArray(new Class[invocations.size()]);
    }

    public void requestSync(Context context, Account systemAccount, final Collection<Class<? extends SyncHandler>> invocations) {
        requestSync(context, systemAccount, arrayz(invocations));
    }

    public void requestSync(Context context, SyncRequest... requests) {
        requestSync(context, Arrays.asList(requests));
    }

    /**
     * Every sync request path ends here, where the requests go to AbacusSyncWorker.schedule. A
     * null context fails at once with NullPointerException.
     */
    public void requestSync(Context context, Iterable<SyncRequest> requests) {
        Objects.requireNonNull(context);

        AbacusSyncWorker.schedule(context, requests);
    }

    /**
     * The order of the puts decides which value wins. The caller's global extras can override the
     * three ContentResolver flags. The request id and the serialized request are put last, so they
     * replace any caller keys with the same names.
     */
    public static Bundle createSyncExtras(SyncRequest request) {
        Bundle extras = new Bundle();

        /* forced = ignore no-sync flag */
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

        /* expedited = run before other pending syncs */
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        /* do not retry failed syncs */
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);

        /* pass along all extras provided by caller */
        extras.putAll(request.getGlobalExtras());

        // A new request id is generated on each call, so two bundles built from the same request
        // differ in this key.
        extras.putString(AbacusAccountSync.EXTRAS_SYNC_REQUEST_ID, AbacusContentProvider.createRequestId());

        /* serialized sync request */
        extras.putString(AbacusAccountSync.EXTRAS_SYNC_REQUESTS, SyncRequest.toJSON(request));

        return extras;
    }

    /**
     * Wraps one system account and its handler classes in a single SyncRequest. An empty
     * invocation list still yields a request for the account.
     */
    @SafeVarargs
    public final void requestSync(Context context, Account account, Class<? extends SyncHandler>... invocations) {
        SyncRequest request = new SyncRequest(account);

        for (Class<? extends SyncHandler> invocation : invocations) {
            request.addInvocation(invocation);
        }

        requestSync(context, Collections.singleton(request));
    }

    @SafeVarargs
    public final void requestSync(Context context, AbaCliKAccount account, Class<? extends SyncHandler>... invocations) throws AccountNotFoundException {
        requestSync(context, getSystemAccount(account), invocations);
    }

    /**
     * All three methods act on the content authority used for the periodic syncs. getIsSyncable
     * returns a positive value only when the account is marked syncable, so both unknown
     * (negative) and off (0) give false.
     */
    public final boolean isSyncable(Account account) {
        return ContentResolver.getIsSyncable(account, "ch.abacus.android.abaclik2.provider") > 0;
    }

    public final void setSyncEnabled(Account account, boolean enabled) {
        ContentResolver.setSyncAutomatically(account, "ch.abacus.android.abaclik2.provider", enabled);
    }

    public final boolean isSyncEnabled(Account account) {
        return ContentResolver.getSyncAutomatically(account, "ch.abacus.android.abaclik2.provider");
    }

    /**
     * The database stores the system account name in AndroidAccountId. A new system account is
     * named after the row's name, which updateForSystemAccount requires to be non-null.
     */
    @Override
    protected String getCurrentSystemAccountName(AbaCliKAccount account) {
        return account.getAndroidAccountId();
    }

    @Override
    protected String createSystemAccountName(AbaCliKAccount account) {
        return account.getName();
    }

    /**
     * The property setters below only change the entity, so their changes persist only through a
     * call like this one.
     */
    public void update(AbaCliKAccount account) {
        daoSession.update(account);

        notifyChangeListeners(Event.UPDATED, account);
    }

    /**
     * @return see {@link BasicAccountManager #updateOrCreateAccount}
     */
    public BasicAccountManager.Result updateOrCreateAccount(Activity activity, AbaCliKAccount account, AbaCliKAccount.AuthType authType, boolean createSystemAccount, String password, TokenResponse tokenResponse) {
        // created must be read before the base call, because the insert in updateForSystemAccount
        // gives a new row its id. Afterwards the tokens are stored on the system account. For
        // HMAC, the disconnected flag becomes "1" when no token came with the call and "0"
        // otherwise; isDisconnected reads this flag.
        boolean created = account.getId() == null;

        Result result = updateOrCreateAccount(activity, account, null, createSystemAccount, password);

        Account systemAccount = findSystemAccount(account);

        // setAuthType does nothing without a system account, so it runs after the base call.
        setAuthType(account, authType);

        if (tokenResponse != null) {
            setCredentials(systemAccount, tokenResponse);
        }

        if (authType == AbaCliKAccount.AuthType.HMAC) {
            setUserData(systemAccount, USER_DATA_DISCONNECTED, tokenResponse == null ? "1" : "0");
        }

        // Sync registration is refreshed only for CREATED or UPDATED results, and the initial sync
        // runs only for a row that was new before the call.
        switch (result) {
            case CREATED:
            case UPDATED:
                initSyncSettings(activity, account);

                if (created) {
                    // force sync on account creation
                    requestInitialSync(activity, account);
                }

                break;
            default:
                break;
        }

        return result;
    }

    /**
     * A row with the same global id is reused by taking its id, so the built-in account, for
     * example, is updated in place rather than inserted twice. Only the id decides between insert
     * and update, and listeners get CREATED or UPDATED to match.
     */
    @Override
    protected void updateForSystemAccount(@NonNull AbaCliKAccount account, String systemAccountName) {
        if (account.getName() == null) {
            throw new IllegalArgumentException("account.name == null");
        }

        account.setAndroidAccountId(systemAccountName);

        if (account.getGlobalId() != null) {
            AbaCliKAccount existingAccount = loadByGlobalId(account.getGlobalId());
            if (existingAccount != null) {
                account.setId(existingAccount.getId());
            }
        }

        if (account.getId() == null) {
            daoSession.getAbaCliKAccountDao().insert(account);
            notifyChangeListeners(Event.CREATED, account);
        }
        else {
            daoSession.getAbaCliKAccountDao().update(account);
            notifyChangeListeners(Event.UPDATED, account);
        }
    }

    /**
     * Returns null when no properties are stored. A stored value that is not a JSON object makes
     * getAsJsonObject throw IllegalStateException.
     */
    public JsonObject getAccountProperties(AbaCliKAccount account) {
        JsonParser parser = new JsonParser();
        String jsonString = account.getProperties();
        return jsonString != null ? parser.parse(jsonString).getAsJsonObject() : null;
    }

    /**
     * Only updates the entity field and reports whether the serialized JSON differs from the
     * stored string; no DAO call is made here. The comparison is on the text, so reordered keys
     * count as a change.
     */
    private boolean setAccountProperties(AbaCliKAccount account, JsonObject properties) {
        String jsonString = properties != null ? properties.toString() : null;
        boolean changed = !Objects.equals(jsonString, account.getProperties());

        if (changed) {
            account.setProperties(jsonString);
        }

        return changed;
    }

    /**
     * me is stored under the root key "me" as the JSON of an AddressItem. getMeAsString turns an
     * empty full name into null.
     */
    public AddressItem getMe(AbaCliKAccount account) {
        JsonElement result = getRootProperty(account, "me");
        return result == null ? null : gson.fromJson(result, AddressItem.class);
    }

    public String getMeAsString(AbaCliKAccount account) {
        AddressItem me = getMe(account);

        return me == null ? null : Strings.emptyToNull(me.fullName);
    }

    public void setMe(AbaCliKAccount account, AddressItem me) {
        setRootProperty(account, "me", gson.toJsonTree(me));
    }

    /**
     * Does a read-modify-write of the whole properties string: parse it, add or replace the key,
     * then serialize again. A missing or non-object root starts from an empty object, which drops
     * any non-object value stored before. Returns true when the string changed; the caller still
     * has to persist the entity.
     */
    public boolean setRootProperty(AbaCliKAccount account, String name, JsonElement element) {
        JsonElement rootElement = gson.fromJson(account.getProperties(), JsonElement.class);
        JsonObject properties = rootElement != null && rootElement.isJsonObject() ? rootElement.getAsJsonObject() : new JsonObject();

        properties.add(name, element);

        return setAccountProperties(account, properties);
    }

    /**
     * Converts the Jackson node to a Gson element by serializing it to text and parsing that text.
     */
    public boolean setRootProperty(AbaCliKAccount account, String name, JsonNode node) {
        JsonElement rootElement = gson.fromJson(account.getProperties(), JsonElement.class);
        JsonObject properties = rootElement != null && rootElement.isJsonObject() ? rootElement.getAsJsonObject() : new JsonObject();

        properties.getAsJsonObject().add(name, gson.fromJson(node.toString(), JsonElement.class));

        return setAccountProperties(account, properties);
    }

    /**
     * Unlike the setters, a stored root that is not an object makes getAsJsonObject throw. A
     * missing key returns null.
     */
    private JsonElement getRootProperty(AbaCliKAccount account, String name) {
        JsonElement rootElement = gson.fromJson(account.getProperties(), JsonElement.class);
        return rootElement != null ? rootElement.getAsJsonObject().get(name) : null;
    }

    /**
     * Failover.callWithFailover runs the operation against the directory URLs of the active
     * environment. Each attempt asks for the configuration with the "abaclik2" app-config
     * references of the directory entry, which are null when any link of that chain is missing,
     * and with the current configuration.
     */
    public AccountConfig downloadAccountConfigurations(AccountConfig currentConfig, AccountInfo accountInfo, CommunicationUtil communicationUtil) throws Exception {
        return Failover.callWithFailover(context, getAbaSkyDirectoryUrls(accountInfo.amid), new Failover.Operation<AccountConfig, URI>() {
            private final List<DirectoryClientResponse.AppConfigRef> configRefs =
                    accountInfo != null && accountInfo.directoryEntry != null && accountInfo.directoryEntry.appConfigs != null ? accountInfo.directoryEntry.appConfigs.get("abaclik2") : null;

            @Override
            public AccountConfig call(URI directoryUrl) {
                return communicationUtil.getAccountConfig(directoryUrl, configRefs, currentConfig);
            }
        });
    }

    public boolean setUserInfo(AbaCliKAccount account, JsonNode userInfo) {
        return setRootProperty(account, "user_info", userInfo);
    }

    /**
     * Parsed with Jackson so the result is a JsonNode, the same type setUserInfo takes. A missing
     * key gives null from JsonNode.get, and a parse failure is rethrown unchecked.
     */
    public JsonNode getUserInfo(AbaCliKAccount account) {
        try {
            String properties = account.getProperties();
            return properties != null ? new ObjectMapper().readTree(properties).get("user_info") : null;
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean setConfiguration(AbaCliKAccount account, AccountConfig configuration) {
        return setRootProperty(account, "configuration", gson.toJsonTree(configuration));
    }

    /**
     * Never returns null. Missing properties, a missing or non-object "configuration" entry, or a
     * null Gson result all give a new empty AccountConfig. The org.json object is turned back into
     * text with toString(0) before Gson maps it.
     */
    public AccountConfig getConfiguration(AbaCliKAccount account) {
        try {
            JSONObject properties = account.getPropertiesJson();
            if (properties == null) return new AccountConfig();

            JSONObject configurationJson = properties.optJSONObject("configuration");
            if (configurationJson == null) return new AccountConfig();

            AccountConfig configuration = gson.fromJson(configurationJson.toString(0), AccountConfig.class);
            return configuration == null ? new AccountConfig() : configuration;
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gson returns null for a missing element, so an account without "local_configuration" gets a
     * new default LocalAccountConfig.
     */
    public LocalAccountConfig getLocalConfiguration(AbaCliKAccount account) {
        JsonElement configurationJson = getRootProperty(account, "local_configuration");
        LocalAccountConfig configuration = gson.fromJson(configurationJson, LocalAccountConfig.class);
        return configuration == null ? new LocalAccountConfig() : configuration;
    }

    public boolean setLocalConfiguration(AbaCliKAccount account, LocalAccountConfig configuration) {
        return setRootProperty(account, "local_configuration", gson.toJsonTree(configuration));
    }

    public boolean setSupportedAPIs(AbaCliKAccount account, List<APIEntry> supportedAPIs) {
        return setRootProperty(account, "supported_apis", gson.toJsonTree(supportedAPIs));
    }

    /**
     * A missing or JSON-null "supported_apis" entry gives the two fallback entries. A stored empty
     * list is returned as empty, not replaced.
     */
    public List<APIEntry> getSupportedAPIs(AbaCliKAccount account) {
        JsonElement supportedAPIsJson = getRootProperty(account, "supported_apis");
        if (supportedAPIsJson == null || supportedAPIsJson.isJsonNull()) return getFallbackAPIEntries();
        return gson.fromJson(supportedAPIsJson, new TypeToken<List<APIEntry>>(){}.getType());
    }

    /**
     * Builds a new mutable list on each call, so callers can change it without affecting later
     * calls.
     */
    @NonNull
    public static List<APIEntry> getFallbackAPIEntries() {
        List<APIEntry> fallback = new ArrayList<>();
        fallback.add(new APIEntry().name("clik").version("1.0.0").url("/api/clik/v1/"));
        fallback.add(new APIEntry().name("proj-employee").version("1.0.0").url("/api/proj-employee/v1/"));
        return fallback;
    }

    /**
     * Reads a feature from one of two layouts. If the properties have a "features" key, the value
     * is read from that object; if not, the feature id is looked up at the top level. For example,
     * {"features":{}} returns the default even when a top-level key with the id exists. Values are
     * strings converted by the feature, and the cast to T is unchecked, so T must match what
     * convert returns.
     */
    @SuppressWarnings("unchecked")
    public <T> T getFeature(AbaCliKAccount account, ServerFeature feature, T defaultValue) {
        try {
            JSONObject properties = account.getPropertiesJson();
            if (properties == null) {
                return defaultValue;
            }
            else if (!properties.has("features")) {
                if (!properties.has(feature.propertyId)) {
                    return defaultValue;
                }

                return (T) feature.convert(properties.getString(feature.propertyId));
            }
            else {
                JSONObject featuresJson = properties.optJSONObject("features");
                String value = featuresJson != null && featuresJson.has(feature.propertyId) ? featuresJson.optString(feature.propertyId) : null;
                return value != null ? (T) feature.convert(value) : defaultValue;
            }
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks up appSettings/<name> in the given node and maps it to AppSetting<valueType>. A
     * missing entry yields a new empty AppSetting instead of null.
     */
    @SuppressWarnings("unchecked")
    public <T> AppSetting<T> getAppSetting(JsonObject node, Class<T> valueType, String name) {
        Type appSettingType = TypeToken.getParameterized(AppSetting.class, valueType).getType();
        AppSetting<T> appSetting = (AppSetting<T>) GsonUtils.optAbstractJsonObject(gson, node, appSettingType, "appSettings", name);
        return appSetting == null ? new AppSetting<>() : appSetting;
    }

    /**
     * Returns null for a null account or when the configuration has no active app configuration.
     * Otherwise the path items select the LayoutConfig inside it.
     */
    public LayoutConfig getActiveUIConfiguration(AbaCliKAccount account, String[] pathItems) {
        JsonObject uiConfiguration = null;
        if (account != null) {
            uiConfiguration = getConfiguration(account).getActiveAppConfiguration();
            return uiConfiguration != null ? GsonUtils.optJsonObject(gson, uiConfiguration, LayoutConfig.class, pathItems) : null;
        }
        return null;
    }

    /**
     * Values live under "configurationProperties", keyed by op.id, and are converted with the
     * default as fallback. Unlike getFeature and getSelfServiceFunction, a JSON error is logged
     * with Log.wtf and the default is returned instead of throwing.
     */
    @SuppressWarnings("unchecked")
    public <T> T getConfigurationProperty(AbaCliKAccount account, ConfigurationProperty op, T defaultValue) {
        try {
            JSONObject properties = account.getPropertiesJson();
            if (properties == null) return defaultValue;

            JSONObject configurationPropertiesJson = properties.optJSONObject("configurationProperties");
            if (configurationPropertiesJson == null) return defaultValue;
            else if (!configurationPropertiesJson.has(op.id)) return defaultValue;

            return (T) op.convert(configurationPropertiesJson.getString(op.id), defaultValue);
        }
        catch (JSONException e) {
            Log.wtf(TAG, e);
            return defaultValue;
        }
    }

    /**
     * Same pattern for the "selfService" object. A missing object or key gives the default, and a
     * JSON error is rethrown unchecked.
     */
    @SuppressWarnings("unchecked")
    public <T> T getSelfServiceFunction(AbaCliKAccount account, SelfServiceFunction op, T defaultValue) {
        try {
            JSONObject properties = account.getPropertiesJson();
            if (properties == null) return defaultValue;

            JSONObject selfServiceJson = properties.optJSONObject("selfService");
            if (selfServiceJson == null) return defaultValue;
            else if (!selfServiceJson.has(op.getPropertyId())) return defaultValue;

            return (T) op.convert(selfServiceJson.getString(op.getPropertyId()));
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Has no effect when the row has no system account. Otherwise the password is cleared for
     * every value other than USER_PASSWORD, null included.
     */
    public void setAuthType(AbaCliKAccount account, AbaCliKAccount.AuthType authType) {
        Account systemAccount = findSystemAccount(account);
        if (systemAccount != null) {
            setUserData(systemAccount, USER_DATA_AUTHTYPE, authType != null ? authType.name() : null);
            if (authType != AbaCliKAccount.AuthType.USER_PASSWORD) {
                accountManager.clearPassword(systemAccount);
            }
        }
    }

    /**
     * Falls back in two ways. No stored value means USER_PASSWORD, while a null account or a
     * stored name that is not an enum constant gives NONE.
     */
    public AbaCliKAccount.AuthType getAuthType(Account account) {
        AbaCliKAccount.AuthType authType = null;

        if (account != null) {
            String authTypeString = getUserData(account, USER_DATA_AUTHTYPE);

            if (authTypeString == null) {
                /* no authType stored: assume USER_PASSWORD authentication */

                authType = AbaCliKAccount.AuthType.USER_PASSWORD;
            }
            else {
                try {
                    authType = AbaCliKAccount.AuthType.valueOf(authTypeString);
                }
                catch (Exception e) {
                    /* should not happen */
                }
            }
        }

        return authType != null ? authType : AbaCliKAccount.AuthType.NONE;
    }

    /**
     * Builds abaoid:/ch/abacus/abasky/<verification code>/<remote user
     * id>/<mandant>/view/<viewName>, with each param as a query parameter. A null mandant becomes
     * the segment "null" through Objects.toString. getContentTypeFromOid and getContentNameFromOid
     * depend on these segment positions.
     */
    public static Uri getViewOid(AbaCliKAccount account, String viewName, Map<String, String> params) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("abaoid")
                .encodedPath("/ch/abacus/abasky/")
                .appendPath(account.getVerificationCode())
                .appendPath(account.getRemoteUserId())
                .appendPath(Objects.toString(account.getMandant()))
                .appendPath(CONTENT_TYPE_VIEW)
                .appendPath(viewName);

        if (params != null) {
            for (Map.Entry<String,String> entry : params.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return uriBuilder.build();
    }

    /**
     * Same prefix with "item" as the content type segment, so getContentTypeFromOid returns "item"
     * and getSyncState's switch takes neither branch.
     */
    public static Uri getItemListOid(AbaCliKAccount account, Item.Type type) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("abaoid")
                .encodedPath("/ch/abacus/abasky/")
                .appendPath(account.getVerificationCode())
                .appendPath(account.getRemoteUserId())
                .appendPath(Objects.toString(account.getMandant()))
                .appendPath("item")
                .appendPath(type.name())
                ;

        return uriBuilder.build();
    }

    /**
     * A null parent id leaves out the parent query parameter.
     */
    public static Uri getViewOid(AbaCliKAccount account, String viewName, String parentRemoteId) {
        Map<String, String> params = new HashMap<>();

        if (parentRemoteId != null) {
            params.put("parent", parentRemoteId);
        }

        return getViewOid(account, viewName, params);
    }

    public static Uri getViewOid(AbaCliKAccount account, Enumerator.Type enumeratorType, String parentRemoteId) {
        return getViewOid(account, enumeratorType.name(), parentRemoteId);
    }

    public static Uri getViewOid(AbaCliKAccount account, Enumerator.Type enumeratorType, Enumerator parent) {
        return getViewOid(account, enumeratorType.name(), parent != null ? parent.getRemoteId() : null);
    }

    /**
     * Config resources use the "config" segment and carry no query parameters.
     */
    public static Uri getConfigOid(AbaCliKAccount account, String configName) {
        return new Uri.Builder()
                .scheme("abaoid")
                .encodedPath("/ch/abacus/abasky/")
                .appendPath(account.getVerificationCode())
                .appendPath(account.getRemoteUserId())
                .appendPath(Objects.toString(account.getMandant()))
                .appendPath(CONTENT_TYPE_CONFIG)
                .appendPath(configName)
                .build();
    }

    /**
     * Builds an account-independent oid, /local/account/<type>/<name>/stats/sync. It has six path
     * segments, so the content helpers below return null for it.
     */
    public static Uri getSyncStatsOid(Account account) {
        return new Uri.Builder()
                .scheme("abaoid")
                .encodedPath("/local/account/")
                .appendPath(account.type)
                .appendPath(account.name)
                .appendPath("stats")
                .appendPath("sync")
                .build();
    }

    /**
     * A view oid has the segments ch, abacus, abasky, code, user, mandant, type, name, so index 6
     * is the type and index 7 the name. URIs with 7 segments or fewer give null. Example:
     * .../mandant/view/PROJECT gives "view" here and "PROJECT" from getContentNameFromOid.
     */
    public static String getContentTypeFromOid(Uri oid) {
        List<String> path = oid.getPathSegments();

        if (path.size() > 7) {
            return path.get(6);
        }

        return null;
    }

    public static String getContentNameFromOid(Uri oid) {
        List<String> path = oid.getPathSegments();

        if (path.size() > 7) {
            return path.get(7);
        }

        return null;
    }

    /**
     * An item without an account never uploads automatically. Otherwise the account's state is
     * computed with no oid and no flags.
     */
    public boolean shouldUploadAutomatically(Item item) {
        if (item.getAccount() != null) {
            SyncState syncState = getSyncState(item.getAccount(), null, 0);
            return syncState.uploadAutomatically;
        }

        return false;
    }

    /**
     * Combines the global preferences, the account type, the platform master switch and Wi-Fi
     * state into one decision. FLAG_MANUAL overrides the master auto-sync switch. FLAG_INITIAL
     * lets the download-once modes apply while nothing has been downloaded. A given oid supplies
     * the last download date and, for view and config resources, whether that date is still within
     * the download TTL.
     */
    public SyncState getSyncState(@NonNull AbaCliKAccount account, @Nullable Uri oid, int flags) {
        SyncState syncState = new SyncState();
        SyncSettings syncSettings = getSyncSettings(account);

        syncState.runtimeState = getRuntimeStateBySystemAccountName(getCurrentSystemAccountName(account));
        syncState.syncable = syncSettings.syncable;
        syncState.syncEnabled = (flags & FLAG_MANUAL) != 0 || ContentResolver.getMasterSyncAutomatically();
        // Both directions start as true and are only narrowed by the &= steps below, so each
        // condition can only switch them off.
        syncState.uploadAutomatically = true;
        syncState.downloadAutomatically = true;

        if (oid != null) {
            MetaData meta = getMetaDataForOid(account, oid);

            // The date comes from the newest MetaData entry for this oid and account. It stays
            // null for accounts without an id and for resources never stored.
            syncState.date = meta != null && meta.getDate() != null ? meta.getDate().getTime() : null;

            String contentType = getContentTypeFromOid(oid);
            if (contentType != null) {
                switch (contentType) {
                    case AbaCliKAccountManager.CONTENT_TYPE_VIEW: {
                        // Only names of known enumerator types are checked for freshness. Any
                        // other view name leaves upToDate false.
                        Enumerator.Type enumerationType = Enumerator.Type.valueOfNoThrow(getContentNameFromOid(oid));

                        if (enumerationType != null && syncState.syncable) {
                            // Example: a stored TTL of 86,400 s gives 86,400,000 ms, so the view
                            // is up to date when its date falls within the last 24 hours. Values
                            // below 60 s are raised to 60 s.
                            long ttl = Math.max(60L, preferenceManager.getLong(R.string.pref_key_sync_download_ttl, 86400L)) * 1_000L;
                            syncState.upToDate = syncState.date != null && syncState.date >= System.currentTimeMillis() - ttl;
                        }
                    }
                    break;

                    case AbaCliKAccountManager.CONTENT_TYPE_CONFIG: {
                        String contentName = getContentNameFromOid(oid);

                        if (contentName != null) {
                            syncState.syncable &= syncSettings.syncable;

                            if (syncState.syncable) {
                                long ttl = Math.max(60L, preferenceManager.getLong(R.string.pref_key_sync_download_ttl, 86400L)) * 1_000L;
                                syncState.upToDate = syncState.date != null && syncState.date >= System.currentTimeMillis() - ttl;
                            }
                        }
                    }
                    break;
                }
            }
        }
        else {
            // Without an oid there is no date to compare, so upToDate is false and date stays
            // null. A null date lets the on-demand download condition below apply.
            syncState.upToDate = false;
        }

        // Wi-Fi state is read once and used for both directions.
        boolean wifiConnected = AbacusConnector.isWifiConnectionActiveAndConnected(context);

        // Download is allowed when automatic download is on, or when nothing has been downloaded
        // yet (null date) and either download-once with FLAG_INITIAL or on-demand applies. It also
        // needs Wi-Fi when the mode asks for it. Example: in manual mode for a syncable account,
        // downloadAutomatically is false but downloadOnDemand and Wi-Fi-only are true, so a
        // never-downloaded resource downloads only over Wi-Fi.
        syncState.downloadAutomatically &= (syncSettings.downloadAutomatically || ((syncState.date == null && (flags & FLAG_INITIAL) != 0 && syncSettings.downloadOnce) || (syncState.date == null && syncSettings.downloadOnDemand)))
                && (!syncSettings.downloadOnWiFiOnly || wifiConnected);
        syncState.uploadAutomatically &= syncSettings.uploadAutomatically && (!syncSettings.uploadOnWiFiOnly || wifiConnected);

        // Both directions are then tied to syncEnabled, which itself requires a syncable account.
        syncState.syncEnabled &= syncState.syncable;
        syncState.downloadAutomatically &= syncState.syncEnabled;
        syncState.uploadAutomatically &= syncState.syncEnabled;

        return syncState;
    }

    /**
     * Restrictions are up-to-date when all combinations relative to <code>enumerator.type</code> exist with a
     * {@link EnumeratorCombinationConstraint#date} newer or equal then <code>since</code>.
     *
     * If <code>enumerator.type</code> is not restrictable; the restrictions are seen as up-to-date as returning <code>true</code>
     * is appropriate for this scenario.
     */
    public boolean areRestrictionsUpToDate(Enumerator enumerator, long since) {
        // PROJECT enumerators are checked against constraints that target ACTIVITY_TYPE, and
        // ACTIVITY_TYPE enumerators against those that target PROJECT. A null type also ends as
        // true.
        Enumerator.Type typeEnum = enumerator.getTypeEnum();

        if (typeEnum != null) {
            switch (typeEnum) {
                case PROJECT:
                case ACTIVITY_TYPE:
                    return areRestrictionsUpToDate(enumerator.getId(), typeEnum == Enumerator.Type.PROJECT ? Enumerator.Type.ACTIVITY_TYPE.id : Enumerator.Type.PROJECT.id, since);
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Runs SELECT EXISTS(...) AS UP_TO_DATE, which yields one row holding 1 or 0. The result is
     * true as soon as a single constraint row for this enumerator and target type has a date of at
     * least since. Values are written into the SQL text through appendValue, so no selection
     * arguments are passed. A missing row throws, and the cursor is closed in finally either way.
     */
    private boolean areRestrictionsUpToDate(long enumeratorId, int targetEnumeratorType, long since) {
        boolean upToDate = false;
        Cursor cursor = db.query(new RawStatementBuilder()
                .append("SELECT EXISTS(")
                .append(" SELECT ").append(EnumeratorCombinationConstraintDao.Properties.Id.columnName)
                .append(" FROM ").append("ENUMERATOR_COMBINATION_CONSTRAINT")
                .append(" WHERE ").append(EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName).append(" = ").appendValue(enumeratorId)
                .append(" AND ").append(EnumeratorCombinationConstraintDao.Properties.TargetEnumeration.columnName).append(" = ").appendValue(targetEnumeratorType)
                .append(" AND ").append(EnumeratorCombinationConstraintDao.Properties.Date.columnName).append(" >= ").appendValue(since)
                .append(")")
                .append("AS UP_TO_DATE")
                .toString(),
            new String[] {}
        );

        try {
            if (cursor.moveToNext()) {
                upToDate = cursor.getInt(0) != 0;
            }
            else {
                throw new IllegalStateException();
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return upToDate;
    }

    /**
     * Stats are stored globally, with a null account id, in the MetaData row of the account's sync
     * stats oid, as Gson JSON in extras. A missing account, row or extras gives a new empty
     * SyncStats.
     */
    public SyncStats getSyncStats(Account account) throws Exception {
        SyncStats syncStats = null;

        if (account != null) {
            Uri oid = getSyncStatsOid(account);
            MetaData metaData = getMetaDataForOid((Long) null, oid);
            if (metaData != null && metaData.getExtras() != null) {
                syncStats = gson.fromJson(metaData.getExtras(), SyncStats.class);
            }
        }

        return syncStats == null ? new SyncStats() : syncStats;
    }

    /**
     * Runs in one transaction, so reading, changing and writing the stats row happen together. The
     * new sync time is added, old timestamps are pruned, and excess events are counted. Excess is
     * flagged for reporting at most once per STATS_SYNC_ISSUE_REPORTING_INTERVAL, and the returned
     * object carries shouldReportIssue and excessCountDelta for the caller.
     */
    public SyncStats updateSyncStats(Account account, long now, long syncTime) throws Exception {
        return daoSession.callInTx(new Callable<SyncStats>() {
            @Override
            public SyncStats call() {
                Uri oid = getSyncStatsOid(account);
                MetaData metaData = getMetaDataForOid((Long) null, oid);

                if (metaData == null) {
                    // A new row gets the current date and the oid but no account id, which is how
                    // the global getMetaDataForOid lookup finds it again.
                    metaData = new MetaData();
                    metaData.setDate(new Date());
                    metaData.setOid(oid.toString());
                }

                SyncStats syncStats;
                if (metaData.getExtras() != null) {
                    syncStats = gson.fromJson(metaData.getExtras(), SyncStats.class);
                }
                else {
                    syncStats = new SyncStats();
                }

                // The window is 120,000 ms long and ends at now. Example: now = 1,000,000 gives
                // minTimeStamp 880,000, so timestamps from 880,000 to 1,000,000 count as in the
                // interval and earlier ones are dropped.
                long delay = 120_000L;

                long minTimeStamp = now - delay;
                long maxTimeStamp = now;

                // lastSyncRequest only moves forward; an older syncTime leaves it unchanged.
                if (syncStats.lastSyncRequest < syncTime) {
                    syncStats.lastSyncRequest = syncTime;
                }

                {
                    // reset negative counters
                    if (syncStats.excessCount < 0) {
                        syncStats.excessCount = 1;
                    }
                    if (syncStats.totalExcessCount < 0) {
                        syncStats.totalExcessCount = 1;
                    }

                    // let's see how many syncs have been performed
                    syncStats.syncTimestamps.add(syncTime);
                    // Sorting ascending puts the oldest timestamps first. Both the removal of
                    // index 0 and the prefix clear below depend on this order.
                    Collections.sort(syncStats.syncTimestamps, new Ordering<Long>() {
                        @Override
                        public int compare(Long left, Long right) {
                            return left.compareTo(right);
                        }
                    });

                    // Reaching 101 samples drops the oldest entry and counts as one excess,
                    // bringing the list back to 100.
                    if (syncStats.syncTimestamps.size() > STATS_MAX_SAMPLES) {
                        syncStats.excessCount += 1;
                        syncStats.syncTimestamps.remove(0);
                    }

                    // Because the list is sorted, the remOld timestamps older than the window form
                    // its prefix and are removed with one subList clear. Timestamps later than now
                    // are kept but not counted.
                    int remOld = 0, inInterval = 0;
                    for (Long ts : syncStats.syncTimestamps) {
                        if (ts < minTimeStamp)
                            ++remOld;
                        else if (ts <= maxTimeStamp)
                            ++inInterval;
                    }
                    if (remOld > 0) syncStats.syncTimestamps.subList(0, remOld).clear();

                    // Example: an eleventh sync within 120 s makes inInterval 11, which is above
                    // 10 and adds one excess.
                    if (inInterval > STATS_MAX_SYNCS_PER_INTERVAL)
                    {
                        syncStats.excessCount += 1;
                    }
                }

                // Example: with lastIssueReportRequest 0 and now 700,000, 700,000 >= 600,000. The
                // issue is flagged, excessCountDelta takes the current count, and that count moves
                // into totalExcessCount. A new excess 100,000 ms later only accumulates until the
                // interval has passed again.
                if (syncStats.excessCount > 0) {
                    if ((now - syncStats.lastIssueReportRequest) >= STATS_SYNC_ISSUE_REPORTING_INTERVAL) {
                        // flag the issue for reporting and move the current excess count into the total
                        syncStats.shouldReportIssue = true;
                        syncStats.lastIssueReportRequest = now;
                        syncStats.excessCountDelta = syncStats.excessCount;

                        syncStats.totalExcessCount += syncStats.excessCount;
                        syncStats.excessCount = 0;

                        // A total that turned negative after the addition is set back to 1, the
                        // same rule applied at the start.
                        if (syncStats.totalExcessCount < 0) {
                            syncStats.totalExcessCount = 1;
                        }
                    }
                }

                // commit updated stats
                metaData.setExtras(gson.toJson(syncStats));

                // The id decides between insert and update; a row loaded from the database already
                // has one.
                if (metaData.getId() == null) {
                    daoSession.getMetaDataDao().insert(metaData);
                }
                else {
                    daoSession.getMetaDataDao().update(metaData);
                }

                return syncStats;
            }
        });
    }

    /**
     * Sync configuration derived from preferences. Intervals are in milliseconds and are divided
     * by 1,000 for PeriodicSync. The defaults describe a non-syncable account with everything off;
     * updateSystemSyncSettings uses them when given null.
     */
    public static class SyncSettings {
        public boolean syncable = false;

        public long downloadInterval = Long.MAX_VALUE;
        public boolean downloadAutomatically = false;
        public boolean downloadOnDemand = false;
        public boolean downloadOnWiFiOnly = false;
        public boolean downloadOnce = false;

        public long uploadInterval = Long.MAX_VALUE;
        public boolean uploadAutomatically = false;
        public boolean uploadOnWiFiOnly = false;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SyncSettings that = (SyncSettings) o;

            if (syncable != that.syncable) return false;
            if (downloadInterval != that.downloadInterval) return false;
            if (downloadAutomatically != that.downloadAutomatically) return false;
            if (downloadOnDemand != that.downloadOnDemand) return false;
            if (downloadOnWiFiOnly != that.downloadOnWiFiOnly) return false;
            if (downloadOnce != that.downloadOnce) return false;
            if (uploadInterval != that.uploadInterval) return false;
            if (uploadAutomatically != that.uploadAutomatically) return false;

            return uploadOnWiFiOnly == that.uploadOnWiFiOnly;
        }

        /**
         * Each long is folded with the usual high-xor-low step, so all 64 bits affect the hash.
         */
        @Override
        public int hashCode() {
            int result = (syncable ? 1 : 0);
            result = 31 * result + (int) (downloadInterval ^ (downloadInterval >>> 32));
            result = 31 * result + (downloadAutomatically ? 1 : 0);
            result = 31 * result + (downloadOnDemand ? 1 : 0);
            result = 31 * result + (downloadOnWiFiOnly ? 1 : 0);
            result = 31 * result + (downloadOnce ? 1 : 0);
            result = 31 * result + (int) (uploadInterval ^ (uploadInterval >>> 32));
            result = 31 * result + (uploadAutomatically ? 1 : 0);
            result = 31 * result + (uploadOnWiFiOnly ? 1 : 0);
            return result;
        }

        @Override
        public String toString() {
            return "SyncSettings{" +
                    "syncable=" + syncable +
                    ", downloadInterval=" + downloadInterval +
                    ", downloadAutomatically=" + downloadAutomatically +
                    ", downloadOnDemand=" + downloadOnDemand +
                    ", downloadOnWiFiOnly=" + downloadOnWiFiOnly +
                    ", downloadOnce=" + downloadOnce +
                    ", uploadInterval=" + uploadInterval +
                    ", uploadAutomatically=" + uploadAutomatically +
                    ", uploadOnWiFiOnly=" + uploadOnWiFiOnly +
                    '}';
        }
    }

    /**
     * Result of getSyncState for one account and an optional resource. date is the last stored
     * time in epoch milliseconds, or null.
     */
    public static class SyncState {
        public RuntimeState runtimeState;

        public boolean syncEnabled = false;

        public boolean syncable = false;
        public boolean downloadAutomatically = false;
        public boolean uploadAutomatically = false;
        public Long date = null;
        public boolean upToDate = false;

        /**
         * True when sync is enabled and at least one direction may run automatically.
         * requestInitialSync uses this to decide whether an extra regular sync follows.
         */
        public boolean syncAutomatically() {
            return syncEnabled && (downloadAutomatically || uploadAutomatically);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SyncState syncState = (SyncState) o;

            if (syncEnabled != syncState.syncEnabled) return false;
            if (syncable != syncState.syncable) return false;
            if (downloadAutomatically != syncState.downloadAutomatically) return false;
            if (uploadAutomatically != syncState.uploadAutomatically) return false;
            if (upToDate != syncState.upToDate) return false;
            if (date != null ? !date.equals(syncState.date) : syncState.date != null) return false;
            return runtimeState == syncState.runtimeState;
        }

        @Override
        public int hashCode() {
            int result = (syncEnabled ? 1 : 0);
            result = 31 * result + (syncable ? 1 : 0);
            result = 31 * result + (downloadAutomatically ? 1 : 0);
            result = 31 * result + (uploadAutomatically ? 1 : 0);
            result = 31 * result + (date != null ? date.hashCode() : 0);
            result = 31 * result + (upToDate ? 1 : 0);
            result = 31 * result + (runtimeState != null ? runtimeState.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "SyncState{" +
                    "syncEnabled=" + syncEnabled +
                    ", syncable=" + syncable +
                    ", downloadAutomatically=" + downloadAutomatically +
                    ", uploadAutomatically=" + uploadAutomatically +
                    ", date=" + date +
                    ", upToDate=" + upToDate +
                    ", runtimeState=" + runtimeState +
                    '}';
        }
    }

    /**
     * Deletes every MetaData row of the account in one transaction. This clears the stored dates,
     * so later getSyncState calls see resources as never downloaded. Sync stats rows carry no
     * account id and are not affected. Cached entities are not detached, so copies already loaded
     * stay in memory. An account without an id is only logged.
     */
    public void clearSyncStates(AbaCliKAccount account) {
        if (account.getId() != null) {
            daoSession.runInTx(new Runnable() {
                @Override
                public void run() {
                    /* delete entries from meta data table */
                    QueryBuilder<MetaData> qbDeleteMetaData = daoSession.getMetaDataDao().queryBuilder();
                    qbDeleteMetaData.where(MetaDataDao.Properties.AccountId.eq(null));

                    DeleteQuery<MetaData> query = qbDeleteMetaData.buildDelete();
                    query.setParameter(0, account.getId());
                    query.executeDeleteWithoutDetachingEntities();
                }
            });
        }
        else {
            Log.e(TAG, "failed to clear sync state, account id is null");
        }
    }

    public MetaData getMetaDataForOid(AbaCliKAccount account, Uri oid) {
        Long accountId = account.getId();

        if (account.getId() == null) {
            /* don't query for accounts that have no ids (these were not yet inserted into the database) */
            return null;
        }

        return getMetaDataForOid(accountId, oid);
    }

    /**
     * Matches a row stored with the full oid or with the oid stripped of its query. Example:
     * .../view/PROJECT?parent=7 matches rows stored under that string and under .../view/PROJECT.
     * Of several matches, the one with the newest date wins.
     */
    private MetaData getMetaDataForOid(Long accountId, Uri oid) {
        MetaData metaData;

        Uri noQueryOid = oid.buildUpon().clearQuery().build();

        if (accountId != null) {
            Query<MetaData> q = qAccountMetaData.forCurrentThread();
            q.setParameter(0, accountId);
            q.setParameter(1, oid.toString());
            q.setParameter(2, noQueryOid.toString());

            metaData = q.unique();
        }
        else {
            Query<MetaData> q = qGlobalMetaData.forCurrentThread();
            q.setParameter(0, oid.toString());
            q.setParameter(1, noQueryOid.toString());

            metaData = q.unique();
        }


        return metaData;
    }

    /**
     * Maps preference strings to flags. Interval preferences are in seconds, with a 60 s minimum
     * and a default of 86,400 s, and are converted to milliseconds. An unknown or missing mode
     * counts as manual: no automatic transfer, Wi-Fi only set. syncable is true here and is
     * narrowed per account in getSyncSettings.
     */
    public SyncSettings getGlobalSyncSettings() {
        SyncSettings newSyncSettings = new SyncSettings();

        // Example: a stored 28,800 s gives 28,800,000 ms, and a stored 30 s is raised to 60,000
        // ms.
        newSyncSettings.downloadInterval = Math.max(60L, preferenceManager.getLong(R.string.pref_key_sync_download_interval, 86400L)) * 1_000L;

        String downloadMode = preferenceManager.getString(R.string.pref_key_sync_download_mode);
        if (context.getString(R.string.pref_id_sync_download_mode_once).equals(downloadMode)) {
            newSyncSettings.downloadAutomatically = true;
            newSyncSettings.downloadOnce = true;
        }
        else if (context.getString(R.string.pref_id_sync_download_mode_once_with_wifi).equals(downloadMode)) {
            newSyncSettings.downloadAutomatically = true;
            newSyncSettings.downloadOnce = true;
            newSyncSettings.downloadOnWiFiOnly = true;
        }
        else if (context.getString(R.string.pref_id_sync_download_mode_automatically).equals(downloadMode)) {
            newSyncSettings.downloadAutomatically = true;
        }
        else if (context.getString(R.string.pref_id_sync_download_mode_automatically_with_wifi).equals(downloadMode)) {
            newSyncSettings.downloadAutomatically = true;
            newSyncSettings.downloadOnWiFiOnly = true;
        }
        else {
            newSyncSettings.downloadAutomatically = false;
            newSyncSettings.downloadOnce = false;
            newSyncSettings.downloadOnWiFiOnly = true;
        }

        newSyncSettings.downloadOnDemand = true; // force on demand download when nothing is downloaded so far

        newSyncSettings.uploadInterval = Math.max(60L, preferenceManager.getLong(R.string.pref_key_sync_upload_interval, 86400L)) * 1_000L;

        String uploadMode = preferenceManager.getString(R.string.pref_key_sync_upload_mode);
        if (context.getString(R.string.pref_id_sync_upload_mode_automatically).equals(uploadMode)) {
            newSyncSettings.uploadAutomatically = true;
            newSyncSettings.uploadOnWiFiOnly = false;
        }
        else if (context.getString(R.string.pref_id_sync_upload_mode_automatically_with_wifi).equals(uploadMode)) {
            newSyncSettings.uploadAutomatically = true;
            newSyncSettings.uploadOnWiFiOnly = true;
        }
        else {
            newSyncSettings.uploadAutomatically = false;
            newSyncSettings.uploadOnWiFiOnly = true;
        }

        newSyncSettings.syncable = true; // by default we enable sync
        return newSyncSettings;
    }

    /**
     * A null account gets the global settings unchanged, syncable true included. Otherwise
     * syncable comes from the account type, and when it is false the automatic and on-demand flags
     * are switched off.
     */
    public SyncSettings getSyncSettings(AbaCliKAccount account) {
        SyncSettings newSyncSettings = getGlobalSyncSettings();

        if (account != null) {
            newSyncSettings.syncable = hasSyncableType(account);
            newSyncSettings.downloadAutomatically &= newSyncSettings.syncable;
            newSyncSettings.downloadOnDemand &= newSyncSettings.syncable;
            newSyncSettings.uploadAutomatically &= newSyncSettings.syncable;
        }

        return newSyncSettings;
    }

    /**
     * Errors, including a missing system account, are logged and not rethrown, so
     * updateOrCreateAccount still returns its result.
     */
    public void initSyncSettings(Context context, AbaCliKAccount account) {
        try {
            Account systemAccount = getSystemAccount(account);
            SyncSettings newSyncSettings = getSyncSettings(account);

            updateSystemSyncSettings(systemAccount, newSyncSettings);
        }
        catch (Exception e) {
            Log.e(TAG, "Sync setup failed", e);
        }
    }

    /**
     * The initial request is told whether automatic sync applies to a never-synced account
     * (FLAG_INITIAL, no oid). When it does, a plain request with no handler classes follows.
     * Failures are only logged.
     */
    public void requestInitialSync(Context context, AbaCliKAccount account) {
        try {
            Account systemAccount = getSystemAccount(account);
            SyncState syncState = getSyncState(account, null, FLAG_INITIAL);

            requestSync(context, AbacusAccountSync.createInitialSyncRequest(systemAccount, syncState.syncAutomatically()));
            if (syncState.syncAutomatically()) {
                // also request a regular sync right away
                requestSync(context, systemAccount);
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Sync setup failed", e);
        }
    }

    /**
     * Cancels the alarm intents, then rewrites the platform sync registration for every system
     * account of this type. A system account without a row gets the global settings, which are
     * syncable.
     */
    public void updateSystemSyncSettings() {
        SyncSettings globalSyncSettings = getGlobalSyncSettings();

        updateAlarmManager(globalSyncSettings);

        for (Account account : getAllSystemAccounts()) {
            AbaCliKAccount abaCliKAccount = loadBySystemAccount(account);

            SyncSettings syncSettings = getSyncSettings(abaCliKAccount);

            updateSystemSyncSettings(account, syncSettings);
        }
    }

    /**
     * Holds an action, extras, a trigger time and an interval. updateAlarmManager uses only the
     * action, to rebuild the intents it cancels.
     */
    private static class SyncAlarm {
        public String action;
        public Bundle extras;
        public Long triggerAt;
        public long interval;

        public SyncAlarm(String action, Bundle extras, Long triggerAt, long interval) {
            this.action = action;
            this.extras = extras != null ? extras : Bundle.EMPTY;
            this.triggerAt = triggerAt;
            this.interval = interval;
        }

        @Override
        public String toString() {
            return "SyncAlarm{" +
                    "interval=" + interval +
                    ", triggerAt=" + triggerAt +
                    ", extras=" + extras +
                    ", action='" + action + '\'' +
                    '}';
        }
    }

    /**
     * An alarm is cancelled only if its PendingIntent matches. The intents are rebuilt with the
     * same service class, action and request code 0, which is what PendingIntent matching
     * compares. No new alarm is set in this method.
     */
    private void updateAlarmManager(SyncSettings syncSettings) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        SyncAlarm[] syncAlarms = new SyncAlarm[] {
                new SyncAlarm("upload", Bundle.EMPTY, null, syncSettings.uploadInterval),
                new SyncAlarm("download", Bundle.EMPTY, null, syncSettings.downloadInterval)
        };

        List<PendingIntent> oldIntents = new ArrayList<>();
        List<SyncAlarm> alarms = new ArrayList<>();

        // cancel any previously scheduled sync alarms
        for (SyncAlarm syncAlarm : syncAlarms) {
            Intent intent = new Intent(context, AbacusSyncService.class);

            intent.setAction(syncAlarm.action);

            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Brings one account's platform registration to the target settings. Up to two periodic syncs
     * are wanted, upload and download, each with its mode and serialized SyncRequest in the extras
     * and a period in seconds. Only the difference to the registered list is applied, using
     * PeriodicSync equality over account, authority, extras and period. An unchanged entry is left
     * alone, while a changed period removes the old entry and adds the new one. A null settings
     * argument uses the defaults, which remove all periodic syncs.
     */
    @SuppressWarnings("ConstantConditions")
    private void updateSystemSyncSettings(Account account, SyncSettings syncSettings) {
        SyncSettings newSyncSettings = syncSettings != null ? syncSettings : new SyncSettings();
        boolean syncEnabledOld = isSyncEnabled(account);
        // This expression always equals syncable. Automatic sync is switched only when that value
        // differs from the current one.
        boolean syncEnabledNew = (!newSyncSettings.syncable ? false : newSyncSettings.syncable);

        List<PeriodicSync> oldPs = ContentResolver.getPeriodicSyncs(account, "ch.abacus.android.abaclik2.provider");
        List<PeriodicSync> newPs = new ArrayList<>();

        if (newSyncSettings.syncable) {
            if (newSyncSettings.uploadAutomatically) {
                SyncRequest syncRequest = AbacusAccountSync.createUploadSyncRequest(account);

                Bundle extras = new Bundle();
                extras.putString("mode", "upload");
                extras.putString(AbacusAccountSync.EXTRAS_SYNC_REQUESTS, SyncRequest.toJSON(syncRequest));

                // Example: an upload interval of 28,800,000 ms becomes a period of 28,800 s.
                newPs.add(new PeriodicSync(account, "ch.abacus.android.abaclik2.provider", extras, newSyncSettings.uploadInterval / 1_000L));
            }

            if (newSyncSettings.downloadAutomatically) {
                SyncRequest syncRequest = AbacusAccountSync.createDownloadSyncRequest(account);

                Bundle extras = new Bundle();
                extras.putString("mode", "download");
                extras.putString(AbacusAccountSync.EXTRAS_SYNC_REQUESTS, SyncRequest.toJSON(syncRequest));

                newPs.add(new PeriodicSync(account, "ch.abacus.android.abaclik2.provider", extras, newSyncSettings.downloadInterval / 1_000L));
            }
        }

        List<PeriodicSync> add = new ArrayList<>(newPs);
        add.removeAll(oldPs);

        List<PeriodicSync> remove = new ArrayList<>(oldPs);
        remove.removeAll(newPs);

        // Syncability is written on every call, before sync is enabled and before the periodic
        // entries change.
        ContentResolver.setIsSyncable(account, "ch.abacus.android.abaclik2.provider", newSyncSettings.syncable ? 1 : 0);

        if (syncEnabledOld != syncEnabledNew) {
            setSyncEnabled(account, syncEnabledNew);
        }

        for (PeriodicSync ps : remove) {
            ContentResolver.removePeriodicSync(ps.account, ps.authority, ps.extras);
        }

        for (PeriodicSync ps : add) {
            ContentResolver.addPeriodicSync(ps.account, ps.authority, ps.extras, ps.period);
        }
    }

    /**
     * Unregisters the current-account listener after the base class has done its own cleanup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        currentAccount.unregister();
    }

    /**
     * Stored as Gson JSON in the MetaData extras of the sync stats oid. updateSyncStats keeps
     * syncTimestamps sorted. The transient fields are filled per call and, under Gson's default
     * handling of transient fields, are not part of the stored JSON.
     */
    public static class SyncStats {
        public List<Long> syncTimestamps = new ArrayList<>();

        public long lastSyncRequest;
        public long lastIssueReportRequest;

        /**
         * excessCount holds events not yet reported, and totalExcessCount sums the ones already
         * moved over at report time.
         */
        public long excessCount;
        public long totalExcessCount;

        public transient boolean shouldReportIssue;
        public transient long excessCountDelta;
    }
}
