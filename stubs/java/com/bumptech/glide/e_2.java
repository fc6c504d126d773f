// Stand-in for Glide's decompiled entry points (com.bumptech.glide.e_2), the obfuscated
// names the app was decompiled against. Replaces Glide.with(...) and the request builder.
// Here every call is handed on to the real Glide 3.7.0 on the class path.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.d.b.b_2;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;

public final class e_2 {
    private e_2() {
    }

    /** Glide.with(activity). */
    public static Manager a(Activity activity) {
        return new Manager(Glide.with(activity));
    }

    /** Glide.with(context). */
    public static Manager b(Context context) {
        return new Manager(Glide.with(context));
    }

    /** Wraps a RequestManager. */
    public static final class Manager {
        private final RequestManager manager;

        Manager(RequestManager manager) {
            this.manager = manager;
        }

        /** load(url). */
        public Builder a(String url) {
            return new Builder(manager.load(url));
        }
    }

    /** Wraps a DrawableRequestBuilder; each call returns this builder. */
    public static final class Builder {
        private DrawableRequestBuilder<String> request;

        Builder(DrawableRequestBuilder<String> request) {
            this.request = request;
        }

        /** crossFade(). */
        public Builder a() {
            request = request.crossFade();
            return this;
        }

        /** centerCrop(). */
        public Builder c() {
            request = request.centerCrop();
            return this;
        }

        /** placeholder(resId). */
        public Builder a(int resId) {
            request = request.placeholder(resId);
            return this;
        }

        /** diskCacheStrategy(strategy). */
        public Builder a(b_2 strategy) {
            request = request.diskCacheStrategy(strategy.toGlide());
            return this;
        }

        /** into(imageView). */
        public Target<GlideDrawable> a(ImageView view) {
            return request.into(view);
        }
    }
}
