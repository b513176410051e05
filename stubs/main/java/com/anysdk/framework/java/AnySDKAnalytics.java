package com.anysdk.framework.java;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for AnySDK's analytics plug-in, which no registry serves. Each call writes one log
 * line, tagged "AnySDKAnalytics", with what it received.
 */
public final class AnySDKAnalytics {
    private static final String TAG = "AnySDKAnalytics";
    private static final AnySDKAnalytics INSTANCE = new AnySDKAnalytics();

    private AnySDKAnalytics() {
    }

    public static AnySDKAnalytics getInstance() {
        return INSTANCE;
    }

    public void logEvent(String eventId) {
        // Only logs; unlike the plug-in, no event is reported.
        Log.i(TAG, "logEvent " + eventId);
    }

    public void logEvent(String eventId, Map<String, String> params) {
        Log.i(TAG, "logEvent " + eventId + " " + params);
    }
}
