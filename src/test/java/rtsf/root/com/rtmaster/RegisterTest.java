/*
 * Registration tests start from the login screen's register button, which opens a MenuActivity
 * form. A code is requested for a mobile and read back from the backend's sms_codes map, and the
 * form is submitted first with a wrong code, then with the right one. The success path carries on
 * into the card photo screen, using PhotoTest.takePhoto for both sides. It ends with the new
 * account as the only LOGIN_INFO row and HomeActivity started. A ten-digit mobile is rejected and
 * no code is stored.
 */
package rtsf.root.com.rtmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.LoginActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.fragment.ShowPhotoFragment;
import rtsf.root.com.rtmaster.util.DBUtil;

public class RegisterTest extends AppTestBase {
    /**
     * Eleven digits; invalidMobileGetsNoCode uses the same number with the last digit dropped.
     */
    private static final String MOBILE = "13900001111";

    private MenuActivity openForm() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.getWindow().getDecorView(), R.id.login_regeister);
        // followStarted yields the activity the login screen started, here the register form.
        return this.<MenuActivity>followStarted(login).get();
    }

    @Test
    public void registersUploadsCardAndLogsIn() throws Exception {
        MenuActivity form = openForm();
        View page = form.getWindow().getDecorView();
        type(page, R.id.regeister_mobile, MOBILE);
        click(page, R.id.regeister_getcode);
        await(() -> backend.state().getJSONObject("sms_codes").has(MOBILE));
        String code = backend.state().getJSONObject("sms_codes").getString(MOBILE);

        // Whichever of 000000 and 111111 differs from the sent code is typed, so the first submit
        // always carries a wrong code.
        type(page, R.id.regeister_code, code.equals("000000") ? "111111" : "000000");
        type(page, R.id.regeister_password, "abc123");
        click(page, R.id.regeister_submit);
        awaitToast("验证码错误");
        // A wrong code leaves the form open for another try.
        assertFalse(form.isFinishing());

        type(page, R.id.regeister_code, code);
        click(page, R.id.regeister_submit);
        await(form::isFinishing);
        JSONArray users = backend.state().getJSONArray("users");
        // The new account is read as the last entry in users.
        JSONObject user = users.getJSONObject(users.length() - 1);
        assertEquals(MOBILE, user.getString("mobile"));

        MenuActivity card = this.<MenuActivity>followStarted(form).get();
        // getBf returns the hosted fragment: after registering, the card upload screen opens
        // carrying the new account's token.
        assertTrue(card.getBf() instanceof ShowPhotoFragment);
        assertEquals(user.getString("token"), card.getIntent().getStringExtra("token"));
        PhotoTest.takePhoto(this, card, R.id.photo_first);
        click(card.getWindow().getDecorView(), R.id.photo_sure);
        // With only the front uploaded, sending asks for the back and the send button stays
        // enabled.
        awaitToast("请上传反面照");
        assertTrue(card.findViewById(R.id.photo_sure).isEnabled());
        PhotoTest.takePhoto(this, card, R.id.photo_second);
        user.remove("avatar_url"); // an account without a picture yet
        click(card.getWindow().getDecorView(), R.id.photo_sure);
        await(() -> backend.state().getJSONArray("card_pictures").length() == 1);
        // The sent card pictures must carry the new account's id as user_id.
        assertEquals(user.get("id"), backend.state().getJSONArray("card_pictures").getJSONObject(0).get("user_id"));

        // About 5 s later the new account is stored as the login and the home screen opens.
        await(card::isFinishing);
        JSONArray rows = new DBUtil(RuntimeEnvironment.getApplication(), 1).findAll("LOGIN_INFO");
        assertEquals(1, rows.length());
        assertEquals(MOBILE, rows.getJSONObject(0).getString("mobile"));
        assertEquals(user.getString("token"), rows.getJSONObject(0).getString("token"));
        // Besides mobile and token, the stored row must have no avatar_url.
        assertFalse(rows.getJSONObject(0).has("avatar_url"));
        Intent home = shadowOf(card).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void invalidMobileGetsNoCode() throws Exception {
        MenuActivity form = openForm();
        View page = form.getWindow().getDecorView();
        type(page, R.id.regeister_mobile, "1390000111");
        click(page, R.id.regeister_getcode);
        settle();
        // Ten digits fail the length check, so the field shows the error.
        assertEquals("请输入正确手机号", ((EditText) form.findViewById(R.id.regeister_mobile)).getError().toString());
        assertEquals(0, backend.state().getJSONObject("sms_codes").length());
    }
}
