/*
 * Stand-in for the Unity Ads SDK (no ad service is reached here): ready once initialized, with no
 * video to play.
 */
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {

    private static boolean initialized;

    public static void initialize(Activity activity, String gameId, Object listener) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady() {
        return initialized;
    }

    public static void show(Activity activity) {
    }
}
