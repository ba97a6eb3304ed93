/*
 * Builds a Retrofit ApiDiscoveryApi service: the base URL and path are joined and normalized into
 * the client's base URL, then the HTTP client receives timeouts and interceptors from settings
 * before the service is created.
 */
package ch.abacus.api.impl.discovery.v1;

import ch.abacus.api.common.retrofit2.OkHttpConfig;
import ch.abacus.api.gen.discovery.v1.client.retrofit2.api.ApiDiscoveryApi;
import ch.abacus.api.gen.discovery.v1.client.retrofit2.handler.ApiClient;
import ch.abacus.auth.client.Settings;

import java.net.URI;
import java.util.List;

import okhttp3.Interceptor;

/**
 * Factory for creation of {@link ApiDiscoveryApi} instances.
 */
public class ApiClientFactory {

    /**
     * Null settings fall back to a default Settings instance.
     */
    public static ApiDiscoveryApi getApiDiscoveryApi(String baseUrl, String path, Settings settings, List<Interceptor> interceptors) {
        if (settings == null) {
            settings = new Settings();
        }

        String basePath = URI.create(baseUrl + "/" + path).normalize().toASCIIString();
        ApiClient client = new ApiClient();
        client.getAdapterBuilder().baseUrl(basePath);
        OkHttpConfig.setHttpClientConfiguration(client.getOkBuilder(), settings, interceptors);
        return client.createService(ApiDiscoveryApi.class);
    }

    /**
     * Passes null interceptors, so only the configuration from settings applies.
     */
    public static ApiDiscoveryApi getApiDiscoveryApi(String baseUrl, String path, Settings settings) {
        return getApiDiscoveryApi(baseUrl, path, settings, null);
    }

}
