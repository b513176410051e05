/*
 * Robolectric tests of MoreGames, its JNI front and its list screen, run against a StubServer that
 * serves the list JSON and images from a folder. setUp records every uncaught exception from any
 * thread, and tearDown fails the test if one was seen, so a crash on a download thread counts as a
 * failure. serveCopy swaps in a changed data folder to test bad input. start launches a fresh
 * instance as a host would, and load does the same and then waits for the listener. The told
 * counter counts listener calls, so tests can check the host is told once, told again after a
 * refresh, or never told when an image is missing or broken.
 */
package com.common.android.moregame;

import static com.common.android.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.android.TestHost;
import com.common.android.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
    private static final List<String> ICONS = List.of("icon1.png", "icon2.png", "icon3.png");

    private Activity activity;
    private StubServer server;
    /**
     * Counts onMoreGameIconDowloaded calls across every start within one test.
     */
    private final AtomicInteger told = new AtomicInteger();
    /** What would crash the host app: an exception that ends one of the library's threads. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Set before anything starts, so exceptions on the library's threads land in crashes
        // instead of going unnoticed.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        serve(TestHost.STUB_DATA);
        // Cleared so no instance from an earlier test carries over; PLATFORM is reset so requests
        // carry platform=0.
        MoreGames.instance = null;
        MoreGamesActivityForJNI.PLATFORM = 0;
    }

    private void serve(File folder) throws IOException {
        server = new StubServer(folder, 0);
        Bundle metaData = new Bundle();
        // Points the library's domain meta-data at the stub, so list and image requests go there.
        metaData.putString(MoreGames.STR_DOMIN, server.baseUrl());
        TestHost.setMetaData(activity, metaData);
    }

    /** Serves a copy of the stub data with one file replaced by content, or left out for null. */
    private void serveCopy(String name, String content) throws IOException {
        server.stop();
        File data = new File(activity.getCacheDir(), "stub-data");
        // mkdirs fails if the folder already exists, so a test can call serveCopy only once.
        assertTrue(data.mkdirs());
        for (File file : TestHost.STUB_DATA.listFiles()) {
            // The named file is left out of the copy, then written with the new content when
            // content is given.
            if (!file.getName().equals(name)) {
                Files.copy(file.toPath(), new File(data, file.getName()).toPath());
            }
        }
        if (content != null) {
            Files.writeString(new File(data, name).toPath(), content);
        }
        serve(data);
    }

    @After
    public void tearDown() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(List.of(), crashes);
    }

    /** Starts a fresh MoreGames as a host does. */
    private MoreGames start() {
        // Cleared again, since otherwise getInstance would return an instance the test already
        // started.
        MoreGames.instance = null;
        MoreGames moreGames = MoreGames.getInstance(activity);
        moreGames.setListener(told::incrementAndGet);
        moreGames.init();
        return moreGames;
    }

    /** Starts a fresh MoreGames, and waits until it tells its listener. */
    private MoreGames load() throws InterruptedException {
        // Read before start, so only a listener call from this start, not an earlier one, ends the
        // wait.
        int before = told.get();
        MoreGames moreGames = start();
        await(() -> told.get() > before);
        return moreGames;
    }

    /** Gives late download threads time to end, then runs what they posted to the main looper. */
    private static void settle() throws InterruptedException {
        // The sleep lets download threads that are still running finish; await with a true
        // condition then idles the main looper once, which runs any listener call they posted.
        Thread.sleep(500);
        await(() -> true);
    }

    private static List<String> names(List<String> paths) {
        List<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        return names;
    }

    @Test
    public void initFetchesAndCachesTheListSavesImagesAndTellsTheListenerOnce() throws Exception {
        MoreGames moreGames = load();

        // The list is fetched once, and its query carries the package name Robolectric gives the
        // app and the platform value reset in setUp.
        assertEquals(1, server.listRequests.size());
        String request = server.listRequests.get(0);
        assertTrue(request, request.startsWith("/more/default/en/"));
        assertTrue(request, request.endsWith("&bundleID=org.robolectric.default&platform=0&v=2&top"));
        // The fetched JSON is kept in SharedPreferences, which is what lets an offline start reuse
        // it.
        assertTrue(activity.getSharedPreferences("MOREGAME_PICTURE_CONFIG", Context.MODE_PRIVATE)
                .getString("json", "").contains("Blue Game"));
        assertEquals(ICONS, names(moreGames.getIconsPath()));
        // After late threads settle, the count must still be 1, because the listener is told once
        // per load.
        settle();
        assertEquals(1, told.get());
    }

    @Test
    public void jniFrontSendsItsPlatformAndTellsAUnityHost() throws Exception {
        List<String> messages = new ArrayList<>();
        MoreGamesJni.setup(activity, 33);
        MoreGamesJni jni = MoreGamesJni.getInstance();
        jni.setGameObjName("MoreGamesObject");
        // Acts as the Unity host, recording the object and method of each message.
        jni.setUnityMessageListener((gameObjName, methodName, message) ->
                messages.add(gameObjName + "." + methodName));
        jni.init();

        await(() -> !messages.isEmpty());
        assertEquals(List.of("MoreGamesObject.OnMoreGameDownloadImagesFinished"), messages);
        // The platform passed to setup reaches the list request.
        assertTrue(server.listRequests.get(0).contains("&platform=33&"));
    }

    @Test
    public void anOfflineStartUsesTheCachedList() throws Exception {
        load();
        // With the server stopped, the second load must come from the cached JSON and the images
        // saved by the first load.
        server.stop();
        MoreGames moreGames = load();

        assertEquals(3, moreGames.moreGameBean.apps.size());
        assertEquals(ICONS, names(moreGames.getIconsPath()));
    }

    @Test
    public void imagePathsAreSavedFilesInAppOrderOrEmpty() throws Exception {
        MoreGames empty = MoreGames.getInstance(activity);
        // Before any load, the getters return empty values, not null.
        assertTrue(empty.getIconsPath().isEmpty());
        assertEquals("", empty.getFirstAppIconPath());
        assertEquals("", empty.getButtonImagePath());

        MoreGames moreGames = load();
        List<String> icons = moreGames.getIconsPath();
        assertEquals(ICONS, names(icons));
        assertEquals(icons.get(0), moreGames.getFirstAppIconPath());
        // The Unity form is the same paths joined by commas.
        assertEquals(String.join(",", icons), moreGames.getIconsPathForUntiy3D());
        assertEquals("btn.png", new File(moreGames.getButtonImagePath()).getName());
        assertEquals("default_icon.png", new File(moreGames.getDefaultAppIconPath()).getName());
        assertEquals("small_btn.png", new File(moreGames.getSmallButtonImagePath()).getName());

        // Deleting one icon empties the whole result, because paths are returned only when every
        // icon file exists.
        assertTrue(new File(icons.get(1)).delete());
        assertTrue(moreGames.getIconsPath().isEmpty());
        assertEquals("", moreGames.getIconsPathForUntiy3D());
    }

    @Test
    public void theHostIsNotToldBeforeTheSmallButtonImageIsThere() throws Exception {
        // With the small button image missing from the server, every other image is saved, but the
        // host must not be told.
        serveCopy("small_btn.png", null);
        MoreGames moreGames = start();

        await(() -> moreGames.getIconsPath().size() == 3 && !moreGames.getDefaultAppIconPath().isEmpty()
                && !moreGames.getButtonImagePath().isEmpty());
        settle();
        assertEquals(0, told.get());
    }

    @Test
    public void aListWithoutAppsCrashesNothingAndTellsNoOne() throws Exception {
        // Renaming the apps key leaves the list without apps. The button and default images must
        // still be saved, with no crash and no listener call.
        serveCopy("more.json", Files.readString(new File(TestHost.STUB_DATA, "more.json").toPath())
                .replace("\"apps\"", "\"games\""));
        MoreGames moreGames = start();

        await(() -> !moreGames.getSmallButtonImagePath().isEmpty() && !moreGames.getDefaultAppIconPath().isEmpty()
                && !moreGames.getButtonImagePath().isEmpty());
        settle();
        assertEquals(0, told.get());
    }

    /**
     * Native graphics make decoding real, so the broken icon's bytes fail to decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageThatIsNoImageCrashesNothingAndTellsNoOne() throws Exception {
        serveCopy("icon2.png", "not an image");
        MoreGames moreGames = start();

        // Only two icon paths are recorded because the broken icon is dropped; as a result the
        // host is never told and getIconsPath stays empty.
        await(() -> moreGames.moreGamesReultBean.IconsPath.size() == 2 && !moreGames.getSmallButtonImagePath().isEmpty()
                && !moreGames.getDefaultAppIconPath().isEmpty() && !moreGames.getButtonImagePath().isEmpty());
        settle();
        assertEquals(0, told.get());
        assertTrue(moreGames.getIconsPath().isEmpty());
    }

    @Test
    public void theScreenListsTheGamesAndATapOpensTheGameUrl() throws Exception {
        // show(1) starts the screen from the host activity; the test takes that intent from the
        // shadow and builds the screen with it.
        load().show(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MoreGamesActivityForJNI screen = Robolectric.buildActivity(MoreGamesActivityForJNI.class, intent)
                .setup().get();

        // Landscape is what the screen picks when the or extra is 0 or absent.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        ListView list = screen.getListView();
        assertEquals(3, list.getAdapter().getCount());
        // Child 1 of a row is the name TextView, which follows the icon.
        LinearLayout row = (LinearLayout) list.getAdapter().getView(1, null, list);
        assertEquals("Green Game", ((TextView) row.getChildAt(1)).getText().toString());
        // The click goes through onListItemClick, which opens the game's url with ACTION_VIEW.
        list.performItemClick(row, 1, 1);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/green", view.getDataString());
    }

    @Test
    public void theScreenClosesWithNoListLoaded() {
        MoreGames.getInstance(activity).show(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();

        // With no list loaded, the screen finishes in onCreate.
        assertTrue(Robolectric.buildActivity(MoreGamesActivityForJNI.class, intent).setup().get().isFinishing());
    }

    @Test
    public void refreshIconsFetchesMissingImagesAndTellsTheListenerAgain() throws Exception {
        MoreGames moreGames = load();
        File icon = new File(moreGames.getIconsPath().get(1));
        assertTrue(icon.delete());
        // refreshIcons must fetch the deleted icon again and tell the listener a second time.
        moreGames.refreshIcons();

        await(() -> told.get() == 2);
        assertTrue(icon.exists());
        assertEquals(ICONS, names(moreGames.getIconsPath()));
    }
}
