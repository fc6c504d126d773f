// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which no package registry
// serves. Replaces AdChoicesView. Here it is an empty LinearLayout.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
