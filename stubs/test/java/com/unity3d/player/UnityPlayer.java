package com.unity3d.player;

/**
 * Stand-in for Unity's player class, on the test classpath only: its presence makes a test a Unity
 * host for AppPlateform.isUnity3D().
 */
public class UnityPlayer {
}
