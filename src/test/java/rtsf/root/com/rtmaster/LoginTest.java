/*
 * Robolectric tests of the login screen. Each test builds LoginActivity, or a menu screen, and
 * drives its views through the base class's type and click helpers. It then checks three results
 * together: what the LOGIN_INFO table holds afterwards, which activity was started next, and which
 * error or toast appeared. A successful login's stored row is compared with the first user in
 * backend.state(), so the two must agree on the token.
 */
package rtsf.root.com.rtmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.LoginActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.fragment.MyRemainFragment;
import rtsf.root.com.rtmaster.util.DBUtil;

public class LoginTest extends AppTestBase {

    @Test
    public void logsInAndOpensHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.login_edit_userName, "13800138000");
        type(login.getWindow().getDecorView(), R.id.login_edit_password, "123456");
        click(login.getWindow().getDecorView(), R.id.login_submit);
        // The table and the started intent are read only after the login screen is finishing.
        await(login::isFinishing);

        JSONArray rows = new DBUtil(RuntimeEnvironment.getApplication(), 1).findAll("LOGIN_INFO");
        assertEquals(1, rows.length());
        JSONObject user = rows.getJSONObject(0);
        assertEquals("13800138000", user.getString("mobile"));
        // The stored token must equal the token the backend holds for its first user, not a typed
        // value.
        assertEquals(backend.state().getJSONArray("users").getJSONObject(0).getString("token"), user.getString("token"));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyMobileShowsErrorAndSendsNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Nothing is typed, so the empty-mobile check is what this submit meets.
        click(login.getWindow().getDecorView(), R.id.login_submit);
        settle();
        assertEquals("手机号不能为空", ((EditText) login.findViewById(R.id.login_edit_userName)).getError().toString());
        // No activity is started and no row is written when validation fails.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(new DBUtil(RuntimeEnvironment.getApplication(), 1).findAll("LOGIN_INFO").length() == 0);
    }

    @Test
    public void unknownTokenClosesOpenScreens() throws Exception {
        // The row from storeLogin is reused with only its token changed; delete then insert leaves
        // LOGIN_INFO holding just that altered row.
        JSONObject expired = storeLogin();
        expired.put("token", "expired");
        DBUtil dbUtil = new DBUtil(RuntimeEnvironment.getApplication(), 1);
        dbUtil.delete("LOGIN_INFO");
        dbUtil.insert("LOGIN_INFO", expired);
        MenuActivity remain = openMenu(MyRemainFragment.class, null);
        // The remain screen, opened with the "expired" token, must close itself without showing
        // any toast.
        await(remain::isFinishing);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
