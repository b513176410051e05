/*
 * Helpers the Robolectric tests share. They set the host app's manifest meta-data through the
 * package manager shadow and read log lines by tag. They also poll a condition while draining the
 * main looper, so that callbacks posted by background threads get to run.
 */
package com.common.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the host's meta-data, log lines, and waiting for background work. */
public final class TestHost {
    /**
     * Folder of canned responses that the stub server serves, relative to the working directory.
     */
    public static final File STUB_DATA = new File("stubs/test/data");

    private TestHost() {
    }

    public static void setMetaData(Context context, Bundle metaData) {
        // Writes the Bundle into the shadow's package info, which is where Utils.getMetaData reads
        // it.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Keeps only the message text, so tests compare log lines as plain strings.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first runs whatever background threads posted to the main looper, so
            // conditions set by such callbacks can turn true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that is already true passes even with no
            // time left.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
