/*
 * Exercises the screen for a single discussion against the loopback back end. Each test first
 * brings posts to a status through the users' own requests, then logs in as one role and opens the
 * screen. From the setup code the statuses read: 1 posted, 2 grabbed, 3 answered, 4 approved, 5
 * disapproved and 11 asked again. The tests tap the floating and form buttons and wait for the
 * toast or dialog each asynchronous answer produces. They then check the status or replies the
 * back end stored, so each action is judged by what the server recorded and not only by the views.
 */
package com.sl.slfaq;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 7: the discussion screen. */
public class DiscussionTest extends ReplyTestBase {
    @Test
    public void teacherGrabsAndAnswersWithCheckpoints() throws Exception {
        // Status 1: posted on board 1 and not yet grabbed by anyone.
        String id = postIn("1", TITLE, "1");
        loginAs(TEACHER);
        ReplyActivity a = openReply(id, "1");
        // The first child of the first row's box holds the question's content.
        assertEquals(CONTENT, ((TextView) box(a, 0).getChildAt(0)).getText().toString());
        // A teacher on a waiting question sees only the reply button, and the answer form starts
        // closed.
        assertEquals("reply", buttons(a));
        assertFalse(formOpen(a));

        tapFab(a, R.id.post_reply_floatingActionButton_reply);
        waitUntil(() -> "抢单成功，请开始作答".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(formOpen(a));
        // The grab moves the post to status 2 on the server.
        assertEquals("2", statusOnServer(id));

        Button first = a.findViewById(R.id.reply_post_kaodian_btn);
        first.performClick();
        // The first-level checkpoints come from the server; picking index 0 chooses 函数, which the
        // button then shows.
        waitUntil(() -> items().equals("[函数, 几何]"));
        pick(0);
        assertEquals("一级考点：函数", first.getText().toString());
        Button second = a.findViewById(R.id.reply_post_second_kaodian_btn);
        second.performClick();
        // The second-level list depends on the first pick; index 1 chooses 二次函数.
        waitUntil(() -> items().equals("[一次函数, 二次函数]"));
        pick(1);
        assertEquals("二级考点：二次函数", second.getText().toString());

        ((EditText) a.findViewById(R.id.add_answer_edittext)).setText("先求导");
        a.findViewById(R.id.add_answer_submit_btn).performClick();
        waitUntil(() -> dialogText().contains("上传答案成功！"));
        // After a successful upload the answer form closes again.
        assertFalse(formOpen(a));

        JsonObject discussion = onServer(id);
        assertEquals("3", discussion.getAsJsonObject("discuss_parent").get("discuss_status").getAsString());
        JsonObject reply = discussion.getAsJsonArray("volist_children").get(0).getAsJsonObject();
        assertEquals("先求导", reply.get("discuss_content").getAsString());
        // The stored reply carries the ids of both picked checkpoints, not their names.
        assertEquals("1", reply.get("check_point_id").getAsString());
        assertEquals("2", reply.get("check_point_id_2").getAsString());
    }

    @Test
    public void studentAsksAgainApprovesOrDisapproves() throws Exception {
        // There are three separate answered posts because each student action moves its own post
        // to a different status.
        String approved = postIn("1", TITLE, "3");
        String asked = postIn("1", TITLE, "3");
        String rejected = postIn("1", TITLE, "3");
        loginAs(STUDENT);

        ReplyActivity a = openReply(approved, "3");
        assertEquals("add,approve,disapprove", buttons(a));
        tapFab(a, R.id.post_reply_floatingActionButton_approv);
        waitUntil(() -> dialogText().contains("提交成功"));
        // After approval no action button remains.
        assertEquals("", buttons(a));
        assertEquals("4", statusOnServer(approved));
        // The teacher's wallet, read by a direct request, is 500 after the approval.
        assertEquals("500", ok("DiscussTeacher/getUserWallet", TEACHER));

        a = openReply(asked, "3");
        tapFab(a, R.id.post_reply_floatingActionButton_add_ques);
        assertTrue(formOpen(a));
        // The student's follow-up form shows no checkpoint pickers.
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.reply_question_kaodain_layout)).getChildCount());
        ((EditText) a.findViewById(R.id.add_answer_edittext)).setText("为什么要求导？");
        a.findViewById(R.id.add_answer_submit_btn).performClick();
        waitUntil(() -> dialogText().contains("上传答案成功！"));
        // The student's follow-up moves the post to status 11.
        assertEquals("11", statusOnServer(asked));

        a = openReply(rejected, "3");
        tapFab(a, R.id.post_reply_floatingActionButton_dis_approv);
        waitUntil(() -> dialogText().contains("提交成功"));
        assertEquals("5", statusOnServer(rejected));
    }

    @Test
    public void refusedGrabEmptyAnswerAndSecondLevelFirst() throws Exception {
        // The post is on board 3, where this teacher's grab is refused.
        String notMySubject = postIn("3", TITLE, "1");
        loginAs(TEACHER);
        ReplyActivity a = openReply(notMySubject, "1");
        tapFab(a, R.id.post_reply_floatingActionButton_reply);
        waitUntil(() -> dialogText().contains("抢单失败"));
        assertFalse(formOpen(a));
        assertEquals("reply", buttons(a));
        // A refused grab leaves the form closed, the reply button shown and the server status
        // still 1.
        assertEquals("1", statusOnServer(notMySubject));

        String id = postIn("1", TITLE, "1");
        ReplyActivity b = openReply(id, "1");
        tapFab(b, R.id.post_reply_floatingActionButton_reply);
        waitUntil(() -> formOpen(b));
        // Choosing the second level before the first is stopped on the screen with an error
        // dialog.
        b.findViewById(R.id.reply_post_second_kaodian_btn).performClick();
        assertEquals("error|请先选择一级考点", dialogText());
        b.findViewById(R.id.reply_post_kaodian_btn).performClick();
        waitUntil(() -> items().equals("[函数, 几何]"));
        pick(0);
        // The gateway takes over only after the first-level pick, so only the second-level load
        // meets the 502 HTML page.
        gatewayAnswers(502, "<html><body>502 Bad Gateway</body></html>");
        b.findViewById(R.id.reply_post_second_kaodian_btn).performClick();
        waitUntil(() -> dialogText().equals("error|考点数据加载失败"));
        // The back end is restored before the submit, but the empty-content check fires on the
        // screen and no reply reaches the server.
        backendBack();
        b.findViewById(R.id.add_answer_submit_btn).performClick();
        assertEquals("请填写内容|", dialogText());
        assertTrue(formOpen(b));
        assertEquals(0, onServer(id).getAsJsonArray("volist_children").size());
    }

    @Test
    public void scrolledBackRowsShowTheirOwnMedia() throws Exception {
        // Four rounds give nine rows: the question, then answers and follow-ups taking turns.
        String id = longDiscussion(TITLE, 4);
        loginAs(STUDENT);
        // Intent status 11 matches what the last follow-up leaves on the server.
        ReplyActivity a = openReply(id, "11");
        scrollThrough(a.findViewById(R.id.post_detail_reply_recyclerView));
    }

    @Test
    public void buttonsFollowRoleAndServerStatus() throws Exception {
        // These are the expected button sets per server status; LinkedHashMap keeps the order in
        // which the posts are made.
        Map<String, String> teacher = new LinkedHashMap<>();
        teacher.put("2", "reply");
        teacher.put("11", "reply");
        teacher.put("3", "");
        Map<String, String> student = new LinkedHashMap<>();
        student.put("2", "");
        student.put("11", "");
        student.put("4", "");
        for (Map<String, String> role : new Map[]{teacher, student}) {
            loginAs(role == teacher ? TEACHER : STUDENT);
            for (Map.Entry<String, String> e : role.entrySet()) {
                // the intent's status is stale: the loaded post's status decides
                ReplyActivity a = openReply(postIn("1", TITLE, e.getKey()), role == teacher && e.getValue().isEmpty() ? "1" : "3");
                // Example: a teacher on status 3 opens with intent status 1, which shows reply on
                // a fresh post, yet the expected set is empty.
                assertEquals((role == teacher ? "teacher" : "student") + " on " + e.getKey(), e.getValue(), buttons(a));
            }
        }
    }
}
