// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which no package registry
// serves. Replaces AdChoicesView. Here it is an empty LinearLayout that only remembers its ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {
    private final NativeAd nativeAd;
    private final boolean expandable;

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        this.nativeAd = nativeAd;
        this.expandable = expandable;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public boolean isExpandable() {
        return expandable;
    }
}
