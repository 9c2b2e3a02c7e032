/*
 * Follows a student who posts a question with a picture. The floating button's subject dialog
 * picks the second subject (board "2"), and NewPostActivity refuses a post without content. With
 * text and an album picture added, the post finishes with a success toast. The test then reads the
 * saved post back from the back end, compares the stored image bytes with the picked file, and
 * pulls the main screen's waiting tab to see the new title.
 */
package com.sl.slfaq;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.sl.slfaq.model.SLPostIndex;
import com.sl.slfaq.model.SLPostListItem;
import com.sl.slfaq.ui.PostListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewPostTest extends QaTestBase {

    /**
     * Returns null unless the newest dialog is a MaterialDialog still on screen, so a dismissed
     * dialog from an earlier step never ends a wait.
     */
    private static MaterialDialog latestMaterialDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    @Test
    public void studentAsksAQuestionWithAPictureOnTheChosenSubject() throws Exception {
        loginAs(STUDENT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the round button offers the subjects once they have loaded
        waitUntil(() -> {
            // Each poll clicks again; the wait ends on the first poll where a showing
            // MaterialDialog exists.
            main.findViewById(R.id.fab).performClick();
            return latestMaterialDialog() != null;
        });
        MaterialDialog subjects = latestMaterialDialog();
        assertEquals("请选择提问的科目：", subjects.getTitleView().getText().toString());
        // Position 1 is the second subject, and the intent it starts carries "2" as boardid; the
        // saved post's board_id is checked against the same "2" later.
        waitUntil(() -> subjects.getRecyclerView().findViewHolderForAdapterPosition(1) != null);
        subjects.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NewPostActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("boardid"));

        NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class, started).setup().get();
        ((EditText) post.findViewById(R.id.new_post_title_edittext)).setText("古诗怎么背");
        post.findViewById(R.id.new_post_submit_btn).performClick();
        // With only a title filled in, submitting shows a validation dialog instead of posting; it
        // is dismissed so later dialog checks see the next one.
        assertEquals("请填写内容|", dialogText());
        latestMaterialDialog().dismiss();

        ((EditText) post.findViewById(R.id.new_post_content_edittext)).setText("有没有好方法？");
        // The storage permission is granted first, so tapping the image slot starts the album
        // chooser directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        post.findViewById(R.id.new_post_img1).performClick();
        ShadowActivity.IntentForResult album = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // the album answers with a content: Uri as a real one does (under Robolectric an
        // ImageView can't show a file: Uri: its ImageDecoder gets no decoder from a descriptor)
        File jpeg = File.createTempFile("pick", ".jpg", post.getCacheDir());
        // An 8x8 JPEG written with ImageIO is enough picture to upload; these exact file bytes are
        // later compared with what the server stores.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Uri picked = Uri.parse("content://album.example/pic/" + jpeg.getName());
        // The supplier opens a new stream each time the resolver opens the Uri, so the activity
        // can read the picture for display and again for upload.
        shadowOf(post.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream(jpeg);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // Delivers the album's answer to the pending request with RESULT_OK and the content Uri as
        // data.
        shadowOf(post).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        post.findViewById(R.id.new_post_submit_btn).performClick();
        // Submitting is asynchronous; the activity finishing signals that the post went through,
        // and only then is the toast read.
        waitUntil(post::isFinishing);
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast());

        // The newest post is at index 0 of the student's index listing; the joined string checks
        // title, content, board and status in one assertion.
        SLPostListItem saved = new Gson().fromJson(api("DiscussStudent/index", tokenOf(STUDENT)), SLPostIndex.class).data.volist.get(0);
        assertEquals("古诗怎么背|有没有好方法？|2|1", saved.discuss_title + "|" + saved.discuss_content + "|" + saved.board_id + "|" + saved.discuss_status);
        // discuss_image is a path served under the test server's /oss/ prefix; try-with-resources
        // closes the response.
        try (Response picture = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/oss/" + saved.discuss_image).build()).execute()) {
            assertArrayEquals(java.nio.file.Files.readAllBytes(jpeg.toPath()), picture.body().bytes());
        }

        // back on the main screen, a pull on the waiting tab shows the new question
        PostListFragment waiting = tab(main, 0);
        pullDown((android.view.View) waiting.refreshLayout);
        // The refresh reloads the tab asynchronously, so the wait retries until exactly this one
        // title is listed.
        waitUntil(() -> titles(waiting).equals(Collections.singletonList("古诗怎么背")));
    }
}
