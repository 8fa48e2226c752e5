/*
 * Opens MenuActivity for a target screen class, passing the class name in a Bundle under "key"
 * along with any extras collected beforehand. A click on a view or list item either hands this
 * object to a MenuClickLinten's before method, which can later call go with a token, or calls go
 * directly. go starts the activity for a result and then runs the callback. The same Intent and
 * Bundle are reused, so extras set for one click carry over to the next.
 */
package rtsf.root.com.rtmaster.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.listen.MenuClickCallBack;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;

public class MenuClick implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Intent intent;
    private Context context;
    private Class<?> className;
    private Bundle bundle = new Bundle();
    private MenuClickCallBack callBack;
    private MenuClickLinten clickLinten;
    private int cache;
    private String buttonTitle = null;


    public MenuClick(Context context, Class<?> className) {
        this.context = context;
        this.className = className;
        // The context must be an Activity, because go casts it to start for a result.
        this.intent = new Intent(context, MenuActivity.class);
    }

    public MenuClick(Context context, Class<?> className, MenuClickCallBack callBack) {
        this.context = context;
        this.className = className;
        this.callBack = callBack;
        this.intent = new Intent(context, MenuActivity.class);
    }
    
    public MenuClick(Context context, Class<?> className, MenuClickLinten clickLinten) {
        this.context = context;
        this.className = className;
        this.clickLinten = clickLinten;
        // The listener doubles as the after-launch callback, so it receives both before and
        // callBack.
        this.callBack = clickLinten;
        this.intent = new Intent(context, MenuActivity.class);
    }

    public MenuClick(Context context, Class<?> className, MenuClickLinten clickLinten, int cache) {
        this.context = context;
        this.className = className;
        this.clickLinten = clickLinten;
        this.callBack = clickLinten;
        this.cache = cache;
        this.intent = new Intent(context, MenuActivity.class);
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public void addIntent(String key, String value) {
        this.intent.putExtra(key, value);
    }

    public void addIntent(String key, int value) {
        this.intent.putExtra(key, value);
    }

    public void addBundle(String key, String value) {
        this.bundle.putString(key, value);
    }

    public void addBundle(String key, int value) {
        this.bundle.putInt(key, value);
    }

    @Override
    public void onClick(View v) {
        if(clickLinten != null){
            clickLinten.before(this);
        }else{
            go(null);
        }
    }
    public void run() {
        if(clickLinten != null){
            clickLinten.before(this);
        }else{
            go(null);
        }
    }

    /**
     * No token extra is added on this path.
     */
    public void go() {
        go(null);
    }

    public void go(String token) {
        bundle.putString("key", this.className.getName());
        // The class name travels inside the Bundle stored under the intent extra "key", together
        // with any addBundle values.
        this.intent.putExtra("key", bundle);
        if (token != null) {
            this.intent.putExtra("token", token);
        }
        // buttonTitle is added even when it is null.
        this.intent.putExtra("buttonTitle", buttonTitle);
        ((Activity) context).startActivityForResult(intent, 10001);
    	// callBack runs as soon as startActivityForResult returns, before any result with request
    	// code 10001 has come back.
    	if (callBack != null) {
            callBack.callBack();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View num_text = view.findViewById(R.id.item_content_num);
        // The item's R.id.item_content_num view must carry a String tag, which becomes the
        // "itemId" extra. A tag of any other type throws ClassCastException.
        this.addIntent("itemId", (String) num_text.getTag());
        if (clickLinten != null) {
            clickLinten.before(this);
        } else {
            go(null);
        }
    }
}
