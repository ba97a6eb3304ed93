/*
 * Fetches driving routes between two coordinates from a directions service reached through a
 * configured proxy URL, and turns the JSON reply into Route objects holding a distance and a list
 * of points. The constructor builds a Retrofit client whose call returns the raw body as a String,
 * which is then parsed by hand with org.json. Callers register a listener, then call getRoute or
 * getRoutes. Results and errors arrive asynchronously from the enqueued callback and are delivered
 * only through that listener.
 */
package ch.abacus.android.abaclik2.geo.geocoding.googleproxy

import android.content.Context
import ch.abacus.android.abaclik2.R
import com.google.maps.android.PolyUtil
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import java.util.Locale

class GoogleDirectionsProxy(context: Context) {

    /**
     * Read only in init; when true, an OkHttp client that logs full request and response bodies is
     * installed.
     */
    private var DEBUG = false
    private val BASE_URL = context.getString(R.string.url_googleproxy) + "/maps/api/directions/"
    private val apiKey = context.getString(R.string.key_googleproxy)
    private var language: String

    private val retrofit: Retrofit
    private val apiLib: ApiLibrary

    private var onAPICallListener: OnAPICallListener? = null

    init {
        val retroBuilder = Retrofit.Builder()

        retroBuilder.baseUrl(BASE_URL)

        // Retrofit tries converter factories in order, so the scalars factory claims Call<String>
        // and hands back the unparsed body.
        retroBuilder.addConverterFactory(ScalarsConverterFactory.create())
        retroBuilder.addConverterFactory(GsonConverterFactory.create())

        if (DEBUG) {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY

            val httpClient = OkHttpClient.Builder()
            httpClient.addInterceptor(logging)

            retroBuilder.client(httpClient.build())
        }

        val defaultLanguage = Locale.getDefault().language
        // If the default locale reports a blank language, "en" is sent instead.
        language = if(defaultLanguage.isNotBlank()) Locale.getDefault().language else "en"

        retrofit = retroBuilder.build()
        apiLib = retrofit.create(ApiLibrary::class.java)
    }

    interface OnAPICallListener {
        fun onCallError(errorMessage: String)
        fun onRoutesFound(routes: ArrayList<Route>)
    }

    fun setOnAPICallListener(onAPICallListener: OnAPICallListener?) {
        this.onAPICallListener = onAPICallListener
    }

    /**
     * With a limit of 1, the request asks for no alternatives and only the first returned route is
     * kept.
     */
    fun getRoute(origin: Coords, destination: Coords) {
        getRoutes(origin, destination, 1)
    }

    fun getRoutes(origin: Coords, destination: Coords, limit: Int = 5) {
        val call = apiLib.getRoute(origin.getCoordsStr(), destination.getCoordsStr(), "driving", if (limit > 1) "true" else "false", language, apiKey)

        call.enqueue(object : retrofit2.Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // If no listener is set when the reply arrives, the body is not parsed and nothing
                // is reported.
                if (onAPICallListener != null) {
                    try {
                        val routes = ArrayList<Route>()

                        var route: Route
                        var jsonLegs: JSONArray
                        var jsonSteps: JSONArray

                        var resAll = JSONObject(response.body())
                        var jsonRoutes = resAll.getJSONArray("routes")

                        // A limit of zero or less is treated as 1. For example, with limit 2 and
                        // three routes returned, the counter drops to 1, 0, then -1, so the third
                        // route is skipped.
                        var criticalLimit = if(limit<1) 1 else limit
                        for (i in 0 until jsonRoutes.length()) {
                            criticalLimit--
                            if(criticalLimit<0) break //only gather routes up to user defined limit

                            route = Route()

                            jsonLegs = jsonRoutes.getJSONObject(i).getJSONArray("legs")
                            // Only the first leg's distance "value" is read.
                            route.distance = jsonLegs.getJSONObject(0).getJSONObject("distance").getInt("value")
                            route.polyline = jsonRoutes.getJSONObject(i).getJSONObject("overview_polyline").getString("points")

                            // If the encoded overview line is absent or empty, the start location
                            // of each step in the first leg is used as the point list instead.
                            if (route.polyline==null || route.polyline!!.isEmpty()) {
                                jsonSteps = jsonLegs.getJSONObject(0).getJSONArray("steps")

                                for (j in 0 until jsonSteps.length()) {
                                    route.points.add(Coords(jsonSteps.getJSONObject(j).getJSONObject("start_location").getDouble("lat"), jsonSteps.getJSONObject(j).getJSONObject("start_location").getDouble("lng")))
                                }
                            } else {
                                val decodedPoints = PolyUtil.decode(route.polyline)
                                for (point in decodedPoints) route.points.add(Coords(point.latitude, point.longitude))
                            }

                            routes.add(route)
                        }

                        onAPICallListener?.onRoutesFound(routes)

                    } catch (e: Exception) {
                        handleError(e.message)
                    }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                // Calling toString on a null message yields the text "null", so the "Unspecified."
                // fallback is not reached from this path.
                handleError(t.message.toString())
            }
        })
    }

    /**
     * Every error reaches the listener prefixed with "Error! "; a null text becomes
     * "Unspecified.".
     */
    private fun handleError(errorText: String?) {
        var msg = errorText
        if(msg == null) msg = "Unspecified."
        onAPICallListener?.onCallError("Error! $msg")
    }

    data class Route(
        var distance: Int = 0,
        var polyline: String? = null,
        var points: ArrayList<Coords> = ArrayList()
    )

    data class Coords(var latitude: Double, var longitude: Double) {
        /**
         * Produces "lat,lng" from Kotlin's Double formatting. For example, 47.1 and 8.5 become
         * "47.1,8.5".
         */
        fun getCoordsStr(): String {
            return "$latitude,$longitude"
        }
    }


    /**
     * The "json" path is resolved against BASE_URL, which ends in "/maps/api/directions/".
     */
    private interface ApiLibrary {
        @GET("json")
        fun getRoute(@Query("origin") origin: String, @Query("destination") destination: String, @Query("mode") mode: String, @Query("alternatives") alternatives: String, @Query("language") language: String, @Query("key") key: String): Call<String>
    }

}
