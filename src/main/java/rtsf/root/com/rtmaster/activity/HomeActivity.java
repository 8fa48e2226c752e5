/*
 * Main screen after login: it reads the stored login record, builds a sliding left menu with the
 * user's details and navigation entries, starts continuous Baidu location updates, and sets up
 * Getui push. Location callbacks arrive roughly every second. The first usable fix is converted to
 * WGS84 and sent to one endpoint, whose reply fills the province label. Later fixes go to
 * JsInteface and are posted to a second endpoint once every 60 callbacks. loginInfo is loaded in
 * onCreate before the menu and location code read it, and pressing back twice within two seconds
 * ends the process.
 */
package rtsf.root.com.rtmaster.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.igexin.sdk.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.HashMap;

import k.d.s.baidu.com.baidusdk.BaiduSDKLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.fragment.MyProfileFragment;
import rtsf.root.com.rtmaster.fragment.MyRemainFragment;
import rtsf.root.com.rtmaster.fragment.SettingFragment;
import rtsf.root.com.rtmaster.fragment.home.MessageFragment;
import rtsf.root.com.rtmaster.fragment.home.MyOrderFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.roundview.RoundImageView;
import rtsf.root.com.rtmaster.service.DemoIntentService;
import rtsf.root.com.rtmaster.util.DBUtil;
import rtsf.root.com.rtmaster.util.GlobalTool;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;
import rtsf.root.com.rtmaster.util.JsInteface;
import rtsf.root.com.rtmaster.util.MenuClick;

public class HomeActivity extends BaseActivity {

    /**
     * Created in initLeftMenu but only configured after a 100 ms delay; views inside the menu
     * layout are looked up through it.
     */
    private SlidingMenu leftMenu;
    //轮询次数
    private int locationTimes = 0;
    /**
     * Cycles 0..59 across qualifying location callbacks; a post to postLocation is sent only when
     * it is 0.
     */
    private int baiduLocationTotal = 0;
    /**
     * Static, so it holds the address string from the most recent callback of any instance.
     */
    public static String city;
    private double lat;
    private double lng;
    /**
     * First row of LOGIN_INFO, or null when nothing is stored; initPhoto checks for null, the
     * location callback does not.
     */
    private JSONObject loginInfo;

    public LocationClient mLocationClient = null;
    private DBUtil dbUtil;

    private HttpPostClient locationPostClient;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the record LoginActivity writes on a successful login; only row 0 is used.
        dbUtil = new DBUtil(this, 1);
        try {
            JSONArray array = dbUtil.findAll("LOGIN_INFO");
            if (array != null && array.length() > 0) {
                loginInfo = array.getJSONObject(0);
                this.setLoginInfo(loginInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_home);
        initLeftMenu();
        //消息
        initMessage();

        // 请求READ_PHONE_STATE权限后定位
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {// 如果超过6.0才需要
            // Below or at API 23 this branch is skipped and location starts at once. Above it,
            // true means the permission is already granted; otherwise a request with code 1 is
            // made, and getLocation runs later from onRequestPermissionsResult.
            if (requestPhoneStatePermission(1)) {
                getLocation();
            }
        } else {
            getLocation();
        }

        PackageManager pkgManager = getPackageManager();
        // 读写 sd card 权限
        boolean sdCardWritePermission =
                pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // On API 23+ without storage write permission, Getui initialization waits for request code
        // 2101 in onRequestPermissionsResult. The push intent service below is registered in both
        // branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !sdCardWritePermission) {
            // 请求权限
            requestPermission();
        } else {
            // 个推初始化
            PushManager.getInstance().initialize(this.getApplicationContext(), null);
        }

        // 注册推送 intentService
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
    }

    @Override
    public void onResume() {
        // initialize is called on every resume, including the first one right after onCreate, so
        // Getui is initialized here even when onCreate deferred it for the storage permission.
        super.onResume();
        // 个推初始化
        PushManager.getInstance().initialize(this, null);
    }

    protected void initLeftMenu() {
        leftMenu = new SlidingMenu(this);
        // Menu setup runs 100 ms later. initPhoto, initRectangle and initSelfMenu look up views in
        // home_right_menu, so they must stay after setMenu inside this runnable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                leftMenu.setMode(SlidingMenu.LEFT);
                leftMenu.setShadowWidthRes(R.dimen.shadow_width);
                leftMenu.setShadowDrawable(R.drawable.left_menu_shadow);
                leftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                leftMenu.setFadeEnabled(true);
                leftMenu.setFadeDegree(0.35f);
                // Leaves one third of the display width uncovered; on a 1080 px wide screen the
                // offset is 360 px and the menu spans 720 px.
                int num = getWindowManager().getDefaultDisplay().getWidth() / 3;
                leftMenu.setBehindOffset(num);
                leftMenu.setFadeDegree(0.35f);
                // The menu is attached to the activity before its layout is set, so the lookups
                // below find views inside the attached menu.
                leftMenu.attachToActivity(HomeActivity.this, SlidingMenu.SLIDING_CONTENT);
                leftMenu.setMenu(R.layout.home_right_menu);
                //自己信息和点击事件
                initPhoto();
                //链接按钮
                initRectangle();
                //自己信息
                initSelfMenu();
            }
        }, 100);

    }




    /**
     * Each call creates a new client and replaces mLocationClient, then setLocation configures and
     * starts it. It is called from onCreate or from permission request code 1.
     */
    protected void getLocation() {
        // 声明LocationClient类
        mLocationClient = BaiduSDKLocation.createClient(getApplicationContext(), new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // These three fields are updated on every callback, even when the fix type is
                // rejected below.
                city = bdLocation.getAddrStr();
                lat = bdLocation.getLatitude();
                lng = bdLocation.getLongitude();
                // Only GPS or network fixes are reported to the server; other location types stop
                // here.
                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                    HashMap<String, String> postData = new HashMap<String, String>();
                    try {
                        // A JSONException is only printed, so the request then goes out without a
                        // token.
                        postData.put("token", loginInfo.getString("token"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // locationTimes is only incremented here, so this branch runs once per
                    // activity instance; every later qualifying fix takes the else branch.
                    if (locationTimes == 0) {
                        BDLocation location = GlobalTool.BAIDU_to_WGS84(bdLocation);
                        postData.put("lng", location.getLongitude() + "");
                        postData.put("lat", location.getLatitude() + "");

                        locationTimes++;
                        HttpPostClient postClient = new HttpPostClient("/mobile/index/getLocation", new AsyncTaskResult() {
                            @Override
                            public void httpServiceResult(String result) {
                                try {
                                    JSONObject resultJson = new JSONObject(result);
                                    int status = resultJson.getInt("status");
                                    // Status 1 fills the province label in the menu. Status 2
                                    // stops the client, which ends all further callbacks,
                                    // including the periodic postLocation. Other statuses change
                                    // nothing.
                                    if (status == 1) {
                                        JSONObject data = resultJson.getJSONObject("data");
                                        String province = data.getString("province");
                                        TextView provinceView = (TextView) leftMenu.findViewById(R.id.province);
                                        provinceView.setText(province);
                                    } else if (status == 2) {
                                        mLocationClient.stop();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        postClient.execute(postData);
                    } else {
                        // These coordinates are the raw bd09ll values, unlike the WGS84 conversion
                        // used for the first fix.
                        JsInteface.putLocation(lat, lng);
                        // Example: counter 0 posts and becomes 1, counts 1 to 58 step up to 59,
                        // and 59 resets to 0 without posting. Posts therefore happen every 60
                        // qualifying callbacks, about once a minute at a 1000 ms scan span.
                        if (baiduLocationTotal == 0) {
                            postData.put("lng", lng + "");
                            postData.put("lat", lat + "");
                            locationPostClient = new HttpPostClient("/mobile/mechanic/postLocation", new AsyncTaskResult() {
                                @Override
                                public void httpServiceResult(String result) {
                                }
                            });
                            locationPostClient.execute(postData);
                            baiduLocationTotal++;
                        } else if (baiduLocationTotal == 59) {
                            baiduLocationTotal = 0;
                        } else {
                            baiduLocationTotal++;
                        }
                    }
                }
            }

            @Override
            public void onConnectHotSpotMessage(String s, int i) {

            }
        });
        setLocation();
    }

    /**
     * Results are requested in bd09ll, which is why the first fix is converted with BAIDU_to_WGS84
     * before it is sent. A 1000 ms scan span gives continuous rather than single-shot location.
     */
    protected void setLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        int span = 1000;
        option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起连续定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        mLocationClient.setLocOption(option);
        // start must follow setLocOption so the client runs with these options.
        mLocationClient.start();
    }


    /**
     * home_rectangle is in the activity layout, not the menu, and opens or closes the sliding
     * menu.
     */
    protected void initRectangle() {
        View view = findViewById(R.id.home_rectangle);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftMenu.toggle();
            }
        });
    }

    protected void initMessage() {
        View view = this.findViewById(R.id.home_message);
        view.setOnClickListener(new MenuClick(this, MessageFragment.class));
    }


    /**
     * 自己信息
     */
    protected void initSelfMenu() {
        View home_self_photo_click = leftMenu.findViewById(R.id.home_self_photo_click);
        home_self_photo_click.setOnClickListener(new MenuClick(this, MyProfileFragment.class));
        //我的余额
        View myRemain = leftMenu.findViewById(R.id.home_my_remain);
        myRemain.setOnClickListener(new MenuClick(this, MyRemainFragment.class));
        //设置
        View setting = leftMenu.findViewById(R.id.home_setting);
        setting.setOnClickListener(new MenuClick(this, SettingFragment.class));
        //我的订单
        View myorder = leftMenu.findViewById(R.id.home_order);
        // Only the order entry sets a custom button title; the other entries use MenuClick as
        // constructed.
        MenuClick myorderMenu = new MenuClick(this, MyOrderFragment.class);
        myorderMenu.setButtonTitle("清除筛选");
        myorder.setOnClickListener(myorderMenu);
    }

    /**
     * The three-space defaults remain when loginInfo is null. username has no isNull check, so a
     * missing key throws and also leaves work_number at its default.
     */
    protected void initPhoto() {
        final RoundImageView selfInfo = (RoundImageView) leftMenu.findViewById(R.id.home_self_photo);
        String avatar_url = null;
        String userName = "   ";
        String work_number = "   ";
        try {
            if (loginInfo != null) {
                if (!loginInfo.isNull("avatar_url")) {
                    avatar_url = loginInfo.getString("avatar_url");
                }
                userName = loginInfo.getString("username");
                if (!loginInfo.isNull("work_number")) {
                    work_number = loginInfo.getString("work_number");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The avatar is fetched asynchronously only when the URL is non-empty; the callback sets
        // the bitmap on the round image view.
        if (avatar_url != null && !"".equals(avatar_url)) {
            ImageAsyncTask imageAsync = new ImageAsyncTask(new ImageAsyncTaskResult() {
                @Override
                public void imageAsyncTaskResult(Bitmap bitmap) {
                    selfInfo.setImageBitmap(bitmap);
                }
            });
            imageAsync.execute(avatar_url);
        }

        TextView selfName = (TextView) leftMenu.findViewById(R.id.home_self_name);
        selfName.setText(userName);

        TextView workNumber = (TextView) leftMenu.findViewById(R.id.home_self_worknumber);
        // For example, work_number "A12" shows as "编号A12".
        workNumber.setText("编号" + work_number);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the fragment currently in the fragment2 container, through the
        // framework FragmentManager.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment2);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the client so location callbacks end with the activity.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read, so code 1 starts location and code 2101 initializes Getui once
        // the dialog closes. Code 0 from the camera request has no case.
        switch (requestCode) {
            case 1:
                getLocation();
                break;
            case 2101:
                // 个推初始化
                PushManager.getInstance().initialize(this.getApplicationContext(), null);
                break;
        }
    }

    /**
     * Returns true only if the permission is already granted; otherwise the answer arrives
     * asynchronously in onRequestPermissionsResult under the given code.
     */
    protected boolean requestPhoneStatePermission(int type) {
        boolean granted = false;
        int phoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, type);
        } else {
            granted = true;
        }

        return granted;
    }

    /**
     * Two separate requests: storage write with code 2101, which initializes Getui, and camera
     * with code 0, which has no handler.
     */
    private void requestPermission() {
        // 读写权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2101);
        }
        // 相机权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    0);
        }
    }

    /**
     * On API 23+ opens the system overlay settings screen when drawing over other apps is not
     * allowed; below API 23 it does nothing.
     */
    private void requestPermissionManageOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean result = Settings.canDrawOverlays(this);
            if (!result) {
                Log.i(TAG, "ACTION_MANAGE_OVERLAY_PERMISSION 无权限");
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back calls exit and returns false without passing the event to super, so the default
        // finish on back does not run.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exit();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Static, so the pending-exit state is shared by all instances; mHandler clears it.
     */
    private static boolean isExit = false;

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * The first press sets isExit and schedules a message after 2000 ms that clears it. A second
     * press inside that window finishes the activity and ends the process with System.exit(0).
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            //利用handler延迟发送更改状态信息
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

}
