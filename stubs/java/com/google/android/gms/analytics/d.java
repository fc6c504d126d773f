// Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics, decompiled
// name d), which no package registry serves. Here d.c builds a screen-view hit and d.a an
// exception hit, each as a plain Map<String, String> of hit parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d {

    /** ExceptionBuilder. */
    public static class a {
        private final Map<String, String> hit = new HashMap<String, String>();

        public a() {
            hit.put("&t", "exception");
        }

        /** setDescription(description). */
        public a a(String description) {
            hit.put("&exd", description);
            return this;
        }

        /** setFatal(fatal). */
        public a a(boolean fatal) {
            hit.put("&exf", fatal ? "1" : "0");
            return this;
        }

        /** build(). */
        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }

    /** ScreenViewBuilder. */
    public static class c {
        /** build(). */
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
