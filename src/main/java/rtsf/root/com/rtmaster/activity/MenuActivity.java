/*
 * Hosts a single BaseFragment whose class is named in the launch Intent, inside a frame with a
 * title, an optional right-hand button and a back control. onCreate first copies the first
 * LOGIN_INFO row from the local database into the base activity's login info, then builds the
 * fragment by reflection, sets the title from LoadMenus and commits the fragment. The field bf
 * always holds the fragment most recently placed in the frame. Both replace methods update bf, and
 * activity results, permission results and the right-button click are all forwarded to it.
 */
package rtsf.root.com.rtmaster.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.TextView;

import com.best.six.man.definedview.util.LoadMenus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.util.DBUtil;

public class MenuActivity extends BaseActivity {

    /**
     * Read at event time by the click listener and the result callbacks, so after a later
     * replaceFragment they reach the new fragment, not the one created in onCreate.
     */
    private BaseFragment bf = null;
    private DBUtil dbUtil;

    public BaseFragment getBf() {
        return bf;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        try {
            dbUtil = new DBUtil(this, 1);
            // Only the first row is used; a null or empty result leaves login info unset, and a
            // JSONException is logged while startup carries on without it.
            JSONArray jsonArr = dbUtil.findAll("LOGIN_INFO");
            if(jsonArr != null && jsonArr.length() > 0 ){
                JSONObject jsonObj = jsonArr.getJSONObject(0);
                setLoginInfo(jsonObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        Bundle toBundle = intent.getBundleExtra("key");
        // Stays 0 when there is no bundle; Bundle.getInt also yields 0 when "cache" is absent, and
        // the value becomes the fragment's page type.
        int num = 0;
        if (toBundle != null) {
            try {
                num = toBundle.getInt("cache");
                String key = toBundle.getString("key");
                // The "key" string must be a fully qualified BaseFragment subclass with an
                // accessible no-argument constructor, because newInstance calls exactly that
                // constructor.
                Class<?> cl = Class.forName(key);
                bf = (BaseFragment) cl.newInstance();
                TextView titleText = (TextView) findViewById(R.id.menu_title);
                // The title is looked up by the same class name and is left at the layout's text
                // when the map has no "title" entry.
                HashMap<String, String> data = LoadMenus.getMenu(key, this);
                if (data.containsKey("title")) {
                    titleText.setText(data.get("title"));
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (bf != null) {
            // commit() is asynchronous, so the page type and activityCall are set before the
            // fragment's onCreateView runs, and initPage can already read getPageType.
            replaceFragment(bf);
            bf.setPageType(num);
            bf.activityCall();
            // This is a top-level Intent extra, not part of the "key" bundle; without it the
            // button keeps its layout text and gets no listener.
            String buttonTitle = intent.getStringExtra("buttonTitle");
            if (buttonTitle != null) {
                TextView button = (TextView) findViewById(R.id.menu_button);
                button.setText(buttonTitle);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bf.titleRightClick();
                    }
                });
            }
            View back = findViewById(R.id.menu_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void replaceFragment(BaseFragment from) {
        bf = from;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.menu_framelayout, from);
        transaction.commit();
    }

    /**
     * Same swap as replaceFragment, but it does not throw once state is saved; the transaction may
     * instead be lost if the activity is restored.
     */
    public void replaceFragmentAllowingStateLoss(BaseFragment from) {
        bf = from;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.menu_framelayout, from);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the current fragment, whichever component started the request.
        bf.onActivityResult(requestCode, resultCode, data);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        bf.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
