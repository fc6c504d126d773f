/*
 * Runs HTTP GET requests through OkHttpUtils and relays each outcome to a ResultCallback.
 * downloadFile saves the response body as a file under the given directory and name, and
 * loadBitmap decodes the body as a Bitmap. In both, an anonymous library callback forwards an
 * error to onFailure and a result to onSuccess, and onAfter then calls onFinish. A caller
 * therefore sees one outcome followed by onFinish.
 */
package com.dorlevik.musikonline.callback;

import android.graphics.Bitmap;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class Downloader {
    /**
     * The directory and file name go to FileCallBack, which writes the response there. The saved
     * File is what reaches onSuccess.
     */
    public static void downloadFile(String url, String destFileDir, String destFileName, final ResultCallback<File> callback) {
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(destFileDir, destFileName) {
            // Progress updates are ignored, so the caller hears nothing until the transfer ends.
            @Override
            public void inProgress(float progress, long total) {
            }

            @Override
            public void onError(Call call, Exception e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(File response) {
                deliverFile(response);
            }

            // onAfter runs after onResponse or onError, so onFinish always follows the outcome.
            @Override
            public void onAfter() {
                callback.onFinish();
            }

            public void deliverFile(File file) {
                callback.onSuccess(file);
            }
        });
    }

    /**
     * Follows the same flow as downloadFile, except that nothing is written to disk and there is
     * no progress hook. The decoded Bitmap goes straight to onSuccess.
     */
    public static void loadBitmap(String url, final ResultCallback<Bitmap> callback) {
        OkHttpUtils.get().url(url).build().execute(new BitmapCallback() {
            @Override
            public void onError(Call call, Exception e) {
                callback.onFailure(e);
            }

            @Override
            public void onAfter() {
                callback.onFinish();
            }

            public void deliverBitmap(Bitmap bitmap) {
                callback.onSuccess(bitmap);
            }

            @Override
            public void onResponse(Bitmap response) {
                deliverBitmap(response);
            }
        });
    }
}
