package app.location;

import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance can serve as both the success and the failure listener; both paths end by calling
 * sendSession.
 */
public final class LocationResultListener
    implements OnSuccessListener, OnFailureListener
{

    public LocationResultListener(LocationTracker locationtracker, WebView webview)
    {
        webView = webview;
    }

    @Override
    public final void onFailure(Exception exception)
    {
        // The page still receives a session, holding only the message under "error".
        Log.e("AppLocationManager", "Simple location error", exception);
        JSONObject jsonobject = new JSONObject();
        try
        {
            jsonobject.put("error", exception.getMessage());
        }
        catch (JSONException jsonexception)
        {
            // If the put fails, whatever was already in the object is still sent.
            jsonexception.printStackTrace();
        }
        LocationTracker.sendSession(webView, jsonobject);
    }

    @Override
    public final void onSuccess(Object result)
    {
        result = (Location)result;
        WebView webview = webView;
        // A null location sends an empty object, so the page still gets a session.
        if (result == null)
        {
            Log.e("AppLocationManager", "Simple location: null result");
            LocationTracker.sendSession(webview, new JSONObject());
            return;
        }
        Log.e("AppLocationManager", "Simple location received");
        JSONObject jsonobject = new JSONObject();
        try
        {
            // "timestamp" is the device clock when the result arrives, and "gpsTimestamp" is the
            // time of the fix itself.
            long now = System.currentTimeMillis();
            jsonobject.put("latitude", ((Location) (result)).getLatitude());
            jsonobject.put("longitude", ((Location) (result)).getLongitude());
            jsonobject.put("timestamp", now);
            jsonobject.put("gpsTimestamp", ((Location) (result)).getTime());
            jsonobject.put("speed", ((Location) (result)).getSpeed());
            jsonobject.put("course", ((Location) (result)).getBearing());
            jsonobject.put("horizontalAccuracy", ((Location) (result)).getAccuracy());
            float f;
            // Without an altitude, or before API 26 (no vertical accuracy), vertical accuracy is
            // sent as 0.
            if (Build.VERSION.SDK_INT >= 26 && ((Location) (result)).hasAltitude())
            {
                f = ((Location) (result)).getVerticalAccuracyMeters();
            } else
            {
                f = 0.0F;
            }
            jsonobject.put("verticalAccuracy", f);
            jsonobject.put("altitude", ((Location) (result)).getAltitude());
            // Battery is always sent as 0.
            jsonobject.put("battery", 0);
        }
        catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        LocationTracker.sendSession(webview, jsonobject);
    }

    public final WebView webView;
}
