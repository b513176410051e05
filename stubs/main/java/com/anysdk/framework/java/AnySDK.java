package com.anysdk.framework.java;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the AnySDK framework, which no registry serves. Each call writes one log line,
 * tagged "AnySDK", with what it received.
 */
public final class AnySDK {
    private static final String TAG = "AnySDK";
    private static final AnySDK INSTANCE = new AnySDK();

    private AnySDK() {
    }

    public static AnySDK getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String appKey, String appSecret, String privateKey,
            String loginServer) {
        // Only logs; unlike the AnySDK framework, nothing is set up.
        Log.i(TAG, "init " + activity.getClass().getName() + " " + appKey + " " + appSecret + " "
                + privateKey + " " + loginServer);
    }

    public void release() {
        Log.i(TAG, "release");
    }
}
