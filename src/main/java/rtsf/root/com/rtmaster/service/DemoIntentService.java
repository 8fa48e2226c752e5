/*
 * Handles pass-through push messages: the payload is only logged. On the main thread it then looks
 * up HomeActivity in ActivityCache, and if its fragment2 container holds an InstallInfoFragment,
 * it calls fresh on that fragment.
 */
package rtsf.root.com.rtmaster.service;

import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.fragment.home.InstallInfoFragment;
import rtsf.root.com.rtmaster.util.ActivityCache;

/**
 * 个推透传消息：收到后让首页刷新维修列表。
 */
public class DemoIntentService extends GTIntentService {

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        Log.i("DemoIntentService", "透传消息：" + (payload == null ? "" : new String(payload)));
        // The lookup and refresh are posted to the main looper so that fragment and view work runs
        // on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BaseActivity home = ActivityCache.getActivityByName(HomeActivity.class.getSimpleName());
                // With no home screen, or one that is closing, there is nothing to refresh, so the
                // message is dropped.
                if (home == null || home.isFinishing()) {
                    return;
                }
                Fragment fragment = home.getFragmentManager().findFragmentById(R.id.fragment2);
                if (fragment instanceof InstallInfoFragment) {
                    ((InstallInfoFragment) fragment).fresh();
                }
            }
        });
    }
}
