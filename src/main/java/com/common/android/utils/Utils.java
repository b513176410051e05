package com.common.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Utils {

    /**
     * Reads a {@code <meta-data>} value of the host app's manifest as a String (an int value too),
     * or null when it is absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest has no meta-data at all.
            Object value = metaData == null ? null : metaData.get(key);
            // Non-string values come back as text, so the int 8487000 becomes "8487000".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up; if it isn't found, the result is null, as for an
            // absent key.
            return null;
        }
    }
}
