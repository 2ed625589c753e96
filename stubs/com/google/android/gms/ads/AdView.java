/*
 * Stand-in for the Google Mobile Ads SDK's banner (no ad service is reached here): a plain view that
 * keeps the place of the banner in the layout.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** There is no banner to fetch. */
    public void loadAd(AdRequest adRequest) {
    }
}
