/*
 * Shows one repair work order for the acceptance step, lets the mechanic attach photos and pick
 * fault types, and submits the finished order together with a payment choice. initPage binds the
 * views and click handlers, then posts loadData 10 ms later. loadData fetches the order, fills the
 * fields listed in installModel, keeps the strings needed later and ends by calling initData for
 * the lower section. The five photo views open a picture dialog, and submitPhoto uploads the
 * result and keeps the returned file id for each view. The save button checks that four ids and a
 * product code exist, then either submits at once for a zero price or lets the user pick a payment
 * page; every route calls submitFinish from its MenuClick before(), and the next page opens only
 * after the server accepts. Video previews pass through handler: codes 1001 and 1002 start a
 * worker that grabs a frame, and codes 10001 and 10002 show it.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.fragment.BaiduFragment;
import rtsf.root.com.rtmaster.fragment.TakePictureFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.updateapp.activity.LookImageActivity;
import rtsf.root.com.rtmaster.updateapp.activity.PlayVideoActivity;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;
import rtsf.root.com.rtmaster.wuliu.WuliuActivity;

/**
 * 验收模块
 */
public class UpdateDetailCheckFragment extends UpdatePhotoFragment implements View.OnClickListener {
    /**
     * Set from the host activity in initPage and read for the token by every request in this
     * class, so no request may run before initPage. Being static, it is shared by all instances
     * and holds whatever the latest initPage stored.
     */
    public static JSONObject loginInfo ;
    /**
     * Static flag reset to false just before each of the five photo dialogs opens; nothing else in
     * this class reads or sets it.
     */
    public static boolean isShow = false;
    private View view;
    /**
     * Filled from the order's lng and lat in loadData and handed to the map page; both stay null
     * if the map is opened before the order has loaded.
     */
    private String longitude, latitude ;
    //报修信息
    private String guarantee_situation,situation_video,situation_picture ;
    /**
     * Copied from the order with getString, which turns a JSON null into the text "null"; initData
     * therefore treats "null" the same as null or empty and shows 无.
     */
    String delayremark,armatureremark,arriveTime,trackNo,track_company,log_company ;
    /**
     * Server file ids returned by submitPhoto, one per photo view; each stays null until its
     * upload answers with status 1. The save button requires the first four, while
     * material_picture is optional and is only posted when set.
     */
    private String before_picture, after_picture, machine_picture, code_picture, material_picture;
    /**
     * Order total, price plus special_price, computed in loadData and passed to the cash page; it
     * stays "0.00" if the order never loads.
     */
    private String orderValue = "0.00";
    /**
     * Id of the radio button last marked in the payment dialog, 0 before any choice; it lets the
     * listener switch the old button's icon back. As a field, it outlives a single dialog.
     */
    private int radioCheckId = 0 ;
    /**
     * The order object from the last status-1 answer of loadData; the save button refuses to go on
     * while it is null.
     */
    JSONObject data;
    TextView track_no, arrive_time, delay_remark, armature_remark, beizhu, tv_order_info;
    private TextView checkContent;
    ImageView iv_video, iv_img, iv_start_video, iv_start_img;
    RelativeLayout rl_img, rl_video;
    LinearLayout abstract_img, abstract_video, ly_order_wuliu;
    /**
     * Pairs of JSON key and TextView id that loadData walks in order to fill the upper part of the
     * page; each row must hold a String and then an Integer, since loadData casts them that way.
     */
    private Object[][] installModel = null;
    LinearLayout ly_other_info, ly_hf_time, ly_hf_per, ly_fp_time, ly_fp_per, ly_sh_time, ly_sh_per, ly_order_time, ly_order_per;
    //时间点
    TextView tv_hf_time, tv_hf_per, tv_fp_time, tv_fp_per, tv_sh_time, tv_sh_per, tv_order_time, tv_order_per, tv_price;
    /**
     * Chosen fault types, keyed by the cell tag (category index and cell index, two digits each
     * below 100) with the cell text as value. onClick caps it at three entries. It lives in the
     * fragment, so choices survive closing and reopening the popup.
     */
    private HashMap<String, String> content = new HashMap<>();
    private Uri imagePath = null;
    /**
     * Frames written by the worker thread in getNetVideoBitmap before it sends 10001 or 10002,
     * then read by handler when that message arrives.
     */
    private Bitmap videoFrame = null;
    private Bitmap pictureFrame = null;
    /**
     * 1 or 2, the frame the latest worker started for: situation_video or situation_picture.
     */
    private int selectType;

    /**
     * The layout id goes to UpdatePhotoFragment. The JSON key "abstract" maps to R.id.abstract_
     * because abstract is a Java keyword and cannot name a resource field.
     */
    public UpdateDetailCheckFragment() {
        super(R.layout.update_detail_check);
        installModel = new Object[][]{
                {"model", R.id.model},
                {"color", R.id.color},
                {"description", R.id.description},
                {"sign", R.id.sign},
                {"code", R.id.code},
                {"name", R.id.name},
                {"mobile", R.id.mobile},
                {"address", R.id.address},
                {"repair_time", R.id.repair_time},
                {"repair_count", R.id.repair_count},
                {"price", R.id.price},
                {"guarantee_situation", R.id.guarantee_situation},
                {"abstract", R.id.abstract_},
                {"repair_explain", R.id.repair_explain},
                {"armature_situation", R.id.armature_situation},
        };
    }
    /**
     * 初始化下部数据
     */
    private void initData() {
        // Runs once per successful loadData, after all the strings below were copied from the
        // order. Each text field shows 无 when its value is null, the text "null" or empty.
        if (delayremark != null && !delayremark.equals("null") && delayremark.length() != 0) {
            delay_remark.setText(delayremark);
        } else {
            delay_remark.setText("无");
        }
        if (armatureremark != null && !armatureremark.equals("null") && armatureremark.length() != 0) {
            armature_remark.setText(armatureremark);
        } else {
            armature_remark.setText("无");
        }
        if (trackNo != null && !trackNo.equals("null") && trackNo.length() != 0) {
            // A tracking number turns the row blue and makes it open WuliuActivity with the number
            // and both company strings; without one, the row shows grey 无 and gets no click
            // handler here.
            track_no.setText(trackNo);
            track_no.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_5093f0));
            ly_order_wuliu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), WuliuActivity.class).putExtra("logistics_no", trackNo).putExtra("logistics_company", track_company).putExtra("log_company", log_company));
                }
            });
        } else {
            track_no.setText("无");
            track_no.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_c8000000));
        }
        if (arriveTime != null && !arriveTime.equals("null") && arriveTime.length() != 0) {
            arrive_time.setText(arriveTime);
        } else {
            arrive_time.setText("无");
        }
        // situation_video and situation_picture are handled alike, and each may name a video or an
        // image; containing ".mp4" is the only test that picks the video path.
        if (situation_video != null && !situation_video.equals("null") && situation_video.length() != 0) {
            abstract_video.setVisibility(View.VISIBLE);
            if (situation_video.contains(".mp4")) {
                // Case 1001 in handler starts the frame fetch on a new thread; the frame and the
                // play icon appear later through message 10001.
                handler.sendEmptyMessage(1001);
            } else {
                // Images load straight into the view through Glide after getImageUrl trims the
                // address, and the play icon is hidden because the preview is not a video.
                Glide.with(getActivity()).load(getImageUrl(situation_video)).into(iv_video);
                iv_start_video.setVisibility(View.GONE);
            }
            // The click repeats the .mp4 test on the field's value at click time: videos open
            // PlayVideoActivity, and images open LookImageActivity with a one-item list starting
            // at index 0.
            rl_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (situation_video.contains(".mp4")) {
                        Intent intent_video = new Intent(getActivity(), PlayVideoActivity.class);
                        intent_video.putExtra("videoUrl", getImageUrl(situation_video));
                        getActivity().startActivity(intent_video);
                    } else {
                        ArrayList<String> paths = new ArrayList<>();
                        paths.add(getImageUrl(situation_video));
                        Intent intent_check = new Intent(getActivity(), LookImageActivity.class);
                        intent_check.putExtra("current_item", 0);
                        intent_check.putStringArrayListExtra("photos", paths);
                        getActivity().startActivity(intent_check);
                    }
                }
            });
        }
        if (situation_picture != null && !situation_picture.equals("null") && situation_picture.length() != 0) {
            abstract_img.setVisibility(View.VISIBLE);
            if (situation_picture.contains(".mp4")) {
                // Same flow as situation_video: case 1002 starts the worker for this field, and
                // message 10002 later shows its frame in iv_img.
                handler.sendEmptyMessage(1002);
            } else {
                Glide.with(getActivity()).load(getImageUrl(situation_picture)).into(iv_img);
                iv_start_img.setVisibility(View.GONE);
            }
            rl_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (situation_picture.contains(".mp4")) {
                        Intent intent_video = new Intent(getActivity(), PlayVideoActivity.class);
                        intent_video.putExtra("videoUrl", getImageUrl(situation_picture));
                        getActivity().startActivity(intent_video);
                    } else {
                        ArrayList<String> paths = new ArrayList<>();
                        paths.add(getImageUrl(situation_picture));
                        Intent intent_check = new Intent(getActivity(), LookImageActivity.class);
                        intent_check.putExtra("current_item", 0);
                        intent_check.putStringArrayListExtra("photos", paths);
                        getActivity().startActivity(intent_check);
                    }
                }
            });
        }
    }

    /**
     * Looks up every view this class keeps in fields; it reads this.view, so initPage must assign
     * view before calling it.
     */
    private void initView() {
        rl_img = (RelativeLayout) view.findViewById(R.id.rl_img);
        rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
        abstract_img = (LinearLayout) view.findViewById(R.id.abstract_img);
        abstract_video = (LinearLayout) view.findViewById(R.id.abstract_video);
        iv_start_video = (ImageView) view.findViewById(R.id.iv_start_video);
        iv_video = (ImageView) view.findViewById(R.id.iv_video);
        iv_img = (ImageView) view.findViewById(R.id.iv_img);
        iv_start_img = (ImageView) view.findViewById(R.id.iv_start_img);
        armature_remark = (TextView) view.findViewById(R.id.armature_remark);
        track_no = (TextView) view.findViewById(R.id.track_no);
        arrive_time = (TextView) view.findViewById(R.id.arrive_time);
        delay_remark = (TextView) view.findViewById(R.id.delay_remark);
        ly_order_wuliu = (LinearLayout) view.findViewById(R.id.ly_order_wuliu);
        beizhu = (TextView) view.findViewById(R.id.beizhu);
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
        // tv_price points at R.id.price, the same TextView that loadData fills through
        // installModel's "price" row.
        tv_price = (TextView) view.findViewById(R.id.price);
    }

    /**
     * Entry point given the inflated layout: stores loginInfo and the root view, binds views and
     * handlers, and finally schedules loadData. Handlers set here run later and read fields that
     * loadData and submitPhoto fill in the meantime.
     */
    @Override
    protected void initPage(View view) {
        // Refreshed on every initPage call, so later requests use the current login's token.
        loginInfo = activity.getLoginInfo();
        // Must come before initView, which reads this.view.
        this.view = view;
        initView();
        // 设置页面数据
        MenuClick menuBaidu = new MenuClick(activity, BaiduFragment.class, new MenuClickLinten() {

            @Override
            public void callBack() {

            }

            @Override
            public void before(MenuClick menuClick) {
                menuClick.addIntent("longitude", longitude);
                menuClick.addIntent("latitude", latitude);
                menuClick.addIntent("address", ((TextView) view.findViewById(R.id.address)).getText()
                        .toString());
                menuClick.go();
            }
        });
        // Both the map icon and the address text open the same map page.
        view.findViewById(R.id.iv_ditu).setOnClickListener(menuBaidu);
        view.findViewById(R.id.address).setOnClickListener(menuBaidu);
        //上传数据
        View save = view.findViewById(R.id.install_save);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("UpdateDetailCheck", activity.getIntent().getStringExtra("itemId"));
                // Checks run in this order and stop at the first failure, so only one toast
                // appears: the before, after, whole-machine and warranty-card photos, then the
                // product code. A photo counts as present only once its upload has returned an id.
                if (before_picture == null) {
                    Toast toast = Toast.makeText(getActivity(), "请上传换配件前照片", Toast.LENGTH_LONG);
                    toast.show();
                } else if (after_picture == null) {
                    Toast toast = Toast.makeText(getActivity(), "请上传更换配件后照片", Toast.LENGTH_LONG);
                    toast.show();
                } else if (machine_picture == null) {
                    Toast toast = Toast.makeText(getActivity(), "请上传整体照片", Toast.LENGTH_LONG);
                    toast.show();
                } else if (code_picture == null) {
                    Toast toast = Toast.makeText(getActivity(), "请上传保修卡照片", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    // submitFinish later reads the code again from this same field, so the text
                    // that passes this check is what gets posted.
                    EditText mechanic_code = (EditText) view.findViewById(R.id.mechanic_code);
                    String mechanic_codeText = mechanic_code.getText().toString();
                    if (mechanic_codeText == null || "".equals(mechanic_codeText)) {
                        Toast toast = Toast.makeText(getActivity(), "请填写产品编码", Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        Log.d(TAG, guarantee_situation);
                        try {
                            // Only the exact raw string "0.00" in "price" skips the payment dialog
                            // and submits with pay_method 0. special_price is not part of this
                            // test. data stays null until loadData gets a status-1 response.
                            if (data == null) {
                                Toast toast = Toast.makeText(getActivity(), "订单信息未加载", Toast.LENGTH_LONG);
                                toast.show();
                            } else if ("0.00".equals(data.getString("price"))) {
                                //关注
                                MenuClick menuClick = new MenuClick(activity, GuanzhuFragment.class, new MenuClickLinten() {
                                    @Override
                                    public void before(MenuClick menuClick) {
                                        try {
                                            menuClick.addIntent("token", loginInfo.getString("token"));
                                            menuClick.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        submitFinish(0, menuClick);
                                    }

                                    @Override
                                    public void callBack() {
                                    }
                                });
                                menuClick.run();
                            } else {
                                //选择支付方式
                                final BackgroundDarkPopupWindow mPopupWindow = DialogUtil.openDialogByContent(activity, view, R.layout.pay, Gravity.CENTER);
                                View dialog = mPopupWindow.getContentView();
                                final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup);
                                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        // The previously marked button is reset to the empty icon
                                        // and the new one gets the filled icon, so one button at a
                                        // time shows as chosen. The stored id looked up in a new
                                        // dialog finds that dialog's button with the same id.
                                        if (radioCheckId != 0) {
                                            RadioButton radioButton = (RadioButton) group.findViewById(radioCheckId);
                                            radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.radio_false), null, null, null);
                                        }
                                        RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                                        radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.radio_true), null, null, null);
                                        radioCheckId = checkedId;
                                    }
                                });
                                View sure = dialog.findViewById(R.id.sure);
                                sure.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The popup closes before the choice is checked, so with
                                        // no choice the user sees the toast and must press save
                                        // again to reopen it. Each branch leads to submitFinish
                                        // with pay_method 1, 2 or 3.
                                        mPopupWindow.dismiss();
                                        switch (radioGroup.getCheckedRadioButtonId()) {
                                            case R.id.zhifubao:
                                                zhifubaozhifu();
                                                break;
                                            case R.id.weixin:
                                                weixinzhifu();
                                                break;
                                            case R.id.xianjin:
                                                xianjinzhifu();
                                                break;
                                            default:
                                                Toast toast = Toast.makeText(activity, "请选择支付类型", Toast.LENGTH_SHORT);
                                                toast.show();
                                                break;
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Builds the fault-type popup anew on every click and fills it from the server, so
        // categories always come fresh while earlier choices stay in content.
        View add = view.findViewById(R.id.update_add);
        checkContent = (TextView) view.findViewById(R.id.checkContent);
        add.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View mMenuView = inflater.inflate(R.layout.update_sure, null);
                WindowManager windowManager = activity.getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // The popup spans from the top of the fragment's view to the bottom of the screen:
                // with a display height of 1920 and the view starting at y 200, it is 1720 pixels
                // tall.
                final BackgroundDarkPopupWindow mPopupWindow = new BackgroundDarkPopupWindow(mMenuView, LayoutParams.MATCH_PARENT, display.getHeight() - location[1]);
                mPopupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setTouchable(true);
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置背景图片

                mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                mPopupWindow.setDarkStyle(-1);
                mPopupWindow.setDarkColor(Color.parseColor("#a0000000"));
                mPopupWindow.resetDarkPosition();
                mPopupWindow.darkFillView(view);

                mPopupWindow.showAtLocation(view, Gravity.TOP, 0, location[1] - mMenuView.getMeasuredHeight());
                // 触摸滚动区域时关闭弹窗
                View scrollView = mMenuView.findViewById(R.id.ScrollView);
                scrollView.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false lets the scroll view still receive the touch; the popup
                        // closes on the first touch of any kind in that area.
                        mPopupWindow.dismiss();
                        return false;
                    }
                });
                // 关闭页面
                View finish = mMenuView.findViewById(R.id.finish);
                finish.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                    }
                });
                HashMap<String, String> postData = new HashMap<String, String>();
                try {
                    postData.put("token", activity.getLoginInfo().getString("token"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                // Each entry of data is one category: className becomes a heading line, and
                // classContent, a comma-separated list, becomes a grid of tappable cells.
                HttpPostClient postClient = new HttpPostClient("/mobile/workSheet/getMechanicAbstract", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            // The loading popup closes before parsing, so it also goes away when
                            // the answer fails to parse as JSON.
                            popupWindow.dismiss();
                            JSONObject resultJson = new JSONObject(result);
                            int status = resultJson.getInt("status");
                            if (status == 1) {
                                if (!resultJson.isNull("data")) {
                                    JSONArray array = resultJson.getJSONArray("data");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject pageData = array.getJSONObject(i);
                                        // pop_layout is looked up inside the popup content, so
                                        // headings and grids are appended there in server order.
                                        LinearLayout linear = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);
                                        LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        TextView textView = new TextView(activity);
                                        textView.setLayoutParams(textViewLayout);
                                        String s = "";
                                        if (!pageData.isNull("className")) {
                                            s = pageData.getString("className");
                                        }
                                        textView.setText(s);
                                        linear.addView(textView);
                                        String classContent = "";
                                        if (!pageData.isNull("classContent")) {
                                            classContent = pageData.getString("classContent");
                                        }
                                        // split never returns null or an empty array here: an
                                        // empty or absent classContent yields one empty string, so
                                        // that category still gets one row with one blank cell.
                                        String[] c = classContent.split(",");
                                        if (c != null && c.length > 0) {
                                            LinearLayout.LayoutParams tableLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                                            TableLayout table = new TableLayout(activity);
                                            table.setLayoutParams(tableLayout);
                                            TableRow tableRow = null;
                                            for (int j = 0; j < c.length; j++) {
                                                // A new row starts at every third cell: for seven
                                                // items rows begin at j = 0, 3 and 6, and the last
                                                // row fills only its first cell.
                                                if (j % 3 == 0) {
                                                    TableLayout.LayoutParams tableRowLayout = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                                                            TableLayout.LayoutParams.WRAP_CONTENT);
                                                    tableRowLayout.setMargins(0,10,0,0);
                                                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                                    tableRow = (TableRow) inflater.inflate(R.layout.update_sure_layout, null);
                                                    tableRow.setLayoutParams(tableRowLayout);
                                                    table.addView(tableRow);
                                                }
                                                // Cells are the row's children 0 to 2, so
                                                // update_sure_layout must hold at least three
                                                // TextView children.
                                                TextView cell = (TextView) tableRow.getChildAt(j % 3);
                                                cell.setText(c[j]);
                                                // The tag is two digits of category index plus two
                                                // digits of cell index: category 1, cell 4 gives
                                                // "0104", and category 12, cell 3 gives "1203".
                                                // Because tags are positions, a saved choice is
                                                // shown again only if the server returns the same
                                                // order.
                                                String str = i<10?"0"+i:i+"";
                                                str= j<10? str+"0"+j : str+j+"";
                                                cell.setTag(str);
                                                //判断已选中设置背景
                                                if (content.containsKey(str)) {
                                                    cell.setBackground(getResources().getDrawable(R.drawable.item_select_true));
                                                    cell.setTextColor(getResources().getColor(R.color.c_28b3ff));
                                                } else {
                                                    cell.setBackground(getResources().getDrawable(R.drawable.item_select_false));
                                                    cell.setTextColor(getResources().getColor(R.color.c_333333));
                                                }
                                                // All cells share the fragment's onClick, which
                                                // toggles them through their tags.
                                                cell.setOnClickListener(UpdateDetailCheckFragment.this);
                                            }
                                            linear.addView(table);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                postClient.execute(postData);
            }
        });
        // 初始化界面和逻辑
        final ImageView first = (ImageView) view.findViewById(R.id.photo_first);
        final ImageView second = (ImageView) view.findViewById(R.id.photo_second);
        final ImageView third = (ImageView) view.findViewById(R.id.third);
        final ImageView fourth = (ImageView) view.findViewById(R.id.fourth);
        final ImageView five = (ImageView) view.findViewById(R.id.five);
        // Each of the five photo views opens TakePictureFragment in a dialog; before() clears
        // isShow and opens it, and callBack stores the tapped view in clickView, a field of
        // UpdatePhotoFragment. submitPhoto matches the ids photo_first, photo_second, third,
        // fourth and five to the five picture fields.
        OpenDialog menuMachine = new OpenDialog(getActivity(), TakePictureFragment.class, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                isShow = false;
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = first;
            }
        });
        first.setOnClickListener(menuMachine);
        OpenDialog menuCode = new OpenDialog(getActivity(), TakePictureFragment.class, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                isShow = false;
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = second;
            }
        });
        second.setOnClickListener(menuCode);
        OpenDialog menuMaterial = new OpenDialog(getActivity(), TakePictureFragment.class, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                isShow = false;
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = third;
            }
        });
        third.setOnClickListener(menuMaterial);
        OpenDialog fourthmenu = new OpenDialog(getActivity(), TakePictureFragment.class, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                isShow = false;
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = fourth;
            }
        });
        fourth.setOnClickListener(fourthmenu);
        OpenDialog fivemenu = new OpenDialog(getActivity(), TakePictureFragment.class, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                isShow = false;
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = five;
            }
        });
        five.setOnClickListener(fivemenu);

        // Bitmaps the activity has cached fill the first two views, then the cache is emptied so
        // they are shown only once. This changes the images only; before_picture and after_picture
        // still need an upload.
        if (activity.getCache() != null) {
            List<Object> list = activity.getCache();
            if (list.size() > 0) {
                // Entries must be Bitmaps; index 0 goes to the first view, index 1 to the second,
                // and further entries are ignored.
                first.setImageBitmap((Bitmap) list.get(0));
            }
            if (list.size() > 1) {
                second.setImageBitmap((Bitmap) list.get(1));
            }
            activity.clearCache();
        }

        View mobile = view.findViewById(R.id.mobile);
        // Tapping the phone number opens the dialer prefilled with it; an empty text does nothing.
        mobile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView et = (TextView) v;
                String phone = et.getText().toString();
                if (phone != null && ! "".equals(phone)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        // loadData runs from the view's queue 10 ms later, after initPage has returned and every
        // handler above is attached.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 10);
    }

    /**
     * Title-bar action: a centered CancelInstallFragment dialog receives the token, the itemId and
     * the refuseOrder path.
     */
    @Override
    public void titleRightClick() {
        // 取消安装
        OpenDialog openDialog = new OpenDialog(getActivity(), CancelInstallFragment.class, Gravity.CENTER, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                try {
                    openDialog.addIntent("token", loginInfo.getString("token"));
                    openDialog.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                    openDialog.addIntent("postUrl", "/mobile/workSheet/refuseOrder");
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

    /**
     * Shared click handler for the fault cells built in the popup. A cell is toggled by its tag: a
     * known tag is removed and un-highlighted, and a new one is added and highlighted unless three
     * are already chosen.
     */
    @Override
    public void onClick(View v) {
        TextView textView = (TextView) v;
        String tagStr = (String) textView.getTag();
        // Views whose tag is null are ignored.
        if (tagStr != null) {
            if (content.containsKey(tagStr)) {
                // 移除
                textView.setBackground(getResources().getDrawable(R.drawable.item_select_false));
                textView.setTextColor(getResources().getColor(R.color.c_333333));
                content.remove(tagStr);
            } else {
                // 添加
                if (content.size() >= 3) {
                    Toast toast = Toast.makeText(activity, "故障情况只能选择3个", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else {
                    textView.setBackground(getResources().getDrawable(R.drawable.item_select_true));
                    textView.setTextColor(getResources().getColor(R.color.c_28b3ff));
                    content.put(tagStr, textView.getText().toString());
                }
            }
            // The summary is rebuilt from scratch after each change, with values separated by
            // tabs. HashMap gives no ordering, so the text need not follow the order of taps.
            checkContent.setText("");
            for (String tag : content.keySet()) {
                checkContent.append(content.get(tag) + "\t");
            }
        }
    }

    /**
     * 获取工单详情
     */
    protected void loadData() {
        // Fetches the order named by the activity's itemId extra. A JSON error while filling stops
        // at that point, so fields after it keep their earlier values and initData is skipped.
        HashMap<String, String> postData = new HashMap<String, String>();
        try {
            postData.put("token", loginInfo.getString("token"));
            String id = activity.getIntent().getStringExtra("itemId");
            postData.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The loading popup is closed first thing in the callback, whether or not the answer has
        // status 1.
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient postClient = new HttpPostClient("/mobile/workSheet/view", new AsyncTaskResult() {

            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    if (status == 1) {
                        // Kept in the field so the save button can read price later.
                        data = resultJson.getJSONObject("data");
                        // 填充下方数据
                        if (data != null) {
                            for (int i = 0; i < installModel.length; i++) {
                                Object[] obj = installModel[i];
                                // Every id in installModel must exist in this layout; a key that
                                // is missing or null in the order blanks its field.
                                TextView textView = (TextView) view.findViewById((Integer) obj[1]);
                                if (!data.isNull((String) obj[0])) {
                                    if ("price".equals(obj[0])) {
                                        // The order total is price plus special_price in exact
                                        // decimal, e.g. "120.00" + "15.50" gives "135.50". It is
                                        // stored in orderValue for the cash page, while the label
                                        // shows the two parts separately. special_price must hold
                                        // a numeric string here; a missing or null one counts as 0.
                                        BigDecimal price = new BigDecimal(data.getString("price"));
                                        String special = data.isNull("special_price") ? "0" : data.getString("special_price");
                                        BigDecimal special_price = new BigDecimal(special);
                                        price = price.add(special_price);
                                        orderValue = price.toString();
                                        String content = data.getString("price") + "  (特殊费用" + special + ")";
                                        textView.setText(content);
                                    } else if ("repair_time".equals(obj[0])) {
                                        // Turns the first two dashes and the first space into 年, 月
                                        // and 日 plus four spaces, so "yyyy-MM-dd HH:mm" reads
                                        // "yyyy年MM月dd日    HH:mm".
                                        String repair_time = data.getString("repair_time");
                                        if (repair_time != null) {
                                            repair_time = repair_time.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日    ");
                                            textView.setText(repair_time);
                                        }
                                    } else {
                                        textView.setText(data.getString((String) obj[0]));
                                    }
                                } else {
                                    textView.setText("");
                                }
                            }
                            // These keys are read with getString, which throws when a key is
                            // absent; any missing key ends the fill here through the catch below.
                            longitude = data.getString("lng");
                            latitude = data.getString("lat");
                            guarantee_situation = data.getString("guarantee_situation");
                            // remark arrives as the text "null" when the JSON value is null;
                            // unlike initData's checks, an empty remark is shown as empty.
                            if (data.getString("remark").equals("null")) {
                                beizhu.setText("无");
                            } else {
                                beizhu.setText(data.getString("remark"));
                            }
                            delayremark = data.getString("delay_remark");
                            armatureremark = data.getString("armature_remark");
                            arriveTime = data.getString("arrive_time");
                            trackNo = data.getString("track_no");
                            track_company = data.getString("track_company");
                            log_company = data.getString("log_company");
                            situation_video = data.getString("situation_video");
                            situation_picture = data.getString("situation_picture");
                            tv_order_info.setVisibility(View.GONE);
                            ly_other_info.setVisibility(View.GONE);
                            // Runs last because it reads the strings assigned just above.
                            initData();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        postClient.execute(postData);
    }

    /**
     * Uploads one bitmap with the token and, on status 1, stores the returned data.id in the field
     * that belongs to the view id passed as type. The server's msg is shown as a toast on success
     * and failure alike; an unknown type uploads but stores nothing.
     */
    @Override
    public void submitPhoto(Bitmap bitmap, final int type) {
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient postClient = new HttpPostClient("/mobile/index/uploadFile", new AsyncTaskResult() {

            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    if (status == 1) {
                        switch (type) {
                            case R.id.photo_first:
                                before_picture = resultJson.getJSONObject("data").getString("id");
                                break;
                            case R.id.photo_second:
                                after_picture = resultJson.getJSONObject("data").getString("id");
                                break;
                            case R.id.third:
                                machine_picture = resultJson.getJSONObject("data").getString("id");
                                break;
                            case R.id.fourth:
                                code_picture = resultJson.getJSONObject("data").getString("id");
                                break;
                            case R.id.five:
                                material_picture = resultJson.getJSONObject("data").getString("id");
                                break;
                        }
                    }
                    Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The bitmap goes in the "file" part, next to the token field.
        postClient.addFile("file", bitmap);
        String token = null;
        try {
            token = loginInfo.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("token", token);

        postClient.execute(postData);
    }

    /**
     * Cash route, pay_method 3: only this page gets orderValue, the total computed in loadData,
     * and unlike the others it is not sent the token.
     */
    protected void xianjinzhifu() {
        MenuClick menuClick = new MenuClick(activity, UpdateMoneyFragment.class, new MenuClickLinten() {
            @Override
            public void before(MenuClick menuClick) {
                menuClick.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                menuClick.addIntent("orderValue", orderValue);
                submitFinish(3, menuClick);
            }

            @Override
            public void callBack() {

            }
        });
        menuClick.run();
    }

    /**
     * pay_method 1; ZhifubaoFragment gets token and itemId and opens only after finishOrder
     * succeeds.
     */
    public void zhifubaozhifu() {
        MenuClick menuClick = new MenuClick(activity, ZhifubaoFragment.class, new MenuClickLinten() {

            @Override
            public void callBack() {
            }

            @Override
            public void before(MenuClick menuClick) {
                try {
                    menuClick.addIntent("token", loginInfo.getString("token"));
                    menuClick.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                submitFinish(1, menuClick);
            }

        });
        menuClick.run();
    }

    /**
     * pay_method 2, built the same way as zhifubaozhifu but opening WeixinFragment.
     */
    public void weixinzhifu() {
        MenuClick menuClick = new MenuClick(activity, WeixinFragment.class, new MenuClickLinten() {
            @Override
            public void callBack() {
            }

            @Override
            public void before(MenuClick menuClick) {
                try {
                    menuClick.addIntent("token", loginInfo.getString("token"));
                    menuClick.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                submitFinish(2, menuClick);
            }
        });
        menuClick.run();
    }

    /**
     * pay_method 4 opens GuanzhuFragment like the zero-price route, but after success submitFinish
     * also finishes the activity for this code.
     */
    public void guanzhu() {
        MenuClick menuClick = new MenuClick(activity, GuanzhuFragment.class, new MenuClickLinten() {
            @Override
            public void callBack() {
            }

            @Override
            public void before(MenuClick menuClick) {
                try {
                    menuClick.addIntent("token", loginInfo.getString("token"));
                    menuClick.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                submitFinish(4, menuClick);
            }
        });
        menuClick.run();
    }

    /**
     * Posts the finished order to finishOrder and opens menuClick's page only on status 1. It
     * reads the explanation and product code fields directly, sends the four required picture ids
     * and the optional fifth, and joins the chosen fault types.
     */
    public void submitFinish(final int pay_method, final MenuClick menuClick) {
        EditText mechanic = (EditText) view.findViewById(R.id.mechanic_explain);
        String mechanic_explain = mechanic.getText().toString();
        EditText mechanic_code = (EditText) view.findViewById(R.id.mechanic_code);
        String mechanic_codeText = mechanic_code.getText().toString();
        String mechanic_situation = "";
        // A raw HashMap is used because pay_method goes in as an Integer while the other values
        // are Strings.
        HashMap postData = new HashMap();
        try {
            postData.put("token", loginInfo.getString("token"));
            String id = activity.getIntent().getStringExtra("itemId");
            postData.put("id", id);
            postData.put("before_picture", before_picture);
            postData.put("after_picture", after_picture);
            postData.put("machine_picture", machine_picture);
            postData.put("code_picture", code_picture);
            if (material_picture != null) {
                postData.put("material_picture", material_picture);
            }
            StringBuffer situationText = new StringBuffer();
            // Values are joined with commas and the last comma is cut off: "A" and "B" give "A,B,"
            // and then "A,B". With nothing chosen the field is sent as an empty string, and the
            // order follows HashMap iteration.
            if (content != null && !content.isEmpty()) {
                Set<String> keySet = content.keySet();
                for (String tag : keySet) {
                    situationText.append(content.get(tag));
                    situationText.append(",");
                }
                mechanic_situation = situationText.toString().substring(0, situationText.toString().length() - 1);
            }
            postData.put("mechanic_situation", mechanic_situation);
            postData.put("mechanic_explain", mechanic_explain);
            postData.put("mechanic_code", mechanic_codeText);
            postData.put("pay_method", pay_method);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The loading popup closes as soon as the answer arrives, before its status is read.
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient postClient = new HttpPostClient("/mobile/workSheet/finishOrder", new AsyncTaskResult() {

            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    if (status == 1) {
                        if (resultJson.has("data")) {
                            // A data string, when present, is passed on to the next page as
                            // qrCodeUrl.
                            menuClick.addIntent("qrCodeUrl", resultJson.getString("data"));
                        }
                        // go(null) opens the page prepared by the pay method's MenuClick; on any
                        // other status the server msg is shown and the user stays here.
                        menuClick.go(null);
                        if (pay_method == 4) {
                            activity.finish();
                        }
                    } else {
                        Toast toast = Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        postClient.execute(postData);
    }

    /**
     * Shows a non-cancelable alert with the given title and text by posting to looper, so it can
     * be called from a thread other than that looper's; its sure button closes both the dialog and
     * the activity.
     */
    public void createDialog(Looper looper, final String titleText, final String contentText) {
        Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                final AlertDialog mDialog = builder.create();
                mDialog.setCancelable(false);
                mDialog.show();

                Window window = mDialog.getWindow();
                // The custom layout replaces the window content after show(), so title, content
                // and sure are looked up in the window rather than in a builder view.
                window.setContentView(R.layout.dialog_alter);
                TextView title = (TextView) window.findViewById(R.id.title);
                title.setText(titleText);
                TextView content = (TextView) window.findViewById(R.id.content);
                content.setText(contentText);
                View sure = window.findViewById(R.id.sure);
                sure.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        activity.finish();
                    }
                });
            }
        });
    }

    /**
     * Cuts an address right after its first "mp4", else "jpg", else "png": "v/a.mp4?t=1" splits
     * into "v/a." and "?t=1", giving "v/a.mp4". The test uses the dotted form, but the cut uses
     * the first occurrence of the three letters anywhere. Other addresses come back unchanged.
     */
    private String getImageUrl(String imgUrl) {
        if (imgUrl.contains(".mp4")) {
            imgUrl = imgUrl.split("mp4")[0] + "mp4";
        } else if (imgUrl.contains(".jpg")) {
            imgUrl = imgUrl.split("jpg")[0] + "jpg";
        } else if (imgUrl.contains(".png")) {
            imgUrl = imgUrl.split("png")[0] + "png";
        }
        return imgUrl;
    }

    //在子线程中获取网络视频的第一帧
    private void getNetVideoBitmap(String videoUrl, int selectType) {
        // Runs on a worker thread started by handler. The selectType parameter shadows the field
        // of the same name and decides which frame field to fill and which message to send; any
        // other value fetches nothing.
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            //根据视频地址去加载缩略图
            try {
                // The two-argument setDataSource takes a URL plus request headers, here an empty
                // map.
                retriever.setDataSource(videoUrl, new HashMap());
                //获取第一帧图像的bitmap对象
                if (selectType == 1) {
                    // The field is written before the message is sent, so handler finds the frame
                    // when it handles 10001.
                    videoFrame = retriever.getFrameAtTime();
                    handler.sendEmptyMessage(10001);
                } else if (selectType == 2) {
                    pictureFrame = retriever.getFrameAtTime();
                    handler.sendEmptyMessage(10002);
                }
            } catch (RuntimeException ex) {
                // A source that can't be read only leaves the preview out.
                ex.printStackTrace();
            } finally {
                // release runs in finally, so the retriever is freed after both success and a
                // caught failure.
                retriever.release();
            }
        } catch (Throwable throwable) {
            // Only runtime exceptions are handled above, so an Error leaves run() on the worker
            // thread as an uncaught exception of its original type.
            throw rethrow(throwable);
        }
    }

    // 不声明地重新抛出异常（包括受检异常）
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The unchecked cast is erased, so the original throwable is thrown unchanged. The method
        // never returns; its RuntimeException return type only lets callers write throw
        // rethrow(t).
        throw (T) throwable;
    }

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, so the fragment
     * must be constructed on the UI thread, where 10001 and 10002 update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 1001 and 1002 come from initData; each message spawns a new thread, so calling
                // initData again starts another fetch.
                case 1001:
                    selectType = 1;
                    new Thread() {
                        @Override
                        public void run() {
                            getNetVideoBitmap(getImageUrl(situation_video), 1);
                        }
                    }.start();
                    break;
                // Shows the play icon and the fetched frame; a failed fetch never sends this
                // message, so the preview stays as it was.
                case 10001:
                    iv_start_video.setVisibility(View.VISIBLE);
                    iv_video.setImageBitmap(videoFrame);
                    break;
                // Mirrors 1001 for situation_picture, and its worker answers with 10002.
                case 1002:
                    selectType = 2;
                    new Thread() {
                        @Override
                        public void run() {
                            getNetVideoBitmap(getImageUrl(situation_picture), 2);
                        }
                    }.start();
                    break;
                // Same as 10001, but for the situation_picture preview.
                case 10002:
                    iv_start_img.setVisibility(View.VISIBLE);
                    iv_img.setImageBitmap(pictureFrame);
                    break;
            }
        }
    };
}
