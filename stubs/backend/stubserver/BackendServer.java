/*
 * Stands in for the app's PHP back end (the .../index.php/Bbd/... paths) and for its object storage
 * (/oss/<name>): servers that can't be had. Written from what the app sends and reads. All state is
 * kept in memory, starting from /seed.json (settings, boards with their checkpoints, accounts).
 * Alone: java -cp <test-classes>:<gson.jar> stubserver.BackendServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static final String API = "/index.php/Bbd/";
    private static final String JSON = "application/json; charset=utf-8";
    // form field -> profile field; the first four for everyone, the rest for teachers
    private static final String[] FIELDS = {"nickname", "user_nickname", "province_id", "user_province", "city_id", "user_city",
            "grade", "user_grade", "subjects", "teacher_subjects", "user_name", "user_name", "teacher_bank_code", "teacher_bank_code",
            "teacher_identity_file", "teacher_identity_file", "teacher_qualified_file", "teacher_qualified_file"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final JsonObject settings;
    private final JsonArray boards;
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>(); // by user_id
    private final Map<String, String> tokens = new HashMap<>(); // token -> user_id
    private final Map<String, String> codes = new HashMap<>(); // phone -> code to check
    private final Map<String, String> sentCodes = new HashMap<>(); // phone -> last code sent
    private final Set<String> validated = new HashSet<>(); // phones whose code checked out
    private final Map<String, Map<String, String>> posts = new LinkedHashMap<>(); // questions and replies by discuss_id
    private final Map<String, Set<String>> messages = new HashMap<>(); // user_id -> discussion ids
    private final List<String> withdrawals = new ArrayList<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Random random = new Random();
    private int lastUserId;
    private int lastPostId;

    private BackendServer(int port) throws IOException {
        JsonObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IOException("seed.json is not on the class path");
            seed = new JsonParser().parse(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
        settings = seed.getAsJsonObject("settings");
        boards = seed.getAsJsonArray("boards");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            Map<String, String> u = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                u.put(f.getKey(), f.getValue().getAsString());
            }
            users.put(u.get("user_id"), u);
            lastUserId = Math.max(lastUserId, Integer.parseInt(u.get("user_id")));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public synchronized String lastCode(String phone) {
        return sentCodes.get(phone);
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Back end stand-in listening on " + s.url() + " (SMS codes are printed here)");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            if (path.startsWith("/oss/")) {
                oss(ex, path.substring(5), body);
                return;
            }
            int at = path.indexOf(API);
            if (at < 0) {
                send(ex, 404, JSON, err("not found"));
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, UTF_8), p);
            }
            String op = path.substring(at + API.length()).replaceAll("/+$", "");
            Object answer;
            synchronized (this) {
                answer = api(op, p, ex.getRequestHeaders().getFirst("token"), ex.getRequestHeaders().getFirst("Host"));
            }
            send(ex, 200, JSON, answer);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, JSON, err("服务器错误"));
        }
    }

    // Object storage: PUT stores the bytes under the name, GET serves them back.
    private synchronized void oss(HttpExchange ex, String name, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        if (method.equals("PUT") && !name.isEmpty()) {
            objects.put(name, body);
            send(ex, 200, JSON, map("status", "ok"));
        } else if (!objects.containsKey(name)) {
            send(ex, 404, JSON, err("no such object"));
        } else {
            String type = name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".png") ? "image/png" : name.endsWith(".mp4")
                    ? "video/mp4" : name.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
            send(ex, 200, type, objects.get(name));
        }
    }

    private static void send(HttpExchange ex, int code, String type, Object answer) throws IOException {
        byte[] bytes = answer == null || answer instanceof byte[] ? (byte[]) answer : GSON.toJson(answer).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes == null || bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (bytes != null) out.write(bytes);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    // Plain ArrayList / LinkedHashMap only: Gson 2.8.5 can't reflect into the JDK's immutable collections.
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static Map<String, Object> ok(String msg, Object data) {
        return map("status", "ok", "msg", msg, "data", data);
    }

    // The reason goes in msg and in data[0]: the app shows one or the other.
    private static Map<String, Object> err(String msg) {
        return map("status", "error", "msg", msg, "data", list(msg));
    }

    private static String v(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null ? "" : s.trim();
    }

    // ---- the back end ----

    private Object api(String op, Map<String, String> p, String token, String host) {
        String phone = v(p, "phone");
        switch (op) {
            case "Login/sendValidateCode": {
                if (!phone.matches("\\d{11}")) return err("手机号不合法");
                String code = String.valueOf(100000 + random.nextInt(900000));
                codes.put(phone, code);
                sentCodes.put(phone, code);
                validated.remove(phone);
                // The code goes only to standard output, and to tests through lastCode, in place
                // of a text message to the phone.
                System.out.println("SMS code for " + phone + ": " + code);
                return ok("", list()); // success: a msg of at most one character
            }
            case "Login/validateUser": {
                if (!codeMatches(phone, v(p, "code"))) return err("验证码错误");
                validated.add(phone);
                return ok("验证成功", list());
            }
            case "Login/registerUser": return register(p);
            case "Login/login": {
                Map<String, String> u = byPhone(phone);
                if (u == null || !u.get("password").equals(v(p, "password"))) return err("手机号或密码错误");
                String t = UUID.randomUUID().toString().replace("-", "");
                tokens.put(t, u.get("user_id"));
                return ok("登录成功", profile(u, t, host));
            }
            case "Login/changePassword": {
                Map<String, String> u = byPhone(phone);
                if (u == null) return err("该手机号未注册");
                if (!codeMatches(phone, v(p, "code"))) return err("验证码错误");
                if (v(p, "password").isEmpty()) return err("请填写新密码");
                u.put("password", v(p, "password"));
                codes.remove(phone);
                validated.remove(phone);
                return ok("密码修改成功", list());
            }
            case "Update/check":
                return ok("", map("version_code", settings.get("version_code").getAsInt(),
                        "version_name", settings.get("version_name").getAsString(),
                        "update_content", settings.get("update_content").getAsString()));
            case "DiscussStudent/getUserBoards": return ok("", boardList(null)); // registration asks without a token
            default: break;
        }
        String role = op.substring(0, Math.max(0, op.indexOf('/')));
        String name = op.substring(op.indexOf('/') + 1);
        if (!role.equals("DiscussStudent") && !role.equals("DiscussTeacher")) return err("未知接口：" + op);
        Map<String, String> me = token == null ? null : users.get(tokens.get(token));
        if (me == null) return err("登录已失效，请重新登录");
        String uid = me.get("user_id");
        boolean teacher = me.get("is_teacher").equals("1");
        // The app asks for checkpoints under DiscussStudent for teachers too, and PostDetailActivity
        // reads a discussion under DiscussStudent whoever is logged in.
        boolean shared = role.equals("DiscussStudent") && Arrays.asList("getCheckpointByBoard",
                "getCheckpoint2ByCheckpoint", "show_post").contains(name);
        if (!shared && role.equals("DiscussTeacher") != teacher) return err("无权访问该接口");
        if (teacher && !shared && !name.equals("changeUserInfo") && !me.get("user_enabled").equals("1")) {
            return err("教师资格尚未通过审核");
        }
        switch (name) {
            case "getTeacherBoards": return ok("", boardList(subjects(me)));
            case "getCheckpointByBoard": {
                JsonObject b = board(v(p, "board_id"));
                if (b == null) return err("科目不存在");
                JsonArray list = new JsonArray();
                for (JsonElement e : b.getAsJsonArray("checkpoints")) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    c.remove("children");
                    list.add(c);
                }
                return ok("", list);
            }
            case "getCheckpoint2ByCheckpoint": {
                JsonObject c = checkpoint(v(p, "checkpoint_id"));
                if (c == null) return err("考点不存在");
                return c.has("children") ? ok("", c.get("children")) : ok("无二级考点", null);
            }
            case "index": return ok("", map("volist", postList(me, teacher, v(p, "discuss_board"), v(p, "search"))));
            case "show_post": {
                Map<String, String> post = question(v(p, "discuss_id"));
                if (post == null) return err("问题不存在");
                List<Object> children = list();
                for (Map<String, String> r : posts.values()) {
                    if (r.get("discuss_parent_id").equals(post.get("discuss_id"))) children.add(r);
                }
                return ok("", map("discuss_parent", post, "volist_children", children));
            }
            case "new_post_done": {
                if (board(v(p, "discuss_board")) == null) return err("请选择科目");
                if (v(p, "discuss_title").isEmpty() || v(p, "discuss_content").isEmpty()) return err("请填写标题和内容");
                Map<String, String> post = newPost("0", v(p, "discuss_board"), uid, v(p, "discuss_title"), p);
                post.put("discuss_status", "1");
                return ok("提问成功", list(post.get("discuss_id")));
            }
            case "re_post": {
                Map<String, String> post = question(v(p, "discuss_id"));
                if (post == null) return err("问题不存在");
                if (!open(post, uid, subjects(me))) return err("该问题已被抢答或不可抢答");
                post.put("teacher_id", uid);
                change(post, "2");
                return ok("抢单成功", list(post.get("discuss_id")));
            }
            case "re_post_done": {
                // teacher: answers the question he grabbed (2 -> 3); student: asks again after an answer (3 -> 11)
                Map<String, String> post = question(v(p, "discuss_parent_id"));
                if (post == null) return err("问题不存在");
                if (!post.get("discuss_status").equals(teacher ? "2" : "3") || !uid.equals(post.get(teacher ? "teacher_id" : "user_id"))) {
                    return err(teacher ? "请先抢答该问题" : "当前状态不能追问");
                }
                if (v(p, "discuss_content").isEmpty()) return err("请填写内容");
                String cp = v(p, "check_point_id");
                String cp2 = v(p, "check_point_id_2");
                JsonObject c = find(board(post.get("board_id")).getAsJsonArray("checkpoints"), "check_point_id", cp);
                if (!cp.isEmpty() && c == null) return err("考点不属于该科目");
                if (!cp2.isEmpty() && (c == null || find(c.getAsJsonArray("children"), "check_point_id", cp2) == null)) {
                    return err("二级考点不属于该一级考点");
                }
                Map<String, String> reply = newPost(post.get("discuss_id"), post.get("board_id"), uid, post.get("discuss_title"), p);
                reply.put("check_point_id", cp);
                reply.put("check_point_id_2", cp2);
                change(post, teacher ? "3" : "11");
                return ok("提交成功", list(reply.get("discuss_id")));
            }
            case "post_approve":
            case "post_disapprove": {
                Map<String, String> post = question(v(p, "discuss_parent_id"));
                if (post == null || !uid.equals(post.get("user_id")) || !post.get("discuss_status").equals("3")) {
                    return err("当前状态不能评价");
                }
                boolean approve = name.equals("post_approve");
                if (approve) {
                    Map<String, String> t = users.get(post.get("teacher_id"));
                    t.put("user_wallet", String.valueOf(Long.parseLong(t.get("user_wallet")) + settings.get("price_cents").getAsLong()));
                }
                change(post, approve ? "4" : "5");
                return ok("提交成功", list(post.get("discuss_id")));
            }
            case "getUserUnReviewedPost": {
                // student: own questions; teacher: the questions he took. 3 = not reviewed yet, 5 = not passed
                int notReviewed = 0;
                int notPassed = 0;
                for (Map<String, String> post : posts.values()) {
                    if (uid.equals(post.get(teacher ? "teacher_id" : "user_id")) && post.get("discuss_parent_id").equals("0")) {
                        notReviewed += post.get("discuss_status").equals("3") ? 1 : 0;
                        notPassed += post.get("discuss_status").equals("5") ? 1 : 0;
                    }
                }
                return ok("", map("notReviewed", String.valueOf(notReviewed), "notPassed", String.valueOf(notPassed)));
            }
            case "getUserNewMessage": {
                Set<String> ids = messages.remove(uid);
                return ok("", ids == null ? list() : new ArrayList<>(ids));
            }
            case "getUserWallet": return ok("", list(me.get("user_wallet")));
            case "requestGetMoney": {
                withdrawals.add(now() + " user " + uid + " asks for " + me.get("user_wallet") + " cents");
                System.out.println("Withdrawal request: " + withdrawals.get(withdrawals.size() - 1));
                return ok("申请已提交", list(me.get("user_wallet")));
            }
            case "changeUserInfo": {
                int changed = 0;
                for (int i = 0; i < FIELDS.length; i += 2) {
                    if (p.containsKey(FIELDS[i]) && (i < 8 || teacher)) {
                        me.put(FIELDS[i + 1], v(p, FIELDS[i]));
                        changed++;
                    }
                }
                return changed == 0 ? err("没有要修改的信息") : ok("修改成功", profile(me, token, host));
            }
            default: return err("未知接口：" + op);
        }
    }

    private boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone));
    }

    private Object register(Map<String, String> p) {
        String phone = v(p, "phone");
        if (!validated.contains(phone)) return err("请先验证手机号");
        if (byPhone(phone) != null) return err("该手机号已注册");
        boolean teacher = v(p, "is_teacher").equals("1");
        for (String k : new String[]{"password", "nickname", "province_id", "city_id"}) {
            if (v(p, k).isEmpty()) return err("请填写完整信息");
        }
        if (teacher) {
            for (String s : v(p, "subjects").split(",")) {
                if (board(s) == null) return err("请选择科目");
            }
            for (String k : new String[]{"user_name", "teacher_bank_code", "teacher_identity_file", "teacher_qualified_file"}) {
                if (v(p, k).isEmpty()) return err("请填写完整的教师信息");
            }
        }
        Map<String, String> u = new LinkedHashMap<>();
        u.put("user_id", String.valueOf(++lastUserId));
        u.put("user_mobile", phone);
        u.put("is_teacher", teacher ? "1" : "0");
        u.put("user_enabled", teacher ? "0" : "1"); // a new teacher waits for review
        u.put("teacher_not_pass_text", "");
        u.put("user_wallet", "0");
        u.put("password", v(p, "password"));
        for (int i = 0; i < FIELDS.length; i += 2) {
            u.put(FIELDS[i + 1], i < 8 || teacher ? v(p, FIELDS[i]) : "");
        }
        users.put(u.get("user_id"), u);
        validated.remove(phone);
        codes.remove(phone);
        return ok(teacher ? "注册成功，请等待审核" : "注册成功", list(u.get("user_id")));
    }

    private Map<String, String> byPhone(String phone) {
        for (Map<String, String> u : users.values()) {
            if (u.get("user_mobile").equals(phone)) return u;
        }
        return null;
    }

    // LoginModelData: the profile without the password, plus the token; the two teacher pictures,
    // which the app hands straight to Glide, as URLs of this server's object storage.
    private Map<String, String> profile(Map<String, String> u, String token, String host) {
        Map<String, String> d = new LinkedHashMap<>(u);
        d.remove("password");
        d.put("token", token);
        for (String k : new String[]{"teacher_identity_file", "teacher_qualified_file"}) {
            String name = d.get(k);
            if (!name.isEmpty() && !name.startsWith("http") && host != null) d.put(k, "http://" + host + "/oss/" + name);
        }
        return d;
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static List<String> subjects(Map<String, String> teacher) {
        return Arrays.asList(teacher.get("teacher_subjects").split(","));
    }

    private List<Object> boardList(List<String> only) {
        List<Object> list = list();
        for (JsonElement e : boards) {
            JsonObject b = e.getAsJsonObject();
            if (only == null || only.contains(str(b, "board_id"))) {
                list.add(map("board_id", str(b, "board_id"), "board_name", str(b, "board_name")));
            }
        }
        return list;
    }

    private JsonObject board(String id) {
        return find(boards, "board_id", id);
    }

    private JsonObject checkpoint(String id) {
        for (JsonElement b : boards) {
            JsonObject c = find(b.getAsJsonObject().getAsJsonArray("checkpoints"), "check_point_id", id);
            if (c != null) return c;
        }
        return null;
    }

    private static JsonObject find(JsonArray array, String key, String id) {
        for (JsonElement e : array == null ? new JsonArray() : array) {
            if (str(e.getAsJsonObject(), key).equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private Map<String, String> question(String id) {
        Map<String, String> post = posts.get(id);
        return post != null && post.get("discuss_parent_id").equals("0") ? post : null;
    }

    // Open to this teacher: in one of his subjects, waiting (1 or 11) and not held by another teacher.
    private static boolean open(Map<String, String> post, String uid, List<String> subjects) {
        String status = post.get("discuss_status");
        String holder = post.get("teacher_id");
        return subjects.contains(post.get("board_id")) && (status.equals("1") || status.equals("11"))
                && (holder.isEmpty() || holder.equals(uid));
    }

    // Student: his own questions. Teacher: the open ones and those he took. Board "0" or none = all. Newest first.
    private List<Map<String, String>> postList(Map<String, String> me, boolean teacher, String board, String search) {
        String uid = me.get("user_id");
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> post : posts.values()) {
            boolean mine = teacher ? uid.equals(post.get("teacher_id")) || open(post, uid, subjects(me)) : uid.equals(post.get("user_id"));
            if (post.get("discuss_parent_id").equals("0") && mine
                    && (board.isEmpty() || board.equals("0") || board.equals(post.get("board_id")))
                    && (post.get("discuss_title").contains(search) || post.get("discuss_content").contains(search))) {
                list.add(post);
            }
        }
        Collections.reverse(list);
        return list;
    }

    private Map<String, String> newPost(String parentId, String boardId, String uid, String title, Map<String, String> p) {
        Map<String, String> post = new LinkedHashMap<>();
        post.put("discuss_id", String.valueOf(++lastPostId));
        post.put("discuss_parent_id", parentId);
        post.put("board_id", boardId);
        post.put("user_id", uid);
        post.put("teacher_id", "");
        post.put("discuss_title", title);
        for (String k : new String[]{"discuss_content", "discuss_image", "discuss_video", "discuss_voice"}) {
            post.put(k, v(p, k));
        }
        post.put("check_point_id", "");
        post.put("check_point_id_2", "");
        post.put("discuss_status", "");
        post.put("discuss_time", now());
        posts.put(post.get("discuss_id"), post);
        return post;
    }

    // Every change of a question leaves its owner a message (the discussion id), handed out once.
    private void change(Map<String, String> post, String status) {
        post.put("discuss_status", status);
        messages.computeIfAbsent(post.get("user_id"), k -> new LinkedHashSet<>()).add(post.get("discuss_id"));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
