package rtsf.root.com.rtmaster.fragment.home;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.BaiduFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;

/**
 * Shows one install order loaded from /mobile/setup/view. The save button accepts it via
 * acceptOrder and opens the check screen, and the title's right button opens the refuse dialog.
 * Page type 1 (my orders) shows the status row and the stars and hides the save button.
 * UpdateDetailFragment reuses it with its own layout, field table and URLs.
 */
public class InstallDetailFragment extends BaseFragment {

    /**
     * Install fields: key in the response "data" and the TextView it fills. Also filled by
     * InstallDetailCheckFragment.
     */
    static final Object[][] SETUP_MODEL = new Object[][]{
            {"model", R.id.model},
            {"color", R.id.color},
            {"description", R.id.description},
            {"sign", R.id.sign},
            {"code", R.id.code},
            {"name", R.id.name},
            {"mobile", R.id.mobile},
            {"address", R.id.address},
            {"setup_time", R.id.setup_time},
            {"price", R.id.price},
            {"remark", R.id.remark},
    };

    private Object[][] installModel;
    //接口路径前缀，如 /mobile/setup
    private String postPath;
    //接单后打开的页面
    private Class<?> checkClass;
    private View view;
    private JSONObject loginInfo;

    public InstallDetailFragment() {
        this(R.layout.install_detail, SETUP_MODEL, "/mobile/setup", InstallDetailCheckFragment.class);
    }

    protected InstallDetailFragment(int layout, Object[][] installModel, String postPath, Class<?> checkClass) {
        super(layout);
        this.installModel = installModel;
        this.postPath = postPath;
        this.checkClass = checkClass;
    }

    @Override
    protected void initPage(final View view) {
        this.view = view;
        loginInfo = activity.getLoginInfo();
        initOrderView(activity, view);

        View save = view.findViewById(R.id.install_save);
        if (getPageType() == 1) {
            view.findViewById(R.id.myorder_status).setVisibility(View.VISIBLE);
            save.setVisibility(View.GONE);
        }
        // Save posts acceptOrder; on success it opens the check screen for the same itemId, and
        // callBack closes this activity.
        save.setOnClickListener(new MenuClick(activity, checkClass, new MenuClickLinten() {
            @Override
            public void before(final MenuClick menuClick) {
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                HttpPostClient postClient = new HttpPostClient(postPath + "/acceptOrder", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            popupWindow.dismiss();
                            JSONObject resultJson = new JSONObject(result);
                            if (resultJson.getInt("status") == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("result", 101);
                                activity.setResult(10001, intent);
                                menuClick.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                                menuClick.go(null);
                            } else {
                                Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                postClient.execute(postData());
            }

            @Override
            public void callBack() {
                activity.finish();
            }
        }));

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 10);
    }

    //右侧按钮：打开拒绝订单对话框
    @Override
    public void titleRightClick() {
        OpenDialog openDialog = new OpenDialog(getActivity(), CancelInstallFragment.class, Gravity.CENTER, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                try {
                    openDialog.addIntent("token", loginInfo.getString("token"));
                    openDialog.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                    openDialog.addIntent("postUrl", postPath + "/refuseOrder");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openDialog.go();
            }

            @Override
            public void callBack() {
            }
        });
        openDialog.run();
    }

    //token 和单子 id
    private HashMap<String, String> postData() {
        HashMap<String, String> postData = new HashMap<String, String>();
        try {
            postData.put("token", loginInfo.getString("token"));
            postData.put("id", activity.getIntent().getStringExtra("itemId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postData;
    }

    //加载数据
    protected void loadData() {
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient postClient = new HttpPostClient(postPath + "/view", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getInt("status") == 1) {
                        JSONObject data = resultJson.getJSONObject("data");
                        fillOrder(view, installModel, data);
                        // star lights that many images after the label (child 0) of myorder_about.
                        if (getPageType() == 1 && !data.isNull("star")) {
                            int size = Integer.parseInt(data.getString("star"));
                            LinearLayout ll = (LinearLayout) view.findViewById(R.id.myorder_about);
                            for (int i = 0; i < size && i + 1 < ll.getChildCount(); i++) {
                                ImageView imageView = (ImageView) ll.getChildAt(i + 1);
                                imageView.setBackground(getResources().getDrawable(R.mipmap.red_star));
                            }
                        }
                    } else {
                        Toast.makeText(activity, resultJson.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        postClient.execute(postData());
    }

    /**
     * Fills each row of installModel from data: price shows "120  (特殊费用30)", a *_time value
     * "2026-12-01 10:00" shows "2026年12月01日    10:00", a missing key shows "". The order's
     * lng / lat are kept on iv_ditu for the map click.
     */
    static void fillOrder(View view, Object[][] installModel, JSONObject data) throws JSONException {
        for (int i = 0; i < installModel.length; i++) {
            String key = (String) installModel[i][0];
            TextView textView = (TextView) view.findViewById((Integer) installModel[i][1]);
            if (data.isNull(key)) {
                textView.setText("");
            } else if ("price".equals(key)) {
                textView.setText(data.getString("price") + "  (特殊费用" + (data.isNull("special_price") ? "0" : data.getString("special_price")) + ")");
            } else if (key.endsWith("_time")) {
                textView.setText(data.getString(key).replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日    "));
            } else {
                textView.setText(data.getString(key));
            }
        }
        view.findViewById(R.id.iv_ditu).setTag(new String[]{data.getString("lng"), data.getString("lat")});
    }

    /**
     * The map icon and the address open BaiduFragment with the coordinates fillOrder stored;
     * tapping the mobile opens the dialer.
     */
    static void initOrderView(final BaseActivity activity, final View view) {
        MenuClick menuBaidu = new MenuClick(activity, BaiduFragment.class, new MenuClickLinten() {
            @Override
            public void before(MenuClick menuClick) {
                String[] lngLat = (String[]) view.findViewById(R.id.iv_ditu).getTag();
                if (lngLat != null) {
                    menuClick.addIntent("longitude", lngLat[0]);
                    menuClick.addIntent("latitude", lngLat[1]);
                }
                menuClick.addIntent("address", ((TextView) view.findViewById(R.id.address)).getText().toString());
                menuClick.go();
            }

            @Override
            public void callBack() {
            }
        });
        view.findViewById(R.id.iv_ditu).setOnClickListener(menuBaidu);
        view.findViewById(R.id.address).setOnClickListener(menuBaidu);

        view.findViewById(R.id.mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = ((TextView) v).getText().toString();
                if (!"".equals(phone)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refusal reported as 101 is handed on to the list, and the screen closes.
        if (requestCode == 10001 && data != null && data.getIntExtra("result", 0) == 101) {
            Intent intent = new Intent();
            intent.putExtra("result", 101);
            activity.setResult(10001, intent);
            activity.finish();
        }
    }
}
