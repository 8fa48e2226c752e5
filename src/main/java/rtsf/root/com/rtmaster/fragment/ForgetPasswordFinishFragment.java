/*
 * Last step of password recovery. It checks that the new password and its confirmation are filled
 * in, then posts them with the mobile number to the reset-password endpoint. On success it closes
 * the hosting activity. Both password fields also use their right-hand icon to switch between
 * masked and visible text. The mobile number has to arrive through setMobile before the finish
 * click, because it is read only when the request is built.
 */
package rtsf.root.com.rtmaster.fragment;

import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Toast;

import com.best.six.man.definedview.editview.ClearEditView;
import com.best.six.man.definedview.listen.ClearEditRightClick;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public class ForgetPasswordFinishFragment extends BaseFragment implements ClearEditRightClick {

    /**
     * Mobile number passed in from the earlier recovery step. If setMobile is never called, it
     * goes into the request as null.
     */
    private String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public ForgetPasswordFinishFragment() {
        super(R.layout.forget_password_new);
    }

    /**
     * 找回密码 - 输入新密码、密码确认
     */
    @Override
    protected void initPage(View view) {
        finishButton(view);
        editBind(view);
    }

    /**
     * Both fields are read fresh when the button is clicked, with the new password checked first.
     * An empty field shows an error drawable on itself and returns before any request is built.
     */
    protected void finishButton(final View view) {
        View finish = view.findViewById(R.id.forget_finish);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClearEditView password = (ClearEditView) view.findViewById(R.id.forget_new_password);
                final String passwordText = password.getText().toString();
                if (passwordText == null || "".equals(passwordText)) {
                    password.showError(getResources().getDrawable(R.drawable.error_editsharp), "密码不能为空");
                    return;
                }

                ClearEditView confirm = (ClearEditView) view.findViewById(R.id.forget_new_confirm);
                final String confirmText = confirm.getText().toString();
                if (confirmText == null || "".equals(confirmText)) {
                    confirm.showError(getResources().getDrawable(R.drawable.error_editsharp), "密码不能为空");
                    return;
                }

                // Keys are the form names the reset endpoint reads; the map is handed to the HTTP
                // client's execute call.
                HashMap postData = new HashMap();
                postData.put("mobile", mobile);
                postData.put("newpassword", passwordText);
                postData.put("repassword", confirmText);
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                HttpPostClient postClient = new HttpPostClient("/mobile/mechanic/resetPassword", new AsyncTaskResult() {

                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            // The popup is dismissed before parsing, so a response that is not
                            // JSON still clears the loading state. The JSONException is only
                            // printed, and the user sees no message.
                            popupWindow.dismiss();
                            JSONObject resultJson = new JSONObject(result);
                            int status = resultJson.getInt("status");
                            // Status 1 shows a toast and finishes the activity. Any other status
                            // toasts the server's msg text and leaves the form open.
                            if (status == 1) {
                                Toast toast = Toast.makeText(getActivity(), "更新成功", Toast.LENGTH_LONG);
                                toast.show();
                                activity.finish();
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
        });
    }

    /**
     * Sends taps on either field's right-hand drawable to rightClick below.
     */
    protected void editBind(View view) {
        ClearEditView password = (ClearEditView) view.findViewById(R.id.forget_new_password);
        ClearEditView confirm = (ClearEditView) view.findViewById(R.id.forget_new_confirm);
        password.setRightClick(this);
        confirm.setRightClick(this);
    }

    /**
     * Decides by the icon currently shown. password_see masks the text and switches the icon to
     * password_unsee; password_unsee or any other icon reveals the text and switches to
     * password_see.
     */
    @Override
    public void rightClick(View v) {
        ClearEditView view = (ClearEditView) v;
        switch (view.getRightDrawableId()) {
            case R.mipmap.password_see:
                view.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
                view.setRightClearDrawable(R.mipmap.password_unsee);
                break;
            case R.mipmap.password_unsee:
                view.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                view.setRightClearDrawable(R.mipmap.password_see);
                break;
            default:
                view.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                view.setRightClearDrawable(R.mipmap.password_see);
                break;
        }
        // Puts the cursor back at the end after the input type change; with 8 characters typed, it
        // sits at position 8.
        Editable editable = view.getText();
        Selection.setSelection(editable, editable.length());
    }
}
