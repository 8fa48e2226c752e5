/*
 * An AsyncTask that downloads the image at urls[0] on a background thread and decodes it with
 * BitmapFactory. On the main thread it passes a non-null bitmap to the ImageAsyncTaskResult
 * callback. Failures are logged and produce no callback.
 */
package rtsf.root.com.rtmaster.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;

/**
 * 异步下载图片，下载完成后在主线程交给回调。
 */
public class ImageAsyncTask extends AsyncTask<String, Integer, Bitmap> {
    private ImageAsyncTaskResult result;

    public ImageAsyncTask(ImageAsyncTaskResult result) {
        this.result = result;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setDoInput(true);
            InputStream is = conn.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, and onPostExecute treats
                // that the same as a failed download.
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            Log.e("ImageAsyncTask", "图片下载失败: " + urls[0], e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && result != null) {
            result.imageAsyncTaskResult(bitmap);
        }
    }
}
