package rtsf.root.com.rtmaster.fragment;

import android.view.View;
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
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.StringUtil;

/**
 * 注册：手机号、短信验证码、密码，成功后进入身份证照片上传页面。
 */
public class RegeisterFragment extends BaseFragment {

    public RegeisterFragment() {
        super(R.layout.regeister);
    }

    @Override
    protected void initPage(View view) {
        sendCode(view);
        regeister(view);
    }

    /**
     * 获取验证码
     */
    protected void sendCode(final View view) {
        View getCode = view.findViewById(R.id.regeister_getcode);
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearEditView mobile = (ClearEditView) view.findViewById(R.id.regeister_mobile);
                String mobileText = mobile.getText().toString();
                if (!StringUtil.isMobile(mobileText)) {
                    mobile.showError(getResources().getDrawable(R.drawable.error_editsharp), "请输入正确手机号");
                    return;
                }
                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("mobile", mobileText);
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
    }

    /**
     * 注册
     */
    protected void regeister(final View view) {
        View submit = view.findViewById(R.id.regeister_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean empty = false;
                ClearEditView mobile = (ClearEditView) view.findViewById(R.id.regeister_mobile);
                String mobileText = mobile.getText().toString();
                if ("".equals(mobileText)) {
                    mobile.showError(getResources().getDrawable(R.drawable.error_editsharp), "手机号不能为空");
                    empty = true;
                }
                ClearEditView code = (ClearEditView) view.findViewById(R.id.regeister_code);
                String codeText = code.getText().toString();
                if ("".equals(codeText)) {
                    code.showError(getResources().getDrawable(R.drawable.error_editsharp), "验证码不能为空");
                    empty = true;
                }
                ClearEditView password = (ClearEditView) view.findViewById(R.id.regeister_password);
                String passwordText = password.getText().toString();
                if ("".equals(passwordText)) {
                    password.showError(getResources().getDrawable(R.drawable.error_editsharp), "密码不能为空");
                    empty = true;
                }
                if (empty) {
                    return;
                }

                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("mobile", mobileText);
                postData.put("code", codeText);
                postData.put("password", passwordText);
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                HttpPostClient postClient = new HttpPostClient("/mobile/mechanic/register", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            popupWindow.dismiss();
                            JSONObject resultJson = new JSONObject(result);
                            int status = resultJson.getInt("status");
                            if (status == 1) {
                                // 新账号的token交给身份证照片页面
                                new MenuClick(activity, ShowPhotoFragment.class).go(resultJson.getString("token"));
                                activity.finish();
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
