/*
 * Stand-in for the AppAche ads SDK's listener (no ad service is reached here).
 */
package com.appache.appacheads;

public interface AppAcheAdsListener {

    void onFailed();

    void onAdLoaded();

    void onAdClosed();
}
