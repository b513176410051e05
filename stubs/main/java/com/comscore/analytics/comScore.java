package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the comScore Analytics SDK: the served versions have no com.comscore.analytics.comScore.
 * Each call writes one log line, tagged "comScore", with what it received.
 */
public final class comScore {
    private static final String TAG = "comScore";

    private comScore() {
    }

    public static void setAppContext(Context context) {
        Log.i(TAG, "setAppContext " + context.getPackageName());
    }

    public static void setCustomerC2(String c2) {
        Log.i(TAG, "setCustomerC2 " + c2);
    }

    public static void setPublisherSecret(String secret) {
        Log.i(TAG, "setPublisherSecret " + secret);
    }

    public static void setDebug(boolean debug) {
        Log.i(TAG, "setDebug " + debug);
    }

    public static void aggregate(HashMap<String, String> labels) {
        Log.i(TAG, "aggregate " + labels);
    }

    public static void view(HashMap<String, String> labels) {
        // Only logs; comScore's SDK would send this view to its servers.
        Log.i(TAG, "view " + labels);
    }

    public static void onEnterForeground() {
        Log.i(TAG, "onEnterForeground");
    }

    public static void onExitForeground() {
        Log.i(TAG, "onExitForeground");
    }
}
