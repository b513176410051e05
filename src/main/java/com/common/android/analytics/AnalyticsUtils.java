package com.common.android.analytics;

public class AnalyticsUtils {
    /** The meta-data key of the library's server, whose /cds/1x1.png takes the hits. */
    public static final String SERVER_BASE_URL = "ServerBaseUrl";

    /**
     * Volatile: read for each hit on the thread calling doAnalytics. Null means the default URL.
     */
    static volatile String testUrl = null;

    /**
     * Hits go to this URL from then on, in place of {ServerBaseUrl}/cds/1x1.png?
     */
    public static void setTestUrl(String url) {
        testUrl = url;
    }
}
