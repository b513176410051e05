package com.common.android.analytics;

import android.content.Context;
import android.util.Log;

import com.common.android.utils.UDID;
import com.common.android.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's own analytics ("cds"): each hit is a GET of a 1x1 pixel on the library's server,
 * with the event in the query. Hits go out in order on one background thread.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    /**
     * One instance per process; it keeps the meta-data URL and UDID read from the Context of the
     * first getInstance call.
     */
    private static Analytics instance;

    /** {meta-data ServerBaseUrl}/cds/1x1.png? : the host's meta-data is fixed for the process. */
    private final String mDefaultUrl;
    /**
     * One thread, so hits leave in the order doAnalytics queued them.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    private volatile boolean mSessionStarted = false;
    /**
     * Written by setup before the volatile mSessionStarted, so a thread that sees the session
     * started also sees these values.
     */
    private int mPlatform;
    private String mVersion;
    /**
     * Volatile because resetUniqueIds may replace it from another thread while hits are being
     * built.
     */
    private volatile String mUniqueId;

    private Analytics(Context context) {
        mDefaultUrl = Utils.getMetaData(context, AnalyticsUtils.SERVER_BASE_URL) + "/cds/1x1.png?";
        mUniqueId = UDID.getUDID(context);
    }

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics(context);
        }
        return instance;
    }

    /**
     * Starts a session; hits are sent until endSession.
     */
    public void setup(int platform, String version) {
        mPlatform = platform;
        mVersion = version;
        mSessionStarted = true;
    }

    /**
     * Queues one hit. A null label and a value below 0 (the "no value" marker) are left out.
     */
    public void doAnalytics(String category, String action, String label, long value) {
        if (!mSessionStarted) {
            return;
        }
        // Read once, so a concurrent setTestUrl can't change the URL between the null check and
        // its use.
        String url = AnalyticsUtils.testUrl;
        if (url == null) {
            url = mDefaultUrl;
        }
        StringBuilder hit = new StringBuilder(url);
        appendParam(hit, "category", category);
        appendParam(hit, "action", action);
        appendParam(hit, "label", label);
        // -1 leaves the param out; 7 gives "&value=7".
        appendParam(hit, "value", value < 0 ? null : String.valueOf(value));
        appendParam(hit, "platform", String.valueOf(mPlatform));
        appendParam(hit, "version", mVersion);
        appendParam(hit, "udid", mUniqueId);
        // The URL is fixed here, on the caller's thread, so a later resetUniqueIds or setup
        // doesn't change a hit already queued.
        final String hitUrl = hit.toString();
        sender.execute(new Runnable() {
            @Override
            public void run() {
                send(hitUrl);
            }
        });
    }

    private static void appendParam(StringBuilder query, String name, String value) {
        if (value == null) {
            return;
        }
        // A param right after '?' gets no '&'. "…/1x1.png?" then gives "…?category=a&action=b". A
        // base that doesn't end in '?' gets '&' before its first param.
        if (query.charAt(query.length() - 1) != '?') {
            query.append('&');
        }
        try {
            query.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime supports UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static void send(String hitUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(hitUrl).openConnection();
            connection.setRequestMethod("GET");
            // getResponseCode is what sends the request; the body is never read.
            Log.d(TAG, "hit " + hitUrl + " -> " + connection.getResponseCode());
        } catch (Exception e) {
            Log.w(TAG, "hit dropped " + hitUrl + ": " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Ends the session: hits are dropped until setup runs again.
     */
    public void endSession() {
        mSessionStarted = false;
    }

    /**
     * Lets the queued hits go out, stops the sending thread and drops this instance.
     */
    public void destory() {
        // Runs the hits already queued but refuses new ones.
        sender.shutdown();
        synchronized (Analytics.class) {
            // Clears the instance only while it is still this one, so an older instance can't drop
            // a newer one.
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * Replaces the unique id that hits carry; null keeps it.
     */
    public void resetUniqueIds(String uniqueId) {
        if (uniqueId != null) {
            mUniqueId = uniqueId;
        }
    }
}
