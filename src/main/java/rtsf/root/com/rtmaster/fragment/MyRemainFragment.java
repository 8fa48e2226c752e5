package rtsf.root.com.rtmaster.fragment;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.home.InstallProceedsFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;

/**
 * 我的余额：显示余额，收益明细、我的银行卡、添加银行卡入口。
 */
public class MyRemainFragment extends BaseFragment {

    private View view;

    public MyRemainFragment() {
        super(R.layout.myremain);
    }

    @Override
    protected void initPage(View view) {
        this.view = view;
        view.findViewById(R.id.myremain_proceeds).setOnClickListener(new MenuClick(activity, InstallProceedsFragment.class));
        view.findViewById(R.id.myremain_bankcard).setOnClickListener(new MenuClick(activity, MyBankCardFragment.class));
        view.findViewById(R.id.myremain_addcard).setOnClickListener(new MenuClick(activity, MyBankCardAddFragment.class));
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 10);
    }

    protected void loadData() {
        HashMap<String, String> postData = new HashMap<String, String>();
        try {
            postData.put("token", activity.getLoginInfo().getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient postClient = new HttpPostClient("/mobile/user/getInfo", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getInt("status") == 1) {
                        TextView balance = (TextView) view.findViewById(R.id.myremain_balance);
                        balance.setText(resultJson.getJSONObject("data").getString("balance"));
                    } else {
                        Toast.makeText(activity, resultJson.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        postClient.execute(postData);
    }
}
