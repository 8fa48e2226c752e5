/*
 * Drives the balance, bank-card and settings screens under Robolectric and checks both what the
 * views show and what lands in the JSON from backend.state(). The card test starts from a stored
 * login and walks the add-card, view-card and edit-card screens, each started by the one before
 * it. On each screen, an empty required field must get an inline error and no toast. The logout
 * test checks that leaving through settings finishes the open screens, empties LOGIN_INFO and
 * leaves only the login screen in ActivityCache.
 */
package rtsf.root.com.rtmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.LoginActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.fragment.MyRemainFragment;
import rtsf.root.com.rtmaster.util.ActivityCache;
import rtsf.root.com.rtmaster.util.DBUtil;

public class BalanceTest extends AppTestBase {

    @Test
    public void addsCardThenCardPageShowsIt() throws Exception {
        storeLogin();
        MenuActivity remain = openMenu(MyRemainFragment.class, null);
        TextView balance = (TextView) remain.findViewById(R.id.myremain_balance);
        // The balance is filled in asynchronously, so the test polls for the expected amount
        // before it touches the page.
        await(() -> "1280.50".equals(balance.getText().toString()));

        click(remain.getWindow().getDecorView(), R.id.myremain_addcard);
        MenuActivity add = this.<MenuActivity>followStarted(remain).get();
        // The toast count is reset just before the empty save, so the zero-toast check below
        // covers only that click.
        ShadowToast.reset();
        click(add.getWindow().getDecorView(), R.id.mybankcard_save);
        // settle runs pending main-looper work, so the error set by the save handler is in place
        // before it is read.
        settle();
        assertEquals("持卡人姓名不能为空", ((EditText) add.findViewById(R.id.mybankcard_name)).getError().toString());
        assertEquals(0, ShadowToast.shownToastCount());
        type(add.getWindow().getDecorView(), R.id.mybankcard_name, "张建国");
        type(add.getWindow().getDecorView(), R.id.mybankcard_id, "6222020200112233445");
        click(add.getWindow().getDecorView(), R.id.mybankcard_save);
        // A successful save finishes the add screen; the stored user fields are read only after
        // that, once the request has gone through.
        await(add::isFinishing);
        JSONObject user = backend.state().getJSONArray("users").getJSONObject(0);
        assertEquals("张建国", user.getString("bank_account"));
        assertEquals("6222020200112233445", user.getString("bank_number"));

        click(remain.getWindow().getDecorView(), R.id.myremain_bankcard);
        // The card page is a new screen started from the balance page, so the awaited number shows
        // it read the saved card back.
        MenuActivity card = this.<MenuActivity>followStarted(remain).get();
        TextView number = (TextView) card.findViewById(R.id.mybankcard_id);
        await(() -> "6222020200112233445".equals(number.getText().toString()));
        assertEquals("张建国", ((TextView) card.findViewById(R.id.mybankcard_name)).getText().toString());

        // The edit screen marks a cleared number and sends nothing.
        click(card.getWindow().getDecorView(), R.id.mybankcard_edit);
        // Clearing the number on the edit screen must produce the "card number cannot be empty"
        // error, with the toast count again reset just before the save.
        MenuActivity edit = this.<MenuActivity>followStarted(card).get();
        type(edit.getWindow().getDecorView(), R.id.mybankcard_id, "");
        ShadowToast.reset();
        click(edit.getWindow().getDecorView(), R.id.mybankcard_save);
        settle();
        assertEquals("银行卡号不能为空", ((EditText) edit.findViewById(R.id.mybankcard_id)).getError().toString());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void logOutLeavesOnlyLoginScreen() throws Exception {
        HomeActivity home = openHome();
        // Advancing the main looper 200 ms lets delayed startup work on home run before the side
        // panel is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The rectangle click opens the side panel that holds the settings entry clicked next.
        click(home.getWindow().getDecorView(), R.id.home_rectangle);
        click(home.getWindow().getDecorView(), R.id.home_setting);
        MenuActivity setting = this.<MenuActivity>followStarted(home).get();

        click(setting.getWindow().getDecorView(), R.id.setting_logout);
        // Both screens must already be finishing right after the logout click, with no looper
        // idling in between.
        assertTrue(home.isFinishing());
        assertTrue(setting.isFinishing());
        // A fresh DBUtil on the application context reads LOGIN_INFO directly, so zero rows shows
        // the stored login was deleted.
        assertEquals(0, new DBUtil(RuntimeEnvironment.getApplication(), 1).findAll("LOGIN_INFO").length());
        LoginActivity login = this.<LoginActivity>followStarted(setting).get();
        // The login screen must be the current ActivityCache entry, and neither home nor menu may
        // still be registered by name.
        assertSame(login, ActivityCache.getActivity());
        assertNull(ActivityCache.getActivityByName("HomeActivity"));
        assertNull(ActivityCache.getActivityByName("MenuActivity"));
    }
}
