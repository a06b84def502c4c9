/*
 * Stand-in for the ad service's SDK (com.google.android.gms.ads), which no registry serves.
 * A banner view that layouts can hold; it loads and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    /**
     * The real view reads adSize and adUnitId attributes here.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The service has no ad to give here, so the banner stays empty. */
    public void loadAd(AdRequest adRequest) {
    }
}
