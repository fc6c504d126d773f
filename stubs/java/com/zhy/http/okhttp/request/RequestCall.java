// Stand-in for okhttputils (com.zhy.http.okhttp), which no package registry serves.
// Replaces RequestCall, the built GET request. Here execute() enqueues it on okhttp3, parses
// the response on okhttp's background thread with the callback, and posts onError/onResponse
// and then onAfter on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final String url;

    public RequestCall(String url) {
        this.url = url;
    }

    public <T> void execute(final Callback<T> callback) {
        final Handler main = OkHttpUtils.getInstance().getDelivery();
        Request request;
        try {
            // In okhttputils a null URL throws as soon as the request is built; this stub instead
            // reports it later through onError, with a null Call, followed by onAfter on the main
            // thread.
            if (url == null) {
                throw new IllegalArgumentException("url == null");
            }
            request = new Request.Builder().url(url).get().build();
        } catch (final Exception e) {
            // A null or malformed URL has no okhttp Call; report it like any failure.
            postError(main, callback, null, e);
            return;
        }
        Call call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(main, callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        postError(main, callback, call,
                                new IOException("Unexpected HTTP code " + response.code()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onResponse(result);
                            } finally {
                                callback.onAfter();
                            }
                        }
                    });
                } catch (Exception e) {
                    postError(main, callback, call, e);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private static <T> void postError(Handler main, final Callback<T> callback, final Call call,
                                      final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onError(call, e);
                } finally {
                    callback.onAfter();
                }
            }
        });
    }
}
