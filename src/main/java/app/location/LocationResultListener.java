/*
 * Turns the outcome of a one-shot location request into a single JSON object and hands it to
 * LocationTracker.sendSession, which sets it on the page as window.locationSession. A fix, a null
 * fix and a failure each send one object: the fix fields, an empty object, or the error message.
 */
package app.location;

import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationResultListener
    implements OnSuccessListener, OnFailureListener
{

    /**
     * The tracker argument is not kept; only the WebView is stored.
     */
    public LocationResultListener(LocationTracker locationtracker, WebView webview)
    {
        webView = webview;
    }

    @Override
    public final void onFailure(Exception exception)
    {
        Log.e("AppLocationManager", "Simple location error", exception);
        JSONObject jsonobject = new JSONObject();
        try
        {
            // If put throws, the object stays empty but is still sent below.
            jsonobject.put("error", exception.getMessage());
        }
        catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        LocationTracker.sendSession(webView, jsonobject);
    }

    @Override
    public final void onSuccess(Object result)
    {
        // The task's result arrives as Object and is cast here; a null fix is handled next.
        Location location = (Location)result;
        if (location == null)
        {
            Log.e("AppLocationManager", "Simple location: null result");
            LocationTracker.sendSession(webView, new JSONObject());
            return;
        }
        Log.e("AppLocationManager", "Simple location received");
        JSONObject jsonobject = new JSONObject();
        try
        {
            // timestamp is the device clock at delivery, while gpsTimestamp is the fix's own time
            // from Location.getTime, so the two can differ.
            long now = System.currentTimeMillis();
            jsonobject.put("latitude", location.getLatitude());
            jsonobject.put("longitude", location.getLongitude());
            jsonobject.put("timestamp", now);
            jsonobject.put("gpsTimestamp", location.getTime());
            jsonobject.put("speed", location.getSpeed());
            jsonobject.put("course", location.getBearing());
            jsonobject.put("horizontalAccuracy", location.getAccuracy());
            float verticalAccuracy;
            // Without an altitude, or before API 26 (no vertical accuracy), vertical accuracy is
            // sent as 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasAltitude())
            {
                verticalAccuracy = location.getVerticalAccuracyMeters();
            } else
            {
                verticalAccuracy = 0.0F;
            }
            jsonobject.put("verticalAccuracy", verticalAccuracy);
            jsonobject.put("altitude", location.getAltitude());
            // battery is sent as 0 whatever the device state.
            jsonobject.put("battery", 0);
        }
        catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        LocationTracker.sendSession(webView, jsonobject);
    }

    public final WebView webView;
}
