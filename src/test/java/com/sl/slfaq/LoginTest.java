/*
 * Checks the login screen against the loopback back end across several paths. On success the
 * screen finishes and starts the main screen. The screen itself refuses a missing agreement,
 * account or password, and the back end's refusals cover a wrong password, a gateway error page
 * and teachers in review or rejected. A later start restores the saved account. fill sets all
 * three inputs and taps login in one step, so each call replaces the previous attempt's input;
 * results are read from the newest dialog, SLCache and the next started activity.
 */
package com.sl.slfaq;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;
import com.sl.slfaq.cach.SLCache;
import com.sl.slfaq.login.LoginActivity;
import com.sl.slfaq.model.LoginFailureModel;
import com.sl.slfaq.model.LoginModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {
    @Test
    public void studentLogsInToTheMainScreen() {
        // setup takes the activity through creation, start and resume, so its views are ready to
        // fill.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_username_edittext)).setText(STUDENT);
        ((EditText) activity.findViewById(R.id.login_pass_edittext)).setText(PASSWORD);
        ((CheckBox) activity.findViewById(R.id.login_agree_checkbox)).setChecked(true);
        ((Button) activity.findViewById(R.id.login_btn)).performClick();
        // The login answer arrives on another thread; the screen finishing marks the success path.
        waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Types the account and password, ticks the box when asked, taps 登录. */
    static LoginActivity fill(LoginActivity activity, String phone, String password, boolean agree) {
        ((EditText) activity.findViewById(R.id.login_username_edittext)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_pass_edittext)).setText(password);
        ((CheckBox) activity.findViewById(R.id.login_agree_checkbox)).setChecked(agree);
        // performClick runs the button's click handler, so both the input checks and the request
        // happen here.
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    static String text(LoginActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void refusesWithoutAgreementAccountPasswordOrWithAWrongPassword() throws Exception {
        // nothing saved yet: empty fields, agreement unchecked
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With nothing saved, the fields start empty and the agreement box is unticked.
        assertEquals("", text(activity, R.id.login_username_edittext));
        assertEquals("", text(activity, R.id.login_pass_edittext));
        assertFalse(((CheckBox) activity.findViewById(R.id.login_agree_checkbox)).isChecked());

        // Each refusal in the screen is tried with the other two inputs valid, so its dialog can
        // only come from the one missing input.
        fill(activity, STUDENT, PASSWORD, false);
        assertTrue(dialogText().startsWith("服务协议和隐私政策|"));
        fill(activity, "", PASSWORD, true);
        assertEquals("|请填写账号", dialogText());
        fill(activity, STUDENT, "", true);
        assertEquals("|请填写密码", dialogText());

        // The back end's failure msg is fetched directly, so the expected dialog title is whatever
        // the back end says.
        String failure = new Gson().fromJson(api("Login/login", null, "phone", STUDENT, "password", "654321"),
                LoginFailureModel.class).msg;
        fill(activity, STUDENT, "654321", true);
        waitUntil(() -> dialogText().equals(failure + "|"));
        assertFalse(activity.isFinishing());
        // A refused login saves no token and starts no screen.
        assertNull(SLCache.getUserToken(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a gateway's error page in place of the back end's answer
        gatewayAnswers(502, "<html><body>502 Bad Gateway</body></html>");
        fill(activity, STUDENT, PASSWORD, true);
        // A 502 with an HTML body gives the generic title 登录失败 with empty content, not a message
        // parsed from the body.
        waitUntil(() -> dialogText().equals("登录失败|"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void teacherByReviewStateAndTheSavedAccountOnTheNextStart() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A teacher still in review gets a dialog with an empty title and is not let in.
        fill(activity, TEACHER_IN_REVIEW, PASSWORD, true);
        waitUntil(() -> dialogText().equals("|正在审核中,请耐心等待。"));

        String reason = new Gson().fromJson(api("Login/login", null, "phone", TEACHER_REJECTED, "password", PASSWORD),
                LoginModel.class).data.teacher_not_pass_text;
        // The rejected account has a non-empty reason, so the content part of the expected dialog
        // is really checked.
        assertFalse(reason.isEmpty());
        fill(activity, TEACHER_REJECTED, PASSWORD, true);
        waitUntil(() -> dialogText().equals("审核未通过：|" + reason));
        assertFalse(activity.isFinishing());
        assertNull(SLCache.getUserToken(activity));

        fill(activity, TEACHER, PASSWORD, true);
        waitUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A successful teacher login records the teacher flag and the phone in SLCache.
        assertTrue(SLCache.getIsTeacher(activity));
        assertEquals(TEACHER, SLCache.getUserInfo(activity).user_mobile);

        // the next start fills in the account that logged in, and the agreement stays ticked
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(TEACHER, text(again, R.id.login_username_edittext));
        // The password is restored along with the account.
        assertEquals(PASSWORD, text(again, R.id.login_pass_edittext));
        assertTrue(((CheckBox) again.findViewById(R.id.login_agree_checkbox)).isChecked());
    }
}
