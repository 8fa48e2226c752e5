/*
 * Drives the home screen after login: its three order lists, the side panel with the user's name
 * and number, a push-triggered reload, location reporting and the message list's paging. The ids
 * helper reads the first page of the ViewPager inside one list container. items unwraps
 * HeaderViewListAdapter, so header and footer rows are not counted. Several tests change
 * backend.state() directly and then check that the screen picks the change up after a push, a
 * looper advance or a load-more tap.
 */
package rtsf.root.com.rtmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.LoginActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.fragment.home.MessageFragment;
import rtsf.root.com.rtmaster.service.DemoIntentService;

public class HomeTest extends AppTestBase {

    /**
     * JUnit 4 makes a new instance per test method, so this field holds the application of the
     * test that is running.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsOrdersShowsMenuAndPushReloadsRepairs() throws Exception {
        // READ_PHONE_STATE is granted up front; the third test shows that without it home creates
        // no location client.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.login_edit_userName, "13800138000");
        type(login.getWindow().getDecorView(), R.id.login_edit_password, "123456");
        click(login.getWindow().getDecorView(), R.id.login_submit);
        await(login::isFinishing);
        HomeActivity home = this.<HomeActivity>followStarted(login).get();
        // Advancing the main looper 200 ms runs delayed startup work on home before any list is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // Each container is polled until its expected count after its tab button is clicked, since
        // the lists load asynchronously.
        await(() -> ids(home, R.id.install_info_fragment).size() == 5);
        assertEquals(Arrays.asList(1006L, 1005L, 1004L, 1003L, 1002L), ids(home, R.id.install_info_fragment));
        click(home.getWindow().getDecorView(), R.id.btn_update_info);
        await(() -> ids(home, R.id.update_info_fragment).size() == 2);
        assertEquals(Arrays.asList(2002L, 2001L), ids(home, R.id.update_info_fragment));
        click(home.getWindow().getDecorView(), R.id.btn_back_info);
        await(() -> ids(home, R.id.back_info_fragment).size() == 2);
        assertEquals(Arrays.asList(3002L, 3001L), ids(home, R.id.back_info_fragment));

        View name = home.findViewById(R.id.home_self_name);
        // The name view stays hidden until the rectangle click opens the side panel.
        assertFalse(name.isShown());
        click(home.getWindow().getDecorView(), R.id.home_rectangle);
        assertTrue(name.isShown());
        assertEquals("张建国", ((TextView) name).getText().toString());
        assertEquals("编号RT0001", ((TextView) home.findViewById(R.id.home_self_worknumber)).getText().toString());

        // A new repair order arrives; the push message makes the repair list reload.
        JSONObject order = new JSONObject(backend.state().getJSONObject("orders").getJSONArray("workSheet")
                .getJSONObject(0).toString()).put("id", 2008).put("create_time", "2026-12-09 09:00");
        // The new repair is copied from the first workSheet entry through a JSON string round
        // trip, so changing its id and create_time leaves the original entry untouched.
        backend.state().getJSONObject("orders").getJSONArray("workSheet").put(order);
        // Clearing started services first makes getNextStartedService return the one started by
        // this push.
        shadowOf(app).clearStartedServices();
        assertTrue(PushManager.getInstance().deliver(app, "new order".getBytes("UTF-8")));
        // Robolectric does not run started services itself, so the service is built from its
        // intent and driven through create and startCommand by hand.
        Robolectric.buildService(DemoIntentService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        await(() -> ids(home, R.id.update_info_fragment).size() == 3);
        // The reload shows three repairs with the new 2008 first.
        assertEquals(2008L, (long) ids(home, R.id.update_info_fragment).get(0));
    }

    @Test
    public void locationShowsProvinceThenPostsLaterFixes() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Location shenzhen = new Location(LocationManager.GPS_PROVIDER);
        shenzhen.setLatitude(22.54);
        shenzhen.setLongitude(114.06);
        shenzhen.setTime(System.currentTimeMillis());
        // A last known GPS fix is set on the shadow LocationManager before home starts, so the fix
        // is ready when the location client asks.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, shenzhen);
        storeLogin();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // After one second of looper time the province from the first fix is shown, but nothing
        // has been posted yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TextView province = (TextView) home.findViewById(R.id.province);
        await(() -> "广东省".equals(province.getText().toString()));
        JSONArray posted = backend.state().getJSONArray("locations");
        assertEquals(0, posted.length());

        // A second second of looper time yields the first posted fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        await(() -> posted.length() == 1);
        // Later fixes are posted as the client gives them (bd09ll, a few hundred metres off WGS-84).
        assertEquals(22.54, posted.getJSONObject(0).getDouble("lat"), 0.02);
        // The 0.02-degree tolerance covers the coordinate-system offset noted above.
        assertEquals(114.06, posted.getJSONObject(0).getDouble("lng"), 0.02);
    }

    @Test
    public void leavingHomeBeforeThePhonePermissionIsAnsweredCloses() throws Exception {
        storeLogin();
        // READ_PHONE_STATE is asked for and not yet granted, so no location client exists.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // mLocationClient is still null while the permission request is pending, and the
        // controller must still get through pause, stop and destroy.
        assertEquals(null, home.get().mLocationClient);
        home.pause().stop().destroy();
        assertTrue(home.get().isDestroyed());
    }

    @Test
    public void messagesShowFirstPageThenLoadMore() throws Exception {
        storeLogin();
        MenuActivity menu = openMenu(MessageFragment.class, null);
        ListView list = (ListView) menu.findViewById(R.id.message_listview);
        // The first page holds 10 messages; load more adds 3, so index 12 is the last message.
        await(() -> items(list).size() == 10);
        assertEquals("请在工单完成后及时上传照片。", ((JSONObject) items(list).get(0)).getString("content"));

        // The user scrolls down to the list's footer and taps "加载更多".
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        // The outer adapter's count includes the footer, so position count - 1 builds the footer
        // row, which holds the "加载更多" text.
        assertTrue(clickText(footer, "加载更多"));
        await(() -> items(list).size() == 13);
        assertEquals("欢迎使用师傅端，请完善个人资料。", ((JSONObject) items(list).get(12)).getString("content"));
    }

    /** Ids of the orders the first page (waiting) of the list fragment in container shows. */
    private static List<Long> ids(HomeActivity home, int container) {
        List<Long> ids = new ArrayList<>();
        View holder = home.findViewById(container);
        // A missing container or pager, or a pager with no pages, gives an empty list, so await
        // predicates can poll before loading ends without throwing.
        ViewPager pager = holder == null ? null : (ViewPager) holder.findViewById(R.id.item_pager);
        if (pager == null || pager.getChildCount() == 0) {
            return ids;
        }
        for (Object item : items((ListView) pager.getChildAt(0).findViewById(R.id.item_listview))) {
            // optLong yields 0 for an item with no id.
            ids.add(((JSONObject) item).optLong("id"));
        }
        return ids;
    }

    private static List<Object> items(ListView list) {
        List<Object> out = new ArrayList<>();
        // The cast assumes the list wraps its adapter; the wrapped adapter excludes header and
        // footer rows.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(adapter.getItem(i));
        }
        return out;
    }

    /**
     * Searches depth-first for a TextView with exactly this text whose own visibility is VISIBLE.
     * If a match's performClick returns false, the search goes on to the next sibling; the method
     * returns false when nothing is clicked.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
