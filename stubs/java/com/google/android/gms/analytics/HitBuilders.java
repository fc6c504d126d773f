// Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics.HitBuilders),
// which no package registry serves. Here ScreenViewBuilder builds a screen-view hit and
// ExceptionBuilder an exception hit, each as a plain Map<String, String> of hit parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ExceptionBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public ExceptionBuilder() {
            hit.put("&t", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            hit.put("&exd", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            hit.put("&exf", fatal ? "1" : "0");
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
