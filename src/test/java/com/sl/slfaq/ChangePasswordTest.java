/*
 * Drives the forgotten-password screen from the login screen against the loopback back end. The
 * test asks for a code and reads the code the back end recorded for the phone. It then submits
 * three times in order: without a new password, with a wrong code, and with the right code. After
 * each submission it checks the outcome by logging in directly with the old and the new password.
 */
package com.sl.slfaq;

import android.widget.Button;

import com.google.gson.Gson;
import com.sl.slfaq.login.ChangePasswordActivity;
import com.sl.slfaq.login.LoginActivity;
import com.sl.slfaq.model.VcodeModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.sl.slfaq.RegisterTest.next;
import static com.sl.slfaq.RegisterTest.seconds;
import static com.sl.slfaq.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChangePasswordTest extends AppTestBase {
    @Test
    public void forgottenPasswordIsResetWithTheCodeSent() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot button has to start ChangePasswordActivity; next hands back that started
        // screen so the rest of the test drives it.
        login.findViewById(R.id.login_fogot_btn).performClick();
        ChangePasswordActivity change = next(login, ChangePasswordActivity.class);

        Button codeBtn = change.findViewById(R.id.change_pass_code_btn);
        type(change, R.id.change_pass_phone_edittext, STUDENT);
        codeBtn.performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("短信已发送到：" + STUDENT, ShadowToast.getTextOfLatestToast());
        // The send starts a countdown on the code button, and right after the toast at least 59
        // seconds remain.
        assertTrue(seconds(codeBtn) >= 59);
        // The real code is taken from the back end and kept for the last, successful submission.
        String code = server.lastCode(STUDENT);

        type(change, R.id.change_pass_code_edittext, code);
        change.findViewById(R.id.change_pass_submit_btn).performClick();
        // With a code but no new password the screen stops before any request and shows a dialog
        // with an empty title.
        assertEquals("|请填写新密码", dialogText());
        // a wrong code: the server's reason shows, the old password still holds
        String wrong = new Gson().fromJson(api("Login/changePassword", null, "phone", STUDENT, "code", "000000",
                "password", "x"), VcodeModel.class).data.get(0);
        type(change, R.id.change_pass_code_edittext, "000000");
        type(change, R.id.change_pass_password_edittext, "654321");
        change.findViewById(R.id.change_pass_submit_btn).performClick();
        // The dialog title is data[0] of the direct call's answer and the content is empty, hence
        // the trailing bar.
        waitUntil(() -> dialogText().equals(wrong + "|"));
        // A failed submission puts the code button back to its idle label, so the countdown no
        // longer shows.
        assertEquals("获取验证码", codeBtn.getText().toString());
        assertFalse(change.isFinishing());
        // The old password still yields a token, so the wrong code changed nothing.
        assertTrue(api("Login/login", null, "phone", STUDENT, "password", PASSWORD).contains("token"));

        // Only the code is retyped; the new password 654321 typed earlier is still in its field.
        type(change, R.id.change_pass_code_edittext, code);
        change.findViewById(R.id.change_pass_submit_btn).performClick();
        waitUntil(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(api("Login/login", null, "phone", STUDENT, "password", "654321").contains("token"));
        // The old password no longer yields a token.
        assertFalse(api("Login/login", null, "phone", STUDENT, "password", PASSWORD).contains("token"));
    }
}
