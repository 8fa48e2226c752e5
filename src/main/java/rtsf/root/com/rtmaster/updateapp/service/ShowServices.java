/*
 * Asks the server whether a newer app version exists when the service is created, and if one does,
 * raises the update prompt. onCreate sends the request once. The JSON reply comes back on the main
 * thread through HttpApiClient's callback, which sets MyApp.isShowDown and, when an update is
 * needed, starts ShowUpdateActivity with the full download URL and release text. The static
 * helpers read the installed version code and name from the package manager.
 */
package rtsf.root.com.rtmaster.updateapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.MyApp;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.updateapp.activity.ShowUpdateActivity;
import rtsf.root.com.rtmaster.util.HttpApiClient;

public class ShowServices extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.e("ddddddddddddddddd","11111111111111111");
        initData();
    }



    private void initData() {
        // HttpApiClient builds the endpoint as requestURL + methodName, so the base URL goes
        // second here. Replies with status 2 or 3 are handled inside HttpApiClient and never reach
        // this callback.
        HttpApiClient postClient = new HttpApiClient("/admin/index/updateAppVersion", "http://updates.example/admin.php?s=",
                new AsyncTaskResult() {

                    @Override
                    public void httpServiceResult(String result) {
                        Log.e("sld", "httpServiceResult: " +result+"...................");
                        try {
                            // A failed request yields the string "-1", which is not a JSON object,
                            // so it lands in the catch and leaves isShowDown unchanged.
                            JSONObject jsonResult = new JSONObject(result);
                            int status = jsonResult.getInt("status");
                            if (status == 1) {
                                JSONObject infor = jsonResult.getJSONObject("data");
                                Log.e(infor.getString("url"), infor.getString("version"));
                                // getString returns a JSON null as the text "null", so a missing
                                // url or version means no update. The version check is exact
                                // string equality with the local versionName, so a server "1.2"
                                // against a local "1.2.0" still counts as an update.
                                if (infor.getString("url").equals("null") || infor.getString("version").equals("null")||infor.getString("version").equals(getLocalVersionName(MyApp.getApplication()))) { //不需要更新  隐藏指示
                                    MyApp.isShowDown= false;
                                } else {    //更新  显示指示
                                    MyApp.isShowDown= true;
                                    showDialog(infor.getString("url"), infor.getString("inform"));
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        HashMap<String, String> map=new HashMap<String, String>();
        // The installed versionName is sent along with the fixed type and system fields.
        map.put("version", getLocalVersionName(this));
        map.put("type", "android");
        map.put("system", "master");
        postClient.execute(map);
    }

    public static int getLocalVersion(Context ctx) {
        // Stays 0 if the package lookup fails.
        int localVersion = 0;
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }
    public static String getLocalVersionName(Context ctx) {
        // Stays "" if the lookup fails. A package without a versionName returns null instead.
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    //显示更新窗口
    private void showDialog(String versionsUrls, String info) {
        Intent intent=new Intent(this,ShowUpdateActivity.class);
        // The server's relative path is appended to the fixed host, so the url value must be a
        // path, not a full address.
        intent.putExtra("versionsUrl","http://updates.example/"+versionsUrls);
        intent.putExtra("info",info);
        // NEW_TASK is required because a Service context has no task of its own to start an
        // activity into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );  //给intent设置Flag
        startActivity(intent);
    }
}
