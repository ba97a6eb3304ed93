/*
 * Keeps one circular zone (a center and a radius in meters) and draws it on a Google map as a
 * circle with a titled marker, zoomed to fit the radius. The center comes from the constructor,
 * setZoneLocation, a ZoneTrigger, or the device's last known location. That location is fetched
 * once the map is ready and again on setLocalLocation. Each mutator ends in refreshMap, which
 * draws only once both the map and a center exist, so values set before onMapReady appear when the
 * map arrives.
 */
package ch.abacus.android.abaclik2.activity.routing

import android.app.Activity
import android.content.Context
import ch.abacus.android.abaclik2.R
import ch.abacus.android.abaclik2.activity.zone.trigger.GeofenceDisabledUtils
import ch.abacus.android.abaclik2.data.ZoneTrigger
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.log10

class ZoneEditor : OnMapReadyCallback {

    private val context: Context
    private var selectedLocation: LatLng? = null
    private var currentLocation: LatLng? = null
    private var forceLocalLocation = false
    private var currentRadius = DEFAULT_RADIUS.toDouble()
    private var currentZoom = 17.0f
    var radiusLabel : String = ""
        private set

    private var map: GoogleMap? = null

    /**
     * Reading this property starts an asynchronous last-location request and yields nothing
     * itself. The context must be an Activity for the cast to succeed. A null fix falls back to
     * DEFAULT_MAP_VIEW_CENTER_LOCATION. The zone moves only when none is selected yet, or when
     * setLocalLocation asked for it and a real fix arrived. After a null fix the force flag stays
     * set.
     */
    private val currentPosition: Unit
        get() {
            FusedLocationProviderClient(context).lastLocation.addOnSuccessListener(
                    context as Activity
                ) { location ->
                currentLocation = if (location != null) {
                    LatLng(location.latitude, location.longitude)
                } else {
                    DEFAULT_MAP_VIEW_CENTER_LOCATION
                }
                if (selectedLocation == null || (forceLocalLocation && location != null)) {
                    forceLocalLocation = false
                    selectedLocation = currentLocation
                    refreshMap()
                }
            }
        }

    constructor(context: Context) {
        this.context = context
    }

    constructor(context: Context, selectedLocation: LatLng?) {
        this.context = context
        this.selectedLocation = selectedLocation
    }

    /**
     * Stores the map, then requests the device location. A center already known from the
     * constructor or a setter is drawn at once instead of waiting for that request.
     */
    override fun onMapReady(map: GoogleMap?) {
        if (map != null) {
            this.map = map
            this.map?.mapType = GoogleMap.MAP_TYPE_NORMAL
            currentPosition
            if (selectedLocation != null) {
                refreshMap()
            }
        }
    }

    val zoneLocation: LatLng?
        get() = selectedLocation

    fun setZoneLocation(location: LatLng?) {
        selectedLocation = location
        refreshMap()
    }

    var zoneRadius: Double
        get() = currentRadius
        set(radius) {
            currentRadius = radius
            // Formats the whole meters with the default locale's grouping, so 1500.7 becomes 1,500
            // in an English locale. The label becomes the marker title on the next redraw.
            val format = (NumberFormat.getInstance(Locale.getDefault()) as DecimalFormat).format(
                currentRadius.toInt()
            )
            radiusLabel = context.getString(R.string.label_geofence_radius, format)!!
            refreshMap()
        }

    fun setZoneTrigger(trigger: ZoneTrigger?) {
        if (trigger != null) {
            // The dialog is shown for every non-null trigger, before the zone moves to it. The
            // radius is cut to whole meters.
            GeofenceDisabledUtils.showGeoFenceDisabledDialog(context)
            val lat = trigger.geofenceLatitude.toDouble()
            val lng = trigger.geofenceLongitude.toDouble()
            setZoneTrigger(LatLng(lat, lng), trigger.geofenceRadius.toInt().toDouble())
        }
    }

    fun setLocalLocation() {
        forceLocalLocation = true
        currentPosition
    }

    /**
     * Sets currentRadius directly rather than through zoneRadius, so radiusLabel keeps its
     * previous text.
     */
    private fun setZoneTrigger(geofenceLocation: LatLng?, geofenceRadius: Double) {
        selectedLocation = geofenceLocation
        currentRadius = geofenceRadius
        refreshMap()
    }

    private fun refreshMap() {
        if (selectedLocation != null && map != null) {
            // Clearing first removes the previous circle and marker, so the map shows a single
            // zone.
            map!!.clear()
            val options = CircleOptions()
            options.center(selectedLocation)
            options.radius(currentRadius)
            options.strokeColor(0x66FFA500)
            options.fillColor(0x33FFA500)
            map!!.addCircle(options)
            val markerOptions = MarkerOptions()
            markerOptions.position(selectedLocation!!)
            markerOptions.title(radiusLabel)
            val marker = map!!.addMarker(markerOptions)
            marker?.showInfoWindow()
            // Zoom out one whole level for every doubling of the radius beyond 25 m
            currentZoom = 19f - (log10(currentRadius / 25) / log10(2.0)).toInt()
            // Worked values: radius 100 gives 19 - 2 = 17. Radius 1000 gives log2 of 40 = 5.32,
            // truncated to 5, so 14. Radius 10 gives -1.32, truncated toward zero to -1, so 20.
            map!!.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLocation, currentZoom))
        }
    }

    companion object {
        const val MINIMUM_RADIUS = 10
        /**
         * DEFAULT_RADIUS seeds currentRadius and is in meters, the unit CircleOptions.radius
         * takes.
         */
        const val DEFAULT_RADIUS = 100
        const val MAXIMUM_RADIUS = 1000
        val DEFAULT_MAP_VIEW_CENTER_LOCATION = LatLng(26.487007, -6.01652)
    }
}
