/*
 * Login screen with two clearable fields, a password visibility toggle, and a submit that posts
 * mobile and password to /mobile/user/login. On status 1 the reply's token and user fields replace
 * the LOGIN_INFO contents, which HomeActivity reads when it starts; HomeActivity then opens and
 * this activity finishes. Any other status shows the server's msg as a toast. Register and
 * forgot-password links are handed to MenuClick with their fragment classes.
 */
package rtsf.root.com.rtmaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.best.six.man.definedview.editview.ClearEditView;
import com.best.six.man.definedview.listen.ClearEditRightClick;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.fragment.ForgetPasswordFragment;
import rtsf.root.com.rtmaster.fragment.RegeisterFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DBUtil;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;

/**
 * 登陆页面的主Activity。
 */
public class LoginActivity extends BaseActivity {

    /**
     * The drawable id doubles as the visibility state. It starts as unsee, so the field begins
     * hidden and the first tap on the right icon reveals the text.
     */
    private int passwordSeeId = R.mipmap.password_unsee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
        loginButtonBind();
    }

    protected void init() {
        ClearEditView userName = (ClearEditView) findViewById(R.id.login_edit_userName);
        userName.setRightClick(new ClearEditRightClick() {
            @Override
            public void rightClick(View v) {
                ((ClearEditView) v).setText("");
            }
        });

        ClearEditView password = (ClearEditView) findViewById(R.id.login_edit_password);
        password.setRightClick(new ClearEditRightClick() {
            @Override
            public void rightClick(View v) {
                ClearEditView view = (ClearEditView) v;
                // Each case switches the state, input type and icon together, so the icon always
                // shows the current mode.
                switch (passwordSeeId) {
                    case R.mipmap.password_see:
                        passwordSeeId = R.mipmap.password_unsee;
                        view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        view.setRightClearDrawable(R.mipmap.password_unsee);
                        break;
                    case R.mipmap.password_unsee:
                        passwordSeeId = R.mipmap.password_see;
                        view.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        view.setRightClearDrawable(R.mipmap.password_see);
                        break;
                }
                // Puts the cursor back at the end of the text after the input type changes.
                Editable editable = view.getText();
                Selection.setSelection(editable, editable.length());
            }
        });
    }

    protected void loginButtonBind() {
        Button submit = (Button) findViewById(R.id.login_submit);
        Button regeister = (Button) findViewById(R.id.login_regeister);
        TextView forget = (TextView) findViewById(R.id.login_forget_password);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearEditView userName = (ClearEditView) findViewById(R.id.login_edit_userName);
                String userNameText = userName.getText().toString();
                // An empty field shows an inline error and returns before the loading popup opens
                // or any request is sent.
                if (userNameText == null || "".equals(userNameText)) {
                    userName.showError(getResources().getDrawable(R.drawable.error_editsharp), "手机号不能为空");
                    return;
                }

                ClearEditView password = (ClearEditView) findViewById(R.id.login_edit_password);
                String passwordText = password.getText().toString();
                if (passwordText == null || "".equals(passwordText)) {
                    password.showError(getResources().getDrawable(R.drawable.error_editsharp), "密码不能为空");
                    return;
                }

                // The popup is anchored to top_layout and dismissed first in the callback, so it
                // closes even when parsing the reply fails.
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(LoginActivity.this, findViewById(R.id.top_layout));
                HttpPostClient postClient = new HttpPostClient("/mobile/user/login", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            popupWindow.dismiss();
                            JSONObject jsonResult = new JSONObject(result);
                            int status = jsonResult.getInt("status");
                            if (status == 1) {
                                JSONObject userInfo = jsonResult.getJSONObject("data");
                                JSONObject user = new JSONObject();
                                // token comes from the top level of the reply, and the other
                                // fields from data. id, user_type, username and mobile are
                                // required: a missing one throws JSONException, which is only
                                // printed, so nothing is stored and the screen stays open.
                                user.put("token", jsonResult.getString("token"));
                                user.put("id", userInfo.getString("id"));
                                user.put("user_type", userInfo.getString("user_type"));
                                user.put("username", userInfo.getString("username"));
                                user.put("mobile", userInfo.getString("mobile"));
                                if (!userInfo.isNull("avatar_url"))
                                    user.put("avatar_url", userInfo.getString("avatar_url"));
                                if (!userInfo.isNull("work_number"))
                                    user.put("work_number", userInfo.getString("work_number"));
                                DBUtil dbUtil = new DBUtil(LoginActivity.this, 1);
                                // Deleting first means a new login replaces the earlier record;
                                // HomeActivity only reads row 0.
                                dbUtil.delete("LOGIN_INFO");
                                dbUtil.insert("LOGIN_INFO", user);
                                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                startActivity(intent);
                                // Finishing removes the login screen from the back stack once the
                                // home screen opens.
                                LoginActivity.this.finish();
                            } else {
                                Toast toast = Toast.makeText(LoginActivity.this,
                                        jsonResult.getString("msg"), Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The phone field is sent as "mobile", the key the login endpoint reads alongside
                // "password".
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("mobile", userNameText);
                map.put("password", passwordText);
                postClient.execute(map);
            }
        });

        //regeister
        regeister.setOnClickListener(new MenuClick(this, RegeisterFragment.class));

        forget.setOnClickListener(new MenuClick(this, ForgetPasswordFragment.class));
    }
}
