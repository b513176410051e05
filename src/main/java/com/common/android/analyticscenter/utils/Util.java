package com.common.android.analyticscenter.utils;

import android.content.Context;

import com.common.android.utils.Utils;

public class Util {

    /**
     * The host app's manifest meta-data value, or null; see {@link Utils#getMetaData}.
     */
    public static String getMetaData(Context context, String key) {
        // Same reader Analytics uses, so DebugUtil checks the very values Analytics reads.
        return Utils.getMetaData(context, key);
    }
}
