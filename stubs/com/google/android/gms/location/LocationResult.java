// Stand-in for Google Play services' LocationResult: the fixes of one delivery.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.List;

public final class LocationResult {
    final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations);
    }

    /** The newest fix, or null when there is none. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    /** The fix the platform put in a PendingIntent's intent, or null. */
    public static LocationResult extractResult(Intent intent) {
        // This stub reads the platform's single-fix extra, unlike Play services, which reads its
        // own location-result extra.
        Location location = intent == null ? null : intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        return location == null ? null : create(Collections.singletonList(location));
    }
}
