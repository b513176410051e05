/*
 * Robolectric tests of AnalyticsCenter, run against a local StubServer and the log lines of the
 * SDK classes it drives. setUp gives every SDK a key in the host meta-data and points
 * ServerBaseUrl at the stub, so the library's own hits land there. It also puts Google Analytics
 * in dry-run mode and clears the singleton, so each test gets a fresh center. Tests read results
 * from server.hits and from log lines per tag, waiting through TestHost.await for work done on
 * background threads. tearDown turns debug mode off, ends the session and clears the test URL and
 * proxy settings before stopping the server.
 */
package com.common.android.analyticscenter;

import static com.common.android.TestHost.await;
import static com.common.android.TestHost.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.common.android.TestHost;
import com.common.android.analytics.AnalyticsUtils;
import com.common.android.stub.StubServer;
import com.common.android.utils.UDID;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsCenterTest {
    /**
     * startSession takes a bitwise mask of SDK flags, so this value starts all five at once.
     */
    private static final int ALL = AnalyticsCenter.FLURRY | AnalyticsCenter.ANALYTICS
            | AnalyticsCenter.GOOGLE | AnalyticsCenter.QUANTCAST | AnalyticsCenter.COMSCORE;

    private Application app;
    private StubServer server;
    private Bundle metaData;
    private AnalyticsCenter center;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StubServer(TestHost.STUB_DATA, 0);
        metaData = new Bundle();
        metaData.putString("ServerBaseUrl", server.baseUrl());
        metaData.putString(AnalyticsCenter.FLURRY_KEY, "flurry-key");
        metaData.putString(AnalyticsCenter.GOOGLEANALYTICS_TRACKERID, "UA-1-1");
        metaData.putString(AnalyticsCenter.QUANTCAST_API_KEY, "quantcast-key");
        metaData.putString(AnalyticsCenter.C2_VALUE, "c2");
        metaData.putString(AnalyticsCenter.PUBLISHER_SECRET, "secret");
        // getVersion reports this same meta-data value after GA:, as versionNamesEachPart checks.
        metaData.putInt("com.google.android.gms.version", 8487000);
        TestHost.setMetaData(app, metaData);
        // In dry-run mode Google hits stay local. The GAv4 log lines beginning with "Dry run" are
        // what the tests read instead of network traffic.
        GoogleAnalytics.getInstance(app).setDryRun(true);
        // Cleared so getInstace builds a new center for this test, rather than returning one
        // started by an earlier test.
        AnalyticsCenter.mInstance = null;
        center = AnalyticsCenter.getInstace();
    }

    @After
    public void tearDown() {
        center.setDebugMode(false);
        center.endSession();
        AnalyticsUtils.setTestUrl(null);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Waits for the hit that carries the marker, and returns all hits so far. */
    private List<String> hitsUpTo(String marker) throws InterruptedException {
        // The library sends hits in order on one thread, so once the marker (sent last) is
        // recorded, every earlier hit of the test is recorded too.
        await(() -> server.hits.stream().anyMatch(hit -> hit.contains(marker)));
        return server.hits;
    }

    private static void awaitGoogleHit(String part) throws InterruptedException {
        // Only lines that start with "Dry run" count, so other GAv4 logging cannot end the wait.
        await(() -> logs("GAv4").stream().anyMatch(m -> m.startsWith("Dry run") && m.contains(part)));
    }

    @Test
    public void startAllSessionStartsEachSdkWithItsKey() {
        center.startAllSession(app);

        // The expected lines show that each SDK received the key put in setUp.
        assertTrue(logs("FlurryAgent").contains("init flurry-key"));
        assertTrue(logs("QuantcastClient").contains("activityStart quantcast-key null null"));
        assertNotNull(center.tracker);
    }

    @Test
    public void missingKeysAreLoggedAndLeaveQuantcastAndComScoreOff() {
        metaData.remove(AnalyticsCenter.QUANTCAST_API_KEY);
        metaData.remove(AnalyticsCenter.C2_VALUE);
        // With these keys removed, Quantcast and ComScore must log the failure, make no SDK call,
        // and let the following event reach neither of them.
        center.startSession(app, AnalyticsCenter.QUANTCAST | AnalyticsCenter.COMSCORE);
        center.sendEvent("level", "5");

        assertTrue(logs("AnalyticsCenter").get(0).startsWith("Quantcast init failed"));
        assertTrue(logs("ComScore").get(0).startsWith("ComScore init failed"));
        assertTrue(logs("QuantcastClient").isEmpty());
        assertTrue(logs("comScore").isEmpty());
    }

    @Test
    public void eventsReachEachStartedSdk() throws Exception {
        center.startSession(app, ALL);
        center.sendEvent("level", "5");
        HashMap<String, String> params = new HashMap<>();
        params.put("coins", "3");
        center.sendEvent("shop", params);
        center.sendEvent("session", "pause", "menu", 7);

        List<String> hits = hitsUpTo("action=pause");
        assertEquals(3, hits.size());
        // sendEvent(name, value) becomes category UserEvent, with the name as action and the value
        // as label. No value parameter appears, because values below 0 are left out, and platform
        // 32 is the default.
        assertTrue(hits.get(0).startsWith("category=UserEvent&action=level&label=5&platform=32&"));
        // A params map is sent as a single label of key:value| pairs, here coins:3| in URL-encoded
        // form.
        assertTrue(hits.get(1).startsWith("category=UserEvent&action=shop&label=coins%3A3%7C&platform"));
        assertTrue(hits.get(2).startsWith("category=session&action=pause&label=menu&value=7&"));
        // subList(3, 6) skips the lines Flurry logged before these three events. Flurry gets
        // category_action event names, and the map event is timed.
        assertEquals(List.of("logEvent UserEvent_level {label=5}",
                "logEvent UserEvent_shop {coins=3} timed=true", "logEvent session_pause {label=menu, value=7}"),
                logs("FlurryAgent").subList(3, 6));
        assertTrue(logs("QuantcastClient").contains("logEvent shop coins:3|"));
        assertTrue(logs("comScore").contains("aggregate {coins=3}"));
        awaitGoogleHit("ea=pause");
    }

    @Test
    public void anEmptyParamsMapSendsNothing() throws Exception {
        center.startSession(app, AnalyticsCenter.FLURRY | AnalyticsCenter.ANALYTICS);
        center.sendEvent("empty", new HashMap<String, String>());
        center.sendEvent("marker", "1");

        // Only the marker hit arrives, which proves the empty map produced no hit; because hits go
        // out in order, waiting for the marker also covers the earlier call.
        assertEquals(1, hitsUpTo("action=marker").size());
        assertFalse(String.join("\n", logs("FlurryAgent")).contains("empty"));
    }

    @Test
    public void screenViewsReachEachStartedSdk() throws Exception {
        center.startSession(app, ALL);
        center.sendScreenEvent("menu");

        // A screen view goes out as a UserEvent hit with the page name as action and no label or
        // value.
        assertTrue(hitsUpTo("action=menu").get(0).startsWith("category=UserEvent&action=menu&platform="));
        assertTrue(logs("FlurryAgent").containsAll(List.of("onPageView", "logEvent menu")));
        assertTrue(logs("QuantcastClient").contains("logEvent menu"));
        assertTrue(logs("comScore").contains("view {screen=menu}"));
        awaitGoogleHit("cd=menu");
    }

    @Test
    public void debugModeLogsEachCallAndSendsNothing() throws Exception {
        // Removing the Flurry key checks that the debug mode reports missing keys per SDK.
        metaData.remove(AnalyticsCenter.FLURRY_KEY);
        center.setDebugMode(true);
        center.startSession(app, AnalyticsCenter.FLURRY | AnalyticsCenter.ANALYTICS);
        center.sendEvent("level", "5");
        center.sendScreenEvent("menu");

        List<String> debug = logs("DebugUtil");
        assertTrue(debug.contains("Flurry: meta-data \"Analytics Platform1\" is missing"));
        assertTrue(debug.contains("Analytics: meta-data \"ServerBaseUrl\" is set"));
        // Debug output prints the call as given, with category null for a name-value event and -1
        // for no value.
        assertTrue(debug.contains("Flurry would get event category=null action=level label=5 value=-1"));
        assertTrue(debug.contains("Analytics would get screen menu"));
        // Flurry itself gets no call while debug mode is on.
        assertTrue(logs("FlurryAgent").isEmpty());

        // After debug mode is turned off and the session starts again, real hits must be sent once
        // more.
        center.setDebugMode(false);
        center.startSession(app, AnalyticsCenter.ANALYTICS);
        center.sendEvent("marker", "1");
        assertEquals(1, hitsUpTo("action=marker").size());
    }

    @Test
    public void endSessionStopsEventsUntilTheNextStart() throws Exception {
        center.startSession(app, ALL);
        center.endSession();
        // Sent after endSession, so this event must reach no SDK.
        center.sendEvent("lost", "1");

        assertTrue(logs("FlurryAgent").contains("onEndSession"));
        assertTrue(logs("QuantcastClient").contains("activityStop"));
        assertFalse(String.join("\n", logs("FlurryAgent")).contains("lost"));

        // A new start resumes sending.
        center.startSession(app, AnalyticsCenter.ANALYTICS);
        center.sendEvent("marker", "1");
        assertEquals(1, hitsUpTo("action=marker").size());
    }

    @Test
    public void endGoogleSessionStopsGoogleEvents() throws Exception {
        center.startSession(app, AnalyticsCenter.GOOGLE);
        center.endGoogleSession();
        // An event sent while Google's session is ended; the value -1 means no value.
        center.sendEvent("session", "end", "after", -1);
        center.startSession(app, AnalyticsCenter.GOOGLE);
        center.sendScreenEvent("marker");

        // Waiting for the later screen hit gives the earlier event time to show up; after that,
        // the log must hold no event hit (t=event).
        awaitGoogleHit("cd=marker");
        assertFalse(String.join("\n", logs("GAv4")).contains("t=event"));
    }

    @Test
    public void versionNamesEachPart() {
        center.startSession(app, AnalyticsCenter.FLURRY);

        // The version joins the library name, Flurry's version and the Play services meta-data
        // value from setUp, separated by |.
        assertEquals("AnalyticsSDK:analytics_sdk-android-lib-v1.0.9|Flurry:FlurryAgent stand-in|GA:8487000",
                center.getVersion());
    }

    @Test
    public void theDeviceIdReachesLaterHitsAndGoogle() throws Exception {
        center.startSession(app, AnalyticsCenter.ANALYTICS | AnalyticsCenter.GOOGLE);
        center.sendEvent("before", "1");
        // Delivers the device id as AndriodUUIDHelper would. Hits sent after this carry it as
        // udid, and Google gets it as custom dimension 1.
        center.onGetGAIDFinish("0cc175b9c0f1b6a831c399e269772661");
        center.sendEvent("after", "1");

        List<String> hits = hitsUpTo("action=after");
        // The earlier hit keeps the UDID from SharedPreferences, since the new id replaces it only
        // for later hits.
        assertTrue(hits.get(0).endsWith("&udid=" + UDID.getUDID(app)));
        assertTrue(hits.get(1).endsWith("&udid=0cc175b9c0f1b6a831c399e269772661"));
        awaitGoogleHit("cd1=0cc175b9c0f1b6a831c399e269772661");
    }

    @Test
    public void setPlateformTakesOnly32And33() throws Exception {
        // 33 is kept and 5 is ignored, so the hit below must show 33.
        center.setPlateform(33);
        center.setPlateform(5);
        center.startSession(app, AnalyticsCenter.ANALYTICS);
        center.sendEvent("marker", "1");

        assertTrue(hitsUpTo("action=marker").get(0).contains("&platform=33&"));
    }

    @Test
    public void cdsAnalyticsTestSendsTestHitsOnlyFromTheSecondCall() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", server.baseUrl().split(":")[2]);
        center.startSession(app, AnalyticsCenter.ANALYTICS);
        // The first call must send no test hit; only the hit of the second call, numbered 2, may
        // arrive.
        center.cdsAnalyticsTest(1);
        center.cdsAnalyticsTest(2);

        List<String> hits = hitsUpTo("SSC_");
        assertEquals(1, hits.size());
        assertTrue(hits.get(0).startsWith("category=SSC_Category_AT%26T2&action=SSC_Action_2&label=SSC_label_2&value=2&platform=32&"));
    }

    @Test
    public void comScoreIsToldOfForegroundAndBackground() {
        // setup drives the Activity to resumed, so the pause and resume that follow are real
        // lifecycle changes.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        center.startSession(controller.get(), AnalyticsCenter.COMSCORE);
        controller.pause();
        controller.resume();

        List<String> comScore = logs("comScore");
        assertTrue(comScore.containsAll(List.of("setCustomerC2 c2", "setPublisherSecret secret")));
        // The last two comScore lines must match the pause and the resume, in that order.
        assertEquals(List.of("onExitForeground", "onEnterForeground"), comScore.subList(comScore.size() - 2, comScore.size()));
    }
}
