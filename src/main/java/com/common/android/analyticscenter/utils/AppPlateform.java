package com.common.android.analyticscenter.utils;

public class AppPlateform {

    /**
     * True when the host is a Unity player, that is when its UnityPlayer class can be loaded.
     */
    public static boolean isUnity3D() {
        try {
            // Only whether the class loads matters; it isn't used further.
            Class.forName("com.unity3d.player.UnityPlayer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
