package ch.abacus.api.gen.proj.v1.client.retrofit2.handler;

import ch.abacus.api.gen.proj.v1.client.retrofit2.handler.auth.OAuth;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit services of the API. The base URL is set through
 * {@link #getAdapterBuilder()}; authorizations and further settings go into the OkHttp builder
 * before {@link #createService(Class)} is called.
 */
public class ApiClient {

  private Map<String, Interceptor> apiAuthorizations;
  private OkHttpClient.Builder okBuilder;
  private Retrofit.Builder adapterBuilder;
  private Gson gson;

  public ApiClient() {
    apiAuthorizations = new LinkedHashMap<String, Interceptor>();
    createDefaultAdapter();
  }

  public void createDefaultAdapter() {
    gson = new Gson();
    okBuilder = new OkHttpClient.Builder();

    String baseUrl = "https://localhost/api/proj-employee/v1";
    if (!baseUrl.endsWith("/")) {
      baseUrl = baseUrl + "/";
    }

    adapterBuilder = new Retrofit.Builder()
      .baseUrl(baseUrl)
      .addConverterFactory(new ByteArrayConverterFactory())
      .addConverterFactory(ScalarsConverterFactory.create())
      .addConverterFactory(GsonConverterFactory.create(gson));
  }

  /**
   * A new service proxy over a client built from the current OkHttp builder.
   */
  public <S> S createService(Class<S> serviceClass) {
    return adapterBuilder
      .client(okBuilder.build())
      .build()
      .create(serviceClass);
  }

  /**
   * Helper method to pre-set the oauth access token of the first oauth found in the apiAuthorizations (there should be only one)
   * @param accessToken Access token
   * @return ApiClient
   */
  public ApiClient setAccessToken(String accessToken) {
    for (Interceptor apiAuthorization : apiAuthorizations.values()) {
      if (apiAuthorization instanceof OAuth) {
        OAuth oauth = (OAuth) apiAuthorization;
        oauth.setAccessToken(accessToken);
        return this;
      }
    }
    return this;
  }

  /**
   * Adds an authorization to be used by the client
   * @param authName Authentication name
   * @param authorization Authorization interceptor
   * @return ApiClient
   */
  public ApiClient addAuthorization(String authName, Interceptor authorization) {
    if (apiAuthorizations.containsKey(authName)) {
      throw new RuntimeException("auth name \"" + authName + "\" already in api authorizations");
    }
    apiAuthorizations.put(authName, authorization);
    okBuilder.addInterceptor(authorization);
    return this;
  }

  public Retrofit.Builder getAdapterBuilder() {
    return adapterBuilder;
  }

  public OkHttpClient.Builder getOkBuilder() {
    return okBuilder;
  }

  /**
   * Reads a byte[] response body as the raw bytes, for downloads such as PDF reports.
   */
  private static class ByteArrayConverterFactory extends Converter.Factory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
      if (type != byte[].class) {
        return null;
      }
      return new Converter<ResponseBody, byte[]>() {
        @Override
        public byte[] convert(ResponseBody value) throws IOException {
          try {
            return value.bytes();
          } finally {
            value.close();
          }
        }
      };
    }
  }
}
