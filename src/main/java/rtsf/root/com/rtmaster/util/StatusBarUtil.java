/*
 * Sets the status bar colour to the app's c_28b3ff colour on Lollipop and later; earlier versions
 * are left unchanged.
 */
package rtsf.root.com.rtmaster.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import rtsf.root.com.rtmaster.R;

public class StatusBarUtil {
    /**
     * 状态栏使用应用的主色。
     */
    public static void setStyle(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor only takes effect when translucent status is cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.c_28b3ff));
        }
    }
}
