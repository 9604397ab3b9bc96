package com.pelnorex.leaguesheet.motion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import app.media2.ActivityBridge;

import org.json.JSONException;
import org.json.JSONObject;

import app.web.ActivityHolder;

public class MotionActivityReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Events are dropped silently when the intent has no result or nothing is listening.
        if (intent == null || !ActivityRecognitionResult.hasResult(intent)) return;

        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        if (result == null) return;

        DetectedActivity activity = result.getMostProbableActivity();
        if (activity == null) return;

        ActivityHolder listener = ActivityBridge.activeListener;
        if (listener == null) return;

        String type;
        switch (activity.getType()) {
            case DetectedActivity.STILL: type = "stationary"; break;
            // WALKING and ON_FOOT both report "walking". Unlisted types such as TILTING report
            // "unknown".
            case DetectedActivity.WALKING:
            case DetectedActivity.ON_FOOT: type = "walking"; break;
            case DetectedActivity.RUNNING: type = "running"; break;
            case DetectedActivity.IN_VEHICLE: type = "automotive"; break;
            case DetectedActivity.ON_BICYCLE: type = "cycling"; break;
            default: type = "unknown";
        }

        try {
            String payload = new JSONObject()
                    .put("status", "success")
                    .put("type", type)
                    .put("confidence", activity.getConfidence() / 100.0)
                    .put("stationary", "stationary".equals(type))
                    .put("walking", "walking".equals(type))
                    .put("running", "running".equals(type))
                    .put("automotive", "automotive".equals(type))
                    .put("cycling", "cycling".equals(type))
                    .put("unknown", "unknown".equals(type))
                    .put("timestamp", System.currentTimeMillis())
                    .toString();

            listener.activity.sendJsEvent("onMotionActivityChange", payload);

        } catch (JSONException ignored) {}
    }
}
