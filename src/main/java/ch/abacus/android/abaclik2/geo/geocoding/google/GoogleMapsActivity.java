/*
 * Lets the user pick a start point, and optionally a destination, on a map, look up driving routes
 * between them, and return the chosen points and distance to the caller as a result Intent.
 * Callers build the launch Intent with createLbsIntent, and onCreate reads those extras, wires the
 * buttons, and places any given waypoints once the map is ready. Waypoints live in a two-slot
 * array indexed by LOCATION_START and LOCATION_END. setWaypoint fills a slot and drops a marker,
 * updateMap asks DirectionsHelper for routes when both slots are filled, and showRoutes draws up
 * to MAX_ROUTES polylines and lets a map tap pick one. setRoute packs the start, plus the
 * destination and distance when a route is selected, into the result, while back yields
 * RESULT_CANCELED and a missing location permission falls back to a fixed default start.
 */
package ch.abacus.android.abaclik2.geo.geocoding.google;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.display.DisplayPermissions;
import ch.abacus.android.abaclik2.geo.geocoding.googleproxy.AbaAutocompletePlaces;
import ch.abacus.android.abaclik2.geo.geocoding.googleproxy.GooglePlacesProxy;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class GoogleMapsActivity extends AppCompatActivity {

  /**
   * Caps how many found routes are kept: onRoutesFound copies at most this many, so five found
   * routes leave three drawn.
   */
  private final static int MAX_ROUTES = 3;
  /**
   * When true, every route label keeps its info window open and the info-window click listener is
   * installed; when false, only the selected route's label window is opened.
   */
  private static boolean ROUTE_ALWAYS_SHOW_LABEL = false;
  /**
   * When true, a fresh route list starts with the first route selected (index 0) instead of none
   * (-1).
   */
  private static boolean ROUTE_AUTO_SELECT = true;
  private final static float ROUTE_WIDTH = 15;
  private final static int ACTIVE_ROUTE_COLOR = Color.BLUE;
  private final static int INACTIVE_ROUTE_COLOR = Color.GRAY;
  /**
   * Index into waypoints for the start slot; it is also the locationId passed to setWaypoint and
   * to the autocomplete listeners.
   */
  private static final int LOCATION_START = 0;
  private static final int LOCATION_END = 1;

  /**
   * onRequestPermissionsResult matches this code to recognise the answer to the dialog prepared in
   * hasPermissions.
   */
  public static final int LOCATION_PERMISSION_DIALOG_REQUEST = 1971;

  /**
   * These keys are shared by the launch Intent from createLbsIntent and the result Intent from
   * setRoute, so the origin and destination coordinate keys carry data in both directions.
   */
  public static final String LBS_EXTRA_ALLOW_ROUTING = "LBS_EXTRA_ALLOW_ROUTING";
  public static final String LBS_EXTRA_COLOR = "LBS_EXTRA_COLOR";
  public static final String LBS_EXTRA_ROUTE = "LBS_EXTRA_ROUTE";
  public static final String LBS_EXTRA_DISTANCE = "LBS_EXTRA_DISTANCE";

  public static final String LBS_EXTRA_ORIGIN_LATITUDE = "LBS_LATITUDE";
  public static final String LBS_EXTRA_ORIGIN_LONGITUDE = "LBS_LONGITUDE";
  public static final String LBS_EXTRA_ORIGIN_ADDRESS = "LBS_EXTRA_ORIGIN_ADDRESS";
  public static final String LBS_EXTRA_DESTINATION_LATITUDE = "LBS_EXTRA_DESTINATION_LATITUDE";
  public static final String LBS_EXTRA_DESTINATION_LONGITUDE = "LBS_EXTRA_DESTINATION_LONGITUDE";
  public static final String LBS_EXTRA_DESTINATION_ADDRESS = "LBS_EXTRA_DESTINATION_ADDRESS";

  private static final Double DEFAULT_LAT = 46.8182; // Latitude Switzerland
  private static final Double DEFAULT_LON = 8.2275; // Longitude Switzerland

  public static final int LBS_REQUEST = 123;

  private LinearLayout resultPanel;
  private FrameLayout destinationPanel;
  /**
   * Shows or hides the destination field and result panel; change it only through
   * setEnableDestination, which also clears the end waypoint when switching off.
   */
  private boolean destinationEnabled;
  private boolean allowRouting;
  private ImageView buttonDestination;
  private ImageView buttonLocate;
  private ImageView buttonSet;
  private ImageView buttonSwitch;
  private ImageView buttonReturn;
  private MapView mapView;
  private GoogleMap map;
  private FusedLocationProviderClient flc;
  /**
   * NaN marks an unknown origin and makes init look up the current location. These are boxed
   * values, so setCurrentLocation also checks them for null.
   */
  private Double latitudeOrigin;
  private Double longitudeOrigin;
  private Double latitudeDestination;
  private Double longitudeDestination;
  private TextView distanceView;
  private String defaultRoute;
  private Long itemId;

  // Distance multiplier: 2 when the distance in the opposite direction is added up
  private float returnModifier;

  /**
   * Index into routes of the chosen route, or -1 for none; clearRoutes resets it to -1.
   */
  private int selectedRoute;
  /**
   * Holds at most MAX_ROUTES entries and is null until the first search. clearRoutes removes the
   * routes' map objects but keeps the array itself.
   */
  private Route[] routes;
  /**
   * Lets hasPermissions open the permission dialog at most once per activity creation.
   */
  private boolean hasAskedPermission;

  /**
   * Slot 0 is the start and slot 1 the destination; null means the slot is empty. The switch
   * button swaps the two slots.
   */
  private Waypoint[] waypoints = new Waypoint[2];

  private AbaAutocompletePlaces pacStart;
  private AbaAutocompletePlaces pacEnd;

  /**
   * Set when the start is the fallback default position. setWaypoint then only zooms out and hides
   * the set button instead of adding a marker. It is cleared when the user picks a place and after
   * a permission answer.
   */
  private boolean isDefaultLocationSet = false;

  /**
   * Filled by the injection adapter's injectMembers from its DaoSession binding.
   */
  @Inject
  DaoSession daoSession;

  /**
   * Builds a launch Intent carrying only a color, with routing off, so the map starts from the
   * current or default location.
   */
  public static Intent createLbsIntent(Context packageContext, int color) {
    return createLbsIntent(packageContext, null, null, null, color, false);
  }

  public static Intent createLbsIntent(Context packageContext, int color,
      boolean allowRouting) {
    return createLbsIntent(packageContext, null, null, null, color, allowRouting);
  }

  /**
   * Only non-null points are added, so onCreate reads missing coordinates as NaN. A color of 0 is
   * left out and onCreate then uses its default color. The routing flag is always written.
   */
  public static Intent createLbsIntent(Context packageContext, LatLng origin, LatLng destination,
      String route, int color, boolean allowRouting) {
    Intent intent = new Intent(packageContext, GoogleMapsActivity.class);

    if (origin != null) {
      intent.putExtra(LBS_EXTRA_ORIGIN_LATITUDE, origin.latitude);
      intent.putExtra(LBS_EXTRA_ORIGIN_LONGITUDE, origin.longitude);
    }

    if (destination != null) {
      intent.putExtra(LBS_EXTRA_DESTINATION_LATITUDE, destination.latitude);
      intent.putExtra(LBS_EXTRA_DESTINATION_LONGITUDE, destination.longitude);
    }

    if (color != 0) {
      intent.putExtra(LBS_EXTRA_COLOR, color);
    }

    if (route != null) {
      intent.putExtra(LBS_EXTRA_ROUTE, route);
    }

    intent.putExtra(LBS_EXTRA_ALLOW_ROUTING, allowRouting);

    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    hasAskedPermission = false;

    // remove TitleBar
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // remove notification bar
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_triprouting);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    hasAskedPermission = false;

    // Without this flag the destination button is hidden and any destination extra is ignored in
    // onMapReady.
    allowRouting = getIntent().getBooleanExtra(LBS_EXTRA_ALLOW_ROUTING, false);

    // A missing coordinate reads as NaN; the start is placed in onMapReady only when both values
    // are present, and otherwise init looks up the current location.
    latitudeOrigin = getIntent().getDoubleExtra(LBS_EXTRA_ORIGIN_LATITUDE, Double.NaN);
    longitudeOrigin = getIntent().getDoubleExtra(LBS_EXTRA_ORIGIN_LONGITUDE, Double.NaN);
    latitudeDestination = getIntent()
        .getDoubleExtra(LBS_EXTRA_DESTINATION_LATITUDE, Double.NaN);
    longitudeDestination = getIntent()
        .getDoubleExtra(LBS_EXTRA_DESTINATION_LONGITUDE, Double.NaN);
    defaultRoute = getIntent().getStringExtra(LBS_EXTRA_ROUTE);
    // -1 means the extra is absent, so a caller passing Color.WHITE, whose int value is -1, also
    // gets the default color.
    int color = getIntent().getIntExtra(LBS_EXTRA_COLOR, -1);
    if (color == -1) {
      color = Color.parseColor("#de3232");
    }

    distanceView = findViewById(R.id.txt_distance_value);
    // Distances start as one-way; the return button toggles this between 1 and 2.
    returnModifier = 1;

    Toolbar appBar = findViewById(R.id.routing_toolbar);
    setSupportActionBar(appBar);
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    // Finishing here sets no result, so the caller receives the activity's default canceled
    // result.
    appBar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    buttonSet = findViewById(R.id.imgSetLocation);
    buttonSet.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setRoute();
      }
    });

    buttonSwitch = findViewById(R.id.b_switch);
    // Each marker moves with its waypoint in the swap. The text fields are refilled from the
    // swapped addresses, and updateMap clears the old routes and searches again.
    buttonSwitch.setOnClickListener(view -> {
      Waypoint temp = waypoints[0];
      waypoints[0] = waypoints[1];
      waypoints[1] = temp;

      pacStart.setText(waypoints[0] == null ? "" : waypoints[0].getAddress());
      pacEnd.setText(waypoints[1] == null ? "" : waypoints[1].getAddress());

      selectedRoute = (ROUTE_AUTO_SELECT && routes != null) ? 0 : -1;

      updateMap();
    });

    buttonReturn = findViewById(R.id.b_return);
    buttonReturn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Toggles between one-way and round trip. For example, a selected 12300 route reads "12.3"
        // in formatDistance, and "24.6" after a tap.
        if (returnModifier == 1) {
          buttonReturn.setImageResource(R.drawable.routing_return_on);
          returnModifier = 2;
        } else {
          buttonReturn.setImageResource(R.drawable.routing_return);
          returnModifier = 1;
        }

        if (routes != null && selectedRoute > -1 && routes[selectedRoute] != null) {
          distanceView.setText(formatDistance(routes[selectedRoute].getDistance()));
          // The selected route's label marker is replaced by a fresh one built from
          // getLabelOptions, and its info window is opened again.
          if (routes[selectedRoute].getLabel() != null) {
            routes[selectedRoute].getLabel().remove();
            routes[selectedRoute]
                .setLabel(map.addMarker(routes[selectedRoute].getLabelOptions()));
            routes[selectedRoute].getLabel().showInfoWindow();
          }
        }
      }
    });

    buttonLocate = findViewById(R.id.b_locate);
    buttonLocate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // hasPermissions may open the permission dialog on its first failing call; later taps only
        // show the snackbar.
        if (hasPermissions()) {
          setCurrentLocation();
        } else {
          Snackbar snackbar = Snackbar.make(findViewById(R.id.map_main),
              getString(R.string.dialog_message_location_permission_settings), 5000);
          // The snackbar text is recoloured white and allowed five lines so the longer settings
          // message fits.
          TextView tv = (TextView) snackbar.getView()
              .findViewById(ch.abacus.android.abaclik2.R.id.snackbar_text);
          tv.setTextColor(ContextCompat.getColor(v.getContext(), android.R.color.white));
          tv.setMaxLines(5);
          snackbar.show();
        }
      }
    });

    resultPanel = findViewById(R.id.lay_resultpanel);
    destinationPanel = findViewById(R.id.lay_destination);

    buttonDestination = findViewById(R.id.b_setdestination);

    // The destination panel can be toggled only when routing is allowed; in both cases it starts
    // hidden.
    if (allowRouting) {
      buttonDestination.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          setEnableDestination(!destinationEnabled);
        }
      });


    } else {
      buttonDestination.setVisibility(View.GONE);
    }
    // This runs before init has assigned pacEnd, so the clearing branch is skipped and only
    // visibility and the button icon are set.
    setEnableDestination(false);

    mapView = findViewById(R.id.map_main);
    mapView.onCreate(savedInstanceState);
    // Waypoints from the extras must wait for the map, because setWaypoint adds markers and moves
    // the camera only when map is non-null. A destination is used only with routing allowed and a
    // valid origin.
    mapView.getMapAsync(new OnMapReadyCallback() {
      @Override
      public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        if (!Double.isNaN(latitudeOrigin) && !Double.isNaN(longitudeOrigin)) {
          setWaypoint(latitudeOrigin, longitudeOrigin, LOCATION_START);
          if (allowRouting && !Double.isNaN(latitudeDestination) && !Double
              .isNaN(longitudeDestination)) {
            setWaypoint(latitudeDestination, longitudeDestination, LOCATION_END);
            setEnableDestination(true);
          }

          updateMap();
        }
      }
    });
  }

  @Override
  public void onStart() {
    // init runs on every start, before super.onStart, so the autocomplete fields, icons and
    // location lookup are redone each time the activity comes back.
    init();

    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
    // MapView needs the activity's lifecycle calls forwarded to it to manage its own state.
    if (mapView != null) {
      mapView.onResume();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mapView != null) {
      mapView.onDestroy();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (mapView != null) {
      mapView.onPause();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    // Resetting the origin to NaN and clearing the default flag makes the following init call
    // setCurrentLocation afresh, so a newly granted permission can use the device location. init
    // runs for any request code.
    if (requestCode == LOCATION_PERMISSION_DIALOG_REQUEST) {
      // Close the dialog
      DisplayPermissions.locationDialog.dismiss();

      // Store the response of the user in memory
      DisplayPermissions.locationDialog.setUserResponse(true);

      // Re-initiate the location process
      latitudeOrigin = Double.NaN;
      longitudeOrigin = Double.NaN;
      isDefaultLocationSet = false;
    }

    init();
  }

  @Override
  public void onBackPressed() {
    setCancelled();
  }

  /**
   * Reassigns both autocomplete fields with new listeners and resets the button icons. It looks up
   * the location only when no origin is known.
   */
  private void init() {
    pacStart = setPlaceAutocomplete(LOCATION_START, R.id.pac_start, R.string.route_txt_start_hint);
    pacEnd = setPlaceAutocomplete(LOCATION_END, R.id.pac_end, R.string.route_txt_end_hint);

    buttonReturn.setImageResource(R.drawable.routing_return);
    buttonSwitch.setImageResource(R.drawable.routing_switch);
    buttonLocate.setImageResource(R.drawable.routing_locate);

    if (Double.isNaN(latitudeOrigin) || Double.isNaN(longitudeOrigin)) {
      setCurrentLocation();
    }
  }

  /**
   * Builds the result Intent and finishes. If only an end waypoint exists, it is moved into the
   * start slot before anything else.
   */
  private void setRoute() {
    if (waypoints[LOCATION_START] == null && waypoints[LOCATION_END] == null) {
      return;
    }

    if (waypoints[LOCATION_START] == null && waypoints[LOCATION_END] != null) {
      waypoints[LOCATION_START] = waypoints[LOCATION_END];
      waypoints[LOCATION_END] = null;
    }

    // If routes were found but the destination was cleared, the activity only hides the set button
    // and stays open.
    if (routes != null && waypoints[LOCATION_END] == null) {
      if (buttonSet != null) {
        buttonSet.setVisibility(View.GONE);
      }
      return;
    }

    LatLng waypoint = waypoints[LOCATION_START].getCoords();
    String address = waypoints[LOCATION_START].getAddress();
    LatLng destinationWaypoint = null;
    String destinationAddress = null;
    float distance = 0;
    // If routes exist but none is chosen, auto-select picks the first, so the destination and
    // distance are still returned.
    if (routes != null && selectedRoute < 0 && routes.length > 0) {
      if (ROUTE_AUTO_SELECT) {
        selectedRoute = 0;
      }
    }
    if (routes != null && selectedRoute > -1 && routes[selectedRoute] != null) {
      destinationWaypoint = waypoints[LOCATION_END].getCoords();
      destinationAddress = waypoints[LOCATION_END].getAddress();
      // For example, a selected route of 8000 with the return toggle on yields a distance extra of
      // 16000.
      distance = routes[selectedRoute].getDistance() * returnModifier;
      String routeGeoJSON = routes[0].getJSON();
    }

    // A start without coordinates adds no result, but the activity still finishes.
    if (waypoint != null) {
      Intent intent = new Intent();
      intent.putExtra(LBS_EXTRA_ORIGIN_LATITUDE, waypoint.latitude);
      intent.putExtra(LBS_EXTRA_ORIGIN_LONGITUDE, waypoint.longitude);
      intent.putExtra(LBS_EXTRA_ORIGIN_ADDRESS, address);

      if (destinationWaypoint != null) {
        intent.putExtra(LBS_EXTRA_DESTINATION_LATITUDE, destinationWaypoint.latitude);
        intent.putExtra(LBS_EXTRA_DESTINATION_LONGITUDE, destinationWaypoint.longitude);
        intent.putExtra(LBS_EXTRA_DESTINATION_ADDRESS, destinationAddress);
        intent.putExtra(LBS_EXTRA_DISTANCE, distance);
      }

      setResult(RESULT_OK, intent);
    }
    finish();
  }

  private void setCancelled() {
    setResult(RESULT_CANCELED, new Intent());
    finish();
  }

  /**
   * Reverse-geocodes the point only when the field is empty, so a name the user typed or picked is
   * kept.
   */
  private void setAddressText(int originId, LatLng waypoint) {
    AbaAutocompletePlaces pac = findViewById(originId);
    if (waypoint != null && pac.getText().length() == 0) {
      String address = GoogleMapsUtils.getAddress(getApplicationContext(), waypoint.latitude,
          waypoint.longitude);
      pac.setText(address);
    }
  }

  /**
   * Selecting a place clears the default flag, replaces that slot's waypoint and starts a new
   * route search. Clearing the field drops the slot and its marker and removes the routes without
   * a new search.
   */
  private AbaAutocompletePlaces setPlaceAutocomplete(int locationId, int originId, int hintId) {
    AbaAutocompletePlaces pac = findViewById(originId);
    pac.setHint(getString(hintId));
    AbaAutocompletePlaces.OnPlaceSelectedListener onPlaceSelectedListener =
        new AbaAutocompletePlaces.OnPlaceSelectedListener() {
      @Override
      public void onPlaceSelected(GooglePlacesProxy.GooglePlace place) {
        isDefaultLocationSet = false;
        clearRoutes();
        setWaypoint(place, locationId);
        updateMap();
      }

      @Override
      public void onSearchCleared() {
        clearRoutes();
        if (waypoints[locationId] != null) {
          if (waypoints[locationId].marker != null) {
            waypoints[locationId].marker.remove();
          }
          waypoints[locationId] = null;
        }
      }
    };
    pac.setOnPlaceSelectedListener(onPlaceSelectedListener);
    return pac;
  }

  /**
   * Removes polylines and labels from the map but keeps the routes array, so later routes != null
   * checks still pass. It also resets the selection, hides the set button and shows the
   * distance-unavailable text. It does nothing before the first search.
   */
  private void clearRoutes() {
    if (routes != null) {
      for (Route route : routes) {
        if (route != null) {
          if (route.getLabel() != null) {
            route.getLabel().remove();
          }
          if (route.getPolyline() != null) {
            route.getPolyline().remove();
          }
        }
      }
      selectedRoute = -1;
      buttonSet.setVisibility(View.GONE);
      distanceView.setText(R.string.route_txt_distance_na);
    }
  }

  /**
   * Switching off empties the end field and removes the routes and the destination marker;
   * switching on only changes visibility and the button icon.
   */
  private void setEnableDestination(boolean state) {
    destinationEnabled = state;

    if (!destinationEnabled && pacEnd != null) {
      pacEnd.setText("");

      clearRoutes();
      if (waypoints[LOCATION_END] != null) {
        waypoints[LOCATION_END].marker.remove();
        waypoints[LOCATION_END] = null;
      }
    }

    int visibilityEnd = destinationEnabled ? View.VISIBLE : View.GONE;
    resultPanel.setVisibility(visibilityEnd);

    int resourceDestinationButton =
        (destinationEnabled) ? R.drawable.routing_destination_remove : R.drawable.routing_destination;
    buttonDestination.setImageResource(resourceDestinationButton);

    int visibilityDestinationLayout = (destinationEnabled) ? View.VISIBLE : View.GONE;
    destinationPanel.setVisibility(visibilityDestinationLayout);
  }

  /**
   * Reverse-geocodes the coordinates to an address, then forward-geocodes that address. The stored
   * point is therefore the geocoder's position for the address, not the raw input, and if that
   * lookup gives null no waypoint is set.
   */
  private void setWaypoint(Double latitude, Double longitude, int locationId) {
    String address = GoogleMapsUtils.getAddress(this, latitude, longitude);
    Double[] coords = GoogleMapsUtils.getCoords(this, address);
    if (coords != null) {
      setWaypoint(address, new LatLng(coords[0], coords[1]), locationId, Source.AndroidGeocoder);
    }
  }

  private void setWaypoint(GooglePlacesProxy.GooglePlace place, int locationId) {
    setWaypoint(place.getName(), new LatLng(place.getLat(), place.getLng()), locationId,
        Source.GooglePlaces);
  }

  /**
   * Replacing a waypoint removes its old marker and the routes built on it. With the default flag
   * set, it only zooms to level 7; otherwise it fills an empty address field, adds a titled
   * marker, zooms to level 15 and shows the set button. Without a map, only the slot is filled.
   */
  private void setWaypoint(String address, LatLng waypoint, int locationId, Source source) {
    if (waypoints[locationId] != null) {
      if (waypoints[locationId].getMarker() != null) {
        waypoints[locationId].getMarker().remove();
      }
      clearRoutes();
    }
    String label = getString(
        (locationId == LOCATION_START) ? R.string.route_txt_start_label : R.string.route_txt_end_label);
    waypoints[locationId] = new Waypoint(label, address, waypoint, source);
    if (map != null) {
      if (isDefaultLocationSet) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(waypoint, 7));
        buttonSet.setVisibility(View.GONE);
      } else {
        setAddressText((locationId == LOCATION_START) ? R.id.pac_start : R.id.pac_end, waypoint);
        waypoints[locationId]
            .setMarker(map.addMarker(new MarkerOptions().position(waypoint)
                .title(waypoints[locationId].getName())));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(waypoint, 15));
        buttonSet.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Without permission the origin is forced to the default position. A known origin is used
   * directly. Otherwise the last device location is fetched asynchronously, and a null result
   * leaves the start empty.
   */
  private void setCurrentLocation() {
    if (!hasPermissions()) {
      latitudeOrigin = DEFAULT_LAT;
      longitudeOrigin = DEFAULT_LON;
      isDefaultLocationSet = true;
    }
    final boolean hasLatLon = latitudeOrigin != null && longitudeOrigin != null && !Double
        .isNaN(latitudeOrigin) && !Double.isNaN(longitudeOrigin);
    if (hasLatLon) {
      setWaypoint(latitudeOrigin, longitudeOrigin, LOCATION_START);
      updateMap();
    } else {
      log("Searching for Location");
      flc = LocationServices.getFusedLocationProviderClient(this);
      flc.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
        @Override
        public void onSuccess(Location loc) {
          if (loc != null) {
            log("onSuccess: Location");
            setWaypoint(loc.getLatitude(), loc.getLongitude(), LOCATION_START);
            updateMap();
          } else {
            log("location == null");
          }
        }
      });
    }
  }

  /**
   * Always clears the old routes first. A search starts only when both slots are filled, and its
   * results arrive through the listener.
   */
  private void updateMap() {
    clearRoutes();
    if (waypoints[LOCATION_START] != null && waypoints[LOCATION_END] != null) {
      DirectionsHelper directions = new DirectionsHelper(this);
      directions.setJourneyPoints(waypoints[LOCATION_START].coords, waypoints[LOCATION_END].coords);
      directions.setOnDirectionsListener(new DirectionsHelper.OnDirectionsListener() {
        @Override
        public void onRoutesFound(List<Route> foundRoutes) {
          // Truncates to MAX_ROUTES: five found routes give an array of three, two give two. Each
          // kept route is given the current start and end addresses.
          routes = new Route[foundRoutes.size() <= MAX_ROUTES ? foundRoutes.size() : MAX_ROUTES];
          selectedRoute = ROUTE_AUTO_SELECT ? 0 : -1;
          for (int i = 0; i < routes.length; i++) {
            if (i < routes.length) {
              routes[i] = foundRoutes.get(i);
              if (routes[i] != null) {
                routes[i].setOriginAddress(waypoints[LOCATION_START].getAddress());
                routes[i].setDestinationAddress(waypoints[LOCATION_END].getAddress());
              }
            }
          }

          showRoutes();
        }

        @Override
        public void onRoutesNotFound() {
          Toast.makeText(getApplicationContext(), R.string.route_txt_no_routes, Toast.LENGTH_SHORT)
              .show();
        }
      });
      directions.getDirections();
    }
  }

  /**
   * Drawing waits for the map-loaded callback. The route at selectedRoute, or the only route, is
   * coloured blue on top, and its distance and the set button are shown. The camera then fits the
   * first route's bounds with 50 pixels of padding.
   */
  private void showRoutes() {
    map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
      @Override
      public void onMapLoaded() {
        for (int i = 0; i < routes.length; i++) {
          if (routes[i] != null) {
            routes[i].setPolyline(map.addPolyline(routes[i].getPolylineOptions()));
            routes[i].setLabel(map.addMarker(routes[i].getLabelOptions()));
            if (routes.length == 1 || selectedRoute == i) {
              routes[i].getPolyline().setZIndex(1);
              routes[i].getPolyline().setColor(Color.BLUE);
              distanceView.setText(formatDistance(routes[i].getDistance()));
              buttonSet.setVisibility(View.VISIBLE);
              if (!ROUTE_ALWAYS_SHOW_LABEL && routes[i].getLabel() != null) {
                routes[i].getLabel().showInfoWindow();
              }
            }
            if (ROUTE_ALWAYS_SHOW_LABEL && routes[i].getLabel() != null) {
              routes[i].getLabel().showInfoWindow();
            }
          }
        }

        if (routes[0].getBounds() != null) {
          CameraUpdate center = CameraUpdateFactory.newLatLngBounds(routes[0].getBounds(), 50);
          map.animateCamera(center);
        }
      }
    });

    // A tap selects a route when any of its points lies within getClickRadius; at zoom 15 that is
    // 36. The hit route turns blue and goes on top, the others turn gray beneath it, and
    // selectedRoute is updated. If several routes match, the last one matched ends up selected.
    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
      @Override
      public void onMapClick(LatLng tappedPoint) {
        for (int i = 0; i < routes.length; i++) {
          if (routes[i] != null) {
            boolean routeIsClicked = false;

            float[] distance = new float[1];
            // Only the route's vertices are measured, not the segments between them.
            for (LatLng point : routes[i].getPolylineOptions().getPoints()) {
              Location.distanceBetween(tappedPoint.latitude, tappedPoint.longitude, point.latitude,
                  point.longitude, distance);
              if (distance[0] < getClickRadius(map.getCameraPosition().zoom)) {
                routeIsClicked = true;
                break;
              }
            }

            if (routeIsClicked) {

              for (int j = 0; j < routes.length; j++) {
                if (routes[j] != null) {
                  if (i == j) {
                    routes[i].getPolyline().setZIndex(1);
                    routes[i].getPolyline().setColor(Color.BLUE);
                    if (!ROUTE_ALWAYS_SHOW_LABEL) {
                      if (routes[i].getLabel() != null) {
                        routes[i].getLabel().remove();
                      }
                      routes[i].setLabel(map.addMarker(routes[i].getLabelOptions()));
                      if (routes[i].getLabel() != null) {
                        routes[i].getLabel().showInfoWindow();
                      }
                    }
                  } else {
                    routes[j].getPolyline().setZIndex(0);
                    routes[j].getPolyline().setColor(Color.GRAY);
                    if (routes[j].getLabel() != null && !ROUTE_ALWAYS_SHOW_LABEL) {
                      routes[j].getLabel().hideInfoWindow();
                    }
                  }
                }
              }
              distanceView.setText(formatDistance(routes[i].getDistance()));
              buttonSet.setVisibility(View.VISIBLE);
              log("selectedRoute: " + selectedRoute);
              log("distance: " + routes[i].getDistance());

              selectedRoute = i;
            }
          }
        }
      }
    });

    if (ROUTE_ALWAYS_SHOW_LABEL) {
      map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
          for (Route route : routes) {
            if (route.getLabel() == marker) {
              route.getPolyline().setZIndex(0);
              route.getPolyline().setColor(Color.GRAY);
              marker.hideInfoWindow();
            } else {
              route.getPolyline().setZIndex(1);
              route.getPolyline().setColor(Color.BLUE);
              marker.showInfoWindow();
            }
          }
        }
      });
    }
  }

  // Checks the location permissions and asks once for the missing ones
  private boolean hasPermissions() {

    // Before API 23 location permissions are granted at install time, so no runtime check applies.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    } else {
      ArrayList<String> failedPermissions = new ArrayList<>();

      String coarse = Manifest.permission.ACCESS_COARSE_LOCATION;
      if (checkSelfPermission(coarse) == PackageManager.PERMISSION_DENIED) {
        failedPermissions.add(coarse);
      }
      String fine = Manifest.permission.ACCESS_FINE_LOCATION;
      if (checkSelfPermission(fine) == PackageManager.PERMISSION_DENIED) {
        failedPermissions.add(fine);
      }

      // Both coarse and fine location must be granted; the dialog is prepared only on the first
      // failure.
      if (failedPermissions.size() > 0) {
        if (!hasAskedPermission) {
          hasAskedPermission = true;

          // Request permissions using the prepared Dialog
          DisplayPermissions
              .prepareLocationDialog(this, failedPermissions, LOCATION_PERMISSION_DIALOG_REQUEST);
        }
        return false;
      } else {
        return true;
      }
    }
  }

  /**
   * Divides the raw distance by 1000, applies the return multiplier and keeps one decimal. For
   * example, 1234 one-way gives "1.2", and because "#.0" drops the leading zero, 400 gives ".4".
   */
  private String formatDistance(long rawDistance) {
    return getString(R.string.route_txt_distance,
        new DecimalFormat("#.0").format(rawDistance / 1000f * returnModifier));
  }

  // Click tolerance derived from the map scale at the given zoom level
  private static int getClickRadius(float zoom) {
    int[] r = new int[] { 591657551, 295828775, 147914388, 73957194, 36978597, 18489298, 9244649,
        4622325, 2311162, 1155581, 577791, 288895, 144448, 72224, 36112, 18056, 9028, 4514, 2257,
        1128 };
    // Zoom is truncated and shifted so zoom 1 uses the first entry, and the index is clamped to 0
    // through 19. For example, zoom 15.7 gives index 14, so 36112 times 0.001 returns 36.
    int index = (int) zoom - 1;
    if (index < 0) {
      index = 0;
    } else if (index > 19) {
      index = 19;
    }
    return (int) (r[index] * 0.001f);
  }

  private class RouteLabels {

    public View getInfoContents(final Marker marker) {
      return null;
    }

    public View getInfoWindow(final Marker marker) {
      return null;
    }
  }

  /**
   * Holds a waypoint's label, address, position and source, plus its map marker, which callers
   * remove before replacing or clearing the slot. A null or empty address is not stored, so
   * address stays null.
   */
  public class Waypoint {

    private String name;
    private LatLng coords;
    private Source source;
    private String address;
    private Marker marker;

    public Waypoint(String name, String address, LatLng coords, Source source) {
      setName(name);
      setCoords(coords);
      setSource(source);

      if (address != null && address.length() > 0) {
        setAddress(address);
      }
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public Source getSource() {
      return source;
    }

    public void setSource(Source source) {
      this.source = source;
    }

    public String getAddress() {
      return address;
    }

    public void setAddress(String address) {
      this.address = address;
    }

    public LatLng getCoords() {
      return coords;
    }

    public void setCoords(LatLng coords) {
      this.coords = coords;
    }

    public Marker getMarker() {
      return marker;
    }

    public void setMarker(Marker marker) {
      this.marker = marker;
    }
  }

  /**
   * setWaypoint tags autocomplete picks as GooglePlaces and coordinate lookups as AndroidGeocoder.
   */
  public enum Source {
    GooglePlaces, AndroidGeocoder, Record, Unknown
  }

  private static void log(Exception ex) {
    log(ex.getMessage());
  }

  /**
   * Prints to standard output with a fixed prefix; msg must be non-null because toString is called
   * on it.
   */
  private static void log(Object msg) {
    System.out.println("[MapLog] " + msg.toString());
  }
}
