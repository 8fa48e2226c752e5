/*
 * Loads one advert by the "id" intent extra and shows its title, creation time, HTML content and
 * picture. initPage stores the view and the login info, then defers loadData by 10 ms on the UI
 * thread. loadData posts the token and the id to the advert view endpoint. On status 1 it fills
 * the text views and starts an ImageAsyncTask whose callback puts the downloaded bitmap into the
 * picture view.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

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

public class BannerDetailFragment extends BaseFragment {
    public BannerDetailFragment() {
        super(R.layout.banner_detail);
    }

    private View view;
    private JSONObject loginInfo = null;

    @Override
    protected void initPage(View view) {

        // Read before loadData is scheduled, because loadData takes the token from it.
        loginInfo = activity.getLoginInfo();

        this.view = view;

        //10毫秒后执行加载数据：loadData();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 10);
    }

    //加载数据
    protected void loadData() {
        //以下参数是必须的
        HashMap<String, String> postData = new HashMap<String, String>();
        // If there is no token, getString throws before the id is added, so the request goes out
        // without either value.
        try {
            //token，用户凭证
            postData.put("token", loginInfo.getString("token"));
            //取得Intent中存的id参数
            postData.put("id", activity.getIntent().getStringExtra("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //显示加载图标
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);

        //请求数据，
        //参数一：接口地址
        //参数二：执行后返回操作
        HttpPostClient postClient = new HttpPostClient("/mobile/advert/view", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                //result：请求接口返回值
                //把string类型的返回值转为json
                try {
                    //从返回值中获取status的值，用于判断执行结果，1表示执行正常
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    // Any other status is ignored: no message is shown and the page keeps its
                    // layout text.
                    if (status == 1) {
                        JSONObject data = resultJson.getJSONObject("data");
                        TextView title = (TextView) view.findViewById(R.id.title);
                        title.setText(data.getString("title"));
                        TextView create_time = (TextView) view.findViewById(R.id.create_time);
                        create_time.setText(data.getString("create_time"));
                        TextView content = (TextView) view.findViewById(R.id.content);
                        // Html.fromHtml turns the content's HTML tags into styled text for the
                        // TextView.
                        content.setText(Html.fromHtml(data.getString("content")));

                        // getString throws if picture_url is absent. The catch below then skips
                        // the image, but the text set above stays.
                        String picture_url = data.getString("picture_url");
                        if (picture_url != null) {
                            ImageAsyncTask imageAsync = new ImageAsyncTask(new ImageAsyncTaskResult() {
                                @Override
                                public void imageAsyncTaskResult(Bitmap bitmap) {
                                    // The bitmap callback finds the image view through the saved
                                    // view field.
                                    ImageView imageView = (ImageView) view.findViewById(R.id.picture_url);
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                            imageAsync.execute(
                                    picture_url);
                        }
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
}
