/*
 * Asks GoogleDirectionsProxy for routes between two points and hands them to a listener as Route
 * objects. Callers set the points with setJourneyPoints and a listener with
 * setOnDirectionsListener, then call getDirections; without both points the call does nothing, and
 * without a listener the results are dropped.
 */
package ch.abacus.android.abaclik2.geo.geocoding.google;

import android.content.Context;

import ch.abacus.android.abaclik2.geo.geocoding.googleproxy.GoogleDirectionsProxy;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DirectionsHelper
{

    private GoogleDirectionsProxy proxy;
    private OnDirectionsListener  onDirectionsListener;
    /**
     * Origin and destination; both stay null until setJourneyPoints runs, and each call replaces
     * both.
     */
    GoogleDirectionsProxy.Coords  coords1            = null;
    GoogleDirectionsProxy.Coords  coords2            = null;

    public DirectionsHelper(Context context)
    {
        proxy = new GoogleDirectionsProxy(context);
    }

    public void setJourneyPoints(LatLng org, LatLng dst)
    {
        coords1 = new GoogleDirectionsProxy.Coords(org.latitude, org.longitude);
        coords2 = new GoogleDirectionsProxy.Coords(dst.latitude, dst.longitude);

    }

    public void getDirections() {
        if ((coords1 == null) || (coords2 == null))
        {
            return;
        }

        // Each call installs a fresh callback on the proxy, replacing the one from any earlier
        // call.
        proxy.setOnAPICallListener(new GoogleDirectionsProxy.OnAPICallListener()
        {
            @Override
            public void onRoutesFound(ArrayList<GoogleDirectionsProxy.Route> routes)
            {
                // The listener field is read when routes arrive, not when the request is sent, so
                // a listener set in between still receives the result.
                if (onDirectionsListener != null)
                {
                    if (routes.size() == 0)
                    {
                        onDirectionsListener.onRoutesNotFound();
                    } else
                    {
                        // Each proxy route becomes a Route whose path holds one map per point with
                        // "lat" and "lng" as strings, e.g. 46.95 becomes "46.95", together with
                        // the route's distance.
                        List<Route> result = new ArrayList<>();
                        ArrayList<HashMap<String, String>> path;
                        for (GoogleDirectionsProxy.Route route : routes)
                        {
                            path = new ArrayList<>();
                            for (GoogleDirectionsProxy.Coords co : route.getPoints())
                            {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("lat", String.valueOf(co.getLatitude()));
                                map.put("lng", String.valueOf(co.getLongitude()));

                                path.add(map);

                            }
                            Route r = new Route(path, route.getDistance());
                            result.add(r);
                        }
                        onDirectionsListener.onRoutesFound(result);
                    }
                }
            }

            @Override
            public void onCallError(String error)
            {
            }
        });
        proxy.getRoutes(coords1, coords2, 5);
    }

    public void setOnDirectionsListener(OnDirectionsListener onDirectionsListener)
    {
        this.onDirectionsListener = onDirectionsListener;
    }

    public interface OnDirectionsListener
    {
        void onRoutesFound(List<Route> routes);
        void onRoutesNotFound();
    }

}
