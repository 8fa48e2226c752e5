package rtsf.root.com.rtmaster.fragment;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.best.six.man.definedview.editview.ClearEditView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

/**
 * 找回密码 - 校验短信验证码，通过后进入输入新密码页面。
 */
public class ForgetPasswordCheckCodeFragment extends BaseFragment {

    private String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public ForgetPasswordCheckCodeFragment() {
        super(R.layout.forget_password_code);
    }

    @Override
    protected void initPage(final View view) {
        TextView mobileText = (TextView) view.findViewById(R.id.forget_code_mobile);
        mobileText.setText(mobile);

        View send = view.findViewById(R.id.forget_code_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("mobile", mobile);
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                HttpPostClient postClient = new HttpPostClient("/mobile/mechanic/sendCode", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            popupWindow.dismiss();
                            JSONObject resultJson = new JSONObject(result);
                            Toast.makeText(activity, resultJson.getString("msg"), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                postClient.execute(postData);
            }
        });

        View next = view.findViewById(R.id.forget_code_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearEditView code = (ClearEditView) view.findViewById(R.id.forget_edit_code);
                String codeText = code.getText().toString();
                if ("".equals(codeText)) {
                    code.showError(getResources().getDrawable(R.drawable.error_editsharp), "验证码不能为空");
                    return;
                }
                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("mobile", mobile);
                postData.put("code", codeText);
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                HttpPostClient postClient = new HttpPostClient("/mobile/mechanic/checkCode", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            popupWindow.dismiss();
                            JSONObject resultJson = new JSONObject(result);
                            if (resultJson.getInt("status") == 1) {
                                ForgetPasswordFinishFragment finish = new ForgetPasswordFinishFragment();
                                finish.setMobile(mobile);
                                activity.replaceFragment(finish);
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
        });
    }
}
