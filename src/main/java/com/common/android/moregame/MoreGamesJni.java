/*
 * Binds the more-games downloader to native code: it becomes the shared instance, registers itself
 * as its own listener, and forwards the all-images-downloaded event to a native method.
 */
package com.common.android.moregame;

import android.content.Context;
import android.util.Log;

public class MoreGamesJni extends MoreGames implements MoreGameListener{
    private static final String TAG = "MoreGamesJni";

    public static final String EVENT_MOREGAME = "more_game_served";

    /**
     * Must run before MoreGames.getInstance; otherwise the shared field holds a plain MoreGames
     * and the cast in getInstance fails. PLATFORM is updated on every call.
     */
    public static void setup(Context context, int platform){
        if(instance == null)
            instance = new MoreGamesJni(context);

        MoreGamesActivityForJNI.PLATFORM = platform;
    }

    public static MoreGamesJni getInstance(){
        if(instance == null)
            Log.i(TAG, "more game JNI instance has not initialized, please call MoreGamesJni.setup(context) at first");
        return (MoreGamesJni)(instance);
    }

    /**
     * A missing native library is ignored here and in onMoreGameIconDowloaded, so the Java side
     * keeps working without it.
     */
    private MoreGamesJni(Context context) {
        super(context);
        setListener(this);
        try {
            nativeInit();
        } catch (UnsatisfiedLinkError e) {
        }
    }

    private MoreGamesJni(Context context, int platform){
        super(context, platform);
        setListener(this);
        try {
            nativeInit();
        } catch (UnsatisfiedLinkError e) {
        }
    }

    @Override
    public void onMoreGameIconDowloaded() {
        try {
            nativeMoreGamesIconDownloaded();
        } catch (UnsatisfiedLinkError e) {
        }
    }

    public native void nativeInit();

    public native void nativeMoreGamesIconDownloaded();
}
