/*
 * Walks registration through its screens. RegisterActivity sends and checks a text-message code,
 * UserTypeActivity picks student or teacher, and UserInfoActivity collects the profile. Every
 * screen then closes, and the login screen starts afresh. The static helpers, reused by other
 * tests, build the next started screen, fill and read fields, and drive the newest MaterialDialog
 * list. Tests cover a student's province, city and grade, and a teacher's subjects, bank card and
 * two uploaded pictures. They also cover a gateway error page that fails both code steps, and
 * SLBankCardValid on its own.
 */
package com.sl.slfaq;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.sl.slfaq.Utils.ProvinceCity;
import com.sl.slfaq.base.SLBankCardValid;
import com.sl.slfaq.login.LoginActivity;
import com.sl.slfaq.login.RegisterActivity;
import com.sl.slfaq.login.UserInfoActivity;
import com.sl.slfaq.login.UserTypeActivity;
import com.sl.slfaq.model.Boards;
import com.sl.slfaq.model.LoginModel;
import com.sl.slfaq.model.LoginModelData;
import com.sl.slfaq.model.SLBoards;
import com.sl.slfaq.model.VcodeModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {
    /** Builds the screen the activity just started, with the intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken once; the class check fails at once on an unexpected screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    static MaterialDialog dialog() {
        // The cast fails if the newest dialog is not a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static List<String> items() {
        // The labels of the newest list dialog, in the order it shows them.
        List<String> list = new ArrayList<>();
        for (CharSequence item : dialog().getItems()) list.add(item.toString());
        return list;
    }

    /** Taps the item at this position of the newest list dialog. */
    static void pick(int position) {
        // Idling first lets the dialog's list lay out so the holder exists; idling after runs
        // whatever the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        dialog().getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** After a registration: every screen closed, the login screen started anew. */
    static void assertBackAtLogin(Activity... screens) {
        // Each given screen must be finishing; then the application's next started intent must be
        // the login screen, which builds and stays open.
        for (Activity screen : screens) assertTrue(screen.isFinishing());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(LoginActivity.class, login).setup().get().isFinishing());
    }

    /** The seconds left on a counting code button, "(N)秒后重试". */
    static int seconds(Button button) {
        String text = button.getText().toString();
        assertTrue(text, text.matches("\\(\\d+\\)秒后重试"));
        // For "(59)秒后重试", indexOf(')') is 3, so substring(1, 3) gives "59".
        return Integer.parseInt(text.substring(1, text.indexOf(')')));
    }

    LoginModelData login(String phone, String password) throws Exception {
        // Logs in through the API to read back what registration stored.
        return new Gson().fromJson(api("Login/login", null, "phone", phone, "password", password), LoginModel.class).data;
    }

    @Test
    public void studentRegistersThroughTheThreeScreens() throws Exception {
        String phone = "13900000011";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_btn).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);

        Button codeBtn = register.findViewById(R.id.register_code_btn);
        // Ten digits, one short of the phone number typed later, so the code request is refused
        // with a dialog before anything is sent.
        type(register, R.id.register_username_edittext, "1390000001");
        codeBtn.performClick();
        assertEquals("|手机号不合法！", dialogText());
        type(register, R.id.register_username_edittext, phone);
        codeBtn.performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("短信已发送到：" + phone, ShadowToast.getTextOfLatestToast());
        // The countdown starts at 60 and may already have ticked once, so 59 is accepted too.
        int left = seconds(codeBtn);
        assertTrue(left == 60 || left == 59);
        assertFalse(codeBtn.isClickable());
        // idleFor advances the main looper's clock; after 25 s the number has dropped by exactly
        // 25, for example 60 to 35.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(left - 25, seconds(codeBtn));
        // 36 more seconds makes 61 in all, past a 60-second count, so the button shows its label
        // again and is clickable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));
        assertEquals("获取验证码", codeBtn.getText().toString());
        assertTrue(codeBtn.isClickable());

        // the code is checked: without the agreement, then a wrong code, then the one sent
        type(register, R.id.register_code_edittext, server.lastCode(phone));
        register.findViewById(R.id.register_btn).performClick();
        assertEquals("|请同意用户协议", dialogText());
        ((CheckBox) register.findViewById(R.id.register_agree_checkbox)).setChecked(true);
        // The wrong-code message is read from the API itself, so the dialog check follows whatever
        // text the back end returns.
        String wrong = new Gson().fromJson(api("Login/validateUser", null, "phone", phone, "code", "000000"), VcodeModel.class).data.get(0);
        type(register, R.id.register_code_edittext, "000000");
        register.findViewById(R.id.register_btn).performClick();
        waitUntil(() -> dialogText().equals(wrong + "|"));
        type(register, R.id.register_code_edittext, server.lastCode(phone));
        register.findViewById(R.id.register_btn).performClick();
        // The check is asynchronous; the wait ends once the next screen has been started.
        waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);
        UserTypeActivity userType = next(register, UserTypeActivity.class);

        userType.findViewById(R.id.user_type_btn).performClick();
        // Submitting without a role checked shows a dialog and starts nothing.
        assertEquals("请选择你的角色！！|", dialogText());
        userType.findViewById(R.id.type_student_checkbox).performClick();
        userType.findViewById(R.id.user_type_btn).performClick();
        UserInfoActivity info = next(userType, UserInfoActivity.class);

        type(info, R.id.info_user_name_edittext, "小红");
        type(info, R.id.info_user_pass_edittext, "abc123");
        info.findViewById(R.id.info_user_city_edittext).performClick();
        // Choosing a city before a province is refused with a dialog.
        assertEquals("请先填写省份！！|", dialogText());
        info.findViewById(R.id.info_user_province_edittext).performClick();
        // The province dialog offers exactly the ProvinceCity keys; the city dialog then lists
        // that province's cities in order.
        assertEquals(ProvinceCity.getData().keySet(), new HashSet<>(items()));
        String province = items().get(1);
        pick(1);
        assertEquals(province, text(info, R.id.info_user_province_edittext));
        info.findViewById(R.id.info_user_city_edittext).performClick();
        assertEquals(ProvinceCity.getData().get(province), items());
        String city = items().get(2);
        pick(2);
        assertEquals(city, text(info, R.id.info_user_city_edittext));
        info.findViewById(R.id.info_submit_btn).performClick();
        // Province and city alone are not enough; the grade is required before submitting.
        assertEquals("请选择年级！！|", dialogText());
        info.findViewById(R.id.info_user_nianji_edittext).performClick();
        pick(1);
        assertEquals("高二", text(info, R.id.info_user_nianji_edittext));

        info.findViewById(R.id.info_submit_btn).performClick();
        waitUntil(info::isFinishing);
        // All four screens must be finishing, not just the last one.
        assertBackAtLogin(info, userType, register, login);
        LoginModelData data = login(phone, "abc123");
        // is_teacher comes back as "0" for a student.
        assertEquals("0", data.is_teacher);
        assertEquals("小红", data.user_nickname);
        assertEquals(province, data.user_province);
        assertEquals(city, data.user_city);
        assertEquals("高二", data.user_grade);
    }

    @Test
    public void aGatewayErrorPageFailsTheCodeRequestAndTheCheck() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A 502 with an HTML page is not a JSON answer; both the code request and the check must
        // fail with a dialog and start no screen.
        gatewayAnswers(502, "<html><body>502 Bad Gateway</body></html>");
        type(register, R.id.register_username_edittext, "13900000033");
        register.findViewById(R.id.register_code_btn).performClick();
        waitUntil(() -> dialogText().equals("请求验证码失败|"));
        ((CheckBox) register.findViewById(R.id.register_agree_checkbox)).setChecked(true);
        type(register, R.id.register_code_edittext, "123456");
        register.findViewById(R.id.register_btn).performClick();
        waitUntil(() -> dialogText().equals("注册失败|"));
        assertNull(shadowOf(register).peekNextStartedActivity());
    }

    /**
     * Picks a small JPEG in the album for this image view. The album answers with a content: Uri
     * as a real one does (a file: Uri can't be shown by ImageView under Robolectric: its
     * ImageDecoder gets no decoder from a file descriptor).
     */
    static byte[] pickPicture(UserInfoActivity info, int viewId, int color) throws Exception {
        // A 16x16 bitmap in one color; different colors give different JPEG bytes, which the
        // teacher test asserts.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // compress returns false if encoding fails, so the assertion stops the test before an
        // empty file is offered.
        assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg));
        File file = File.createTempFile("pick", ".jpg", info.getCacheDir());
        Files.write(file.toPath(), jpeg.toByteArray());
        Uri uri = Uri.parse("content://album.example/pic/" + file.getName());
        // The supplier opens a new stream each time the resolver opens the Uri.
        shadowOf(info.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        info.findViewById(viewId).performClick();
        // The click starts the album for a result; receiveResult delivers the content Uri back to
        // the pending request.
        Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        // Returns the exact bytes the Uri serves, for comparison with what the server stores.
        return jpeg.toByteArray();
    }

    static byte[] get(String url) throws Exception {
        // A plain GET that returns the whole response body.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    @Test
    public void teacherRegistersWithACheckedCardAndBothPicturesUploaded() throws Exception {
        String phone = "13900000022";
        // The code is sent and checked through the API, so the test starts at the role screen with
        // the phone extra.
        api("Login/sendValidateCode", null, "phone", phone);
        api("Login/validateUser", null, "phone", phone, "code", server.lastCode(phone));
        Application app = RuntimeEnvironment.getApplication();
        // Granting storage access lets the picture taps go straight to the album.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        UserTypeActivity userType = Robolectric.buildActivity(UserTypeActivity.class,
                new Intent(app, UserTypeActivity.class).putExtra("phone", phone)).setup().get();
        userType.findViewById(R.id.type_teacher_checkbox).performClick();
        userType.findViewById(R.id.user_type_btn).performClick();
        UserInfoActivity info = next(userType, UserInfoActivity.class);

        type(info, R.id.info_user_name_edittext, "赵老师");
        type(info, R.id.info_user_pass_edittext, "abc123");
        type(info, R.id.info_user_province_edittext, "广东省");
        type(info, R.id.info_user_city_edittext, "广州市");
        type(info, R.id.info_user_teacher_name, "赵六");
        // The subject list loads asynchronously, so the tap repeats until the dialog has items.
        waitUntil(() -> {
            info.findViewById(R.id.info_user_subject_edittext).performClick();
            return !dialog().getItems().isEmpty();
        });
        List<String> names = items();
        pick(0);
        pick(2);
        // Positions 0 and 2 are checked in the multi-choice list and confirmed, and the field
        // shows both names joined by a comma.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(names.get(0) + "," + names.get(2), text(info, R.id.info_user_subject_edittext));

        type(info, R.id.info_user_teacher_bankcode, "6222020200112233445");
        info.findViewById(R.id.info_submit_btn).performClick();
        // A number that fails SLBankCardValid keeps the form open with the card dialog; the next
        // number differs only in its last digit and passes.
        assertEquals("请填写正确银行卡号，该卡号将作为您的提现账号！|", dialogText());
        type(info, R.id.info_user_teacher_bankcode, "6222020200112233446");
        info.findViewById(R.id.info_submit_btn).performClick();
        // With a valid card, the next missing item is the identity picture.
        assertEquals("请添加身份证图片！！|", dialogText());

        byte[] id = pickPicture(info, R.id.info_user_teacher_id_img, Color.RED);
        byte[] certificate = pickPicture(info, R.id.info_user_teacher_jiaoshizheng_img, Color.BLUE);
        // Red and blue pictures must differ, so an upload that swapped or reused one would be
        // caught below.
        assertFalse(Arrays.equals(id, certificate));
        info.findViewById(R.id.info_submit_btn).performClick();
        waitUntil(info::isFinishing);
        assertBackAtLogin(info, userType);

        LoginModelData data = login(phone, "abc123");
        assertEquals("1", data.is_teacher);
        // A newly registered teacher's user_enabled comes back as "0".
        assertEquals("0", data.user_enabled);
        List<String> ids = new ArrayList<>();
        // The chosen subject names are mapped back to board ids; teacher_subjects is a
        // comma-separated id list, compared as sets so order does not matter.
        for (Boards board : new Gson().fromJson(api("DiscussStudent/getUserBoards", null), SLBoards.class).data) {
            if (board.board_name.equals(names.get(0)) || board.board_name.equals(names.get(2))) ids.add(board.board_id);
        }
        assertEquals(new HashSet<>(ids), new HashSet<>(Arrays.asList(data.teacher_subjects.split(","))));
        // Each stored file URL must serve exactly the bytes of the picture picked for it.
        assertArrayEquals(id, get(data.teacher_identity_file));
        assertArrayEquals(certificate, get(data.teacher_qualified_file));
    }

    @Test
    public void bankCardNeedsItsLuhnCheckDigit() {
        // Valid numbers pass; changing the final digit fails, and a space, a letter or an empty
        // string is rejected.
        assertTrue(SLBankCardValid.checkBankCard("6222020200112233446"));
        assertTrue(SLBankCardValid.checkBankCard("4111111111111111"));
        assertFalse(SLBankCardValid.checkBankCard("6222020200112233445"));
        assertFalse(SLBankCardValid.checkBankCard("4111111111111112"));
        assertFalse(SLBankCardValid.checkBankCard("4111 1111 1111 1111"));
        assertFalse(SLBankCardValid.checkBankCard("41111111111111a1"));
        assertFalse(SLBankCardValid.checkBankCard(""));
    }
}
