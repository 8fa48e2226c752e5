/*
 * Shows the saved bank card. After the page is set up, it posts the login token to the
 * get-bank-info endpoint and fills the cardholder and card number fields from the reply. The edit
 * button opens the edit form and passes those values along. The fetched values are also kept in
 * fields so the edit click can hand them on.
 */
package rtsf.root.com.rtmaster.fragment;

import android.view.View;

import com.best.six.man.definedview.editview.ClearEditView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;

public class MyBankCardFragment extends BaseFragment {

    /**
     * Root view saved by initPage so that loadData and its response callback can find the fields.
     */
    private View view;

    public MyBankCardFragment() {
        super(R.layout.mybankcard);
    }

    /**
     * Set only by a successful getBankInfo reply. Before that they are null, and an edit click
     * passes nulls as extras.
     */
    private String bank_account;
    private String bank_number;

    @Override
    protected void initPage(View view) {
        this.view = view;
        View edit = view.findViewById(R.id.mybankcard_edit);
        // before() adds the current account and number as intent extras, then calls go();
        // callBack() finishes this activity.
        edit.setOnClickListener(new MenuClick(activity, MyBankCardEditFragment.class, new MenuClickLinten() {
            @Override
            public void before(MenuClick menuClick) {
                menuClick.addIntent("bank_account", bank_account);
                menuClick.addIntent("bank_number", bank_number);
                menuClick.go();
            }

            @Override
            public void callBack() {
                activity.finish();
            }
        }));
        // Posts loadData to run about 10 ms later rather than calling it directly, so the request
        // and loading popup start after initPage has returned.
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
            postData.put("token", activity.getLoginInfo().getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient postClient = new HttpPostClient("/mobile/mechanic/getBankInfo", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    // Any status other than 1 leaves the fields and the cached values unchanged,
                    // and no message is shown.
                    if (status == 1) {
                        JSONObject data = resultJson.getJSONObject("data");

                        // 银行账户
                        ClearEditView mybankcard_name = (ClearEditView) view.findViewById(R.id.mybankcard_name);
                        bank_account = data.getString("bank_account");
                        mybankcard_name.setText(data.getString("bank_account"));

                        // 银行卡号
                        ClearEditView mybankcard_id = (ClearEditView) view.findViewById(R.id.mybankcard_id);
                        bank_number = data.getString("bank_number");
                        mybankcard_id.setText(data.getString("bank_number"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        postClient.execute(postData);
    }

}
