// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which no package registry
// serves. Replaces NativeAd. Here loadAd() reports a local placeholder ad (no network) by posting onAdLoaded
// on the main thread, and registered views report clicks through onAdClicked.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {

    /** An ad image; the placeholder ad has none to show. */
    public static class Image {
    }

    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /** "Loads" the placeholder ad and reports it loaded on the main thread. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return "Sponsored";
    }

    public String getAdSocialContext() {
        return "Sponsored";
    }

    public String getAdBody() {
        return "Ad placeholder";
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public Image getAdIcon() {
        return new Image();
    }

    /** No download in the stand-in: the view is left as it is. */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    /** Each clickable view reports onAdClicked(this) to the listener. */
    public void registerViewForInteraction(View container, List<View> clickableViews) {
        if (clickableViews == null) {
            return;
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        };
        for (View v : clickableViews) {
            if (v != null) {
                v.setOnClickListener(click);
            }
        }
    }
}
