package ch.abacus.api.gen.discovery.v1.client.retrofit2.handler;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit services of the API. The base URL is set through
 * {@link #getAdapterBuilder()}; further settings go into the OkHttp builder before
 * {@link #createService(Class)} is called.
 */
public class ApiClient {

  private OkHttpClient.Builder okBuilder;
  private Retrofit.Builder adapterBuilder;
  private Gson gson;

  public ApiClient() {
    createDefaultAdapter();
  }

  public void createDefaultAdapter() {
    gson = new Gson();
    okBuilder = new OkHttpClient.Builder();

    String baseUrl = "https://localhost/api/discovery/v1";
    if (!baseUrl.endsWith("/")) {
      baseUrl = baseUrl + "/";
    }

    adapterBuilder = new Retrofit.Builder()
      .baseUrl(baseUrl)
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

  public Retrofit.Builder getAdapterBuilder() {
    return adapterBuilder;
  }

  public OkHttpClient.Builder getOkBuilder() {
    return okBuilder;
  }
}
