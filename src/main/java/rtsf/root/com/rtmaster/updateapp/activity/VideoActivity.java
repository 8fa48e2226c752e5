/*
 * Forwards to the system video capture activity, passes its result code and data unchanged to
 * whoever started this one, then finishes.
 */
package rtsf.root.com.rtmaster.updateapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * 录像：交给系统录像程序，结果原样返回给调用者。
 */
public class VideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Capture is launched only on first creation, so a recreated activity waits for the
        // pending result instead of launching twice. With no capture app it finishes at once,
        // which the caller sees as canceled.
        if (savedInstanceState == null) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 1);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
