package com.quantcast.measurement.service;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the Quantcast Measurement SDK, which no registry serves. Each call writes one log
 * line, tagged "QuantcastClient", with what it received.
 */
public final class QuantcastClient {
    private static final String TAG = "QuantcastClient";

    private QuantcastClient() {
    }

    public static void activityStart(Context context, String apiKey, String userId, String[] labels) {
        // Only logs; unlike Quantcast's SDK, no session starts, nothing uploads.
        Log.i(TAG, "activityStart " + apiKey + " " + userId + " " + Arrays.toString(labels));
    }

    public static void setUploadEventCount(int count) {
        Log.i(TAG, "setUploadEventCount " + count);
    }

    public static void enableLogging(boolean enabled) {
        Log.i(TAG, "enableLogging " + enabled);
    }

    public static void logEvent(String name) {
        Log.i(TAG, "logEvent " + name);
    }

    public static void logEvent(String name, String label) {
        Log.i(TAG, "logEvent " + name + " " + label);
    }

    public static void activityStop() {
        Log.i(TAG, "activityStop");
    }
}
