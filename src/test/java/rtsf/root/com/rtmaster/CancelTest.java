/*
 * Exercises refusing and postponing in-progress install orders. The flow starts from the cancel
 * button of a row in the second home list. That button starts a DialogActivity type menu, which
 * then starts the form. The helpers find the lists by walking the view tree for XListView
 * instances and read each adapter's row ids as a bracketed string such as "[1008, 1007]". After a
 * submit, order("setup", id) is read back to check status and stored text, and the first test
 * hands the form's result to home by hand to see the list reload.
 */
package rtsf.root.com.rtmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.limxing.xlistview.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rtsf.root.com.rtmaster.activity.DialogActivity;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.fragment.home.CancelInstallFragment;

public class CancelTest extends AppTestBase {

    @Test
    public void refusesInProgressInstallThroughTypeMenu() throws Exception {
        // openHomeLists has already waited for the second list to show exactly 1008 then 1007, so
        // both ids used in these tests are present.
        HomeActivity home = openHomeLists();
        Activity menu = openTypeMenu(home, "1007");
        click(menu.getWindow().getDecorView(), R.id.tv_judan);
        // The type menu finishes as soon as an action is picked, and starts the refuse form
        // itself.
        assertTrue(menu.isFinishing());
        Activity form = followStarted(menu).get();
        View root = form.getWindow().getDecorView();
        // orders_reason_2 is the reason that the checks below expect to be stored as refuse_reason
        // "时间冲突".
        click(root, R.id.orders_reason_2);
        type(root, R.id.back_content, "客户改约到下月");
        click(root, R.id.sure);
        awaitToast("操作成功");

        JSONObject order = order("setup", "1007");
        assertEquals(0, order.getInt("status"));
        assertEquals("时间冲突", order.getString("refuse_reason"));
        assertEquals("客户改约到下月", order.getString("refuse_explain"));
        assertTrue(form.isFinishing());
        // the form's result reaches the home list (through the menu, which forwarded it): it reloads
        Intent menuIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        // Robolectric does not pass results between activities. The intent home used to start the
        // menu is therefore taken, and the form's result code and data are delivered to home
        // against it, as if the menu had forwarded them.
        shadowOf(home).receiveResult(menuIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // After the reload only 1008 is left, since the refused 1007 now has status 0.
        await(() -> ids(lists(home).get(1)).equals("[1008]"));
    }

    @Test
    public void postponeStoresRemarkAndKeepsOrder() throws Exception {
        HomeActivity home = openHomeLists();
        Activity menu = openTypeMenu(home, "1008");
        click(menu.getWindow().getDecorView(), R.id.tv_yq);
        Activity form = followStarted(menu).get();
        type(form.getWindow().getDecorView(), R.id.back_content, "客户出差，顺延两天");
        click(form.getWindow().getDecorView(), R.id.sure);
        awaitToast("操作成功");

        JSONObject order = order("setup", "1008");
        // Postponing sets status 2 and keeps the typed text as remark; the order itself is not
        // removed.
        assertEquals(2, order.getInt("status"));
        assertEquals("客户出差，顺延两天", order.getString("remark"));
    }

    @Test
    public void refuseWithoutReasonSendsNothing() throws Exception {
        JSONObject user = storeLogin();
        // The form is built straight into a DialogActivity with the extras the type menu passes:
        // fragment class name, token from the stored login, order id and refuse path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra(DialogActivity.FRAGMENT, CancelInstallFragment.class.getName())
                .putExtra("token", user.getString("token")).putExtra("itemId", "1001")
                .putExtra("postUrl", "/mobile/setup/refuseOrder");
        Activity form = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        type(form.getWindow().getDecorView(), R.id.back_content, "太远");
        click(form.getWindow().getDecorView(), R.id.sure);
        // Text is typed but no reason is picked, so the form must only show the "choose a reason"
        // toast.
        awaitToast("请选择据单原因");
        settle();
        // Status 1 is unchanged and the form stays open.
        assertEquals(1, order("setup", "1001").getInt("status"));
        assertTrue(!form.isFinishing());
    }

    private HomeActivity openHomeLists() throws Exception {
        HomeActivity home = openHome();
        await(() -> lists(home).size() == 2 && ids(lists(home).get(1)).equals("[1008, 1007]"));
        return home;
    }

    /** Clicks the cancel button of the in-progress row of the order and opens the type menu it starts. */
    private Activity openTypeMenu(HomeActivity home, String id) throws Exception {
        // Each row view is built fresh through getView with a null convertView. Null items are
        // skipped, and every row whose id matches is clicked, not only the first.
        XListView list = lists(home).get(1);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            JSONObject row = (JSONObject) adapter.getItem(i);
            if (row != null && id.equals(row.getString("id"))) {
                adapter.getView(i, null, list).findViewById(R.id.item_cancel).performClick();
            }
        }
        // peek leaves the started intent queued, so a later getNextStartedActivityForResult on
        // home, as in the first test, still finds it.
        Intent started = shadowOf(home).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(DialogActivity.class, started).setup().get();
    }

    /**
     * Returns XListViews in depth-first layout order, so index 1 is the second list on the screen.
     */
    static List<XListView> lists(Activity activity) {
        List<XListView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<XListView> found) {
        // An XListView is added without searching its own children; only plain ViewGroups are
        // descended into.
        if (view instanceof XListView) {
            found.add((XListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * Only JSONObject items are counted, so null or other entries are skipped. List.toString gives
     * the "[1008, 1007]" form that the tests compare against.
     */
    static String ids(XListView list) throws Exception {
        List<String> ids = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            if (row instanceof JSONObject) {
                ids.add(((JSONObject) row).getString("id"));
            }
        }
        return ids.toString();
    }
}
