// Stand-in for okhttputils (com.zhy.http.okhttp), which no package registry serves.
// Replaces GetBuilder, the builder returned by OkHttpUtils.get(). Here it only keeps the URL
// and builds a RequestCall for it.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

public class GetBuilder {
    private String url;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(url);
    }
}
