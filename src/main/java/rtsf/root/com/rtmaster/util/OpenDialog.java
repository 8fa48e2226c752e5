/*
 * A click listener that opens DialogActivity, passing the fragment class name and a gravity. When
 * a DialogClickLinten is set, run hands control to listener.before with this object; otherwise run
 * calls go directly. go adds the extras, starts the activity and then calls listener.callBack.
 * Extras from addIntent go into the same Intent, so they must be added before go.
 */
package rtsf.root.com.rtmaster.util;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import rtsf.root.com.rtmaster.activity.DialogActivity;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;

/**
 * 以对话框形式打开一个Fragment（DialogActivity），用法同MenuClick。
 */
public class OpenDialog implements View.OnClickListener {
    private Activity activity;
    private Class<?> className;
    private int gravity;
    private DialogClickLinten linten;
    private Intent intent;

    public OpenDialog(Activity activity, Class<?> className, int gravity, DialogClickLinten linten) {
        this.activity = activity;
        this.className = className;
        this.gravity = gravity;
        this.linten = linten;
        // One Intent is kept and reused, so extras from addIntent and earlier go calls build up
        // across clicks.
        this.intent = new Intent(activity, DialogActivity.class);
    }

    public OpenDialog(Activity activity, Class<?> className, DialogClickLinten linten) {
        // Without a gravity, the dialog opens at Gravity.BOTTOM.
        this(activity, className, Gravity.BOTTOM, linten);
    }

    public OpenDialog(Activity activity, Class<?> className, int gravity) {
        this(activity, className, gravity, null);
    }

    public void addIntent(String key, String value) {
        this.intent.putExtra(key, value);
    }

    @Override
    public void onClick(View v) {
        run();
    }

    public void run() {
        // With a listener set, go is not called here; only listener.before runs, and it receives
        // this object.
        if (linten != null) {
            linten.before(this);
        } else {
            go();
        }
    }

    public void go() {
        intent.putExtra(DialogActivity.FRAGMENT, className.getName());
        intent.putExtra(DialogActivity.GRAVITY, gravity);
        if (activity instanceof DialogActivity) {
            // 对话框里再开对话框（之后关闭自己）：结果转给最初打开对话框的页面
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            activity.startActivity(intent);
        } else {
            // Request code 10001 identifies the result in the starting page's onActivityResult.
            activity.startActivityForResult(intent, 10001);
        }
        if (linten != null) {
            linten.callBack();
        }
    }
}
