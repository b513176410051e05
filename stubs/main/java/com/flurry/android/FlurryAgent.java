package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry Analytics SDK: no registry serves the version whose API AnalyticsCenter
 * calls. Each call writes one log line, tagged "FlurryAgent", with what it received.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init " + apiKey);
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "onStartSession");
    }

    public static void setPulseEnabled(boolean enabled) {
        Log.i(TAG, "setPulseEnabled " + enabled);
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "logEvent " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "logEvent " + eventId + " " + parameters);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.i(TAG, "logEvent " + eventId + " " + parameters + " timed=" + timed);
    }

    public static void onPageView() {
        Log.i(TAG, "onPageView");
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession");
    }

    public static String getReleaseVersion() {
        // Fixed text, unlike Flurry, which returns its SDK release version.
        return "FlurryAgent stand-in";
    }
}
