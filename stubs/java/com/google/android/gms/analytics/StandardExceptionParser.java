// Stand-in for Google Analytics' StandardExceptionParser
// (com.google.android.gms.analytics.StandardExceptionParser), which no package registry serves.
// Here getDescription(threadName, t) describes the exception as
// "SimpleName (@Class:method:line) {thread}".
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StandardExceptionParser {
    private final List<String> packages = new ArrayList<String>();

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
        if (context != null) {
            packages.add(context.getPackageName());
        }
        if (additionalPackages != null) {
            packages.addAll(additionalPackages);
        }
    }

    public String getDescription(String threadName, Throwable t) {
        StringBuilder sb = new StringBuilder(t == null ? "null" : t.getClass().getSimpleName());
        StackTraceElement at = t == null ? null : pickElement(t.getStackTrace());
        if (at != null) {
            sb.append(" (@").append(at.getClassName()).append(':').append(at.getMethodName())
                    .append(':').append(at.getLineNumber()).append(')');
        }
        if (threadName != null) {
            sb.append(" {").append(threadName).append('}');
        }
        return sb.toString();
    }

    /** Prefers the first frame in one of the app's packages, else the first frame. */
    private StackTraceElement pickElement(StackTraceElement[] stack) {
        if (stack == null || stack.length == 0) {
            return null;
        }
        for (StackTraceElement e : stack) {
            for (String p : packages) {
                if (p != null && e.getClassName().startsWith(p)) {
                    return e;
                }
            }
        }
        return stack[0];
    }
}
