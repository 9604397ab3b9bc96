/*
 * Fused location callback that logs each location result and passes that result's last location to
 * GPSService.recordLocation, together with the service it was built with.
 */
package app.web;

import android.location.Location;
import android.util.Log;

import com.pelnorex.leaguesheet.GPSService;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public final class GpsLocationCallback extends LocationCallback {
    public final GPSService service;

    public GpsLocationCallback(GPSService service) {
        this.service = service;
    }

    @Override
    public final void onLocationResult(LocationResult result) {
        Log.w("myApp", "[#] GPSService.java - Location result received");
        // The most recent location in this result's batch.
        Location lastLocation = result.getLastLocation();
        GPSService.recordLocation(this.service, lastLocation);
    }
}
