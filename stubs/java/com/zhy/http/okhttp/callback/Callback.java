// Stand-in for okhttputils (com.zhy.http.okhttp), which no package registry serves.
// Replaces the base Callback<T>. Here parseNetworkResponse runs on okhttp's background thread;
// onError/onResponse, onAfter and inProgress are delivered on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Turns the (successful) okhttp3 response into T; called on a background thread. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);

    /** Called on the main thread after onError or onResponse. */
    public void onAfter() {
    }

    /** Download progress, 0..1 of total bytes; called on the main thread. */
    public void inProgress(float progress, long total) {
    }
}
