/*
 * Drives location features for a WebView page. start either fetches one fix when the URL host is
 * "simple", or launches GPSService with options read from the URL's query, or, lacking permission,
 * stores the URL in pendingUrl and requests fine location. Results reach the page through scripts
 * run by JsInjector. replayStoredLocations re-sends stored entries newer than lastTimestamp, which
 * LocationBroadcastReceiver also raises, so a fix already delivered is not sent again.
 */
package app.location;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelnorex.leaguesheet.GPSService;
import com.pelnorex.leaguesheet.MainActivity;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.TaskExecutors;

import org.json.JSONArray;
import org.json.JSONObject;

import storage.LocationStore;

import app.webbridge.JsInjector;

public final class LocationTracker
{

    public LocationTracker()
    {
        pendingUrl = null;
        lastTimestamp = 0L;
        receiver = null;
    }

    /**
     * Synchronized so two threads calling first cannot each create an instance.
     */
    public static synchronized LocationTracker getInstance()
    {
        if (instance == null)
            instance = new LocationTracker();
        return instance;
    }

    public static void injectTrackingState(WebView webview, boolean tracking)
    {
        if (webview == null)
        {
            return;
        } else
        {
            // Defines a global locationTracking variable in the page; the callback only logs the
            // script's result.
            webview.evaluateJavascript("var locationTracking = " + tracking + ";", new JsLogCallback());
            return;
        }
    }

    public static void sendSession(WebView webview, JSONObject jsonobject)
    {
        if (webview == null)
        {
            return;
        } else
        {
            // Wraps the object in a one-element array, so the page sees window.locationSession =
            // [{...}]; post runs the script on the WebView's thread.
            JSONArray jsonarray = new JSONArray();
            jsonarray.put(jsonobject);
            String script = "window.locationSession = " + jsonarray + ";";
            webview.post(new JsInjector(webview, script, 2));
            return;
        }
    }

    public final void replayStoredLocations(Context context, WebView webview)
    {
        if (webview == null)
            return;
        String stored = LocationStore.readAll(context).toString();
        // A stored list that prints as [] has nothing to replay.
        if (stored == null || stored.equals("[]"))
            return;
        boolean sessionActive = context.getSharedPreferences("location_session", Context.MODE_PRIVATE).getBoolean("active", false);
        // Any JSON error ends the loop silently, and scripts already posted still run.
        try
        {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject jsonobject = array.getJSONObject(i);
                long timestamp = jsonobject.optLong("timestamp", 0L);
                // Entries without a positive timestamp are always replayed, and timed ones only if
                // newer than lastTimestamp, which rises inside the loop. With lastTimestamp 1000
                // and entries 900, 1200, 1100, only 1200 is sent.
                if (timestamp <= 0L || timestamp > lastTimestamp)
                {
                    int length = array.length();
                    boolean entryActive = true;
                    // Only the last array entry can be sent as inactive, and only when the
                    // location_session preference reports no active session.
                    if (i == length - 1 && !sessionActive)
                        entryActive = false;
                    jsonobject.put("active", entryActive);
                    String script = "if (typeof window.onLocationChange === 'function') { window.onLocationChange("
                        + jsonobject + "); }";
                    webview.post(new JsInjector(webview, script, 1));
                    if (timestamp > lastTimestamp)
                        lastTimestamp = timestamp;
                }
            }
        }
        catch (Exception exception)
        {
        }
    }

    public final void start(MainActivity mainactivity, Context context, WebView webview, String url)
    {
        // Without the permission, control skips to the end, which stores the URL in pendingUrl and
        // requests the permission.
        if (ContextCompat.checkSelfPermission(mainactivity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)
        {
            String host = Uri.parse(url).getHost();
            // A URL without a host, such as one without a scheme, reaches the unavailable notice
            // below.
            if (host != null && !host.isEmpty())
            {
                Uri uri = Uri.parse(url);
                String uriHost = uri.getHost();
                if (uriHost != null && uriHost.equals("simple"))
                {
                    // Gets one fix at high accuracy. Success is delivered on the main thread.
                    LocationServices.getFusedLocationProviderClient(context)
                        .getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, new CancellationTokenSource().getToken())
                        .addOnSuccessListener(TaskExecutors.MAIN_THREAD, new LocationResultListener(this, webview))
                        .addOnFailureListener(new LocationResultListener(this, webview));
                    return;
                }
                Log.e("AppLocationManager", "Starting location tracking");
                String server = uri.getQueryParameter("server");
                String buffer = uri.getQueryParameter("buffer");
                String movementParam = uri.getQueryParameter("movement");
                // buffer defaults to 5 when the query omits it.
                if (buffer == null)
                    buffer = "5";
                int bufferSize = Integer.parseInt(buffer);
                float movement = -1F;
                if (movementParam != null)
                {
                    try
                    {
                        movement = Float.parseFloat(movementParam);
                    }
                    catch (Exception exception)
                    {
                        Log.e(">>>>>", "Number Format exception for location \"movement\"");
                    }
                }
                // the service takes the movement value scaled down by 100, or -1 when unset
                float threshold = movement > 0.0F ? movement / 100F : -1F;
                // For example movement=250 gives threshold 2.5 in normal mode, movement=50000
                // gives 500 in significant mode, and an absent or unparsable movement gives -1 in
                // normal mode.
                boolean significantMode = movement >= 50000F;
                Intent intent = new Intent(context, GPSService.class);
                intent.putExtra("server", server);
                intent.putExtra("buffer", bufferSize);
                intent.putExtra("movementThreshold", threshold);
                intent.putExtra("significantMode", significantMode);
                // From API 26 the service is started as a foreground service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    context.startForegroundService(intent);
                else
                    context.startService(intent);
                injectTrackingState(webview, true);
                return;
            }
            // A URL without a host names no mode: the page is told location tracking is
            // unavailable, if it defines the callback.
            if (webview != null)
            {
                webview.evaluateJavascript("window.onNativeFeatureUnavailable && window.onNativeFeatureUnavailable('location_tracking');", null);
            }
            return;
        }
        pendingUrl = url;
        ActivityCompat.requestPermissions(mainactivity, new String[] {
            "android.permission.ACCESS_FINE_LOCATION"
        }, 1456);
    }

    public static LocationTracker instance;
    /**
     * Highest timestamp delivered so far by replay or broadcast; starts at 0.
     */
    public long lastTimestamp;
    public LocationBroadcastReceiver receiver;
    public String pendingUrl;
}
