/*
 * Shows an update prompt with the server's release notes. On confirmation it opens the download
 * screen after storing the download URL in MyApp. The URL and text arrive as the intent extras
 * "versionsUrl" and "info", and the back key is swallowed, so the user has to pick a button.
 */
package rtsf.root.com.rtmaster.updateapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import rtsf.root.com.rtmaster.MyApp;
import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.util.StatusBarUtil;

public class ShowUpdateActivity extends BaseActivity implements View.OnClickListener {
    Button positiveButton;
    Button negativeButton;
    TextView message;
    private String versionsUrl;
    private String info;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_update_layout);
        initView();
        initEvent();

    }

    private void initView() {
        StatusBarUtil.setStyle(this);
        // Either extra may be absent. A null versionsUrl is passed on unchanged, while a null info
        // leaves the layout's default message text.
        versionsUrl = getIntent().getStringExtra("versionsUrl");
        info = getIntent().getStringExtra("info");
        positiveButton = (Button) findViewById(R.id.positiveButton);
        negativeButton = (Button) findViewById(R.id.negativeButton);
        message = (TextView)findViewById(R.id.message);
        if(info!=null){
            message.setText(info);
        }
        initEvent();
    }

    private void initEvent() {
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positiveButton:
                //进行跳转
                Intent it = new Intent(this, NotificationUpdateActivity.class);
                startActivity(it);
                // The download flag and URL go into MyApp rather than into the intent, so the
                // started screen has to read them from there. They are set after startActivity,
                // which returns before the new activity is created.
                MyApp.setIsDownload(true);
                MyApp.setVersionsUrl(versionsUrl);
                finish();
                //关闭当前
                break;
            case R.id.negativeButton:
                finish();
                //关闭当前
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the prompt can't be dismissed without a button.
        // Every other key returns false without calling the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return false;
    }
}
