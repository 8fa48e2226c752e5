/*
 * First step of password recovery. It checks the entered mobile number and, when it is valid,
 * hands it to the verification-code fragment, which replaces this one in the activity.
 */
package rtsf.root.com.rtmaster.fragment;

import android.view.View;

import com.best.six.man.definedview.editview.ClearEditView;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.util.StringUtil;

public class ForgetPasswordFragment extends BaseFragment {

    public ForgetPasswordFragment() {
        super(R.layout.forget_password_mobile);
    }

    /**
     * 找回密码 - 获取验证码
     */
    @Override
    protected void initPage(View view) {
        next(view);
    }

    /**
     * Empty input shows the "enter registered mobile" error, and input that fails
     * StringUtil.isMobile shows the "enter a correct mobile" error. Only a number that passes
     * moves on, and the text is read from the field again when it is passed to setMobile.
     */
    public void next(final View view) {
        View next = view.findViewById(R.id.forget_getcheckcode);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClearEditView mobileEdit = (ClearEditView) view.findViewById(R.id.forget_edit_mobile);
                String mobileText = mobileEdit.getText().toString();
                if (mobileText != null && !"".equals(mobileText)) {
                    if (!StringUtil.isMobile(mobileText)) {
                        mobileEdit.showError(getResources().getDrawable(
                                R.drawable.error_editsharp), "请输入正确手机号");
                    } else {
                        ForgetPasswordCheckCodeFragment checkCodeFragment = new ForgetPasswordCheckCodeFragment();
                        checkCodeFragment.setMobile(mobileEdit.getText().toString());
                        activity.replaceFragment(checkCodeFragment);
                    }
                } else {
                    mobileEdit.showError(getResources().getDrawable(
                            R.drawable.error_editsharp), "请输入注册手机号");
                }

            }
        });
    }
}
