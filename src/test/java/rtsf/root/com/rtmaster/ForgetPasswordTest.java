/*
 * Covers the forgotten-password flow from the login link through the mobile, code and new-password
 * steps. All steps run in one MenuActivity whose current fragment is read through getBf.
 * openCodeStep returns once an SMS code for MOBILE appears in the sms_codes map of
 * backend.state(). Each test then types that code or a different one. The reset test checks the
 * inline error, the mismatch toast, and that afterwards backend.login accepts only the new
 * password.
 */
package rtsf.root.com.rtmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import rtsf.root.com.rtmaster.activity.LoginActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.fragment.ForgetPasswordCheckCodeFragment;
import rtsf.root.com.rtmaster.fragment.ForgetPasswordFinishFragment;

public class ForgetPasswordTest extends AppTestBase {
    private static final String MOBILE = "13800138000";

    /** Login's "forget password" link -> mobile step -> code step with a code sent to the mobile. */
    private MenuActivity openCodeStep() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.getWindow().getDecorView(), R.id.login_forget_password);
        MenuActivity menu = this.<MenuActivity>followStarted(login).get();
        View page = menu.getWindow().getDecorView();
        type(page, R.id.forget_edit_mobile, MOBILE);
        click(page, R.id.forget_getcheckcode);
        // settle applies the fragment switch before getBf is checked.
        settle();
        assertTrue(menu.getBf() instanceof ForgetPasswordCheckCodeFragment);
        // The code step must show the mobile typed on the previous step.
        assertTrue(showsText(page, MOBILE));
        click(page, R.id.forget_code_send);
        await(() -> backend.state().getJSONObject("sms_codes").has(MOBILE));
        return menu;
    }

    @Test
    public void resetsPasswordWithTheTextedCode() throws Exception {
        MenuActivity menu = openCodeStep();
        View page = menu.getWindow().getDecorView();
        // The code is read from backend state, the same value the user would get by text.
        type(page, R.id.forget_edit_code, backend.state().getJSONObject("sms_codes").getString(MOBILE));
        click(page, R.id.forget_code_next);
        await(() -> menu.getBf() instanceof ForgetPasswordFinishFragment);
        settle();
        // Empty fields are marked and nothing is sent.
        ShadowToast.reset();
        // The toast count was just reset, so zero toasts after this click means the empty form
        // raised only the inline error.
        click(page, R.id.forget_finish);
        settle();
        assertEquals("密码不能为空", ((EditText) menu.findViewById(R.id.forget_new_password)).getError().toString());
        assertEquals(0, ShadowToast.shownToastCount());

        type(page, R.id.forget_new_password, "654321");
        type(page, R.id.forget_new_confirm, "654322");
        click(page, R.id.forget_finish);
        awaitToast("两次输入的密码不一致");
        // A mismatch keeps the screen open so the confirmation can be retyped below.
        assertFalse(menu.isFinishing());

        type(page, R.id.forget_new_confirm, "654321");
        click(page, R.id.forget_finish);
        awaitToast("更新成功");
        assertTrue(menu.isFinishing());
        assertNotNull(backend.login(MOBILE, "654321"));
        // The old password must no longer log in.
        assertNull(backend.login(MOBILE, "123456"));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        MenuActivity menu = openCodeStep();
        View page = menu.getWindow().getDecorView();
        String sent = backend.state().getJSONObject("sms_codes").getString(MOBILE);
        // Chooses a six-digit code that surely differs from the sent one: "000000", or "111111" if
        // "000000" happens to be the sent code.
        type(page, R.id.forget_edit_code, sent.equals("000000") ? "111111" : "000000");
        click(page, R.id.forget_code_next);
        awaitToast("验证码错误");
        settle();
        assertTrue(menu.getBf() instanceof ForgetPasswordCheckCodeFragment);
        JSONObject checked = backend.state().getJSONObject("checked_mobiles");
        // checked_mobiles stays empty, so a wrong code records no checked mobile and the flow
        // stays on the code step.
        assertEquals(0, checked.length());
    }
}
