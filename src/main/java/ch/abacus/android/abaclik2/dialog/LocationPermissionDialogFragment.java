package ch.abacus.android.abaclik2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.geo.geocoding.google.GoogleMapsActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * This DialogFragment explains the location permission before the system request is made.
 * Once the user has responded, this is stored in the shared preferences.
 * The permissions are requested either through the activity or through this fragment, depending on the request ID.
 */
public class LocationPermissionDialogFragment extends AppCompatDialogFragment {

    // Log Tag
    private static final String TAG = LocationPermissionDialogFragment.class.getName();

    // Data received from newInstance()
    private static final String LOCATION_PERMISSIONS_DATA = TAG + ":loc_perm_data";
    /**
     * Keys are prefixed with the class name so they cannot clash with other argument entries.
     */
    private static final String LOCATION_PERMISSIONS_REQUEST_ID = TAG + ":loc_perm_request_id";

    // List of location permission that needs to be asked
    private ArrayList<String> permissionsToAsk;
    // The related request ID
    private int requestId;
    // The context for which this Fragment is created to share the status of the asked permission
    private Context context;
    // The example map shown in this dialog
    private MapView mapView;

    /**
     * Use this factory method to create a new instance of this fragment
     * using the provided parameters.
     *
     * @param permissionsToAsk A list of all the permissions required (All location-based)
     * @param requestId        The requestId for the requestPermission call
     * @return A new instance of fragment LocationPermissionDialogFragment.
     */
    public static LocationPermissionDialogFragment newInstance(ArrayList<String> permissionsToAsk, int requestId) {

        LocationPermissionDialogFragment fragment = new LocationPermissionDialogFragment();

        // Set data to be available during OnCreate()
        Bundle args = new Bundle();
        args.putStringArrayList(LOCATION_PERMISSIONS_DATA, permissionsToAsk);
        args.putInt(LOCATION_PERMISSIONS_REQUEST_ID, requestId);
        fragment.setArguments(args);

        // Return the new instance
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for writing the shared preference. setUserResponse fails with a
        // NullPointerException before attachment.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // Retrieve data from the incoming arguments
        permissionsToAsk = getArguments() != null ? getArguments().getStringArrayList(LOCATION_PERMISSIONS_DATA) : null;
        // Without arguments, permissionsToAsk stays null, so the request button does nothing, and
        // requestId is 0.
        requestId = getArguments() != null ? getArguments().getInt(LOCATION_PERMISSIONS_REQUEST_ID) : 0;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Resize this dialog to fullscreen for the map
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Done in onStart, once the dialog window exists, so the fullscreen size applies to
            // the shown window.
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.dialog_location_permission, container, false);

        // Display an example map
        mapView = v.findViewById(R.id.mapView);
        // MapView needs its lifecycle forwarded manually, starting with the saved state.
        mapView.onCreate(savedInstanceState);
        // MapView needs this to display properly
        mapView.onResume();

        // Initialize the Maps API
        try {
            // Initialization failures are only printed. The map is still requested afterwards.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set map interactive data (location, zoom, markers, etc...)
        mapView.getMapAsync((GoogleMap googleMap) -> {

            // This is the location where to show the focus
            LatLng location = new LatLng(47.45114566284298, 9.396573403600081);

            // Add Marker
            MarkerOptions locationMarkerOptions = new MarkerOptions();
            locationMarkerOptions.position(location);
            googleMap.addMarker(locationMarkerOptions);

            // Define your custom camera
            CameraPosition.Builder builder = new CameraPosition.Builder();
            // Set location center
            builder.target(location);
            // Set zoom level
            float zoom = 12f;
            // Zoom 12 frames the area around the marker.
            builder.zoom(zoom);

            // Move the camera to the location
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
        });

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        ButterKnife.bind(this, v);
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.onPause();
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroyView();
    }

    @OnClick(R.id.noButton)
    public void onClickButtonCancel() {
        // Set user has cancelled the request (displayed)
        setUserResponse(true);

        // Cancel request
        dismiss();
    }

    @OnClick(R.id.onButton)
    public void onClickButtonRequestPermission() {
        if (permissionsToAsk != null) {
            // Request permission
            if (requestId == GoogleMapsActivity.LOCATION_PERMISSION_DIALOG_REQUEST) {
                ActivityCompat.requestPermissions(getActivity(), permissionsToAsk.toArray(new String[permissionsToAsk.size()]), requestId);
            } else {
                requestPermissions(permissionsToAsk.toArray(new String[permissionsToAsk.size()]), requestId);
            }
        }
    }

    /**
     * Sets the User response to the request of location permission
     *
     * @param displayed True if it was displayed
     */
    public void setUserResponse(boolean displayed) {
        // Private preferences file. Only the "displayed" flag is written here.
        SharedPreferences sp = context.getSharedPreferences("dialog_location_permission_prefs", Context.MODE_PRIVATE);

        // Save the user response, if to display or not this dialog
        sp.edit().putBoolean("dialog_location_permission_displayed", displayed).apply();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reacts only to its own request id. Grant results are not inspected, so any answer marks
        // the dialog as shown and dismisses it.
        if (requestCode == requestId) {
            // Set user has responded to the request
            setUserResponse(true);
            // And dismiss this dialog
            dismiss();
        }
    }
}
