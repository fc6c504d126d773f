// Stand-in for okhttputils (com.zhy.http.okhttp), which no package registry serves.
// Replaces FileCallBack. Here it writes the response body to destFileDir/destFileName
// (creating the dir if missing) and posts inProgress(0..1, total) on the main thread.
package com.zhy.http.okhttp.callback;

import android.os.Handler;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("Empty response body");
        }
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Cannot create directory " + dir);
        }
        File file = new File(dir, destFileName);
        final long total = body.contentLength();
        Handler main = OkHttpUtils.getInstance().getDelivery();
        InputStream in = body.byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long written = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                written += n;
                final float progress = total > 0 ? written * 1.0f / total : 0f;
                int percent = (int) (progress * 100);
                // Unlike okhttputils, which posts inProgress after every chunk it reads, this stub
                // posts only when the whole percent changes, and an unknown length (contentLength
                // -1) keeps progress at 0.
                if (percent == lastPercent) {
                    continue; // post at most once per percent step
                }
                lastPercent = percent;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total);
                    }
                });
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        return file;
    }
}
