/*
 * Shows one return-goods work order, collects photos and a machine code, and then either submits
 * the order or refuses it, all through HTTP posts. initPage caches the views, wires the click
 * handlers and defers loadData. loadData posts the order id and fills the TextViews listed in
 * installModel from the response's data object; it also keeps lng and lat for the map screen. Each
 * photo slot opens a picture dialog, and submitPhoto uploads a bitmap and stores the returned file
 * id in one of five picture fields, chosen by the photo view's id. The save button checks those
 * fields, so uploads must finish before a submit can pass; the title's right button opens a
 * refusal dialog instead.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.fragment.BaiduFragment;
import rtsf.root.com.rtmaster.fragment.TakePictureFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.util.ActivityCache;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;

/**
 * 工单明细 退货
 *
 */
public class BackDetailCheckFragment extends UpdatePhotoFragment {


    /**
     * Login data from the activity, read in initPage; every request takes its token from here.
     */
    private JSONObject loginInfo;

    /**
     * Set by loadData from the response's lng and lat, and passed to the map screen when the
     * address or map icon is tapped; both stay null until loadData succeeds.
     */
    private String longitude, latitude;

    private View view;

    private Uri imagePath = null;

    /**
     * Server file ids returned by submitPhoto, one per photo slot. The first three are required
     * before saving, the last two are optional, and null means that slot has no upload yet.
     */
    private String machine_picture, after_picture, gift_picture, exception_picture, material_picture;

    /**
     * Each row pairs a key in the order's data JSON with the id of the TextView that shows it;
     * loadData walks the rows in order.
     */
    private Object[][] installModel = null;

    private LinearLayout ly_zengping, ly_order_zengping;
    private TextView tv_order_zengping, tv_zp, tv_order_info;


    /**
     * Hands the layout id to the superclass and builds the key-to-view table that loadData uses to
     * fill the form.
     */
    public BackDetailCheckFragment() {
        super(R.layout.back_detail_check);

        //字段
        installModel = new Object[][]{
                {"model", R.id.model},
                {"color", R.id.color},
                {"description", R.id.description},
                {"sign", R.id.sign},
                {"code", R.id.code},
                {"name", R.id.name},
                {"mobile", R.id.mobile},
                {"address", R.id.address},
                {"return_time", R.id.return_time},
                {"price", R.id.price},
                {"return_reason", R.id.return_reason},
                {"return_method", R.id.return_method},
                {"return_address", R.id.return_address},
                {"return_name", R.id.return_name},
                {"return_mobile", R.id.return_mobile},
                {"return_count", R.id.return_count},
                {"remark", R.id.remark},
        };
    }

    private void initData() {
    }


    String create_viewer;
    String allot_viewer;
    String audit_viewer;
    String return_viewer;
    String send_time;
    String return_time;
    String create_time;
    String audit_time;
    String description;
    LinearLayout ly_order_time, ly_order_per, ly_hf_time, ly_hf_per, ly_sh_time, ly_sh_per, ly_fp_time, ly_fp_per, ly_other_info;
    TextView tv_order_time, tv_order_per, tv_hf_time, tv_hf_per, tv_sh_time, tv_sh_per, tv_fp_time, tv_fp_per;

    /**
     * Looks up views on this.view, so it must run after initPage has assigned that field.
     */
    private void initView() {
        ly_zengping = (LinearLayout) view.findViewById(R.id.ly_zengping);
        ly_order_zengping = (LinearLayout) view.findViewById(R.id.ly_order_zengping);
        tv_order_zengping = (TextView) view.findViewById(R.id.tv_order_zengping);
        tv_zp = (TextView) view.findViewById(R.id.tv_zp);
        tv_order_info = (TextView) view.findViewById(R.id.tv_order_info);
        ly_other_info = (LinearLayout) view.findViewById(R.id.ly_other_info);

        ly_hf_time = (LinearLayout) view.findViewById(R.id.ly_hf_time);
        tv_hf_time = (TextView) view.findViewById(R.id.tv_hf_time);

        ly_hf_per = (LinearLayout) view.findViewById(R.id.ly_hf_per);
        tv_hf_per = (TextView) view.findViewById(R.id.tv_hf_per);

        ly_fp_time = (LinearLayout) view.findViewById(R.id.ly_fp_time);
        tv_fp_time = (TextView) view.findViewById(R.id.tv_fp_time);

        ly_fp_per = (LinearLayout) view.findViewById(R.id.ly_fp_per);
        tv_fp_per = (TextView) view.findViewById(R.id.tv_fp_per);

        ly_sh_time = (LinearLayout) view.findViewById(R.id.ly_sh_time);
        tv_sh_time = (TextView) view.findViewById(R.id.tv_sh_time);

        ly_sh_per = (LinearLayout) view.findViewById(R.id.ly_sh_per);
        tv_sh_per = (TextView) view.findViewById(R.id.tv_sh_per);

        ly_order_time = (LinearLayout) view.findViewById(R.id.ly_order_time);
        tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);

        ly_order_per = (LinearLayout) view.findViewById(R.id.ly_order_per);
        tv_order_per = (TextView) view.findViewById(R.id.tv_order_per);


    }

    @Override
    protected void initPage(View view) {
        // The view is stored before initView runs, because initView and every later handler read
        // views through this field.
        loginInfo = activity.getLoginInfo();
        this.view = view;


        initView();

        // 地图
        MenuClickLinten menuListener = new MenuClickLinten() {
            @Override
            public void before(MenuClick menuClick) {
                // Coordinates are read when the user taps, so they are null if loadData has not
                // yet succeeded.
                menuClick.addIntent("longitude", longitude);
                menuClick.addIntent("latitude", latitude);
                // The address text is read at tap time, so it passes along whatever loadData last
                // put in the field.
                menuClick.addIntent("address", ((TextView) view.findViewById(R.id.address)).getText().toString());
                // go() is called only after the three extras are attached, so they go with it.
                menuClick.go();
            }

            @Override
            public void callBack() {
            }
        };

        MenuClick menuBaidu = new MenuClick(activity, BaiduFragment.class,
                menuListener);
        // The map icon and the address text share one listener, so both open the same map screen
        // with the same extras.
        view.findViewById(R.id.iv_ditu).setOnClickListener(menuBaidu);
        view.findViewById(R.id.address).setOnClickListener(menuBaidu);

        View save = view.findViewById(R.id.install_save);
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, so only one missing item
                // is reported per tap: the overall photo first, then the packed photo, then the
                // gift photo, and last the machine code.
                if (machine_picture == null) {
                    Toast toast = Toast.makeText(getActivity(), "请上传整体照片", Toast.LENGTH_LONG);
                    toast.show();
                } else if (after_picture == null) {
                    Toast toast = Toast.makeText(getActivity(), "请上传包装好照片", Toast.LENGTH_LONG);
                    toast.show();
                } else if (gift_picture == null) {
                    Toast toast = Toast.makeText(getActivity(), "请上传赠品照片", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    final EditText mechanic_code = (EditText) view.findViewById(R.id.mechanic_code);
                    String mechanic_codeText = mechanic_code.getText().toString();
                    // getText().toString() does not give null here, so in practice this catches an
                    // empty field; whitespace alone still passes.
                    if (mechanic_codeText == null || "".equals(mechanic_codeText)) {
                        Toast toast = Toast.makeText(getActivity(), "请填写机器编码", Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        // 创建HashMap对象
                        HashMap<String, String> map = new HashMap<String, String>();
                        try {
                            map.put("token", loginInfo.getString("token"));
                            String id = activity.getIntent().getStringExtra("itemId");
                            map.put("id", id);
                            map.put("machine_picture", machine_picture);
                            map.put("after_picture", after_picture);
                            map.put("gift_picture", gift_picture);
                            map.put("mechanic_code", mechanic_codeText);
                            // The two optional photos are sent only if their uploads finished;
                            // otherwise their keys are left out of the request.
                            if (exception_picture != null) {
                                map.put("exception_picture", exception_picture);
                            }
                            if (material_picture != null) {
                                map.put("material_picture", material_picture);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // The loading overlay stays up until the response callback dismisses it as
                        // its first step.
                        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);

                        HttpPostClient postClient = new HttpPostClient(
                                "/mobile/returnGoods/finishOrder", new AsyncTaskResult() {

                            @Override
                            public void httpServiceResult(String result) {
                                try {
                                    popupWindow.dismiss();
                                    JSONObject resultJson = new JSONObject(result);

                                    int status = resultJson.getInt("status");
                                    // A status of 1 means success; any other value shows the
                                    // server's msg text and leaves the screen open.
                                    if (status == 1) {
                                        Intent intent = new Intent();
                                        intent.putExtra("result", 101);
                                        // The result is set before the confirmation dialog
                                        // appears, so the caller receives it however the activity
                                        // later closes.
                                        activity.setResult(10001, intent);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                ActivityCache.getActivity());
                                        builder.setMessage("提交成功")
                                                .setNegativeButton(
                                                        "确定",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                // The activity may already be destroyed by the time
                                                                // the user confirms, so it is finished only if it
                                                                // still exists.
                                                                if (!activity.isDestroyed()) {
                                                                    activity.finish();
                                                                }
                                                            }
                                                        });

                                        builder.create();
                                        builder.show();
                                    } else {
                                        Toast toast = Toast.makeText(
                                                getActivity(),
                                                resultJson
                                                        .getString("msg"),
                                                Toast.LENGTH_LONG);
                                        toast.show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        postClient.execute(map);
                    }
                }
            }
        });
        ImageView first = (ImageView) view.findViewById(R.id.photo_first);
        ImageView second = (ImageView) view.findViewById(R.id.photo_second);
        ImageView third = (ImageView) view.findViewById(R.id.third);
        ImageView fourth = (ImageView) view.findViewById(R.id.fourth);
        ImageView five = (ImageView) view.findViewById(R.id.five);

        // Each of the five slots opens the same picture dialog; its callBack records which
        // ImageView was tapped in clickView.
        first.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class,
                new DialogClickLinten() {

                    @Override
                    public void before(OpenDialog openDialog) {
                        openDialog.go();
                    }

                    @Override
                    public void callBack() {
                        clickView = first;
                    }
                }));
        second.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class,
                new DialogClickLinten() {

                    @Override
                    public void before(OpenDialog openDialog) {
                        openDialog.go();
                    }

                    @Override
                    public void callBack() {
                        clickView = second;
                    }
                }));
        third.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class,
                new DialogClickLinten() {

                    @Override
                    public void before(OpenDialog openDialog) {
                        openDialog.go();
                    }

                    @Override
                    public void callBack() {
                        clickView = third;
                    }
                }));
        fourth.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class,
                new DialogClickLinten() {

                    @Override
                    public void before(OpenDialog openDialog) {
                        openDialog.go();
                    }

                    @Override
                    public void callBack() {
                        clickView = fourth;
                    }
                }));
        five.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class,
                new DialogClickLinten() {

                    @Override
                    public void before(OpenDialog openDialog) {
                        openDialog.go();
                    }

                    @Override
                    public void callBack() {
                        clickView = five;
                    }
                }));


        // Up to two cached bitmaps are shown in the first two slots, in list order. This only sets
        // the images; it does not upload them or set machine_picture and after_picture. The cache
        // is then cleared so the same images are not applied again.
        if (activity.getCache() != null) {
            List<Object> list = activity.getCache();
            if (list.size() > 0) {
                first.setImageBitmap((Bitmap) list.get(0));
            }
            if (list.size() > 1) {
                second.setImageBitmap((Bitmap) list.get(1));
            }
            activity.clearCache();
        }

        View mobile = view.findViewById(R.id.mobile);
        mobile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                String mobile = tv.getText().toString();
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call; an empty field does nothing.
                if (mobile != null && !"".equals(mobile)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        // Same dial behaviour as the customer mobile field, for the return contact's number.
        View return_mobile = view.findViewById(R.id.return_mobile);
        return_mobile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                String mobile = tv.getText().toString();
                if (mobile != null && !"".equals(mobile)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        // Waits 10 ms so that loadData runs from the view's message queue after initPage has
        // returned.
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadData();
            }
        }, 10);
    }


    /**
     * Opens a centred refusal dialog and hands it the token, the order id and the refuse endpoint,
     * so the dialog can send the refusal itself.
     */
    @Override
    public void titleRightClick() {
        //意见弹框
        OpenDialog openDialog = new OpenDialog(getActivity(), CancelInstallFragment.class, Gravity.CENTER,
                new DialogClickLinten() {

                    @Override
                    public void before(OpenDialog openDialog) {
                        try {
                            openDialog.addIntent("token", loginInfo.getString("token"));
                            openDialog.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                            openDialog.addIntent("postUrl", "/mobile/returnGoods/refuseOrder");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        openDialog.go();
                    }

                    @Override
                    public void callBack() {

                    }
                });
        // run() starts the dialog; its before hook attaches the extras and then calls go().
        openDialog.run();
    }

    /**
     * Fetches the order details for the id passed to the activity and fills the form from the
     * reply. Any JSON error is only printed, which leaves the fields as they were.
     */
    protected void loadData() {
        // 创建HashMap对象
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            map.put("token", loginInfo.getString("token"));
            String id = activity.getIntent().getStringExtra("itemId");
            map.put("id", id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient postClient = new HttpPostClient(
                "/mobile/returnGoods/view", new AsyncTaskResult() {

            @Override
            public void httpServiceResult(String result) {
                try {
                    // The overlay is dismissed before parsing, so a reply that cannot be parsed
                    // still removes it.
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);

                    int status = resultJson.getInt("status");
                    if (status == 1) {
                        JSONObject data = resultJson.getJSONObject("data");
                        if (data != null) {
                            for (int i = 0; i < installModel.length; i++) {
                                Object[] obj = installModel[i];
                                TextView textView = (TextView) view.findViewById((Integer) obj[1]);
                                // A key that is missing or holds JSON null clears its TextView, so
                                // no older text is left showing.
                                if (!data.isNull((String) obj[0])) {
                                    if ("price".equals(obj[0])) {
                                        // The special fee is read along with price; a missing
                                        // or null special_price counts as 0. For example, price "120"
                                        // and special_price "30" show as "120  (特殊费用30)".
                                        String price = data.getString("price") + "  (特殊费用" + (data.isNull("special_price") ? "0" : data.getString("special_price")) + ")";
                                        textView.setText(price);
                                    } else if ("return_time".equals(obj[0])) {
                                        String return_time = data.getString("return_time");
                                        if (return_time != null) {
                                            // Only the first hyphen, the second hyphen and the
                                            // first space are replaced, so a value shaped like
                                            // YYYY-MM-DD hh:mm becomes YYYY年MM月DD日    hh:mm. Text
                                            // without hyphens is shown unchanged.
                                            return_time = return_time.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日    ");
                                            textView.setText(return_time);
                                        }
                                    } else {
                                        textView.setText(data.getString((String) obj[0]));
                                    }
                                } else {
                                    textView.setText("");
                                }
                            }

                            // 保存地理位置信息
                            longitude = data.getString("lng");
                            // getString throws if lng or lat is missing; the exception is caught
                            // below, so the two visibility changes that follow are then skipped.
                            latitude = data.getString("lat");


                            // The order-info heading and the other-info block are hidden once data
                            // has loaded.
                            tv_order_info.setVisibility(View.GONE);
                            ly_other_info.setVisibility(View.GONE);


                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        postClient.execute(map);
    }

    @Override
    protected void submitPhoto(Bitmap bitmap, final int type) {
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient postClient = new HttpPostClient("/mobile/index/uploadFile",
                new AsyncTaskResult() {

                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            popupWindow.dismiss();
                            JSONObject resultJson = new JSONObject(result);

                            int status = resultJson.getInt("status");
                            if (status == 1) {
                                // A type that matches none of the five photo ids stores nothing,
                                // but the message toast below still shows.
                                switch (type) {
                                    case R.id.photo_first:
                                        machine_picture = resultJson.getJSONObject("data").getString("id");
                                        break;
                                    case R.id.photo_second:
                                        after_picture = resultJson.getJSONObject("data").getString("id");
                                        break;
                                    case R.id.third:
                                        gift_picture = resultJson.getJSONObject("data").getString("id");
                                        break;
                                    case R.id.fourth:
                                        exception_picture = resultJson.getJSONObject("data").getString("id");
                                        break;
                                    case R.id.five:
                                        material_picture = resultJson.getJSONObject("data").getString("id");
                                        break;
                                }
                            }
                            // The server's msg is shown for success and failure alike, so the user
                            // sees the outcome of every upload.
                            Toast toast = Toast.makeText(getActivity(),
                                    resultJson.getString("msg"), Toast.LENGTH_LONG);
                            toast.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


        // The file is attached before execute, so it is sent in the same request as the token.
        postClient.addFile("file", bitmap);

        String token = null;
        try {
            token = loginInfo.getString("token");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        postClient.execute(map);
    }

}
