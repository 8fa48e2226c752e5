/*
 * Shows one return-goods order, and lets the user accept it, refuse it, dial either contact
 * number, or open the map at the order's coordinates. initPage caches the views and wires the
 * listeners, then defers loadData. loadData posts the token and the "itemId" intent extra to the
 * view endpoint and copies each field named in installModel into its TextView. Accepting posts to
 * the accept endpoint and, only on status 1, moves on to BackDetailCheckFragment. Refusing opens
 * CancelInstallFragment in a centred dialog. A result of 101 under code 10001 is set on the
 * activity after a successful accept, and is passed up when a child page returns it.
 */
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

public class BackDetailFragment extends BaseFragment {

    public BackDetailFragment() {
        super(R.layout.back_detail);
        // Each row pairs a JSON key from the view response with the id of the TextView that shows
        // it. loadData walks the rows in order, so a key must match the server field name exactly
        // or its view is left blank.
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

    /**
     * Field initializers run before the constructor body, so the table assigned in the constructor
     * replaces this null.
     */
    private Object[][] installModel = null;
    private View view;
    private JSONObject loginInfo = null;
    LinearLayout ly_order_zengping, ly_zengping, ly_other_info, ly_hf_time, ly_hf_per, ly_fp_time, ly_fp_per,ly_sh_time, ly_sh_per, ly_order_time, ly_order_per;
    TextView tv_order_info, tv_zp, tv_hf_time, tv_hf_per, tv_fp_time, tv_fp_per, tv_sh_time, tv_sh_per, tv_order_time, tv_order_per;
    TextView tv_order_zengping;
    /**
     * Filled from "lng" and "lat" by loadData and null until it succeeds; the map click passes
     * whatever is here at click time.
     */
    private String longitude;
    private String latitude;
    String description, create_time, return_time, create_viewer, return_viewer, allot_viewer, send_time, audit_viewer, audit_time;

    /**
     * Shows the gift row and its label in both branches. A null, empty or literal "null"
     * description leaves the text blank; any other text is shown as is.
     */
    private void initData(){
        if (description == null || description.equals("null") || description.length() == 0) {
            tv_zp.setVisibility(View.VISIBLE);
            ly_zengping.setVisibility(View.VISIBLE);
            tv_order_zengping.setText("");
        }else{
            ly_zengping.setVisibility(View.VISIBLE);
            tv_zp.setVisibility(View.VISIBLE);
            tv_order_zengping.setText(description);
        }
    }

    /**
     * Every lookup goes through the view field, so this must run after initPage has stored the
     * view.
     */
    private void initView(){

        tv_order_info = (TextView)view.findViewById(R.id.tv_order_info);
        ly_zengping = (LinearLayout)view.findViewById(R.id.ly_zengping);
        ly_order_zengping = (LinearLayout)view.findViewById(R.id.ly_order_zengping);
        tv_order_zengping = (TextView)view.findViewById(R.id.tv_order_zengping);
        tv_zp = (TextView)view.findViewById(R.id.tv_zp);
        ly_other_info = (LinearLayout)view.findViewById(R.id.ly_other_info);
        ly_hf_time = (LinearLayout)view.findViewById(R.id.ly_hf_time);
        tv_hf_time = (TextView)view.findViewById(R.id.tv_hf_time);
        ly_hf_per = (LinearLayout)view.findViewById(R.id.ly_hf_per);
        tv_hf_per = (TextView)view.findViewById(R.id.tv_hf_per);
        ly_fp_time = (LinearLayout)view.findViewById(R.id.ly_fp_time);
        tv_fp_time = (TextView)view.findViewById(R.id.tv_fp_time);
        ly_fp_per = (LinearLayout)view.findViewById(R.id.ly_fp_per);
        tv_fp_per = (TextView)view.findViewById(R.id.tv_fp_per);
        ly_sh_time = (LinearLayout)view.findViewById(R.id.ly_sh_time);
        tv_sh_time = (TextView)view.findViewById(R.id.tv_sh_time);
        ly_sh_per = (LinearLayout)view.findViewById(R.id.ly_sh_per);
        tv_sh_per = (TextView)view.findViewById(R.id.tv_sh_per);
        ly_order_time = (LinearLayout)view.findViewById(R.id.ly_order_time);
        tv_order_time = (TextView)view.findViewById(R.id.tv_order_time);
        ly_order_per = (LinearLayout)view.findViewById(R.id.ly_order_per);
        tv_order_per = (TextView)view.findViewById(R.id.tv_order_per);
    }

    @Override
    protected void initPage(final View view) {
        // Stored first because initView and the later network callbacks find their views through
        // this field.
        this.view = view;
        loginInfo = activity.getLoginInfo();
        initView();

        // Page type 1 shows the status area where loadData draws the star rating, and hides the
        // accept button.
        if (getPageType() == 1) {
            view.findViewById(R.id.myorder_status).setVisibility(View.VISIBLE);
            view.findViewById(R.id.install_save).setVisibility(View.GONE);
        }

        // One MenuClick is shared by the map icon and the address text. before() adds the
        // coordinates and the shown address to the intent and then opens BaiduFragment.
        MenuClick menuBaidu = new MenuClick(activity, BaiduFragment.class, new MenuClickLinten() {

            @Override
            public void callBack() {
            }

            @Override
            public void before(MenuClick menuClick) {
                menuClick.addIntent("longitude", longitude);
                menuClick.addIntent("latitude", latitude);
                // Read at click time, so it holds whatever loadData last set, or the layout's text
                // if loading has not finished.
                menuClick.addIntent("address", ((TextView) view.findViewById(R.id.address)).getText().toString());
                menuClick.go();
            }
        });
        View ditu = view.findViewById(R.id.iv_ditu);
        ditu.setOnClickListener(menuBaidu);
        View address = view.findViewById(R.id.address);
        address.setOnClickListener(menuBaidu);


        View save = view.findViewById(R.id.install_save);
        // Accepting does not navigate straight away: before() posts the accept request, and the
        // page only moves on inside the success branch. callBack finishes the host activity.
        save.setOnClickListener(new MenuClick(activity, BackDetailCheckFragment.class, new MenuClickLinten() {
            @Override
            public void before(final MenuClick menuClick) {
                //以下参数是必须的
                HashMap<String, String> postData = new HashMap<String, String>();
                // If the login info has no token, getString throws before either put, so the
                // request is sent with neither token nor id.
                try {
                    //token，用户凭证
                    postData.put("token", loginInfo.getString("token"));
                    //取得Intent中存的id参数，按单子id标识，用于单子操作
                    String id = activity.getIntent().getStringExtra("itemId");
                    postData.put("id", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //显示加载图标
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);

                //请求数据，
                //参数一：接口地址
                //参数二：执行后返回操作
                HttpPostClient postClient = new HttpPostClient("/mobile/returnGoods/acceptOrder", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        //result：请求接口返回值
                        //把string类型的返回值转为json
                        try {
                            //从返回值中获取status的值，用于判断执行结果，1表示执行正常
                            popupWindow.dismiss();
                            JSONObject resultJson = new JSONObject(result);
                            int status = resultJson.getInt("status");
                            if (status == 1) {
                                Intent intent = new Intent();
                                // 101 is the value BackInfoListFragment.onActivityResult checks
                                // before refreshing both of its tabs.
                                intent.putExtra("result", 101);
                                activity.setResult(10001, intent);
                                //执行此方法转到下一页面
                                menuClick.addIntent("itemId",  activity.getIntent().getStringExtra("itemId"));
                                menuClick.go(null);
                            } else {
                                //执行错误时显示msg中的错误信息
                                Toast toast = Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                //执行
                postClient.execute(
                        //postData类型：HashMap<String,String>
                        postData);

            }

            @Override
            public void callBack() {
                activity.finish();
            }
        }));

        View mobile = view.findViewById(R.id.mobile);
        mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextView tvPhone = (TextView)v;
                String phone = tvPhone.getText().toString();
                // Dials only when the field has text. ACTION_DIAL opens the dialer with the number
                // filled in and does not place the call.
                if (phone != null && !"".equals(phone)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }
        });
        // The return contact's number gets the same tap-to-dial behaviour as the customer's.
        View return_mobile = view.findViewById(R.id.return_mobile);
        return_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextView tvPhone = (TextView)v;
                String phone = tvPhone.getText().toString();
                if (phone != null && !"".equals(phone)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }
        });


        //10毫秒后执行加载数据：loadData();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread after initPage has returned, once every listener above is
                // in place.
                loadData();
            }
        }, 10);
    }

    //右侧按钮：打开拒绝订单对话框
    @Override
    public void titleRightClick() {
        // The dialog page receives the token, the order id and the endpoint to post the refusal
        // to. The parameters are all set in before() just before go() opens it.
        OpenDialog openDialog = new OpenDialog(getActivity(), CancelInstallFragment.class, Gravity.CENTER, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                //以下参数是必须的
                try {
                    //token，用户凭证
                    openDialog.addIntent("token", loginInfo.getString("token"));
                    //取得Intent中存的id参数，按单子id标识，用于单子操作
                    openDialog.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                    // The refuse endpoint is handed to the dialog page instead of being posted
                    // from here.
                    openDialog.addIntent("postUrl", "/mobile/returnGoods/refuseOrder");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //执行
                openDialog.go();
            }

            @Override
            public void callBack() {
            }
        });
        //执行
        openDialog.run();
    }

    //加载数据
    protected void loadData() {
        //以下参数是必须的
        HashMap<String, String> postData = new HashMap<String, String>();
        try {
            //token，用户凭证
            postData.put("token", loginInfo.getString("token"));
            //取得Intent中存的id参数，按单子id标识，用于单子操作
            String id = activity.getIntent().getStringExtra("itemId");
            postData.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //显示加载图标
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);

        //请求数据，
        //参数一：接口地址
        //参数二：执行后返回操作
        HttpPostClient postClient = new HttpPostClient("/mobile/returnGoods/view", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                //result：请求接口返回值
                //把string类型的返回值转为json
                try {
                    //从返回值中获取status的值，用于判断执行结果，1表示执行正常
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    if (status == 1) {
                        JSONObject data = resultJson.getJSONObject("data");
                        if (data != null) {
                            // A key that is missing or JSON null blanks its view. price and
                            // return_time get special formatting, and any other key is shown as
                            // the server sent it.
                            for (int i = 0; i < installModel.length; i++) {
                                final Object[] obj = installModel[i];
                                final TextView textView = (TextView) view.findViewById((Integer) obj[1]);
                                //判断后台返回值是否有字段有值，没有值显示""
                                if (!data.isNull((String) obj[0])) {
                                    //可以在此修改返回值格式
                                    if ("price".equals(obj[0])) {
                                        // For example, price "120" with special_price "30" shows
                                        // "120  (特殊费用30)"; a missing or null special_price counts as 0.
                                        String content = data.getString("price") + "  (特殊费用" + (data.isNull("special_price") ? "0" : data.getString("special_price")) + ")";
                                        textView.setText(content);
                                    } else if ("return_time".equals(obj[0])) {
                                        // The first "-" becomes 年, the second becomes 月, and the
                                        // first space becomes 日 plus padding. For example,
                                        // "YYYY-MM-DD hh:mm" becomes "YYYY年MM月DD日    hh:mm".
                                        String return_time = data.getString("return_time");
                                        if (return_time != null) {
                                            return_time = return_time.replaceFirst("-", "年");
                                            return_time = return_time.replaceFirst("-", "月");
                                            return_time = return_time.replaceFirst(" ", "日    ");
                                            textView.setText(return_time);
                                        }
                                    } else {
                                        textView.setText(data.getString((String) obj[0]));
                                    }
                                } else {
                                    textView.setText("");
                                }
                            }
                            // getString throws if lng or lat is absent. The catch then skips the
                            // star and hide steps below, but the fields already filled stay.
                            longitude = data.getString("lng");
                            latitude = data.getString("lat");

                            if (getPageType() == 1) {
                                if (!data.isNull("star")) {
                                    String star = data.getString("star");
                                    if (star != null) {
                                        // Colours the first N star images red. Child 0 of
                                        // myorder_about is skipped, so a star value of "3" colours
                                        // children 1, 2 and 3.
                                        int size = Integer.parseInt(star);
                                        for (int i = 0; i < size; i++) {
                                            LinearLayout ll = (LinearLayout) view.findViewById(R.id.myorder_about);
                                            ImageView imageView = (ImageView) ll.getChildAt(i + 1);
                                            imageView.setBackground(getResources().getDrawable(R.mipmap.red_star));
                                        }
                                    }
                                }
                            }

                            // These two blocks are hidden only after a successful load with data.
                            tv_order_info.setVisibility(View.GONE);
                            ly_other_info.setVisibility(View.GONE);

                        }
                    } else {
                        //执行错误时显示msg中的错误信息
                        Toast toast = Toast.makeText(activity, resultJson.getString("msg"), Toast.LENGTH_LONG);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //执行
        postClient.execute(
                //postData类型：HashMap<String,String>
                postData);

    }

    /**
     * When the page started with request 10001 returns 101, the same result is set on this
     * activity and it closes. The list behind it then sees 101 as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            if (data != null) {
                int buttonType = data.getIntExtra("result", 0);
                if (buttonType == 101) {
                    Intent intent = new Intent();
                    intent.putExtra("result", 101);
                    activity.setResult(10001, intent);
                    activity.finish();
                }
            }
        }
    }
}
