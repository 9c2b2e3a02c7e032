/*
 * Covers PostDetailActivity, which loads a discussion from the "discuss_id" extra and titles
 * itself with the question. It lists the question and its replies, puts the question's picture in
 * the first row after its text, and reloads on a pull. A long discussion checks that rows scrolled
 * back into view show their own pictures. A gateway answer without data must not stop a later pull
 * from loading the post.
 */
package com.sl.slfaq;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PostDetailTest extends QaTestBase {

    @Test
    public void showsThePostWithItsPictureAndRepliesAndAPullReloads() throws Exception {
        // The question is created through the API with discuss_image set, so the first row has a
        // picture to show.
        String id = ok("DiscussStudent/new_post_done", STUDENT, "discuss_board", "1", "discuss_title", "二次函数",
                "discuss_content", "顶点怎么求？", "discuss_image", "img/q.jpg");
        teacherTakes(id, true);
        loginAs(STUDENT);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("discuss_id", id);
        PostDetailActivity activity = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.post_detail_recyclerView);
        // Two items are the question and the single teacher answer; titles binds each row in a
        // fresh holder, so rows off screen are read too.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("二次函数", activity.getTitle().toString());
        assertEquals(Arrays.asList("顶点怎么求？", "老师的解答"), titles(list, R.id.content_textview));

        // the question's picture goes after its content text, which still shows
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        ViewGroup content = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content_scrollview_linelayout);
        // Exactly two children are expected: the content text, then the image. A third would mean
        // the picture had been added twice.
        assertEquals(2, content.getChildCount());
        assertEquals("顶点怎么求？", ((TextView) content.getChildAt(0)).getText().toString());
        assertTrue(content.getChildAt(1) instanceof ImageView);

        // The reply is posted through the API behind the screen's back, so only the pull can bring
        // it in.
        ok("DiscussStudent/re_post_done", STUDENT, "discuss_parent_id", id, "discuss_content", "还是不懂");
        pullDown((View) activity.refreshLayout);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("顶点怎么求？", "老师的解答", "还是不懂"), titles(list, R.id.content_textview));
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        // After the reload the first row still has two children, so rebinding it does not append
        // the picture again.
        assertEquals(2, ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.content_scrollview_linelayout)).getChildCount());
    }

    @Test
    public void scrolledBackRowsShowTheirOwnPictures() throws Exception {
        String id = longDiscussion("长讨论", 8);
        loginAs(STUDENT);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("discuss_id", id);
        PostDetailActivity activity = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.post_detail_recyclerView);
        // The wait for the full item count comes first, so scrollThrough walks every row.
        waitUntil(() -> list.getAdapter().getItemCount() == 17);
        scrollThrough(list);
    }

    @Test
    public void aPullAfterAnAnswerWithoutDataLoadsThePost() throws Exception {
        String id = postIn("1", "二次函数", "1");
        loginAs(STUDENT);
        // The gateway answers 200 with an error status and no data, and the screen opens on that
        // answer.
        gatewayAnswers(200, "{\"status\":\"error\",\"msg\":\"登录已失效，请重新登录\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("discuss_id", id);
        PostDetailActivity activity = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.post_detail_recyclerView);
        // backendBack restores the real back end before any pull.
        backendBack();
        // Pulls repeat inside the wait until one lands and the list holds the single question.
        waitUntil(() -> {
            pullDown((View) activity.refreshLayout);
            return list.getAdapter().getItemCount() == 1;
        });
    }
}
