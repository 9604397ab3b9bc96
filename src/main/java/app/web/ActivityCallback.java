package app.web;

/** Runs once the user has unlocked the app (PIN, confirmed new PIN or biometrics). */
public interface ActivityCallback {
    void onResult();
}
