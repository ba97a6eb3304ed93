/*
 * Chooses which server API version each account talks to and hands out a per-account helper and
 * REST clients for that version. Two Guava loading caches hold the results: account helpers keyed
 * by account id, and API clients keyed by account, client interface and URL. Both caches keep at
 * most 100 entries and expire them ten minutes after they are written. The version is picked by
 * matching the SUPPORTED_APIS table against the API list stored for the account. Validation is
 * delegated to the account helper, whose schema violations are turned into localized message
 * strings; there are also static helpers that compare and convert scalar values.
 */
package ch.abacus.android.abaclik2.api.clik;

import android.accounts.Account;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.api.clik.v1.ApiHelperV1;
import ch.abacus.android.abaclik2.api.clik.v2_1.ApiHelperV2;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.abaclik2.util.AbaApiUtils;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.lib.injection.ObjectGraphHolder;
import ch.abacus.android.lib.manager.notification.NotificationManager;
import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.util.android.LocaleUtils;
import ch.abacus.api.gen.clik.v1.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v1.client.retrofit2.handler.auth.OAuth;
import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;
import ch.abacus.api.gen.proj.v1.client.retrofit2.api.ProjEmployeeApi;
import ch.abacus.api.impl.clik.v1.client_retrofit2.ApiClientFactory;
import ch.abacus.api.impl.discovery.v1.SemVerMatcher;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.openid.connect1.impl.SpringRestOpenID1Client;
import ch.abacus.openapi.util.OpenAPIUtils;

import com.github.zafarkhaja.semver.Version;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableMap;

import io.zerocopy.json.schema.JsonSchemaV7;
import io.zerocopy.json.validator.SchemaViolation;
import io.zerocopy.json.validator.messages.MessageFactory;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.oltu.oauth2.common.token.BasicOAuthToken;

@Singleton
public class ApiHelper {

    /**
     * Name and versions the account's API list is searched for when choosing the clik API and its
     * helper.
     */
    public static final String API_NAME_CLIK = "clik";
    public static final String CLIK_API_VERSION_1 = "1.0.0";
    public static final String CLIK_API_VERSION_2_1 = "2.1.0";

    public static final String API_NAME_PROJ_EMPLOYEE = "proj-employee";
    public static final String PROJ_EMPLOYEE_API_VERSION_1 = "1.0.0";

    private static final String TAG = ApiHelper.class.getName();
    public static final String VALIDATION_MESSAGE_RESOURCE_BUNDLE_BASE_NAME = "validation_errors";

    public static final int DEFAULT_INTEGER_DIGITS = 9;
    public static final int DEFAULT_FRACTION_DIGITS = 9;
    public static final long FOREGROUND_SYNC_INTERVAL = 30000;

    /**
     * Maps an API name to a bidirectional map from version to client interface; getAPIClient uses
     * the inverse to find the version for a given client class.
     */
    public static final ImmutableMap<String, BiMap<Version, Class<?>>> SUPPORTED_APIS;
    /**
     * Set by the constructor, so getInstance() returns the most recently constructed ApiHelper, or
     * null before any has been built.
     */
    private static ApiHelper instance;

    static {
        // This builds "clik" → {1.0.0 → v1 ClikApi, 2.1.0 → v2.1 ClikApi} and "proj-employee" →
        // {1.0.0 → ProjEmployeeApi}. ImmutableBiMap rejects duplicate versions and duplicate
        // classes, so each class maps to exactly one version.
        ImmutableMap.Builder<String, BiMap<Version, Class<?>>> supportedApis = new ImmutableMap.Builder<>();

        {
            ImmutableBiMap.Builder<Version, Class<?>> apiVersions = new ImmutableBiMap.Builder<>();
            apiVersions.put(Version.valueOf(CLIK_API_VERSION_1), ClikApi.class);
            apiVersions.put(Version.valueOf(CLIK_API_VERSION_2_1), ch.abacus.api.gen.clik.v2_1.client.retrofit2.api.ClikApi.class);
            supportedApis.put(API_NAME_CLIK, apiVersions.build());
        }
        {
            ImmutableBiMap.Builder<Version, Class<?>> apiVersions = new ImmutableBiMap.Builder<>();
            apiVersions.put(Version.valueOf(PROJ_EMPLOYEE_API_VERSION_1), ProjEmployeeApi.class);
            supportedApis.put(API_NAME_PROJ_EMPLOYEE, apiVersions.build());
        }

        SUPPORTED_APIS = supportedApis.build();
    }

    protected final Application application;
    protected final DaoSession daoSession;
    protected final ItemActionUtils itemActionUtils;
    protected final ItemManager itemManager;
    protected final AbaCliKAccountManager accountManager;
    protected final AbaCliKPreferenceManager preferenceManager;
    protected final ObjectGraphHolder objectGraphHolder;
    protected final NotificationManager notificationManager;

    /**
     * Per-account helper, loaded on demand by the loader below and dropped by onAPIsChanged or
     * when it expires.
     */
    private final LoadingCache<Long, AccountApiHelper> accountHelpers;
    /**
     * REST client instances, shared by every caller that asks for the same account, client class
     * and URL.
     */
    private final LoadingCache<APICacheKey, Object> apiClients;

    @Inject
    public ApiHelper(Application application, DaoSession daoSession, ItemActionUtils itemActionUtils,
            ItemManager itemManager, AbaCliKAccountManager accountManager, AbaCliKPreferenceManager preferenceManager,
            ObjectGraphHolder objectGraphHolder, NotificationManager notificationManager) {
        // TODO how to get the instance safely (ie. multiple contexts)?
        ApiHelper.instance = this;

        // A helper is rebuilt at most ten minutes after it was loaded, so a changed version is
        // picked up within that time even without onAPIsChanged.
        CacheBuilder<Object, Object> accountDataBuilder = CacheBuilder.newBuilder();
        accountDataBuilder.maximumSize(100);
        accountDataBuilder.expireAfterWrite(10, TimeUnit.MINUTES);
        accountDataBuilder.removalListener(new RemovalListener<Long, AccountApiHelper>() {
            @Override
            public void onRemoval(RemovalNotification<Long, AccountApiHelper> removalNotification) {
            }
        });
        // The loader looks up the account, picks its active clik API and creates the matching
        // helper. The 1.0.0 check runs first, so an entry compatible with both versions gets
        // ApiHelperV1. A runtime exception thrown here reaches callers of the cache as Guava's
        // UncheckedExecutionException.
        this.accountHelpers = accountDataBuilder.build(new CacheLoader<Long, AccountApiHelper>() {
            @Override
            public AccountApiHelper load(Long accountId) {
                // TODO move this detection code somewhere else
                final APIEntry pref = getActiveAPIOrThrow(ApiHelper.this.accountManager.loadById(accountId), API_NAME_CLIK);

                final AccountApiHelper accountHelper;
                if (SemVerMatcher.isCompatibleWith(CLIK_API_VERSION_1, pref.getVersion(), SemVerMatcher.MODE_FORWARD_COMPATIBLE)) {
                    accountHelper = new ApiHelperV1(accountId);
                } else if (SemVerMatcher.isCompatibleWith(CLIK_API_VERSION_2_1, pref.getVersion(), SemVerMatcher.MODE_FORWARD_COMPATIBLE)) {
                    accountHelper = new ApiHelperV2(accountId);
                } else {
                    throw new IllegalArgumentException("version unsupported: " + pref.getVersion());
                }
                // Injection comes before init(), so injected members are already set when init()
                // runs.
                ApiHelper.this.objectGraphHolder.getObjectGraph().inject(accountHelper);
                accountHelper.init();
                return accountHelper;
            }
        });

        CacheBuilder<Object, Object> apiClientBuilder = CacheBuilder.newBuilder();
        apiClientBuilder.maximumSize(100);
        apiClientBuilder.expireAfterWrite(10, TimeUnit.MINUTES);
        // Guava calls this on size eviction, expiry and invalidation; clients that are Closeable
        // get closed. A failed close is only logged and does not stop the eviction.
        apiClientBuilder.removalListener(new RemovalListener<APICacheKey, Object>() {
            @Override
            public void onRemoval(RemovalNotification<APICacheKey, Object> removalNotification) {
                Object client = removalNotification.getValue();
                if (client instanceof Closeable) {
                    try {
                        ((Closeable) client).close();
                    } catch (IOException e) {
                        Log.e(TAG, "failed to close API instance", e);
                    }
                }
            }
        });
        // The loader branches on the requested client class. Both branches gather the same inputs:
        // the system account, the mandant as a decimal string, the account URL as client id, and
        // the stored refresh token.
        this.apiClients = apiClientBuilder.build(new CacheLoader<APICacheKey, Object>() {
            @Override
            public Object load(APICacheKey key) throws OAuthException, AccountNotFoundException {
                final AbaCliKAccount account = ApiHelper.this.accountManager.loadById(key.accountId);
                if (ClikApi.class.equals(key.apiClass)) {
                    final Account systemAccount = ApiHelper.this.accountManager.getSystemAccount(account);
                    final String mandant = Integer.toString(account.getMandant());
                    final String clientId = account.getUrl();
                    final String refreshToken = ApiHelper.this.accountManager.peekAuthToken(systemAccount, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE);

                    final List<Interceptor> interceptors = new ArrayList<>();

                    // getAbacusHeaders() is read on every request, not once when the client is
                    // built. OkHttp's addHeader appends a value rather than replacing an existing
                    // one.
                    Interceptor headerInterceptor = chain -> {
                        final Request.Builder request = chain.request().newBuilder();

                        for (final Map.Entry<String, String> entry : AbaApiUtils.getAbacusHeaders().entrySet()) {
                            request.addHeader(entry.getKey(), entry.getValue());
                        }

                        return chain.proceed(request.build());
                    };
                    interceptors.add(headerInterceptor);

                    // The preference is read only when a client is loaded, so toggling it affects
                    // only clients created afterwards, for example after a cached client expires.
                    if (ApiHelper.this.preferenceManager.getBoolean(R.string.pref_key_log_api_calls)) {
                        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                        interceptors.add(logging);
                    }

                    // key.apiPath, the URL of the selected API entry, is passed next to the client
                    // id. The listener writes each new access token back to the system account.
                    return ApiClientFactory.getClikApi(SpringRestOpenID1Client.class,
                            clientId, key.apiPath,
                            mandant,
                            refreshToken, null, null,
                            new OAuth.AccessTokenListener() {
                                @Override
                                public void notify(BasicOAuthToken basicOAuthToken) {
                                    ApiHelper.this.accountManager.setCredentials(systemAccount, basicOAuthToken);
                                }
                            },
                            interceptors);
                } else if (ch.abacus.api.gen.clik.v2_1.client.retrofit2.api.ClikApi.class.equals(key.apiClass)) {
                    // Same preparation as the v1 branch, but using the v2.1 factory and its own
                    // listener type.
                    final Account systemAccount = ApiHelper.this.accountManager.getSystemAccount(account);
                    final String mandant = Integer.toString(account.getMandant());
                    final String clientId = account.getUrl();
                    final String refreshToken = ApiHelper.this.accountManager.peekAuthToken(systemAccount, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE);

                    final List<Interceptor> interceptors = new ArrayList<>();

                    Interceptor headerInterceptor = chain -> {
                        final Request.Builder request = chain.request().newBuilder();

                        for (final Map.Entry<String, String> entry : AbaApiUtils.getAbacusHeaders().entrySet()) {
                            request.addHeader(entry.getKey(), entry.getValue());
                        }

                        return chain.proceed(request.build());
                    };
                    interceptors.add(headerInterceptor);

                    if (ApiHelper.this.preferenceManager.getBoolean(R.string.pref_key_log_api_calls)) {
                        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                        interceptors.add(logging);
                    }

                    return ch.abacus.api.impl.clik.v2_1.client_retrofit2.ApiClientFactory.getClikApi(
                            SpringRestOpenID1Client.class,
                            clientId, key.apiPath,
                            mandant,
                            refreshToken, null, null,
                            new ch.abacus.api.gen.clik.v2_1.client.retrofit2.handler.auth.OAuth.AccessTokenListener() {
                                @Override
                                public void notify(BasicOAuthToken basicOAuthToken) {
                                    ApiHelper.this.accountManager.setCredentials(systemAccount, basicOAuthToken);
                                }
                            },
                            interceptors);
                } else {
                    // Any key class other than the two ClikApi versions ends here, and callers see
                    // the failure wrapped by Guava.
                    throw new IllegalArgumentException("unsupported/unimplemented API class: " + key.apiClass);
                }
            }
        });

        // The fields are assigned after the caches are built; this order works because the loaders
        // read them only when a cache entry is first requested.
        this.application = application;
        this.daoSession = daoSession;
        this.itemActionUtils = itemActionUtils;
        this.itemManager = itemManager;
        this.accountManager = accountManager;
        this.preferenceManager = preferenceManager;
        this.objectGraphHolder = objectGraphHolder;
        this.notificationManager = notificationManager;
    }

    /**
     * TODO eliminate this antipattern!
     */
    public static ApiHelper getInstance() {
        return instance;
    }

    /**
     * Only the account helper is invalidated; cached API clients stay until they expire or are
     * evicted.
     */
    public void onAPIsChanged(final AbaCliKAccount account) {
        this.accountHelpers.invalidate(account.getId());
    }

    /**
     * Throws if the account has no stored API list or the name is not in SUPPORTED_APIS. Otherwise
     * it returns SemVerMatcher's pick among the supported versions for that name, which may be
     * null; for "clik" the candidates are 1.0.0 and 2.1.0.
     */
    public APIEntry getActiveAPI(final AbaCliKAccount account, final String name) {
        final List<APIEntry> apis = this.accountManager.getSupportedAPIs(account);

        if (apis == null) {
            // TODO download the API list, save it to the preferences and make sure it is not requested again
            throw new IllegalArgumentException("missing the API list");
        }

        final BiMap<Version, Class<?>> supportedVersions = SUPPORTED_APIS.get(name);
        if (supportedVersions == null) {
            throw new IllegalArgumentException("API not supported at the client side: " + name);
        }

        return SemVerMatcher.selectLatest(name, supportedVersions.keySet(), SemVerMatcher.MODE_STABLE, apis);
    }

    /**
     * Same as getActiveAPI, but "no match" becomes an exception instead of null.
     */
    public APIEntry getActiveAPIOrThrow(final AbaCliKAccount account, final String name) {
        final APIEntry apiEntry = getActiveAPI(account, name);

        if (apiEntry == null) {
            throw new IllegalArgumentException("no compatible API found for " + name);
        }

        return apiEntry;
    }

    // numbers are compared by value, everything else by equals()
    public static boolean equal(Serializable expected, Serializable actual) {
        if (expected == actual) {
            return true;
        }

        if (!(expected instanceof Number) && !(actual instanceof Number)) {
            return Objects.nullSafeEquals(expected, actual);
        }

        final BigDecimal expectedBigDecimal = castScalar(BigDecimal.class, expected);
        final BigDecimal actualBigDecimal = castScalar(BigDecimal.class, actual);

        return !(expectedBigDecimal == null || actualBigDecimal == null)
                && expectedBigDecimal.compareTo(actualBigDecimal) == 0;
    }

    /**
     * A String target uses toString(). A Boolean target parses toString() with
     * Boolean.parseBoolean, so only "true" in any case gives true, and "yes" or 1 give false. Any
     * Number target class yields a BigDecimal, not the requested subtype. Any other target throws
     * IllegalArgumentException.
     */
    public static <T> T castScalar(final Class<T> type, Object value) {
        if (value == null) {
            return null;
        }

        if (String.class.isAssignableFrom(type)) {
            if (!(value instanceof String)) {
                value = value.toString();
            }
        } else if (Boolean.class.isAssignableFrom(type)) {
            if (!(value instanceof Boolean)) {
                value = Boolean.parseBoolean(value.toString());
            }
        } else if (Number.class.isAssignableFrom(type)) {
            if (!(value instanceof BigDecimal)) {
                value = OpenAPIUtils.scalarToBigDecimal(value);
            }
        } else {
            throw new IllegalArgumentException();
        }

        return (T) value;
    }

    /**
     * Same conversion rules as the Class-based overload, selected by the schema type; every type
     * other than STRING, BOOLEAN and NUMBER throws.
     */
    public static java.io.Serializable castScalar(final JsonSchemaV7.Type type, Object value) {
        if (value == null) {
            return null;
        }

        switch (type) {
            case STRING:
                if (!(value instanceof String)) {
                    value = value.toString();
                }
                break;
            case BOOLEAN:
                if (!(value instanceof Boolean)) {
                    value = Boolean.parseBoolean(value.toString());
                }
                break;
            case NUMBER:
                if (!(value instanceof BigDecimal)) {
                    value = OpenAPIUtils.scalarToBigDecimal(value);
                }
                break;
            default:
                throw new IllegalArgumentException();
        }

        return (java.io.Serializable) value;
    }

    /**
     * Returns the cached helper or loads one. A checked loader failure is wrapped in
     * RuntimeException; runtime failures come through as Guava's UncheckedExecutionException. A
     * null id is rejected by the cache.
     */
    public AccountApiHelper get(final Long accountId) {
        try {
            return this.accountHelpers.get(accountId);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Finds the name and version registered for clientClazz, then selects the matching entry from
     * the account's API list. A missing list is treated as empty, which leads to the "no
     * compatible API" exception. For example, the v2.1 ClikApi class resolves to "clik" and 2.1.0.
     */
    public <T> T getAPIClient(final AbaCliKAccount account, final Class<T> clientClazz) throws Exception {
        final List<APIEntry> apis = accountManager.getSupportedAPIs(account);

        // map the API class to its name and supported version
        String apiName = null;
        Version apiVersionSupported = null;

        // If no class matches, apiName is left at the last key visited, but the null version check
        // below throws before apiName is used.
        for (Map.Entry<String, BiMap<Version, Class<?>>> supportedAPI : SUPPORTED_APIS.entrySet()) {
            apiName = supportedAPI.getKey();
            apiVersionSupported = supportedAPI.getValue().inverse().get(clientClazz);
            if (apiVersionSupported != null) {
                break;
            }
        }

        if (apiVersionSupported == null) {
            throw new IllegalArgumentException("API class not registered / unsupported: " + clientClazz);
        }

        // Only the one version registered for this class is offered as a candidate, so the result
        // can only be that version's entry.
        final APIEntry preferredAPI = SemVerMatcher.selectLatest(apiName,
                Collections.singletonList(apiVersionSupported),
                SemVerMatcher.MODE_STABLE,
                apis == null ? Collections.<APIEntry>emptyList() : apis);

        if (preferredAPI == null) {
            throw new IllegalArgumentException("no compatible API found for " + apiName + " " + apiVersionSupported);
        }

        Log.v(this.getClass().getName(), "selected API: " + preferredAPI.getName() + " : " + preferredAPI.getVersion());

        // The entry's URL is part of the key, so a changed URL produces a new client instead of
        // reusing the old one. Checked loader failures such as OAuthException arrive as
        // ExecutionException, which this method passes on.
        return (T) this.apiClients.get(new APICacheKey(account.getId(), clientClazz, preferredAPI.getUrl()));
    }

    /**
     * Cache key for apiClients; equality and hash use all three fields, so two keys differing only
     * in URL refer to different clients.
     */
    private static class APICacheKey {
        public final Class<?> apiClass;
        public final String apiPath;
        public final Long accountId;

        private APICacheKey(Long accountId, Class<?> apiClass, String apiPath) {
            this.apiClass = apiClass;
            this.apiPath = apiPath;
            this.accountId = accountId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            APICacheKey that = (APICacheKey) o;
            return java.util.Objects.equals(accountId, that.accountId) &&
                    java.util.Objects.equals(apiClass, that.apiClass) &&
                    java.util.Objects.equals(apiPath, that.apiPath);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(accountId, apiClass, apiPath);
        }

        @Override
        public String toString() {
            return "APICacheKey{" +
                    "accountId=" + accountId +
                    ", apiClass=" + apiClass +
                    ", apiPath='" + apiPath + '\'' +
                    '}';
        }
    }

    /**
     * Builds a new helper by reflection on every call, bypassing the cache. getConstructor finds
     * only a public constructor taking a Long. Any failure, including one from init(), is rethrown
     * as RuntimeException.
     */
    public <T extends AccountApiHelper> T get(final Class<T> helperClass, Long accountId) {
        try {
            final T accountHelper = helperClass.getConstructor(Long.class).newInstance(accountId);
            objectGraphHolder.getObjectGraph().inject(accountHelper);
            accountHelper.init();
            return accountHelper;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * An item without an account gets a single violation with an empty property path and no helper
     * lookup; every other item is validated by its account's helper.
     */
    public ValidationResult validate(final Context context, final Item item, final List<ItemProperty> properties, final int variant) {
        if (item.getAccountId() == null) {
            final ValidationResult validationResult = new ValidationResult();

            final SchemaViolation schemaViolation = new SchemaViolation();
            schemaViolation.propertyPath(Collections.emptyList());
            schemaViolation.nonLocalizedMessage("not associated with an account");
            validationResult.schemaViolations.add(schemaViolation);

            return validationResult;
        }

        return get(item.getAccountId()).validate(context, item, properties, variant);
    }

    /**
     * Groups the violations by property path and turns each one into a message from the
     * validation_errors bundle in the primary locale. The path is translated by the account helper
     * when accountId is set. With a translated path of "Amount" the line reads "Amount:
     * <message>"; a null or empty path leaves just the message.
     */
    public List<String> getLastErrors(final Context context, final Collection<SchemaViolation> violations, final Long accountId) {
        final HashMap<String, Set<MessageFactory.ErrorDescriptor>> coalesced = new HashMap<>();
        MessageFactory.coalesceErrors(coalesced, violations);

        // The bundle is loaded even when there are no violations, so a missing bundle fails every
        // call.
        final ResourceBundle bundle = ResourceBundle.getBundle(VALIDATION_MESSAGE_RESOURCE_BUNDLE_BASE_NAME, LocaleUtils.getPrimaryResourceLocale(context));
        final List<String> messages = new ArrayList<>();

        if (!coalesced.isEmpty()) {
            // The helper is fetched only when there is at least one error, which avoids loading
            // one for an empty result.
            final AccountApiHelper accountApiHelper = accountId != null ? get(accountId) : null;

            for (Map.Entry<String, Set<MessageFactory.ErrorDescriptor>> entry : coalesced.entrySet()) {
                final String rawPath = entry.getKey();

                final CharSequence path = (rawPath != null)
                        ? (accountApiHelper != null) ? accountApiHelper.getPropertyTranslation(context, rawPath) : rawPath
                        : null;

                for (MessageFactory.ErrorDescriptor error : entry.getValue()) {
                    final CharSequence message = MessageFactory.createMessage(bundle, error);
                    messages.add(((path != null && path.length() > 0) ? (path + ": ") : "") + message.toString());
                }
            }
        }

        return messages;
    }

    /**
     * Uses the violations that ItemManager keeps for the item.
     */
    public List<String> getLastErrors(final Context context, final Item item) {
        return getLastErrors(context, this.itemManager.getValidationError(item), item.getAccountId());
    }

    /**
     * Uses the violations that the given TripManager keeps for the trip.
     */
    public List<String> getLastErrors(final Context context, final Trip trip, final TripManager tripManager) {
        return getLastErrors(context, tripManager.getValidationError(trip), trip.getAccountId());
    }

    /**
     * Delegates to the helper of the enumerator's account, which loads that helper if it is not
     * cached.
     */
    public boolean isTimeSpanType(Enumerator enumerator) {
        return get(enumerator.getAccountId()).isTimeSpanType(enumerator);
    }
}
