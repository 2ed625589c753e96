/*
 * Shows a full-screen interstitial on launch, then moves to MainActivity when the ad closes or
 * after five seconds, whichever path claims Started first. Started is the one flag both paths
 * check, so the main screen is started once: a late ad is skipped, and a shown ad leaves the timer
 * idle until the ad closes.
 */
package com.garlerio.droneflightsimulator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set by whichever of onAdLoaded or the timer runs first, and by onDestroy.
     */
    boolean Started;
    InterstitialAd mInterstitialAd;
    Handler DelayedStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.ID_DEVICE)).build();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.AdMob_banner_full));
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Example: the ad loads at 2 s and shows, the timer at 5 s finds Started set and
                // does nothing, and closing the ad opens the main screen.
                if (!Started) {
                    Started = true;
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        });

        // Go on to the main screen if the ad has not been shown in time
        DelayedStart = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (!Started) {
                    Started = true;
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }
        };
        // 5000 ms timeout; if no ad has loaded by then, the main screen opens and a later load is
        // ignored.
        DelayedStart.postDelayed(r, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left by Back or recreated: neither the timeout nor a late ad opens the main screen.
        DelayedStart.removeCallbacksAndMessages(null);
        Started = true;
    }
}
