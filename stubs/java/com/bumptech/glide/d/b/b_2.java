// Stand-in for Glide's decompiled DiskCacheStrategy (com.bumptech.glide.d.b.b_2).
// Replaces the obfuscated enum the app was decompiled against. Here each constant maps
// onto the real Glide 3.7.0 com.bumptech.glide.load.engine.DiskCacheStrategy.
package com.bumptech.glide.d.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public enum b_2 {
    ALL(DiskCacheStrategy.ALL),
    NONE(DiskCacheStrategy.NONE),
    SOURCE(DiskCacheStrategy.SOURCE),
    RESULT(DiskCacheStrategy.RESULT);

    private final DiskCacheStrategy strategy;

    b_2(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }

    public DiskCacheStrategy toGlide() {
        return strategy;
    }
}
