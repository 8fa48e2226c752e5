package rtsf.root.com.rtmaster.fragment;

import android.content.Intent;
import android.view.View;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.LoginActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.util.ActivityCache;
import rtsf.root.com.rtmaster.util.DBUtil;

/**
 * 设置：退出登录。
 */
public class SettingFragment extends BaseFragment {

    public SettingFragment() {
        super(R.layout.setting);
    }

    @Override
    protected void initPage(View view) {
        View logout = view.findViewById(R.id.setting_logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DBUtil(activity, 1).delete("LOGIN_INFO");
                ActivityCache.finishAll();
                startActivity(new Intent(activity, LoginActivity.class));
            }
        });
    }
}
