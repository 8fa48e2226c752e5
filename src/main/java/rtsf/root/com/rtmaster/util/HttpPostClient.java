/*
 * Works like HttpApiClient, but the base URL is a static field shared by all instances, and a task
 * may carry either a JPEG image or a video file. doInBackground chooses the payload, posts it
 * through HttpFilePostClient.uploadFile with the first parameter map, and turns the reply into a
 * string. onPostExecute intercepts status 3 (one shared, non-cancelable alert) and status 2 (close
 * every cached activity), and hands every other reply to the AsyncTaskResult. Replies that fail
 * JSON parsing also show a network-error toast before the callback runs.
 */
package rtsf.root.com.rtmaster.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.MyApp;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;

/**
 * httpPost异步访问类和底层封装，获取url返回一致使用json--->httpTaskResult
 **/
public class HttpPostClient extends AsyncTask<HashMap, Integer, String> {
    private String TAG = getClass().getSimpleName();
    /**
     * This field is static and public, so it must be set before any task runs, and changing it
     * affects every later request.
     */
    public static String requestURL;                   //请求的基础URL+
    private String methodName = null;                //后接的方法名
    private HashMap<String, Bitmap> files = new HashMap<String, Bitmap>();
    private HashMap<String, File> videoFiles = new HashMap<String, File>();
    private AsyncTaskResult taskResult;               //请求后调取的数据返回接口

    public static Boolean alertLock = false;
    public static AlertDialog.Builder builder;

    /**
     * Only the method path is taken here. The request goes to requestURL + methodName.
     */
    public HttpPostClient(String methodName, AsyncTaskResult taskResult) {
        this.methodName = methodName;
        this.taskResult = taskResult;
    }

    /**
     * 添加一个文件。
     */
    public void addFile(String key, Bitmap file) {
        files.put(key, file);
    }

    /**
     * The overload is chosen by argument type: a Bitmap goes to files and a File to videoFiles.
     * Only entries keyed "file" are sent.
     */
    public void addFile(String key, File file) {
        videoFiles.put(key, file);
    }

    /**
     * 方法功能: 1.在后台执行，只需要执行一次。 2.获得URL，上传文件，回调参数
     * 参数说明： params 请求参数、
     */

    @Override
    protected String doInBackground(HashMap... params) {
        // Only params[0] is read, so execute needs at least one map.
        Log.i(TAG + "--->" + requestURL + methodName, params[0].toString());
        ByteArrayInputStream is = null;
        String s;
        try {
            // An image takes precedence: if both an image and a video were added, the video is
            // ignored.
            if (files != null && !files.isEmpty()) {
                Bitmap file = files.get("file");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                file.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                is = parse(baos);
                InputStream result = HttpFilePostClient.uploadFile(params[0], is, requestURL + methodName);
                s = dealResponseResult(result);
            } else if (videoFiles != null && !videoFiles.isEmpty()) {
                File file = videoFiles.get("file");
                Log.i(TAG, "--->" + file.getPath() + "========");
                // 读取视频文件内容用于上传
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The whole video is buffered in memory in 1024-byte chunks before upload, so a
                // large file costs its full size in heap.
                InputStream fileIn = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = fileIn.read(buffer)) != -1) {
                        baos.write(buffer, 0, read);
                    }
                } finally {
                    // The file stream is closed even if reading fails. The exception then reaches
                    // the outer catch and the result becomes "-1".
                    fileIn.close();
                }
                is = parse(baos);
                InputStream result = HttpFilePostClient.uploadFile(params[0], is, requestURL + methodName, "mp4");
                s = dealResponseResult(result);
            } else {
                // With no attachment, is stays null and only the parameter map is posted.
                InputStream result = HttpFilePostClient.uploadFile(params[0], is, requestURL + methodName);
                s = dealResponseResult(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing "file" entry, becomes "-1".
            s = "-1";
        }
        return s;
    }

    public ByteArrayInputStream parse(OutputStream out) throws Exception {
        // The argument is cast, so only a ByteArrayOutputStream may be passed. Its bytes are
        // copied.
        ByteArrayOutputStream baos = (ByteArrayOutputStream) out;
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * 方法功能：返回数据转换成String格式显示
     * 参数说明：inputStream 返回流
     * 返回结果说明：返回流转换成String格式显示
     */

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
            // A read error discards what was read and returns the failure marker.
            return "-1";
        }
        // The bytes are decoded with the platform default charset.
        return new String(byteArrayOutputStream.toByteArray());
    }

    /**
     * 方法功能：返回数据判断，后执行任务
     * 参数说明：result 服务器返回内容
     */
    @Override
    protected void onPostExecute(String result) {
        try {
            final JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            // Status 3 shows the server's msg in a dialog attached to the cached HomeActivity.
            // builder stays non-null while the dialog is open, so further status-3 replies are
            // ignored until its button is pressed.
            if (status == 3) {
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
                                            // Clearing the shared builder re-arms the alert for a
                                            // later status 3.
                                            builder = null;
                                        }
                                    })
                                    .setCancelable(false);
                            builder.create();
                            builder.show();
                        }
                    }
                }
                // Status 3 and status 2 return before the callback, so callers never see these
                // replies.
                return;
            } else if (status == 2) {
                ActivityCache.finishAll();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply without a JSON int status, such as the "-1" failure marker, shows this toast
            // and still falls through to the callback.
            Toast.makeText(MyApp.getApplication(), "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG + "--->" + methodName, result);
        if (taskResult != null) {
            // The callback receives the raw text, so it has to parse it again and handle "-1"
            // itself.
            taskResult.httpServiceResult(result);
        }
    }
}
