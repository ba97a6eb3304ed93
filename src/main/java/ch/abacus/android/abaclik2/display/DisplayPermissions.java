/*
 * Requests Android runtime permissions through an Activity context, and sends missing location
 * permissions to an explanation dialog instead of the system prompt. The public getPermission
 * overloads all lead into the private one. That method stores the requested array and request id
 * in instance fields. processPermissionRequest later reads those fields to match a result to the
 * last request. Before API 23 every call reports success without asking.
 */
package ch.abacus.android.abaclik2.display;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import ch.abacus.android.abaclik2.dialog.LocationPermissionDialogFragment;

import java.util.ArrayList;

public class DisplayPermissions {

    /**
     * Default request code, used by the constructor and by the overloads that take no id.
     */
    public static int PERMISSIONS_REQUEST_ID = 0x00DCB0;
    /**
     * Holds the last dialog shown by prepareLocationDialog and is shared by all instances.
     */
    public static LocationPermissionDialogFragment locationDialog;
    public static final String PREF_LOCATION_PERMISSION_NAME = "dialog_location_permission_prefs";
    public static final String PREF_LOCATION_PERMISSION_USER_RESPONSE = "dialog_location_permission_displayed";

    private Context context;
    String[] permissions;
    int requestId;

    public DisplayPermissions(Context ctx) {
        this.context = ctx;
        this.requestId = PERMISSIONS_REQUEST_ID;
    }

    public boolean getPermission(String permission) {
        return this.getPermission(new String[]{permission}, PERMISSIONS_REQUEST_ID);
    }

    public boolean getPermission(String[] permission) {
        return this.getPermission(permission, PERMISSIONS_REQUEST_ID);
    }

    public boolean getPermission(String permission, int id) {
        return this.getPermission(new String[]{ permission }, id);
    }

    public boolean getPermission(String[] permission, int id) {
        return this.getPermission(permission, id, true);
    }

    /**
     * On API 23 and above this returns true only for a null or empty array and false otherwise,
     * even when everything is already granted, so the result does not report grant state. With a
     * request id of 0 or below, or makeRequest false, it stores the fields and asks nothing.
     */
    private boolean getPermission(String[] permission, int id, boolean makeRequest) {
        this.requestId = id;
        this.permissions = permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(permission == null)
                return true;
            if(permission.length == 0)
                return true;
            if(this.requestId > 0 && makeRequest) {
                ArrayList<String> askPermissionsList = new ArrayList<>();
                for(String perm: permission) {
                    // Only permissions not yet granted are collected; if none remain, nothing is
                    // shown.
                    if(ContextCompat.checkSelfPermission(this.context, perm) != PackageManager.PERMISSION_GRANTED) {
                        askPermissionsList.add(perm);
                    }
                }
                if(askPermissionsList.size() == 0) {
                    // do nothing - Permissions are already granted
                } else {
                    boolean hasLocationPermission = askPermissionsList.contains(Manifest.permission.ACCESS_COARSE_LOCATION) || askPermissionsList.contains(Manifest.permission.ACCESS_FINE_LOCATION);
                    // If either location permission is missing, only the missing ones go to the
                    // explanation dialog. Otherwise the system prompt gets the full array passed
                    // in, and the context must be an Activity.
                    if(hasLocationPermission) {
                        prepareLocationDialog(context, askPermissionsList, requestId);
                    } else {
                        ActivityCompat.requestPermissions((Activity) this.context, permission,  this.requestId);
                    }
                }
            }
        } else {
            // before API 23, permissions were granted at install-time
            return true;
        }
        return false;
    }

    public boolean processPermissionRequest(int grantResult) {
        return this.processPermissionRequest(this.requestId, grantResult);
    }

    /**
     * A result counts only when id matches the last stored request. A denial re-enters
     * getPermission with makeRequest false, which asks nothing and returns false on API 23 and
     * above and true below it. Every other outcome returns false.
     */
    public boolean processPermissionRequest(int id, int grantResult) {
        if (this.permissions == null)
            return false;
        if (this.permissions.length == 0)
            return false;
        if (id == this.requestId) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return this.getPermission(this.permissions, this.requestId, false);
            }
        }
        return false;
    }

    /**
     * The context must be a FragmentActivity, because the dialog is shown through its support
     * fragment manager. The dialog cannot be cancelled, so the user has to answer it.
     */
    public static void prepareLocationDialog(Context context, ArrayList<String> permissionsList, int requestCode) {
        // the explanation dialog is shown only until the user has responded to it
        SharedPreferences prefs = context.getSharedPreferences(PREF_LOCATION_PERMISSION_NAME, Context.MODE_PRIVATE);
        boolean displayDialog = prefs.getBoolean(PREF_LOCATION_PERMISSION_USER_RESPONSE, false);
        if(!displayDialog) {
            locationDialog = LocationPermissionDialogFragment.newInstance(permissionsList, requestCode);
            locationDialog.setCancelable(false);
            locationDialog.show(((FragmentActivity)context).getSupportFragmentManager(), locationDialog.getClass().getName());
        }
    }
}
