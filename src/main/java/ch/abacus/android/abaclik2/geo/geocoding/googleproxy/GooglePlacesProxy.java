/*
 * Wraps two endpoints of a place-search proxy, called asynchronously through Retrofit with raw
 * response bodies. getSuggestions sends a search text and getPlace a chosen place id, each
 * together with the device language, the key and the current session token. Each response is read
 * to a string, its status field is checked and the JSON is parsed into GoogleSuggestion or
 * GooglePlace objects for the listener; HTTP, status and parse failures go to onCallError.
 * getPlace replaces the session token, so suggestions requested after it start a new session.
 */
package ch.abacus.android.abaclik2.geo.geocoding.googleproxy;

import android.content.Context;

import ch.abacus.android.abaclik2.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Place search through the Google proxy (R.string.url_googleproxy, key R.string.key_googleproxy):
 * suggestions for a search text (place autocomplete) and the details of a chosen place. Results
 * are delivered to the {@link OnAPICallListener} on the main thread.
 */
public class GooglePlacesProxy {

    /**
     * The suggestions of one search session share a session token, which the details request of
     * the chosen place ends.
     */
    private UUID sessionToken = UUID.randomUUID();

    /**
     * Fixed at construction from resources and the default locale, and sent with every request.
     */
    private final String apiKey;
    private final String language;
    private final ApiLibrary apiLib;

    private OnAPICallListener onAPICallListener;

    public GooglePlacesProxy(Context context) {
        // Retrofit needs a base URL ending in "/"; the endpoints are relative to the places path.
        final String baseUrl = context.getString(R.string.url_googleproxy) + "/maps/api/place/";
        apiKey = context.getString(R.string.key_googleproxy);
        // An empty language in the default locale falls back to "en".
        final String lang = Locale.getDefault().getLanguage();
        language = lang.isEmpty() ? "en" : lang;
        // No converter is registered, so the endpoints return raw ResponseBody objects and all
        // JSON parsing is done in this class.
        apiLib = new Retrofit.Builder().baseUrl(baseUrl).build().create(ApiLibrary.class);
    }

    /**
     * getSuggestions reports through onRawPredictionsFound, onPredictionsFound and onCallError,
     * and getPlace through onPlaceFound and onCallError.
     */
    public interface OnAPICallListener {
        void onPlaceFound(GooglePlace place);

        void onPredictionsFound(List<GoogleSuggestion> suggestions);

        void onNearbyFound(UUID sid, ResponseBody response);

        void onRawPredictionsFound(ResponseBody response);

        void onCallError(String msg);
    }

    /**
     * A suggestion: the main text as label, the rest of the description as sublabel.
     */
    public static class GoogleSuggestion {
        private final String label;
        private final String sublabel;
        private final String placeId;

        public GoogleSuggestion(String label, String sublabel, String placeId) {
            this.label = label;
            this.sublabel = sublabel;
            this.placeId = placeId;
        }

        public String getLabel() {
            return label;
        }

        public String getSublabel() {
            return sublabel;
        }

        public String getPlaceId() {
            return placeId;
        }

        @Override
        public String toString() {
            // Only the label is returned, so displays that rely on the string form show the main
            // text without the sublabel.
            return label;
        }
    }

    /**
     * A place with its name and position.
     */
    public static class GooglePlace {
        private final String name;
        private final double lat;
        private final double lng;

        public GooglePlace(String name, double lat, double lng) {
            this.name = name;
            this.lat = lat;
            this.lng = lng;
        }

        public String getName() {
            return name;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    public void setOnAPICallListener(OnAPICallListener onAPICallListener) {
        this.onAPICallListener = onAPICallListener;
    }

    /**
     * Looks up suggestions for the search text; the listener gets the raw response and the parsed
     * suggestions.
     */
    public void getSuggestions(String input) {
        // Sends the current session token without changing it, so successive suggestion calls
        // share one token until getPlace.
        apiLib.autocomplete(input, language, sessionToken.toString(), apiKey).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The listener is read once, when the response arrives, so a listener cleared
                // while the call is in flight is not called.
                final OnAPICallListener listener = onAPICallListener;
                if (listener == null) {
                    return;
                }
                try {
                    // A body can be read only once, so it is buffered as a string and a new JSON
                    // body is built from that string for the raw callback before parsing.
                    final String body = readBody(response);
                    final ResponseBody raw = ResponseBody.create(body, MediaType.get("application/json"));
                    listener.onRawPredictionsFound(raw);

                    final JSONObject json = new JSONObject(body);
                    // The raw callback has already fired, so a listener can receive both raw
                    // predictions and an error for the same response.
                    checkStatus(json);
                    final List<GoogleSuggestion> suggestions = new ArrayList<>();
                    final JSONArray predictions = json.optJSONArray("predictions");
                    if (predictions != null) {
                        for (int i = 0; i < predictions.length(); i++) {
                            final JSONObject prediction = predictions.getJSONObject(i);
                            final JSONObject formatting = prediction.optJSONObject("structured_formatting");
                            final String description = prediction.optString("description", null);
                            // The label prefers structured_formatting.main_text and falls back to
                            // the whole description; {description "Main St 1, Town", main_text
                            // "Main St 1", secondary_text "Town"} gives label "Main St 1" and
                            // sublabel "Town".
                            final String label = formatting != null ? formatting.optString("main_text", description) : description;
                            final String sublabel = formatting != null ? formatting.optString("secondary_text", null) : null;
                            suggestions.add(new GoogleSuggestion(label, sublabel, prediction.optString("place_id", null)));
                        }
                    }
                    // ZERO_RESULTS or a missing predictions array delivers an empty list.
                    listener.onPredictionsFound(suggestions);
                } catch (IOException | JSONException e) {
                    // HTTP failures, error statuses and malformed JSON all end here with the
                    // exception message.
                    listener.onCallError(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures and cancelled calls arrive here instead of in onResponse.
                if (onAPICallListener != null) {
                    onAPICallListener.onCallError(t.getMessage());
                }
            }
        });
    }

    /**
     * Looks up name and position of a place; this ends the current search session.
     */
    public void getPlace(String placeId) {
        // The old token is captured before it is replaced, so this details request closes the old
        // session while later suggestions start a fresh one.
        final String token = sessionToken.toString();
        sessionToken = UUID.randomUUID();
        apiLib.details(placeId, "name,geometry", language, token, apiKey).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                final OnAPICallListener listener = onAPICallListener;
                if (listener == null) {
                    return;
                }
                try {
                    final JSONObject json = new JSONObject(readBody(response));
                    checkStatus(json);
                    // result.geometry.location with lat and lng is required, and getJSONObject or
                    // getDouble throws JSONException when any of them is missing; only the name
                    // may be absent and becomes null.
                    final JSONObject result = json.getJSONObject("result");
                    final JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                    listener.onPlaceFound(new GooglePlace(
                            result.optString("name", null),
                            location.getDouble("lat"),
                            location.getDouble("lng")));
                } catch (IOException | JSONException e) {
                    listener.onCallError(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (onAPICallListener != null) {
                    onAPICallListener.onCallError(t.getMessage());
                }
            }
        });
    }

    private static String readBody(Response<ResponseBody> response) throws IOException {
        // A non-2xx code or an empty body becomes an IOException carrying the status line, e.g.
        // "HTTP 403 Forbidden".
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("HTTP " + response.code() + " " + response.message());
        }
        // try-with-resources closes the body after it has been read.
        try (ResponseBody body = response.body()) {
            return body.string();
        }
    }

    /**
     * The proxy answers HTTP 200 with a status field; anything but OK and ZERO_RESULTS is an error.
     */
    private static void checkStatus(JSONObject json) throws IOException {
        // A missing status field counts as OK.
        final String status = json.optString("status", "OK");
        if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
            // The error message, when present, is appended to the status, e.g. status
            // INVALID_REQUEST with error_message "x" gives "INVALID_REQUEST: x".
            throw new IOException(status + (json.has("error_message") ? ": " + json.optString("error_message") : ""));
        }
    }

    /**
     * Paths are relative to the base URL, so autocomplete resolves to the proxy URL followed by
     * /maps/api/place/autocomplete/json, with each parameter sent as a URL-encoded query
     * parameter.
     */
    private interface ApiLibrary {
        @GET("autocomplete/json")
        Call<ResponseBody> autocomplete(@Query("input") String input, @Query("language") String language,
                                        @Query("sessiontoken") String sessionToken, @Query("key") String key);

        @GET("details/json")
        Call<ResponseBody> details(@Query("place_id") String placeId, @Query("fields") String fields,
                                   @Query("language") String language, @Query("sessiontoken") String sessionToken,
                                   @Query("key") String key);
    }
}
