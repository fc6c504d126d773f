// Stand-in for okhttputils (com.zhy.http.okhttp), which no package registry serves.
// Replaces BitmapCallback. Here it decodes the response body with BitmapFactory;
// an undecodable body is reported as an error.
package com.zhy.http.okhttp.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import okhttp3.Response;

public abstract class BitmapCallback extends Callback<Bitmap> {
    @Override
    public Bitmap parseNetworkResponse(Response response) throws Exception {
        if (response.body() == null) {
            throw new IOException("Empty response body");
        }
        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
        if (bitmap == null) {
            throw new IOException("Response body is not a decodable image");
        }
        return bitmap;
    }
}
