/*
 * Serves AnalyticsCenter's debug mode. Given the indexes of the started SDKs and the isLog flag,
 * it checks the manifest meta-data keys each SDK needs and logs, per SDK, the event or screen call
 * that SDK would have received. Every public method returns at once when isLog is false, so with
 * logging off nothing is checked or written. Indexes that match no case fall to the default
 * branches and are treated as ComScore in both the name and the key lookup.
 */
package com.common.android.analyticscenter.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.analytics.AnalyticsUtils;
import com.common.android.analyticscenter.AnalyticsCenter;

import java.util.HashMap;
import java.util.List;

/**
 * Debug mode of AnalyticsCenter: logs what each started SDK would have been sent, and sends
 * nothing.
 */
public class DebugUtil {
    private static final String TAG = "DebugUtil";

    /**
     * Any index other than the four named cases is reported as ComScore.
     */
    private static String sdkName(int sdkIndex) {
        switch (sdkIndex) {
            case AnalyticsCenter.FLURRY:
                return "Flurry";
            case AnalyticsCenter.ANALYTICS:
                return "Analytics";
            case AnalyticsCenter.GOOGLE:
                return "Google";
            case AnalyticsCenter.QUANTCAST:
                return "Quantcast";
            default:
                return "ComScore";
        }
    }

    /**
     * ComScore is the only SDK here with two required keys; the library's own analytics needs just
     * its server URL.
     */
    private static String[] metaDataKeys(int sdkIndex) {
        switch (sdkIndex) {
            case AnalyticsCenter.FLURRY:
                return new String[] {AnalyticsCenter.FLURRY_KEY};
            case AnalyticsCenter.ANALYTICS:
                return new String[] {AnalyticsUtils.SERVER_BASE_URL};
            case AnalyticsCenter.GOOGLE:
                return new String[] {AnalyticsCenter.GOOGLEANALYTICS_TRACKERID};
            case AnalyticsCenter.QUANTCAST:
                return new String[] {AnalyticsCenter.QUANTCAST_API_KEY};
            default:
                return new String[] {AnalyticsCenter.C2_VALUE, AnalyticsCenter.PUBLISHER_SECRET};
        }
    }

    /**
     * Logs, for each SDK in the list, whether the meta-data keys it needs are set.
     */
    public static void checkSdkInitInfo(Context context, List<Integer> sdkIndexes, boolean isLog) {
        if (!isLog) {
            return;
        }
        for (int sdkIndex : sdkIndexes) {
            for (String key : metaDataKeys(sdkIndex)) {
                // TextUtils.isEmpty is true for both null and "", so an absent key and an empty
                // value both log as missing.
                if (TextUtils.isEmpty(Util.getMetaData(context, key))) {
                    Log.e(TAG, sdkName(sdkIndex) + ": meta-data \"" + key + "\" is missing");
                } else {
                    Log.d(TAG, sdkName(sdkIndex) + ": meta-data \"" + key + "\" is set");
                }
            }
        }
    }

    public static void logEvent(Context context, List<Integer> sdkIndexes, boolean isLog,
            String eventName, HashMap<String, String> params) {
        // The map prints with HashMap's toString, for example {coins=3}.
        log(sdkIndexes, isLog, "event " + eventName + " " + params);
    }

    public static void logEvent(Context context, List<Integer> sdkIndexes, boolean isLog,
            String category, String action, String label, long value) {
        // Arguments print as passed, so an event with no category or value shows category=null and
        // value=-1, as the tests' debug lines show.
        log(sdkIndexes, isLog, "event category=" + category + " action=" + action + " label="
                + label + " value=" + value);
    }

    public static void logScreenEvent(Context context, List<Integer> sdkIndexes, boolean isLog,
            String pageName) {
        log(sdkIndexes, isLog, "screen " + pageName);
    }

    private static void log(List<Integer> sdkIndexes, boolean isLog, String call) {
        if (!isLog) {
            return;
        }
        for (int sdkIndex : sdkIndexes) {
            // Writes one line per started SDK, in list order.
            Log.d(TAG, sdkName(sdkIndex) + " would get " + call);
        }
    }
}
