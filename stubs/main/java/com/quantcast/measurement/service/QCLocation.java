package com.quantcast.measurement.service;

import android.util.Log;

/**
 * Stand-in for the Quantcast Measurement SDK's location switch, which no registry serves. The call
 * writes one log line, tagged "QCLocation", with what it received.
 */
public final class QCLocation {
    private static final String TAG = "QCLocation";

    private QCLocation() {
    }

    public static void setEnableLocationGathering(boolean enabled) {
        // Only logs; gathers no location.
        Log.i(TAG, "setEnableLocationGathering " + enabled);
    }
}
