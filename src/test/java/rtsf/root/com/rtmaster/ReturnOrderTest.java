package rtsf.root.com.rtmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.limxing.xlistview.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.fragment.home.BackDetailCheckFragment;
import rtsf.root.com.rtmaster.fragment.home.BackDetailFragment;

public class ReturnOrderTest extends OrderTestBase {

    @Test
    public void listAcceptAndFinishAReturnOrder() throws Exception {
        HomeActivity home = openHome();
        click(home.getWindow().getDecorView(), R.id.btn_back_info);
        settle();
        View tabs = home.findViewById(R.id.back_info_fragment);
        XListView waiting = list(tabs, 0);
        XListView doing = list(tabs, 1);
        await(() -> ids(waiting).size() == 2 && ids(doing).size() == 2);
        assertEquals(Arrays.asList("3002", "3001"), ids(waiting));
        assertTrue(showsText(row(waiting, 1), "退货需求人: 杨帆"));

        Intent toDetail = tap(home, waiting, 1);
        MenuActivity detail = this.<MenuActivity>followStarted(home).get();
        await(() -> "杨帆".equals(text(detail, R.id.name)));
        assertEquals("120  (特殊费用30)", text(detail, R.id.price));
        assertEquals("2026年12月01日    10:00", text(detail, R.id.return_time));
        assertEquals("深圳市宝安区福永仓库", text(detail, R.id.return_address));
        click(detail.getWindow().getDecorView(), R.id.return_mobile);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700003001", dial.getDataString());

        click(detail.getWindow().getDecorView(), R.id.install_save);
        await(detail::isFinishing);
        assertEquals(2, order("returnGoods", "3001").getInt("status"));
        Intent toCheck = shadowOf(detail).peekNextStartedActivity();
        returnResult(home, toDetail, detail);
        await(() -> ids(doing).contains("3001") && !ids(waiting).contains("3001"));

        MenuActivity check = this.<MenuActivity>followStarted(detail).get();
        assertTrue(check.getBf() instanceof BackDetailCheckFragment);
        assertEquals("3001", toCheck.getStringExtra("itemId"));
        await(() -> "2026年12月01日    10:00".equals(text(check, R.id.return_time)));
        String machine = uploadPhoto(check, R.id.photo_first);
        String packed = uploadPhoto(check, R.id.photo_second);
        String gift = uploadPhoto(check, R.id.third);
        click(check.getWindow().getDecorView(), R.id.install_save);
        awaitToast("请填写机器编码");
        type(check.getWindow().getDecorView(), R.id.mechanic_code, "JQ-3001");
        click(check.getWindow().getDecorView(), R.id.install_save);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提交成功", shadowOf(done).getMessage().toString());

        JSONObject finished = order("returnGoods", "3001");
        assertEquals(3, finished.getInt("status"));
        assertEquals(machine, finished.getString("machine_picture"));
        assertEquals(packed, finished.getString("after_picture"));
        assertEquals(gift, finished.getString("gift_picture"));
        assertEquals("JQ-3001", finished.getString("mechanic_code"));
        done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(check::isFinishing);
    }

    @Test
    public void detailWithoutASpecialFeeFillsEveryRow() throws Exception {
        order("returnGoods", "3002").remove("special_price");
        storeLogin();
        MenuActivity detail = openMenu(BackDetailFragment.class, new Intent().putExtra("itemId", "3002"));
        await(() -> text(detail, R.id.price).length() > 0);
        assertEquals(order("returnGoods", "3002").getString("price") + "  (特殊费用0)", text(detail, R.id.price));
        assertEquals(order("returnGoods", "3002").getString("return_address"), text(detail, R.id.return_address));
    }

    @Test
    public void finishWithoutThePackedPhotoNamesIt() throws Exception {
        storeLogin();
        MenuActivity check = openMenu(BackDetailCheckFragment.class, new Intent().putExtra("itemId", "3003"));
        await(() -> "邓超".equals(text(check, R.id.name)));
        uploadPhoto(check, R.id.photo_first);
        type(check.getWindow().getDecorView(), R.id.mechanic_code, "JQ-1");
        click(check.getWindow().getDecorView(), R.id.install_save);
        awaitToast("请上传包装好照片");
        settle();
        assertEquals(2, order("returnGoods", "3003").getInt("status"));
        assertFalse(order("returnGoods", "3003").has("mechanic_code"));
    }
}
