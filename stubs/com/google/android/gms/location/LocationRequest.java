// Stand-in for Google Play services' LocationRequest: the priority, interval and distance handed to the platform.
package com.google.android.gms.location;

public final class LocationRequest {
    final int priority;
    final long intervalMillis;
    final float minUpdateDistanceMeters;

    LocationRequest(Builder builder) {
        priority = builder.priority;
        intervalMillis = builder.intervalMillis;
        minUpdateDistanceMeters = builder.minUpdateDistanceMeters;
    }

    public static final class Builder {
        final int priority;
        final long intervalMillis;
        float minUpdateDistanceMeters;

        public Builder(int priority, long intervalMillis) {
            this.priority = priority;
            this.intervalMillis = intervalMillis;
        }

        public Builder setMinUpdateDistanceMeters(float meters) {
            // A negative distance is kept here, unlike Play services, which throws
            // IllegalArgumentException.
            minUpdateDistanceMeters = meters;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(this);
        }
    }
}
