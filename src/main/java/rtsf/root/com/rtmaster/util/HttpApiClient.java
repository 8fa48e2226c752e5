/*
 * Runs one POST to requestURL + methodName on a background thread, optionally with a JPEG image,
 * and hands the response text to an AsyncTaskResult on the main thread. doInBackground encodes the
 * image and calls HttpFilePostClient.uploadFile with the first parameter map. onPostExecute checks
 * the JSON status first: status 3 shows a shared alert and status 2 closes every cached activity,
 * and neither reaches the callback. The static builder is shared by all instances, so several
 * status-3 replies raise only one alert until it is acknowledged.
 */
package rtsf.root.com.rtmaster.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONObject;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;

public class HttpApiClient extends AsyncTask<HashMap, Integer, String> {
    private String TAG = getClass().getSimpleName();
    private String requestURL;
    private String methodName = null;
    /**
     * Only the entry under key "file" is ever uploaded.
     */
    private HashMap<String, Bitmap> files = new HashMap<String, Bitmap>();
    private AsyncTaskResult taskResult;

    public static Boolean alertLock = false;
    public static AlertDialog.Builder builder;

    public HttpApiClient(String methodName, String requestURL, AsyncTaskResult taskResult) {
        this.methodName = methodName;
        this.requestURL = requestURL;
        this.taskResult = taskResult;
    }

    /**
     * 添加一个文件。
     */
    public void addFile(String key, Bitmap file) {
        files.put(key, file);
    }

    @Override
    protected String doInBackground(HashMap... params) {
        // Only params[0] is read, so execute must be given at least one map.
        Log.i(TAG + "--->" + requestURL + methodName, params[0].toString());
        ByteArrayInputStream is = null;
        String s;
        try {
            // If images were added only under other keys, get("file") is null and compress throws,
            // so the task returns "-1".
            if (files != null && !files.isEmpty()) {
                Bitmap file = files.get("file");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 gives the largest JPEG, and the whole encoded image is held in
                // memory before sending.
                file.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                is = parse(baos);
            }
            InputStream result = HttpFilePostClient.uploadFile(params[0], is, requestURL + methodName);
            s = dealResponseResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            // "-1" is the failure marker that callers receive as the result. It is not JSON, so
            // onPostExecute skips the status checks and passes it on.
            s = "-1";
        }
        return s;
    }

    public ByteArrayInputStream parse(OutputStream out) throws Exception {
        // The argument must really be a ByteArrayOutputStream or the cast throws. Its bytes are
        // copied into a new input stream.
        ByteArrayOutputStream baos = (ByteArrayOutputStream) out;
        return new ByteArrayInputStream(baos.toByteArray());
    }

    public static String dealResponseResult(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read error returns "-1" instead of a partial body.
            return "-1";
        }
        // The bytes are decoded with the platform default charset.
        return new String(byteArrayOutputStream.toByteArray());
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            final JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            // Status 3 shows the server's msg in an alert attached to the cached HomeActivity.
            // Pressing its button closes all cached activities and clears builder, so a later
            // status 3 can alert again.
            if (status == 3) {
                // The double null check stops a second status-3 reply from stacking another dialog
                // while the first is still open.
                if (builder == null) {
                    synchronized (alertLock) {
                        if (builder == null) {
                            Log.i("httpPost", "创建 builder");
                            BaseActivity activity = ActivityCache.getActivityByName(HomeActivity.class.getSimpleName());
                            builder = new AlertDialog.Builder(activity);

                            builder.setMessage(jsonObject.getString("msg"))
                                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityCache.finishAll();
                                            builder = null;
                                        }
                                    });
                            builder.create();
                            builder.show();
                        }
                    }
                }
                // Returning here keeps status 3 and status 2 replies away from the callback.
                return;
            } else if (status == 2) {
                ActivityCache.finishAll();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Parse failures fall through to here, so the callback still receives non-JSON text such
        // as "-1".
        Log.i(TAG + "--->" + methodName, result);
        if (taskResult != null) {
            taskResult.httpServiceResult(result);
        }
    }
}
