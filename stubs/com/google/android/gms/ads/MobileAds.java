/*
 * Stand-in for the Google Mobile Ads SDK (no ad service is reached here): only what the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** There is no ad service to set up. */
    public static void initialize(Context context, String applicationCode) {
    }
}
