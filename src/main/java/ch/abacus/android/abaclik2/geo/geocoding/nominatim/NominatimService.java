/*
 * Runs reverse geocoding in the background and posts the mapped address on the event bus. Callers
 * start the service with the intent from the factory method, and each intent is handled on the
 * service's worker thread. That thread calls the reverse endpoint synchronously through a Retrofit
 * client built anew for each request, so a changed environment preference applies to the next
 * request. Failures and empty answers are only logged, so subscribers receive nothing in those
 * cases.
 */
package ch.abacus.android.abaclik2.geo.geocoding.nominatim;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.configuration.CommonEnvironmentConfiguration;
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoObjectDto;
import ch.abacus.android.abaclik2.geo.mapping.GeoObjectMapper;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.lib.injection.ObjectGraphHolder;

import java.io.IOException;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Reverse geocoding with a Nominatim server: finds the address at a position and posts it as
 * {@link GeoObjectDto} on the event bus. With the mock environment selected the server is the local
 * mock server, otherwise the public Nominatim service.
 */
public class NominatimService extends IntentService {

    private static final String TAG = NominatimService.class.getName();

    private static final String NOMINATIM_URL = "https://nominatim.openstreetmap.org/";
    private static final String NOMINATIM_MOCK_URL = CommonEnvironmentConfiguration.ABASKY_MOCK + "/nominatim/";

    /**
     * Action and extra keys are prefixed with the class name so they do not clash with keys of
     * other intents.
     */
    private static final String ACTION_REVERSE_GEOCODING = TAG + ":reverseGeocoding";
    private static final String EXTRA_LATITUDE = TAG + ":latitude";
    private static final String EXTRA_LONGITUDE = TAG + ":longitude";

    @Inject
    EventBus eventBus;

    @Inject
    AbaCliKPreferenceManager preferenceManager;

    public NominatimService() {
        super(NominatimService.class.getSimpleName());
    }

    public static Intent createReverseGeocodingIntent(Context context, double latitude, double longitude) {
        final Intent intent = new Intent(context, NominatimService.class);
        intent.setAction(ACTION_REVERSE_GEOCODING);
        intent.putExtra(EXTRA_LATITUDE, latitude);
        intent.putExtra(EXTRA_LONGITUDE, longitude);
        return intent;
    }

    /**
     * Injection happens here, before any intent is handled, because onHandleIntent and createApi
     * use the injected event bus and preference manager.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ((ObjectGraphHolder) getApplication()).getObjectGraph().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_REVERSE_GEOCODING.equals(intent.getAction())) {
            return;
        }
        // NaN marks a missing extra, since no real coordinate is NaN; an intent lacking either
        // coordinate is dropped.
        final double latitude = intent.getDoubleExtra(EXTRA_LATITUDE, Double.NaN);
        final double longitude = intent.getDoubleExtra(EXTRA_LONGITUDE, Double.NaN);
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return;
        }

        try {
            // The call blocks, which is allowed here because the worker thread is not the main
            // thread; it asks for JSON with address details in the device's language.
            final Response<NominatimResult> response = createApi()
                    .reverse("json", latitude, longitude, 1, Locale.getDefault().getLanguage())
                    .execute();
            final NominatimResult result = response.body();
            // A non-success status, an empty body or a result without an address each end the
            // request without posting.
            if (!response.isSuccessful() || result == null || result.address == null) {
                Log.w(TAG, "no address for " + latitude + "," + longitude + ": HTTP " + response.code());
                return;
            }
            final GeoObjectDto geoObject = GeoObjectMapper.makeDto(result);
            if (!geoObject.isEmpty()) {
                eventBus.post(geoObject);
            }
        } catch (IOException | RuntimeException e) {
            // Network errors and runtime exceptions, such as those from JSON conversion or
            // mapping, are logged instead of ending the service.
            Log.e(TAG, "reverse geocoding failed", e);
        }
    }

    private NominatimApi createApi() {
        // Only a stored environment equal to the mock value selects the mock server; any other
        // value selects the public service.
        final boolean mock = getString(R.string.pref_value_abasky_environment_mock)
                .equals(preferenceManager.getString(R.string.pref_key_abasky_environment));
        // Nominatim's usage policy asks every client to identify itself.
        final String userAgent = getPackageName();
        // The interceptor adds the User-Agent header to every request this client sends.
        final OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    final Request request = chain.request().newBuilder().header("User-Agent", userAgent).build();
                    return chain.proceed(request);
                })
                .build();
        // Gson fills the result by field names and their SerializedName annotations.
        return new Retrofit.Builder()
                .baseUrl(mock ? NOMINATIM_MOCK_URL : NOMINATIM_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(NominatimApi.class);
    }

    private interface NominatimApi {
        @GET("reverse")
        Call<NominatimResult> reverse(@Query("format") String format, @Query("lat") double latitude,
                                      @Query("lon") double longitude, @Query("addressdetails") int addressDetails,
                                      @Query("accept-language") String language);
    }
}
