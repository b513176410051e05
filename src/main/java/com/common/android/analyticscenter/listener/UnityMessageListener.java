package com.common.android.analyticscenter.listener;

/**
 * Handed in by a Unity host, which forwards each message to UnityPlayer.UnitySendMessage.
 */
public interface UnityMessageListener {
    /**
     * These are the Unity object's name, its method's name, and the string argument passed to that
     * method.
     */
    void sendMessage(String gameObjName, String methodName, String message);
}
