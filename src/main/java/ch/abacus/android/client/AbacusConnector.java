/*
 * Talks to the directory service through AbacusRestClient to fetch a client's entry and its app
 * configurations, and answers connectivity checks. The environment-based getClientEntry wraps the
 * single-URI lookup in a Failover.Operation and hands it to Failover.callWithFailover along with
 * that environment's list of directory URLs from Configuration. getAccountConfig calls
 * getAppConfigs, which reuses a cached JSON configuration when its tag equals the reference's tag
 * and downloads it otherwise. It then recomputes the default and current selections on the
 * AccountConfig it was given. The static network helpers read ConnectivityManager's active network
 * and need only a Context.
 */
package ch.abacus.android.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import ch.abacus.android.client.dto.AccountConfig;
import ch.abacus.android.client.dto.ConfigurationMap;
import ch.abacus.android.client.dto.directory.DirectoryClientResponse;

import com.google.common.base.Strings;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.util.UriComponentsBuilder;

public class AbacusConnector {

    private static final String TAG = AbacusConnector.class.getName();

    /**
     * Shared by every request this connector makes; the no-arg constructor creates a fresh
     * AbacusRestClient.
     */
    protected final AbacusRestClient m_RestClient;

    public AbacusConnector(final AbacusRestClient restClient) {
        m_RestClient = restClient;
    }

    public AbacusConnector() {
        this(new AbacusRestClient());
    }

    public AbacusRestClient getRestClient() {
        return m_RestClient;
    }

    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        final boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        return isConnected;
    }

    public static boolean isWifiConnectionActiveAndConnected(final  Context context) {
        return isConnectionTypeActiveAndConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Returns the active network's connected state only when its type equals one of the given
     * types; no types, no active network or no match all give false. Example: with Wi-Fi active,
     * passing TYPE_MOBILE and TYPE_WIFI returns whether Wi-Fi is connected.
     */
    public static boolean isConnectionTypeActiveAndConnected(final Context context, final int... connectionTypes) {
        if (connectionTypes.length > 0) {
            final ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                final int connectionType = activeNetwork.getType();
                for (int activeConnectionType : connectionTypes) {
                    if (connectionType == activeConnectionType) {
                        return activeNetwork.isConnected();
                    }
                }
            }
        }
        return false;
    }

    public DirectoryClientResponse getClientEntry(final URI directoryEnvUri, final String amid) {
        final URI getClientInfoUri;
        try {
            final UriComponentsBuilder clientInfoUriBuilder = UriComponentsBuilder.newInstance();
            clientInfoUriBuilder.uri(directoryEnvUri);
            clientInfoUriBuilder.pathSegment("clients",
                    URLEncoder.encode(amid, StandardCharsets.UTF_8.name()));
            getClientInfoUri = clientInfoUriBuilder.build().toUri();
        } catch (final UnsupportedEncodingException ex) {
            // UTF-8 is always supported, so this catch only satisfies the checked exception.
            throw new IllegalStateException(ex);
        }

        final ResponseEntity<DirectoryClientResponse> response =
                m_RestClient.exchange(getClientInfoUri, HttpMethod.GET, null, DirectoryClientResponse.class);

        // The body is returned as is, so an empty response gives null.
        return response.getBody();
    }

    public DirectoryClientResponse getClientEntry(final Context context, final Configuration.Environment environment, final String amid) throws Exception {
        // A null or empty amid is rejected before any network call.
        if (Strings.isNullOrEmpty(amid)) {
            throw new IllegalArgumentException("amid is null or blank");
        }

        // Each URI that Failover passes in is fed to the single-URI getClientEntry with the same
        // amid.
        final Failover.Operation<DirectoryClientResponse, URI> getClientEntry = new Failover.Operation<DirectoryClientResponse, URI>() {
            @Override
            public DirectoryClientResponse call(final URI uri) throws Exception {
                return getClientEntry(uri, amid);
            }
        };

        final DirectoryClientResponse directoryClientResponse = Failover.callWithFailover(context, Configuration.ABASKY_DIRECTORY_ENVIRONMENTS.get(environment), getClientEntry);
        // A null result from the failover call becomes an exception, so callers never receive
        // null.
        if (directoryClientResponse == null) {
            throw new Exception("amid is null or blank");
        }

        return directoryClientResponse;
    }

    /**
     * The result holds only the references in appConfigs; cached entries whose ids are no longer
     * referenced are dropped, and a repeated uniqueId keeps the last entry.
     */
    public ConfigurationMap getAppConfigs(final URI directoryEnvUri, List<DirectoryClientResponse.AppConfigRef> appConfigs, ConfigurationMap localAppConfigurations) {
        final ConfigurationMap newAppConfigurations = new ConfigurationMap();
        for (DirectoryClientResponse.AppConfigRef appConfigRef : appConfigs) {
            JsonObject appConfig = null;
            if (localAppConfigurations != null) {
                appConfig = localAppConfigurations.get(appConfigRef.uniqueId);
            }

            // A download happens when there is no cached entry, the reference has no tag, the
            // cached JSON has no tag, or the tags differ. Example: cached tag "7" with reference
            // tag "7" reuses the cache, while reference tag "8" fetches appConfigs/{id}.
            if (appConfig == null || appConfigRef.tag == null || !appConfig.has("tag") || !Objects.equals(appConfigRef.tag, appConfig.get("tag").getAsString())) {
                final URI getAppConfigsUri;
                try {
                    final UriComponentsBuilder appConfigsUriBuilder = UriComponentsBuilder.newInstance();
                    appConfigsUriBuilder.uri(directoryEnvUri);
                    appConfigsUriBuilder.pathSegment("appConfigs",
                            URLEncoder.encode(appConfigRef.uniqueId, StandardCharsets.UTF_8.name()));
                    getAppConfigsUri = appConfigsUriBuilder.build().toUri();
                } catch (final UnsupportedEncodingException ex) {
                    throw new IllegalStateException(ex);
                }

                final ResponseEntity<JsonObject> configResponse =
                        m_RestClient.exchange(getAppConfigsUri, HttpMethod.GET, null,
                                JsonObject.class);

                appConfig = configResponse.getBody();
            }
            // Tag problems are only logged; the configuration is stored either way.
            if (!appConfig.has("tag")) {
                Log.w(TAG, "missing configuration tag");
            } else {
                if (!Objects.equals(appConfigRef.tag, appConfig.get("tag").getAsString())) {
                    Log.w(TAG, "mismatching configuration tag");
                }
            }
            newAppConfigurations.put(appConfigRef.uniqueId, appConfig);
        }
        return newAppConfigurations;
    }

    public AccountConfig getAccountConfig(final URI directoryEnvUri, final List<DirectoryClientResponse.AppConfigRef> appConfigs, final AccountConfig oldAccountConfig) {
        // A given oldAccountConfig is updated in place and returned, so anyone holding it sees the
        // new values.
        AccountConfig accountConfig = oldAccountConfig;
        if (accountConfig == null) {
            accountConfig = new AccountConfig();
        }

        if (appConfigs != null) {
            accountConfig.configurations = getAppConfigs(directoryEnvUri, appConfigs, accountConfig.configurations);
        } else {
            // Without references the configurations become empty, so no default is set and any
            // current selection is cleared below.
            accountConfig.configurations = new ConfigurationMap();
        }

        // The default is recomputed on every call: the first primary reference whose configuration
        // is present wins; otherwise it stays null.
        accountConfig.defaultConfig = null;
        if (appConfigs != null) {
            for (DirectoryClientResponse.AppConfigRef appConfigRef : appConfigs) {
                if (appConfigRef.primary) {
                    if (accountConfig.configurations.containsKey(appConfigRef.uniqueId)) {
                        accountConfig.defaultConfig = new JsonPrimitive(appConfigRef.uniqueId);
                        break;
                    }
                }
            }
        }

        // A current selection that points to a configuration that no longer exists is reset to
        // null; a JsonNull value is left untouched.
        if (accountConfig.currentConfig != null && !accountConfig.currentConfig.isJsonNull()) {
            if (!accountConfig.configurations.containsKey(accountConfig.currentConfig.getAsString())) {
                accountConfig.currentConfig = null;
            }
        }

        return accountConfig;
    }
}
