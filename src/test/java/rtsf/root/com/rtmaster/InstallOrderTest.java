/*
 * Follows an install order from the waiting list through accept and finish, using OrderTestBase
 * helpers to reach lists, rows and screens. Tab 0 of the install container is the waiting list and
 * tab 1 the in-progress list. Tapping a row starts a detail MenuActivity, whose result is handed
 * back to home through returnResult before the lists are checked. The finish screen needs three
 * photos and a mechanic code, and the stored order is checked field by field. Other tests cover a
 * load-more tap during a reload and a finish with no photos.
 */
package rtsf.root.com.rtmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.limxing.xlistview.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.fragment.home.InstallDetailCheckFragment;

public class InstallOrderTest extends OrderTestBase {

    @Test
    public void listAcceptAndFinishAnInstallOrder() throws Exception {
        HomeActivity home = openHome();
        View tabs = home.findViewById(R.id.install_info_fragment);
        XListView waiting = list(tabs, 0);
        XListView doing = list(tabs, 1);
        await(() -> ids(waiting).size() == 5 && ids(doing).size() == 2);
        assertEquals(Arrays.asList("1006", "1005", "1004", "1003", "1002"), ids(waiting));
        assertEquals(Arrays.asList("1008", "1007"), ids(doing));

        // load-more brings the sixth waiting order
        ((ViewGroup) waiting.getAdapter().getView(5, null, waiting)).getChildAt(0).performClick();
        // Position 5 is the row after the five loaded orders; clicking its first child loads the
        // sixth order.
        await(() -> ids(waiting).size() == 6);
        View sixth = row(waiting, 5);
        // The sixth row is checked by its visible labels: the number "06", model, requester,
        // publish time and comment state.
        assertTrue(showsText(sixth, "06") && showsText(sixth, "产品型号: RT-KX200 净水器")
                && showsText(sixth, "安装需求人: 李红") && showsText(sixth, "发布时间: 2026-12-01 09:30")
                && showsText(sixth, "待评论"));

        Intent toDetail = tap(home, waiting, 0);
        MenuActivity detail = this.<MenuActivity>followStarted(home).get();
        assertEquals("1006", toDetail.getStringExtra("itemId"));
        await(() -> "RT-KX300 净水器".equals(text(detail, R.id.model)));
        assertEquals("黄丽", text(detail, R.id.name));
        // The price shows two decimals followed by the special fee in brackets.
        assertEquals("100.00  (特殊费用0.00)", text(detail, R.id.price));
        assertEquals("2026年12月09日    09:30", text(detail, R.id.setup_time));
        assertEquals("拒单", text(detail, R.id.menu_button));

        click(detail.getWindow().getDecorView(), R.id.install_save);
        await(detail::isFinishing);
        // Accepting sets status 2 and finishes the detail screen, which has started the check
        // screen.
        assertEquals(2, order("setup", "1006").getInt("status"));
        // peek keeps the check intent queued, so followStarted(detail) below can still build that
        // screen.
        Intent toCheck = shadowOf(detail).peekNextStartedActivity();
        returnResult(home, toDetail, detail);
        await(() -> ids(doing).contains("1006") && !ids(waiting).contains("1006"));
        // With 1006 gone, the waiting list reloads from its first page and now ends with 1001.
        assertEquals(Arrays.asList("1005", "1004", "1003", "1002", "1001"), ids(waiting));

        MenuActivity check = this.<MenuActivity>followStarted(detail).get();
        assertTrue(check.getBf() instanceof InstallDetailCheckFragment);
        assertEquals("1006", toCheck.getStringExtra("itemId"));
        await(() -> "黄丽".equals(text(check, R.id.name)));
        // Each uploadPhoto returns the value expected later in the matching picture field of the
        // order.
        String machine = uploadPhoto(check, R.id.photo_first);
        String code = uploadPhoto(check, R.id.photo_second);
        String material = uploadPhoto(check, R.id.third);
        type(check.getWindow().getDecorView(), R.id.mechanic_code, "SN-778899");
        click(check.getWindow().getDecorView(), R.id.install_save);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提交成功", shadowOf(done).getMessage().toString());

        JSONObject finished = order("setup", "1006");
        // Finishing sets status 3, and the check screen's result carries 101, the code the second
        // test feeds to home to make the lists reload.
        assertEquals(3, finished.getInt("status"));
        assertEquals(machine, finished.getString("machine_picture"));
        assertEquals(code, finished.getString("code_picture"));
        assertEquals(material, finished.getString("material_picture"));
        assertEquals("SN-778899", finished.getString("mechanic_code"));
        assertEquals(101, shadowOf(check).getResultIntent().getIntExtra("result", 0));
        // The dialog's negative button closes the check screen.
        done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(check::isFinishing);
    }

    @Test
    public void loadMoreWhileARefreshLoadsSkipsNoPage() throws Exception {
        HomeActivity home = openHome();
        XListView waiting = list(home.findViewById(R.id.install_info_fragment), 0);
        await(() -> ids(waiting).size() == 5);
        // A detail screen comes back with result 101, so the lists reload.
        Intent toDetail = tap(home, waiting, 0);
        // Result 101 starts a reload; the load-more tap made right after must be turned away with
        // the "loading, please wait" toast.
        shadowOf(home).receiveResult(toDetail, 10001, new Intent().putExtra("result", 101));
        ((ViewGroup) waiting.getAdapter().getView(5, null, waiting)).getChildAt(0).performClick();
        awaitToast("数据正在加载请耐心等待。。。");
        // settle lets the reload finish, so the second tap can load the next page.
        settle();
        ((ViewGroup) waiting.getAdapter().getView(5, null, waiting)).getChildAt(0).performClick();
        await(() -> ids(waiting).size() == 6);
        // 1001 lands at index 5, showing the refused tap used up no page.
        assertEquals("1001", ids(waiting).get(5));
    }

    @Test
    public void finishWithoutPhotosNamesTheFirstMissingOne() throws Exception {
        storeLogin();
        MenuActivity check = openMenu(InstallDetailCheckFragment.class, new Intent().putExtra("itemId", "1007"));
        await(() -> "周杰".equals(text(check, R.id.name)));
        type(check.getWindow().getDecorView(), R.id.mechanic_code, "SN-1");
        // The mechanic code is typed but no photos are added, so the first missing photo is
        // reported and nothing is stored.
        click(check.getWindow().getDecorView(), R.id.install_save);
        awaitToast("请上传整体照片");
        settle();
        // The order keeps status 2 and gets no mechanic_code, and the screen stays open.
        assertEquals(2, order("setup", "1007").getInt("status"));
        assertFalse(order("setup", "1007").has("mechanic_code"));
        assertFalse(check.isFinishing());
    }
}
