package com.sl.slfaq;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.sl.slfaq.cach.SLCache;
import com.sl.slfaq.model.CommonModel;
import com.sl.slfaq.model.LoginModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh back end stand-in on loopback, with SlNetwork pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String STUDENT = "13800000001";
    public static final String TEACHER = "13800000002";
    public static final String TEACHER_IN_REVIEW = "13800000003";
    public static final String TEACHER_REJECTED = "13800000004";
    public static final String PASSWORD = "123456";

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("slfaq.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("slfaq.server");
        server.stop();
        if (gateway != null) gateway.stop(0);
    }

    private HttpServer gateway;

    /** From now on the app reaches a gateway that answers every request with this status and body. */
    public void gatewayAnswers(int code, String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        gateway.start();
        System.setProperty("slfaq.server", "http://127.0.0.1:" + gateway.getAddress().getPort());
    }

    /** The app reaches the back end again. */
    public void backendBack() {
        System.setProperty("slfaq.server", server.url());
    }

    /** Runs the main looper until the condition holds (network answers arrive on OkHttp's threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A direct request to the back end, for setting up state as another user would. */
    public String api(String path, String token, String... form) throws Exception {
        Request.Builder request = new Request.Builder().url(server.url() + "/index.php/Bbd/" + path);
        if (token != null) request.header("token", token);
        if (form.length > 0) {
            FormBody.Builder body = new FormBody.Builder();
            for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
            request.post(body.build());
        }
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }

    public String tokenOf(String phone) throws Exception {
        return new Gson().fromJson(api("Login/login", null, "phone", phone, "password", PASSWORD), LoginModel.class).data.token;
    }

    /** Logs in as LoginActivity does on success: the back end's answer saved in SLCache. */
    public void loginAs(String phone) throws Exception {
        String json = api("Login/login", null, "phone", phone, "password", PASSWORD);
        SLCache.saveUserInfo(RuntimeEnvironment.getApplication(), new Gson().fromJson(json, LoginModel.class).data);
    }

    /** A back end request as that user, which must succeed; answers its data[0] (e.g. a new discussion's id). */
    public String ok(String path, String phone, String... form) throws Exception {
        CommonModel m = new Gson().fromJson(api(path, tokenOf(phone), form), CommonModel.class);
        assertEquals(path + ": " + m.msg, "ok", m.status);
        return m.data.get(0);
    }

    /** The teacher grabs the question (2) and, when answer is set, answers it (3). */
    public void teacherTakes(String id, boolean answer) throws Exception {
        ok("DiscussTeacher/re_post", TEACHER, "discuss_id", id);
        if (answer) ok("DiscussTeacher/re_post_done", TEACHER, "discuss_parent_id", id, "discuss_content", "老师的解答");
    }

    /** A student's question on the board, brought to the status by the users' own requests. */
    public String postIn(String board, String title, String status) throws Exception {
        String id = ok("DiscussStudent/new_post_done", STUDENT, "discuss_board", board, "discuss_title", title, "discuss_content", title + "的内容");
        if (status.equals("1")) return id;
        teacherTakes(id, !status.equals("2"));
        if (status.equals("4")) ok("DiscussStudent/post_approve", STUDENT, "discuss_parent_id", id);
        if (status.equals("5")) ok("DiscussStudent/post_disapprove", STUDENT, "discuss_parent_id", id);
        if (status.equals("11")) ok("DiscussStudent/re_post_done", STUDENT, "discuss_parent_id", id, "discuss_content", "还是不懂");
        return id;
    }

    /** A question with a picture, then rounds of an answer with one or two pictures and a follow-up without. */
    public String longDiscussion(String title, int rounds) throws Exception {
        String id = ok("DiscussStudent/new_post_done", STUDENT, "discuss_board", "1", "discuss_title", title,
                "discuss_content", title + "的内容", "discuss_image", "img/q.jpg");
        for (int i = 0; i < rounds; i++) {
            ok("DiscussTeacher/re_post", TEACHER, "discuss_id", id);
            ok("DiscussTeacher/re_post_done", TEACHER, "discuss_parent_id", id, "discuss_content", "解答" + i, "discuss_image", i % 2 == 0 ? "img/a.jpg" : "img/a.jpg,img/b.jpg");
            ok("DiscussStudent/re_post_done", STUDENT, "discuss_parent_id", id, "discuss_content", "追问" + i);
        }
        return id;
    }

    /**
     * Scrolls a longDiscussion's list to its end and back, so rows come to holders that other rows
     * used, and checks each time that every row on screen shows only its own pictures: one on the
     * question, one or two by turns on the answers, none on a follow-up.
     */
    public static void scrollThrough(RecyclerView list) {
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        for (int direction : new int[]{1, -1}) {
            while (list.canScrollVertically(direction)) {
                list.scrollBy(0, direction * 100);
            }
            assertRowsShowTheirOwn(list);
        }
    }

    private static void assertRowsShowTheirOwn(RecyclerView list) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder == null) continue;
            int shown = ((ViewGroup) holder.itemView.findViewById(R.id.content_scrollview_linelayout)).getChildCount();
            assertEquals("views in row " + i, i == 0 ? 2 : i % 2 == 1 ? 2 + (i / 2) % 2 : 1, shown);
        }
    }

    /** Title and content of the newest dialog, or "" when none shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof MaterialDialog) || !dialog.isShowing()) return "";
        MaterialDialog md = (MaterialDialog) dialog;
        return md.getTitleView().getText() + "|" + (md.getContentView() == null ? "" : md.getContentView().getText());
    }
}
