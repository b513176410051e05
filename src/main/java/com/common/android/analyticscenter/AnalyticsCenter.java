/*
 * Sends analytics events to several SDKs through one lazily created shared instance: Flurry, the
 * Analytics class, Google Analytics, Quantcast, AnySDK and comScore. startSession looks up each
 * SDK's key with Util.getMetaData, starts every SDK whose bit is in the mask and sets that SDK's
 * flag. The sendEvent and sendScreenEvent overloads forward to each flagged SDK, and endSession
 * stops them and clears the flags. setDebugMode and setPlateform are read inside startSession, so
 * they must be called before it. A device id request made at start returns through
 * onGetGAIDFinish, and Activity lifecycle callbacks report comScore's foreground changes.
 */
package com.common.android.analyticscenter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.anysdk.framework.java.AnySDK;
import com.anysdk.framework.java.AnySDKAnalytics;
import com.common.android.analytics.Analytics;
import com.common.android.analytics.AnalyticsUtils;
import com.common.android.analyticscenter.utils.AndriodUUIDHelper;
import com.common.android.analyticscenter.utils.AndroidUUIDListener;
import com.common.android.analyticscenter.utils.DebugUtil;
import com.common.android.analyticscenter.utils.Util;
import com.comscore.analytics.comScore;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quantcast.measurement.service.QCLocation;
import com.quantcast.measurement.service.QuantcastClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnalyticsCenter implements AndroidUUIDListener,
        Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AnalyticsCenter";

    /**
     * Shared instance, created by getInstace on its first call and returned by every later call;
     * the constructor is protected so other code goes through that accessor.
     */
    protected static AnalyticsCenter mInstance = null;

    /**
     * Category names handed to the SDKs; CATEGORY_USER replaces a null or empty category in the
     * four-argument sendEvent and is the fixed category of the map and screen events.
     */
    protected static final String CATEGORY_DEFAULT = "Default";
    protected static final String CATEGORY_USER = "UserEvent";

    public static final String CATEGORY_MODULE = "module";
    public static final String CATEGORY_APP = "App";
    public static final String CATEGORY_ADS = "ads";
    public static final String CATEGORY_IAP = "IAP";
    public static final String CATEGORY_CROSS="CrossPromotion";
    public static final String CATEGORY_SESSION = "session";

    public static final String VESION = "analytics_sdk-android-lib-v1.0.9";

    protected Context mContext;

    /**
     * One flag per SDK: set by startSession, cleared by endSession, and checked before each send,
     * so an SDK whose flag is false gets no calls.
     */
    protected boolean mIsFlurryInited = false;
    protected boolean mIsAnalyticsInited = false;
    protected boolean mIsGoogleInited = false;
    protected boolean mIsComScoreInit = false;
    /**
     * When true, events go only to DebugUtil, and startSession skips the start calls for Flurry,
     * Analytics, Google and comScore debug output differs, while the flags are still set.
     */
    protected boolean mIsDubug = false;
    protected boolean mIsQuantcastInited = false;
    protected boolean mIsAnySDKInited = false;
    protected boolean mIsDeviceIdInited = false;
    /**
     * Passed to Analytics.setup in startSession; setPlateform only lets it become COMSCORE (32) or
     * 33.
     */
    protected int mPlateform = COMSCORE;

    /**
     * Metadata names looked up through Util.getMetaData to fetch each SDK's key or, for the first
     * one, the Google Play services version shown by getVersion.
     */
    protected static final String GOOGLEANALYTICS_VERSION_KEY = "com.google.android.gms.version";
    public static final String FLURRY_KEY = "Analytics Platform1";
    public static final String GOOGLEANALYTICS_TRACKERID = "Analytics Platform2";
    public static final String FIREBASE_KEY = "Analytics Platform3";
    public static final String QUANTCAST_API_KEY = "Analytics Platform4";
    public static final String PUBLISHER_SECRET = "Comscore_publisher_secret";
    public static final String C2_VALUE = "Comscore_c2_value";

    /**
     * Bit flags for the sdkMask of startSession: 1, 2, 4, 8, 16 and 32, so any set of SDKs fits in
     * one int, e.g. FLURRY | GOOGLE is 5.
     */
    public static final int FLURRY = 1;
    public static final int ANALYTICS = 1 << 1;
    public static final int GOOGLE = 1 << 2;
    public static final int QUANTCAST = 1 << 3;
    private static final int ANYSDK = 1 << 4;
    protected static final int COMSCORE = 1<<5;

    /**
     * Both stay null when Google is not started, its tracker id metadata is empty, or debug mode
     * is on; the send paths check tracker for null for that reason.
     */
    protected GoogleAnalytics analytics;
    protected Tracker tracker;

    protected AnalyticsCenter() {
    }

    public static AnalyticsCenter getInstace() {
        if (mInstance == null) {
            mInstance = new AnalyticsCenter();
        }
        return mInstance;
    }

    /**
     * 设置平台
     * 
     * @param platform
     *            只接受 COMSCORE 或 COMSCORE + 1，其它值被忽略
     */
    public void setPlateform(int platform) {
        // Any other value, e.g. 1 or 64, leaves mPlateform unchanged.
        if(platform==COMSCORE||platform==(COMSCORE+1)){
            mPlateform = platform;
        }
    }

    /**
     * 启动 Flurry、Analytics、Google 和 Quantcast 的 Session
     * 
     * @param context
     */
    public void startAllSession(Context context) {
        // A context given earlier is kept, so the first caller's context stays in use; the mask is
        // 1|2|4|8 = 15, which leaves out AnySDK (16) and comScore (32).
        if (mContext == null) {
            mContext = context;
        }
        startSession(mContext, FLURRY | ANALYTICS | GOOGLE | QUANTCAST);
    }

    /**
     * Starts the sessions of the SDKs whose bits are set in sdkMask.
     */
    public void startSession(Context context,int sdkMask) {
        // Replaces any earlier context; later sends, endSession and getVersion all use this one.
        mContext = context;

        /**
         * flurry
         */
        if ((sdkMask & FLURRY) == FLURRY) {
            // Starting Flurry again on a repeated call is not guarded by the flag, so init and
            // onStartSession run once per call.
            String flurryKey = Util.getMetaData(context, FLURRY_KEY);
            // The flag is set even in debug mode, so getSdkIndexes still reports the SDK to
            // DebugUtil while no real calls are made.
            mIsFlurryInited = true;
            if (!mIsDubug) {
                FlurryAgent.init(context, flurryKey);
                FlurryAgent.onStartSession(context);
                FlurryAgent.setPulseEnabled(true);
            }
        }

        /**
         * cds interface
         */
        if ((sdkMask & ANALYTICS) == ANALYTICS) {
            mIsAnalyticsInited = true;
            if (!mIsDubug) {
                Analytics.getInstance(context).setup(mPlateform,VESION);
            }
        }

        /**
         * Google Analytics
         */
        if ((sdkMask & GOOGLE) == GOOGLE) {
            mIsGoogleInited = true;
            // A tracker is created only when the id has non-blank text and debug mode is off;
            // exceptions are reported and activities are not tracked automatically, so screens
            // reach Google only through sendScreenEvent.
            String trackerId = Util.getMetaData(mContext,
                    GOOGLEANALYTICS_TRACKERID);
            if (trackerId != null && !"".equals(trackerId.trim()) && !mIsDubug) {
                analytics = GoogleAnalytics.getInstance(mContext);

                tracker = analytics.newTracker(trackerId);
                tracker.enableExceptionReporting(true);
                tracker.enableAdvertisingIdCollection(true);
                tracker.enableAutoActivityTracking(false);
            }
        }

        // Unlike the other SDKs, Quantcast is guarded by its own flag, so a second startSession
        // does not start it again until endSession clears the flag.
        if ((sdkMask & QUANTCAST) == QUANTCAST
                && !mIsQuantcastInited) {
            String apiKey = Util.getMetaData(mContext, QUANTCAST_API_KEY);
            if (TextUtils.isEmpty(apiKey)) {
                Log.e(TAG,
                        "Quantcast init failed,may be you should add Analytics Platform4 in your app's AndroidMainfest.xml file");
            } else {
                // Quantcast is started even in debug mode, where its logging is turned on as well.
                QuantcastClient.activityStart(mContext, apiKey, null, null);
                QuantcastClient.setUploadEventCount(20);
                QCLocation.setEnableLocationGathering(true);
                mIsQuantcastInited = true;
                if (mIsDubug) {
                    QuantcastClient.enableLogging(true);
                }
            }
        }

        // The cast requires the context to be an Activity when this bit is set; any other Context
        // throws ClassCastException here.
        if ((sdkMask & ANYSDK) == ANYSDK) {
            String appKey = "YOUR_ANYSDK_APP_KEY";
            String appSecret = "YOUR_ANYSDK_APP_SECRET";
            String privateKey = "YOUR_ANYSDK_PRIVATE_KEY";

            AnySDK.getInstance().init((Activity) mContext, appKey, appSecret,
                    privateKey, null);
            mIsAnySDKInited = true;
        }

        if ((sdkMask & COMSCORE) == COMSCORE) {
            // Foreground and background changes for ComScore come from the lifecycle callbacks
            // further down, which need an Activity to reach the Application. The callbacks are
            // registered even when the metadata is missing, but they do nothing while
            // mIsComScoreInit is false. Removing them first keeps a repeated call from adding
            // them twice.
            if(context != null && context instanceof Activity){
                ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(this);
                ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
            }
            // Both values must be non-empty; if either is missing comScore stays off and only an
            // error is logged.
            String c2 = Util.getMetaData(context, C2_VALUE);
            String ps = Util.getMetaData(context, PUBLISHER_SECRET);
            if(TextUtils.isEmpty(c2) || TextUtils.isEmpty(ps)){
                Log.e("ComScore", "ComScore init failed,may be you should add Comscore_c2_value and Comscore_publisher_secret in your app's AndroidMainfest.xml file");
            }else{
                comScore.setAppContext(context.getApplicationContext());
                comScore.setCustomerC2(Util.getMetaData(context, C2_VALUE));
                comScore.setPublisherSecret(Util.getMetaData(context, PUBLISHER_SECRET));
                // comScore keeps running in debug mode, with its own debug output following
                // mIsDubug.
                comScore.setDebug(mIsDubug);
                mIsComScoreInit = true;
            }
        }

        if (mIsDubug) {
            // Runs after all flags are set so DebugUtil sees the full list from getSdkIndexes.
            DebugUtil.checkSdkInitInfo(context, getSdkIndexes(), true);
        }

        // Requested only once per instance; endSession never resets mIsDeviceIdInited.
        initDeviceID();
    }

    /**
     * @param eventName
     * @param value
     */
    public void sendEvent(String eventName,String value) {
        // The value becomes the label, the null category becomes CATEGORY_USER and -1 keeps a
        // value field out; e.g. sendEvent("win", "5") reaches Flurry as event UserEvent_win with
        // label 5.
        this.sendEvent(null, eventName, value, -1);
    }

    public void sendEvent(String eventName, HashMap<String, String> params) {
        if (mIsDubug) {
            DebugUtil.logEvent(mContext, getSdkIndexes(), true, eventName,params);
        } else {
            // An empty map sends nothing; a null map throws here because isEmpty is called on it.
            if(params.isEmpty()) return;
            
            if (mIsFlurryInited) {
                // The third argument makes this a timed Flurry event named UserEvent_ plus the
                // event name.
                FlurryAgent.logEvent(CATEGORY_USER + "_" + eventName, params,
                        true);
            }

            // Flattens the map into one label for SDKs that take a string, e.g. {"a":"1","b":"2"}
            // gives a:1|b:2| with a trailing pipe, in HashMap iteration order.
            Iterator<Map.Entry<String, String>> itr = params.entrySet().iterator();
            StringBuilder label = new StringBuilder();
            while (itr.hasNext()) {
                Map.Entry<String, String> entry = itr.next();
                label.append(entry.getKey()).append(":").append(entry.getValue())
                        .append("|");
            }

            if (mIsGoogleInited) {
            }

            if (mIsAnalyticsInited) {
                Analytics.getInstance(mContext).doAnalytics(CATEGORY_USER,
                        eventName, label.toString(), -1);
            }

            if (mIsQuantcastInited) {
                QuantcastClient.logEvent(eventName, label.toString());
            }

            if (mIsAnySDKInited) {
                // AnySDK and comScore receive the original map rather than the flattened label.
                AnySDKAnalytics.getInstance().logEvent(eventName, params);
            }
            
            if(mIsComScoreInit){
                comScore.aggregate(params);
            }
        }
    }

    /**
     * cds interface
     * 
     * @param category
     * @param action
     * @param label
     * @param value
     */
    public void sendEvent(String category, String action, String label,
            long value) {
        if (mIsDubug) {
            DebugUtil.logEvent(mContext, getSdkIndexes(), true, category,
                    action, label, value);
        } else {

            // Null and empty categories both fall back to UserEvent.
            if (category == null || category.length() < 1) {
                category = CATEGORY_USER;
            }
            // Only logs; the event is still sent with the missing action.
            if (action == null || action.length() < 1) {
                Log.e(TAG, "sendEvent error action can not be null or be \"\" ");
            }
            // From here label is never null, so the label checks below only test for an empty
            // string.
            if (label == null) {
                label = "";
            }

            if (mIsFlurryInited) {
                if (label != null && label.length() > 0) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("label", label);
                    // A negative value, such as the -1 used by the two-argument overload, keeps
                    // the value entry out.
                    if (value >= 0) {
                        params.put("value", "" + value);
                    }
                    FlurryAgent.logEvent(category + "_" + action, params);
                } else {
                    FlurryAgent.logEvent(category + "_" + action);

                }
            }

            if (mIsGoogleInited && tracker != null) {
                // Only session events with action pause, end or resume reach Google; every other
                // category or action is skipped for Google alone.
                if (CATEGORY_SESSION.equals(category)
                        && ("pause".equals(action) || "end".equals(action) || "resume"
                                .equals(action))) {
                    if (value >= 0) {
                        tracker // 获取自定义的Tracker
                                .send(new HitBuilders.EventBuilder().setCategory(category)
                                        .setAction(action).setLabel(label)
                                        .setValue(value).build());
                    } else {
                        tracker // 获取自定义的Tracker
                                .send(new HitBuilders.EventBuilder().setCategory(category)
                                        .setAction(action).setLabel(label).build());

                    }
                }
            }

            // Skips Analytics only when the category is app in any letter case and the action is
            // exactly retention; e.g. App/retention is skipped, App/Retention is sent.
            if (mIsAnalyticsInited&&(!"app".equalsIgnoreCase(category)||!"retention".equals(action))) {
                Analytics.getInstance(mContext).doAnalytics(category, action,
                        label, value);
            }

            if (mIsQuantcastInited) {
                // Quantcast needs both a non-empty action and a non-empty label, so label-less
                // events never reach it.
                if (action != null && action.length() > 0 && label != null
                        && label.length() > 0) {
                    QuantcastClient.logEvent(category + "_" + action, label);
                }
            }

            if (mIsAnySDKInited) {
                if (label != null && label.length() > 0) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("label", label);
                    if (value >= 0) {
                        params.put("value", "" + value);
                    }
                    AnySDKAnalytics.getInstance().logEvent(
                            category + "_" + action, params);
                } else {
                    AnySDKAnalytics.getInstance().logEvent(
                            category + "_" + action);
                }
            }
            if(mIsComScoreInit){
                // The map always has category and action, even a null action; label and value are
                // added only when non-empty and non-negative.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("category", category);
                map.put("action", action);
                if(label != null && label.length() > 0){
                    map.put("label", label);
                }
                if(value>=0){
                    map.put("value",""+value);
                }
                comScore.aggregate(map);
            }
        }
    }

    /**
     * cds interface
     * 
     * @param pageName
     */
    public void sendScreenEvent(String pageName) {
        // In debug mode no SDK receives the screen; DebugUtil logs it instead.
        if (mIsDubug) {
            DebugUtil.logScreenEvent(mContext, getSdkIndexes(), true, pageName);
        } else {
            // Checking tracker as well skips Google when the tracker id was missing.
            if (mIsGoogleInited && tracker != null) {
                tracker.setScreenName(pageName); // 自定义页面名称
                tracker.send(new HitBuilders.ScreenViewBuilder().build()); // 发送页面浏览事件
            }
            if (mIsFlurryInited) {
                FlurryAgent.onPageView(); // 发送页面浏览消息
                FlurryAgent.logEvent(pageName); // 发送事件
            }

            if (mIsAnalyticsInited) {
                // The page name is sent as the action under UserEvent with no label and value -1.
                Analytics.getInstance(mContext).doAnalytics(CATEGORY_USER,
                        pageName, null, -1);
            }

            if (mIsQuantcastInited) {
                QuantcastClient.logEvent(pageName); // send screen view event
            }

            if (mIsAnySDKInited) {
                AnySDKAnalytics.getInstance().logEvent(pageName); // send
                                                                  // screen view
                                                                  // event
            }
            if(mIsComScoreInit){
                HashMap<String, String> map = new HashMap<String, String>();
                // comScore gets the page name as a view under key screen, not as an aggregate
                // event.
                map.put("screen", pageName);
                comScore.view(map);
            }
        }
    }

    /**
     * Make sure the url in "doAnalytics" is right
     * 
     */
    boolean bTest = false;

    /**
     * The first call only points AnalyticsUtils at a test address and sets up Analytics; each
     * later call sends one event, e.g. index 3 sends category SSC_Category_AT&T3, action
     * SSC_Action_3, label SSC_label_3 and value 3.
     */
    public void cdsAnalyticsTest(int index) {
        if (!bTest) {
            AnalyticsUtils.setTestUrl("http://10.0.18.2:6699/cds/1x1.png?");
            Analytics.getInstance(mContext).setup(COMSCORE,VESION);
            bTest = true;
        } else {

            String category = "SSC_Category_AT&T" + index;
            String action = "SSC_Action_" + index;
            String label = "SSC_label_" + index;
            Analytics.getInstance(mContext).doAnalytics(category, action,
                    label, index);
        }
    }

    /**
     * In debug mode the events are only passed to DebugUtil and not sent
     * to the SDKs.
     * 
     * @param isDebug
     *            true: open debug mode
     */
    public void setDebugMode(boolean isDebug) {
        // Takes effect for sends right away, but startSession has already chosen whether to start
        // each SDK.
        mIsDubug = isDebug;
    }

    public boolean getDebugMode() {
        return mIsDubug;
    }

    /**
     * Each SDK's flag is cleared first so later sends skip it; SDK stop calls are skipped in debug
     * mode for Flurry, Analytics and Google, matching how startSession skipped starting them.
     */
    public void endSession() {
        if (mIsFlurryInited) {
            mIsFlurryInited = false;
            if (!mIsDubug) {
                FlurryAgent.onEndSession(mContext);
            }
            if (mIsDubug) {
                Log.d(TAG, "JavaLog  endSession Flurry");
            }
        }
        if (mIsAnalyticsInited) {
            mIsAnalyticsInited = false;
            if (!mIsDubug) {
                // endSession runs before destory so the session end is recorded before the
                // instance is torn down.
                Analytics.getInstance(mContext).endSession();
                
                Analytics.getInstance(mContext).destory();
                
                
                Log.d(TAG, "JavaLog  endSession Analytics");
            }
            if (mIsDubug) {
                Log.d(TAG, "JavaLog  endSession Analytics");
            }

        }
        // Google is stopped by the shared public method, which can also be called on its own.
        endGoogleSession();

        if (mIsQuantcastInited) {
            // Quantcast is stopped in debug mode too, because startSession also started it then.
            QuantcastClient.activityStop();
            mIsQuantcastInited = false;
        }

        if (mIsAnySDKInited) {
            AnySDK.getInstance().release();
            mIsAnySDKInited = false;
        }
        
        if(mIsComScoreInit){
            // A final end Session aggregate is sent before the flag is cleared; with the flag
            // false the lifecycle callbacks stop calling comScore.
            HashMap<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("action", "end Session");
            comScore.aggregate(dataMap);
            mIsComScoreInit = false;
        }
    }

    /**
     * Pending Google hits are dispatched before analytics is dropped; tracker is kept, but the
     * cleared flag stops every later send through it.
     */
    public void endGoogleSession() {
        if (mIsGoogleInited) {
            mIsGoogleInited = false;
            if (!mIsDubug) {
                if (analytics != null) {
                    analytics.dispatchLocalHits();
                }
                analytics = null;
            }

            if (mIsDubug) {
                Log.d(TAG, "JavaLog  endSession Google");
            }
        }
    }

    public String getVersion() {
        // Produces e.g.
        // AnalyticsSDK:analytics_sdk-android-lib-v1.0.9|Flurry:<release>|GA:<metadata>; a missing
        // GA metadata value is appended as the text null.
        StringBuilder version = new StringBuilder();
        version.append("AnalyticsSDK:").append(VESION);
        version.append("|Flurry:").append(FlurryAgent.getReleaseVersion());
        version.append("|GA:").append(
                Util.getMetaData(mContext, GOOGLEANALYTICS_VERSION_KEY));

        return version.toString();
    }

    /**
     * Lists started SDKs in the order Flurry, Google, Analytics, Quantcast, comScore for
     * DebugUtil; AnySDK is never listed.
     */
    private List<Integer> getSdkIndexes() {
        List<Integer> list = new ArrayList<Integer>();
        if (mIsFlurryInited) {
            list.add(FLURRY);
        }
        if (mIsGoogleInited) {
            list.add(GOOGLE);
        }
        if (mIsAnalyticsInited) {
            list.add(ANALYTICS);
        }
        if (mIsQuantcastInited) {
            list.add(QUANTCAST);
        }
        if(mIsComScoreInit){
            list.add(COMSCORE);
        }
        return list;
    }

    @Override
    public void onGetGAIDFinish(String uuid) {
        if (mIsAnalyticsInited) {
            Analytics.getInstance(mContext).resetUniqueIds(uuid);
        }
        sendGACustomDimension(uuid);
    }

    private void initDeviceID() {
        if (!mIsDeviceIdInited) {
            // The listener is set before the request starts so the result can call back into this
            // instance.
            AndriodUUIDHelper.setListener(this);
            AndriodUUIDHelper.initGPAdverstingId(mContext);
            mIsDeviceIdInited = true;
        }
    }

    /**
     * Sends nothing in debug mode, when Google has no tracker, or when the id is null.
     */
    private void sendGACustomDimension(String uuid) {
        if (!mIsDubug) {
            if (mIsGoogleInited && tracker != null) {
                if (uuid != null) {
                    // The tracker keeps this screen name for later hits until sendScreenEvent sets
                    // another.
                    tracker.setScreenName("analytic_firstscreen"); // 自定义页面名称
                    Log.d(TAG, "----Device id md5 = " + uuid);
                    // custom dimension index 1 carries the device id
                    tracker.send(new HitBuilders.ScreenViewBuilder()
                            .setCustomDimension(1,
                                    uuid).build());
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only paused and resumed are used; they map to comScore leaving and entering the
        // foreground and do nothing until comScore is started.
        if(mIsComScoreInit){
            comScore.onExitForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(mIsComScoreInit){
            comScore.onEnterForeground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        
    }

    @Override
    public void onActivityStarted(Activity activity) {
        
    }

    @Override
    public void onActivityStopped(Activity activity) {
        
    }
}
