/*
 * Shows the signed-in user's profile. After setup it posts the login token to the user-info
 * endpoint and fills the name, work number, service areas, address, mobile and authentication
 * state from the reply. If the reply has a non-empty URL, the avatar is then loaded
 * asynchronously. Views are filled in a fixed order, so a missing key throws at that point and
 * leaves every later view unchanged.
 */
package rtsf.root.com.rtmaster.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;

public class MyProfileFragment extends BaseFragment {

    /**
     * Root view saved by initPage and used by loadData, the response callback and the image
     * callback.
     */
    private View view;

    public MyProfileFragment() {
        super(R.layout.myprofile);
    }

    @Override
    protected void initPage(View view) {
        this.view = view;
        // Queued about 10 ms ahead instead of called inline, so the request and loading popup
        // start after initPage returns.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 10);
    }

    protected void loadData() {

        HashMap postData = new HashMap();
        try {
            // A missing token is only printed, and the request is still sent.
            postData.put("token", activity.getLoginInfo().getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient postClient = new HttpPostClient("/mobile/user/getInfo", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    // Dismissed before parsing so a bad response still closes the loading popup.
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    // Any status other than 1 leaves every view as it was, with no message.
                    if (status == 1) {
                        JSONObject data = resultJson.getJSONObject("data");

                        // 姓名
                        TextView home_self_name = (TextView) view.findViewById(R.id.home_self_name);
                        home_self_name.setText(data.getString("username"));

                        // 工号
                        TextView work_number = (TextView) view.findViewById(R.id.work_number);
                        work_number.setText("工号：" + data.getString("work_number"));

                        // 服务区域
                        TextView service_area = (TextView) view.findViewById(R.id.service_area);
                        // Throws if service_area is absent, which skips every field after it. Each
                        // entry appends province and city plus a space, e.g. entries P1/C1 and
                        // P2/C2 give "P1C1 P2C2 ". An empty array keeps the view's existing text.
                        JSONArray area = data.getJSONArray("service_area");
                        String areaText = "";
                        if (area != null && area.length() > 0) {
                            for (int i = 0; i < area.length(); i++) {
                                JSONObject areaObject = area.getJSONObject(i);
                                areaText = areaText + areaObject.getString("province") + areaObject.getString("city") + " ";
                            }
                            service_area.setText(areaText);
                        }

                        // 地址
                        TextView address = (TextView) view.findViewById(R.id.address);
                        address.setText(data.getString("address"));

                        // 手机号
                        TextView mobile = (TextView) view.findViewById(R.id.mobile);
                        mobile.setText(data.getString("mobile"));

                        // 认证状态
                        TextView authentication = (TextView) view.findViewById(R.id.authentication);
                        String auth = data.getString("authentication");
                        // Only the exact string "0" shows as not authenticated; any other value,
                        // such as "1", shows as authenticated.
                        if ("0".equals(auth)) {
                            authentication.setText("未认证");
                        } else {
                            authentication.setText("已认证");
                        }

                        // 头像
                        String avatar_url = data.getString("avatar_url");
                        // The image loads only for a non-empty URL, and the bitmap callback finds
                        // the ImageView through the saved root view.
                        if (avatar_url != null && !"".equals(avatar_url)) {
                            ImageAsyncTask imageAsync = new ImageAsyncTask(new ImageAsyncTaskResult() {
                                @Override
                                public void imageAsyncTaskResult(Bitmap bitmap) {
                                    ImageView selfInfo = (ImageView) view.findViewById(R.id.home_self_photo);
                                    selfInfo.setImageBitmap(bitmap);
                                }
                            });
                            imageAsync.execute(avatar_url);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        postClient.execute(postData);

    }

}
