// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which no package registry
// serves. Replaces the banner AdView. Here it is an empty RelativeLayout; loadAd() shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /** Plain stand-in: no banner is requested or shown. */
    public void loadAd() {
    }
}
