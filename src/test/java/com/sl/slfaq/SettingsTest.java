/*
 * Exercises the settings screen, the logout path and the about screen against the back end the
 * tests run with. The update dialog's expected title and message are read from that back end's
 * Update/check answer, so they are not hard-coded here. The test helpers `next` and `text` come
 * from RegisterTest, and the login comes from LoginTest.
 */
package com.sl.slfaq;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sl.slfaq.base.SLpdfActivity;
import com.sl.slfaq.cach.SLCache;
import com.sl.slfaq.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.sl.slfaq.RegisterTest.next;
import static com.sl.slfaq.RegisterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {
    @Test
    public void settingsShowTheVersionOfferTheUpdateAndOpenThePdfs() throws Exception {
        loginAs(STUDENT);
        MySetActivity set = Robolectric.buildActivity(MySetActivity.class).setup().get();
        assertEquals("1.0", ((TextView) set.findViewById(R.id.current_version)).getText().toString());

        // the server's newest version (code 2) is newer than the installed one (1)
        JsonObject newest = new JsonParser().parse(api("Update/check", null)).getAsJsonObject().getAsJsonObject("data");
        // The version check is asynchronous, so the test polls until a dialog exists before
        // reading it.
        set.findViewById(R.id.check_new_version_btn).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        // The title is a fixed prefix plus version_name, and the message is update_content, so the
        // test follows whatever the server is seeded with.
        assertEquals("发现新版本 " + newest.get("version_name").getAsString(), shadowOf(offer).getTitle().toString());
        assertEquals(newest.get("update_content").getAsString(), shadowOf(offer).getMessage().toString());

        set.findViewById(R.id.yonghu_xieyi_btn).performClick();
        // `next` takes the activity started by the click, and each button must pass its own PDF
        // name under PDF_FILE_NAME_KEY.
        assertEquals("yonghuxieyi.pdf", next(set, SLpdfActivity.class).getIntent().getStringExtra(SLpdfActivity.PDF_FILE_NAME_KEY));
        set.findViewById(R.id.yinsi_zhengce_btn).performClick();
        assertEquals("yinsizhengce.pdf", next(set, SLpdfActivity.class).getIntent().getStringExtra(SLpdfActivity.PDF_FILE_NAME_KEY));
    }

    @Test
    public void logoutClosesEveryScreenAndShowsTheLoginScreenWithTheSavedAccount() {
        // Signs in through the real form rather than loginAs, so the login screen shown after
        // logout can be compared with what was typed here.
        LoginActivity login = LoginTest.fill(Robolectric.buildActivity(LoginActivity.class).setup().get(), STUDENT, PASSWORD, true);
        waitUntil(login::isFinishing);
        MainActivity main = next(login, MainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_set, 0);
        MySetActivity set = next(main, MySetActivity.class);
        // A token is present before logout, so the null afterwards shows that logout removed it.
        assertNotNull(SLCache.getUserToken(set));

        set.findViewById(R.id.login_out_btn).performClick();
        waitUntil(() -> set.isFinishing() && main.isFinishing());
        assertNull(SLCache.getUserToken(set));
        // Relaunching the intent the logout started rebuilds the login screen the app would show.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), shown.getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, shown).setup().get();
        // Unlike the first login screen, which finished after signing in, this one must stay open.
        assertFalse(again.isFinishing());
        assertEquals(STUDENT, text(again, R.id.login_username_edittext));
        assertEquals(PASSWORD, text(again, R.id.login_pass_edittext));
    }

    @Test
    public void aboutScreenShowsItsContent() {
        MyServiceActivity about = Robolectric.buildActivity(MyServiceActivity.class).setup().get();
        assertEquals("关于", about.getTitle().toString());
        // The first child of the content view is cast to TextView, so the cast throws if the
        // layout's root is anything else.
        TextView content = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content.isShown());
        // Only non-blank text is required, not any particular wording.
        assertFalse(content.getText().toString().trim().isEmpty());
    }
}
