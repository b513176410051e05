/*
 * Fetches the Google Play advertising id on a new background thread for each call, hashes it with
 * MD5 into 32 lower-case hex digits, and hands the result to the one listener set through
 * setListener. On any failure the listener gets null instead.
 */
package com.common.android.analyticscenter.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.math.BigInteger;
import java.security.MessageDigest;

public class AndriodUUIDHelper {
    private static final String TAG = "AndriodUUIDHelper";

    /**
     * Static, so one listener serves every call. It is read only when the thread finishes, so it
     * must be set before the id arrives.
     */
    private static AndroidUUIDListener listener;

    public static void setListener(AndroidUUIDListener uuidListener) {
        listener = uuidListener;
    }

    /**
     * Reads the Google Play advertising id off the main thread and hands the listener its MD5, or
     * null when the id can't be read.
     */
    public static void initGPAdverstingId(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String md5 = null;
                try {
                    // This call blocks on Play services, which is why it runs off the main thread.
                    // A null id throws at getBytes and so ends in the null result.
                    String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"));
                    // Sign flag 1 keeps the number positive and %032x pads leading zeros, so the
                    // digest always gives exactly 32 characters.
                    md5 = String.format("%032x", new BigInteger(1, digest));
                } catch (Exception e) {
                    Log.w(TAG, "advertising id unavailable: " + e);
                }
                if (listener != null) {
                    // Runs on the background thread, not the main thread.
                    listener.onGetGAIDFinish(md5);
                }
            }
        }).start();
    }
}
