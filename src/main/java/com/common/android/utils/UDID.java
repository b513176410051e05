package com.common.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UDID {
    private static final String PREFERENCES = "common_udid";
    private static final String KEY_UDID = "udid";

    /**
     * A UUID made on the first call and kept in the app's SharedPreferences, so every later call
     * returns the same one.
     */
    public static synchronized String getUDID(Context context) {
        // Synchronized, so two first calls can't create and store two different ids.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE);
        String udid = preferences.getString(KEY_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before it is returned.
            preferences.edit().putString(KEY_UDID, udid).commit();
        }
        return udid;
    }
}
