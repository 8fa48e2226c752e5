package rtsf.root.com.rtmaster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.util.ActivityCache;
import rtsf.root.com.rtmaster.util.DBUtil;

/** Starts the backend stand-in for each test and drives the app as Android would under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // FileProvider caches its roots statically, while each test gets new storage folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        backend = Backend.start("stubs/backend/seed.json");
    }

    @After
    public void stopBackend() {
        ActivityCache.finishAll();
        backend.stop();
    }

    /** Runs the main looper until the condition holds (background HTTP work finishes on real threads). */
    protected void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets pending requests and their callbacks run for a while. */
    protected void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void awaitToast(final String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Stores a login for the seeded mechanic the way LoginActivity does, with a token from the stand-in. */
    protected JSONObject storeLogin() throws Exception {
        JSONObject user = backend.login("13800138000", "123456");
        DBUtil dbUtil = new DBUtil(RuntimeEnvironment.getApplication(), 1);
        dbUtil.delete("LOGIN_INFO");
        dbUtil.insert("LOGIN_INFO", user);
        return user;
    }

    /** Logs in and starts HomeActivity as LoginActivity leaves the app, with the permissions it asks for. */
    protected HomeActivity openHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        storeLogin();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The stand-in's order of that kind (setup, workSheet, returnGoods) and id. */
    protected JSONObject order(String kind, String id) throws Exception {
        JSONArray orders = backend.state().getJSONObject("orders").getJSONArray(kind);
        for (int i = 0; i < orders.length(); i++) {
            if (id.equals(orders.getJSONObject(i).get("id").toString())) {
                return orders.getJSONObject(i);
            }
        }
        return null;
    }

    /** Opens a fragment in MenuActivity the way MenuClick does. */
    protected MenuActivity openMenu(Class<?> fragment, Intent extras) {
        Intent intent = extras == null ? new Intent() : extras;
        intent.setClass(RuntimeEnvironment.getApplication(), MenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key", fragment.getName());
        intent.putExtra("key", bundle);
        return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
    }

    /** Starts the activity of the intent the given activity started last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> followStarted(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
