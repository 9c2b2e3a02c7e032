/*
 * Exercises the profile screen and its edit form against the back end. A teacher's wallet shows
 * "5" after the posted question, and tapping the wallet asks to confirm a withdrawal; success and
 * refusal give different toasts. A student's wallet shows "0", and tapping it brings no prompt.
 * Saving a teacher's nickname must keep a city changed meanwhile through the API, and it refreshes
 * the cached user info without touching the token. A refused edit leaves the cache unchanged.
 */
package com.sl.slfaq;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sl.slfaq.cach.SLCache;
import com.sl.slfaq.login.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the profile screen. */
public class ProfileTest extends ReplyTestBase {
    /**
     * The application context used to read what SLCache holds after each action.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The amount arrives from a request after setup, so the helper waits until the wallet text is
     * non-empty before reading it.
     */
    private static String walletShown(MyInfoActivity a) {
        TextView wallet = a.findViewById(R.id.my_info_wallet_amount);
        waitUntil(() -> wallet.getText().length() > 0);
        return wallet.getText().toString();
    }

    @Test
    public void walletShowsYuanAndOnlyTeachersAskForWithdrawal() throws Exception {
        postIn("1", TITLE, "4");
        loginAs(TEACHER);
        MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        assertEquals("5", walletShown(a));
        a.findViewById(R.id.my_wallet_cardview).performClick();
        assertTrue(dialogText().startsWith("确认申请提现？"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The withdrawal request is asynchronous; the toast is the only result the screen gives.
        waitUntil(() -> "申请提交成功,请等待！".equals(ShadowToast.getTextOfLatestToast()));
        // the back end turns the request down
        gatewayAnswers(200, "{\"status\":\"error\",\"msg\":\"今日已申请过提现\"}");
        a.findViewById(R.id.my_wallet_cardview).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // With the gateway refusing, the same tap and confirmation end in the failure toast
        // instead.
        waitUntil(() -> "申请提交失败".equals(ShadowToast.getTextOfLatestToast()));
        // Restores the real back end before logging in as the student.
        backendBack();

        loginAs(STUDENT);
        MyInfoActivity s = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        assertEquals("0", walletShown(s));
        s.findViewById(R.id.my_wallet_cardview).performClick();
        // For a student the tap shows no withdrawal prompt; the dialog text read back is empty.
        assertEquals("", dialogText());
    }

    @Test
    public void editProfileSendsOnlyTheChangedNickname() throws Exception {
        loginAs(TEACHER);
        String token = SLCache.getUserToken(app);
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // Idling the main looper lets the entries list load and bind before position 0 is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView entries = info.findViewById(R.id.my_info_msg_list_view);
        entries.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        // The edit intent marks a change of existing info, with user type 1 for the teacher logged
        // in here.
        assertTrue(edit.getBooleanExtra(UserInfoActivity.IS_CHANGE_INFO_INTENT_KEY, false));
        assertEquals(1, edit.getIntExtra(UserInfoActivity.USER_TYPE_INTENT_KEY, 0));
        UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class, edit).setup().get();

        // meanwhile the city is changed elsewhere: sending the unchanged city back would undo it
        api("DiscussTeacher/changeUserInfo", tokenOf(TEACHER), "city_id", "深圳市");
        ((EditText) u.findViewById(R.id.info_user_name_edittext)).setText("王芳老师");
        // Only the nickname field is edited before submitting.
        u.findViewById(R.id.info_submit_btn).performClick();
        waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh login reads the stored profile: the nickname changed, while the city, province,
        // subjects and empty identity file kept their values.
        JsonObject profile = json(api("Login/login", null, "phone", TEACHER, "password", PASSWORD)).getAsJsonObject("data");
        assertEquals("王芳老师", profile.get("user_nickname").getAsString());
        assertEquals("深圳市", profile.get("user_city").getAsString());
        assertEquals("广东省", profile.get("user_province").getAsString());
        assertEquals("1,2", profile.get("teacher_subjects").getAsString());
        assertEquals("", profile.get("teacher_identity_file").getAsString());
        // The cache takes the new nickname while the token and teacher flag stay as they were, so
        // the user stays logged in.
        assertEquals("王芳老师", SLCache.getUserInfo(app).user_nickname);
        assertEquals(token, SLCache.getUserToken(app));
        assertTrue(SLCache.getIsTeacher(app));
    }

    @Test
    public void studentChangesOnlyTheGradeAndARefusalChangesNothing() throws Exception {
        loginAs(STUDENT);
        // The form is opened directly with only IS_CHANGE_INFO_INTENT_KEY set, as an edit of an
        // existing student.
        Intent edit = new Intent(app, UserInfoActivity.class).putExtra(UserInfoActivity.IS_CHANGE_INFO_INTENT_KEY, true);
        UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class, edit).setup().get();
        u.findViewById(R.id.info_user_nianji_edittext).performClick();
        // pick(2) takes the third grade entry, which the later asserts read as "高三".
        pick(2);

        gatewayAnswers(200, "{\"status\":\"error\",\"msg\":\"登录已失效，请重新登录\"}");
        u.findViewById(R.id.info_submit_btn).performClick();
        waitUntil(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused save, the cache still holds the old grade and nickname.
        assertEquals("高一", SLCache.getUserInfo(app).user_grade);
        assertEquals("小明同学", SLCache.getUserInfo(app).user_nickname);

        backendBack();
        u.findViewById(R.id.info_submit_btn).performClick();
        waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the back end is restored, the same submit succeeds, and both the stored profile and
        // the cache hold the new grade.
        assertEquals("高三", json(api("Login/login", null, "phone", STUDENT, "password", PASSWORD)).getAsJsonObject("data").get("user_grade").getAsString());
        assertEquals("高三", SLCache.getUserInfo(app).user_grade);
    }
}
