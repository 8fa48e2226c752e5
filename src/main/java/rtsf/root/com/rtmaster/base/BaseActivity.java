/*
 * Common base for the app's activities. onCreate sets HttpPostClient's static request base and
 * registers the instance in ActivityCache under a fresh random UUID, and onDestroy removes it
 * under the same key. It also holds per-activity state that fragments reach through their activity
 * field: the login JSON and a general object list. replaceFragment is an empty hook for hosting
 * subclasses, and static helpers read the installed package's version code and name.
 */
package rtsf.root.com.rtmaster.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.MyApp;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.updateapp.activity.ShowUpdateActivity;
import rtsf.root.com.rtmaster.util.ActivityCache;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public abstract class BaseActivity extends Activity {
    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    public String TAG = this.getClass().getSimpleName();
    /**
     * Grows without limit and is emptied only by clearCache.
     */
    public List<Object> cache = new ArrayList<Object>();

    /**
     * A random UUID rather than the class name, so two live instances of the same activity class
     * get separate entries in ActivityCache.
     */
    private String activityName;

    public String getActivityName(){
        return this.activityName;
    }

    /**
     * Null until setLoginInfo is called; fragments read the "token" field from it when they build
     * requests.
     */
    private JSONObject loginInfo;

    public void setLoginInfo(JSONObject loginInfo){
        this.loginInfo = loginInfo;
    }

    public JSONObject getLoginInfo(){
        return this.loginInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestURL is static, so each activity creation resets it for every HttpPostClient,
        // overwriting any value set elsewhere.
        HttpPostClient.requestURL="http://server.example/index.php?s=";
        activityName = UUID.randomUUID().toString();
        // Runs after super.onCreate but before the subclass's own onCreate body, since subclasses
        // call super first.
        ActivityCache.addActivity(activityName, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void addCache(Object obj){
        this.cache.add(obj);
    }

    public List<Object> getCache(){
        return this.cache;
    }

    /**
     * Does nothing unless a subclass overrides it, so a fragment calling it on a non-hosting
     * activity has no effect.
     */
    public void replaceFragment(BaseFragment fragment){

    }

    public void clearCache(){
        this.cache.clear();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Removed under the same UUID key that was used to register it in onCreate.
        ActivityCache.removeActivity(this.activityName);
    }
    private void initData(){
        HttpPostClient.requestURL="http://server.example/admin.php?s=";
        HttpPostClient postClient=new HttpPostClient("/admin/index/updateAppVersion", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    JSONObject jsobject=new JSONObject(result);
                    Log.e("sld",result+".............");
                    Toast.makeText(BaseActivity.this,"q2131",Toast.LENGTH_SHORT).show();
                    int status=jsobject.getInt("status");
                    if(status==1){
                        JSONObject infor=jsobject.getJSONObject("data");
                        Log.e(infor.getString("url"),infor.getString("version"));
                        if((!infor.getString("url").equals("null"))&&(!infor.getString("version").equals("null"))){
                            if (!infor.getString("version").equals(getLocalVersionName(MyApp.getApplication()))){
                                MyApp.isShowDown=true;
                                showDialog(infor.getString("url"),infor.getString("inform"));
                            }
                            else{
                               MyApp.isShowDown=false;
                            }
                        }else{
                            MyApp.isShowDown=false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        HashMap<String,String> hm=new HashMap<String,String>();
        hm.put("version", getLocalVersionName(BaseActivity.this));
        hm.put("type","android");
        hm.put("system", "master");
        postClient.execute(hm);
    }
    /**
     * Uses the application context's PackageManager to read versionCode for this package; it
     * returns 0 and logs the stack trace if the package cannot be found.
     */
    public static int getLocalVersion(Context ctx) {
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

    /**
     * Same lookup as getLocalVersion but returns versionName, or "" when the package cannot be
     * found.
     */
    public  static String getLocalVersionName(Context ctx) {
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
    /**
     * 显示更新对话框
     */
    private void showDialog(String versionsUrls, String info) {
        Intent intent =new Intent(BaseActivity.this,ShowUpdateActivity.class);
        intent.putExtra("versionsUrl","http://server.example/"+versionsUrls);
        intent.putExtra("info",info);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
