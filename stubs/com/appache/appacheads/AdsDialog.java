/*
 * Stand-in for the AppAche ads SDK's full-screen ad (no ad service is reached here): an empty
 * dialog. A load always succeeds at once; a dismissed ad is no longer loaded and reports closing.
 */
package com.appache.appacheads;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

public class AdsDialog extends DialogFragment {

    private AppAcheAdsListener listener;
    private boolean loaded;

    public void setListener(AppAcheAdsListener listener) {
        this.listener = listener;
    }

    public void LoadAd(String adId, Context context) {
        loaded = true;
        if (listener != null) listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        loaded = false;
        if (listener != null) listener.onAdClosed();
    }
}
