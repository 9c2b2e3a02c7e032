/*
 * Robolectric tests for answer media. The main test has a teacher attach a camera picture, an
 * album picture, a video and a voice clip to an answer, checks that every stored name fetches back
 * the bytes that were sent, then opens the reply screen to browse, view and play them. A second
 * test drives both recorder screens to their result, and a third checks how SLUtils turns stored
 * names into URLs. Results of started screens are fed back through ShadowActivity, and the main
 * looper is stepped by hand to follow asynchronous playback.
 */
package com.sl.slfaq;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.sl.slfaq.Utils.SLUtils;
import com.sl.slfaq.base.BaseCompatActivity;
import com.sl.slfaq.base.SLVideoActivity;
import com.sl.slfaq.base.SLVoiceActivity;
import com.sl.slfaq.base.SimplePlayer;
import com.sl.slfaq.img.PhotoBrowseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: pictures, video and voice of an answer, and the stored media names they rest on. */
@Config(shadows = AnswerMediaTest.FdImageDecoder.class)
public class AnswerMediaTest extends ReplyTestBase {
    /**
     * ImageView.setImageURI(file:) decodes from a file descriptor; Robolectric's legacy decoder
     * shadow lacks SDK 35's nCreate(fd, length, ...), so it is read as a stream here.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
    public static class FdImageDecoder extends ShadowImageDecoder {
        /**
         * Decodes the descriptor through the shadow's stream decoder; the length and
         * preferAnimation arguments are not used.
         */
        @Implementation(minSdk = 31)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), null, src);
        }
    }

    /**
     * The Robolectric application; its cache directory holds every file these tests create.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        // Granted before each test, covering the camera, recording and album actions the flows
        // below use.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private File file(String name, byte[] bytes) throws Exception {
        // Written into the app cache directory, replacing any file of the same name.
        File f = new File(app.getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    private static Bitmap bitmap() {
        // An 8×8 blank bitmap, used both as the camera result and as the source of the album JPEG.
        return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    }

    private static byte[] get(String url) throws Exception {
        // Fetches with a fresh client and returns the whole body, so assertions can compare exact
        // stored bytes.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    /** The screen the activity started for a result, answered as Android would. */
    private static Intent answerNext(Activity a, int resultCode, Intent result) {
        // Null when nothing was started for a result, which makes next.intent throw and fails the
        // test.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(next.intent, resultCode, result);
        return next.intent;
    }

    @Test
    public void teacherAnswersWithPicturesVideoAndVoice() throws Exception {
        String id = postIn("1", TITLE, "2");
        loginAs(TEACHER);
        ReplyActivity a = openReply(id, "2");
        tapFab(a, R.id.post_reply_floatingActionButton_reply);

        a.findViewById(R.id.add_answer_img1).performClick();
        // The picture slot offers two choices; pick(0) takes the camera, whose result carries the
        // bitmap under "data".
        assertEquals("[拍照, 从相册选择]", items());
        pick(0);
        Intent camera = answerNext(a, Activity.RESULT_OK, new Intent().putExtra("data", bitmap()));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The album picture is a real JPEG file at quality 80, so its upload can be compared byte
        // for byte later.
        File jpeg = new File(app.getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap().compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        a.findViewById(R.id.add_answer_img2).performClick();
        pick(1);
        // The album is started for a result with REQUEST_CODE_CHOOSE, and the file's Uri is fed
        // back by hand as that result.
        ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        assertEquals(BaseCompatActivity.REQUEST_CODE_CHOOSE, album.requestCode);
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));

        // Recorders answer with only a file path; the tiny byte arrays make the later upload check
        // exact.
        File video = file("v.mp4", new byte[]{1, 2, 3, 4});
        a.findViewById(R.id.and_answer_vedio_btn).performClick();
        Intent recorder = answerNext(a, Activity.RESULT_OK, new Intent().putExtra("path", video.getPath()));
        assertEquals(SLVideoActivity.class.getName(), recorder.getComponent().getClassName());
        File voice = file("v.amr", new byte[]{5, 6, 7});
        a.findViewById(R.id.add_answer_voice_btn).performClick();
        recorder = answerNext(a, Activity.RESULT_OK, new Intent().putExtra("path", voice.getPath()));
        assertEquals(SLVoiceActivity.class.getName(), recorder.getComponent().getClassName());
        assertEquals("...", ((Button) a.findViewById(R.id.add_answer_voice_btn)).getText().toString());

        ((TextView) a.findViewById(R.id.add_answer_edittext)).setText("看图和视频");
        a.findViewById(R.id.add_answer_submit_btn).performClick();
        // Uploads run on a background thread, so the test waits for the success dialog instead of
        // checking at once.
        waitUntil(() -> dialogText().contains("上传答案成功！"));

        // The first child of the stored post is the new answer; its media fields hold stored names
        // that SLUtils turns into URLs.
        JsonObject reply = onServer(id).getAsJsonArray("volist_children").get(0).getAsJsonObject();
        List<String> imgs = SLUtils.parseImgsStr(reply.get("discuss_image").getAsString());
        assertEquals(2, imgs.size());
        byte[] photo = get(imgs.get(0));
        // The camera bitmap is re-encoded on the way, so only the JPEG start marker 0xFF 0xD8 is
        // checked, not exact bytes.
        assertTrue(photo.length > 2 && photo[0] == (byte) 0xFF && photo[1] == (byte) 0xD8);
        // The album file must arrive unchanged.
        assertArrayEquals(Files.readAllBytes(jpeg.toPath()), get(imgs.get(1)));
        String videoUrl = SLUtils.parseVideoStr(reply.get("discuss_video").getAsString());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, get(videoUrl));
        assertArrayEquals(new byte[]{5, 6, 7}, get(SLUtils.parseVideoStr(reply.get("discuss_voice").getAsString())));

        a = openReply(id, "3");
        // Children of the answer box in order: text, two pictures, the video player, then the
        // voice button.
        LinearLayout box = box(a, 1);
        assertEquals("看图和视频", ((TextView) box.getChildAt(0)).getText().toString());
        assertTrue(box.getChildAt(1) instanceof ImageView && box.getChildAt(2) instanceof ImageView);
        assertEquals("播放语音 >", ((Button) box.getChildAt(4)).getText().toString());
        // Tapping the second picture opens the browser with the full list, and the pager must open
        // at position 1.
        box.getChildAt(2).performClick();
        Intent browse = shadowOf(a).getNextStartedActivity();
        assertEquals(imgs, browse.getStringArrayListExtra("imgs"));
        PhotoBrowseActivity browser = Robolectric.buildActivity(PhotoBrowseActivity.class, browse).setup().get();
        assertEquals(1, ((ViewPager) browser.findViewById(R.id.photo_browse_viewpager)).getCurrentItem());
        ((StandardGSYVideoPlayer) box.getChildAt(3)).getFullscreenButton().performClick();
        // The inline player's fullscreen button starts SimplePlayer with the same video URL under
        // "vedio_path".
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(SimplePlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(videoUrl, player.getStringExtra("vedio_path"));

        // the tap returns while the voice clip is still being fetched; it plays once prepared
        Button play = (Button) box.getChildAt(4);
        String voiceUrl = SLUtils.parseVideoStr(reply.get("discuss_voice").getAsString());
        // Registers the clip as 1000 ms long with no preparation delay, so the shadow player can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, Uri.parse(voiceUrl)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((created, shadow) -> players.add(shadow));
        play.performClick();
        // Preparation is asynchronous, so right after the tap the player is still PREPARING.
        assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(0).getState());
        // Running the queued main-thread work finishes preparation and starts playback; the button
        // reads "..." while it plays.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("...", play.getText().toString());
        // Two seconds passes the 1000 ms clip, so completion restores the label and shows the end
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("播放语音 >", play.getText().toString());
        assertEquals("语音结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordersReturnTheirMediaFile() {
        // The directory where new media files go; both recorders must return a path inside it.
        File media = SLUtils.createMediaFile().getParentFile();
        for (Class<? extends Activity> screen : Arrays.asList(SLVideoActivity.class, SLVoiceActivity.class)) {
            Activity r = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
            // Both recorder screens use the same button ids, so one loop drives both.
            Button record = r.findViewById(R.id.sl_video_btn);
            record.performClick();
            // The screen's simple name is the assertion message, so a failure names the recorder
            // that broke.
            assertEquals(screen.getSimpleName(), "停止", record.getText().toString());
            record.performClick();
            assertEquals("开始", record.getText().toString());
            // OK must finish the screen with RESULT_OK and the file path under "path".
            r.findViewById(R.id.sl_video_ok_btn).performClick();
            assertTrue(r.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
            File recorded = new File(shadowOf(r).getResultIntent().getStringExtra("path"));
            assertEquals(media, recorded.getParentFile());
        }
    }

    @Test
    public void storedMediaNamesTurnIntoLoadableUrls() {
        // While the tests run, names resolve against the mock server's /oss/ path.
        String oss = server.url() + "/oss/";
        String stored = SLUtils.concanctImageNames(Arrays.asList("img/a.jpg", "img/b.jpg"));
        assertEquals(Arrays.asList(oss + "img/a.jpg", oss + "img/b.jpg"), SLUtils.parseImgsStr(stored));
        assertEquals(oss + "img/a.jpg", SLUtils.parseImgsForFirstImg(stored));
        // Empty segments are dropped: leading and trailing commas leave only img/b.jpg.
        assertEquals(Arrays.asList(oss + "img/b.jpg"), SLUtils.parseImgsStr(",img/b.jpg,"));
        // Empty or null stored strings give null rather than an empty list; parseVideoStr follows
        // the same rule below.
        assertNull(SLUtils.parseImgsStr(""));
        assertNull(SLUtils.parseImgsStr(null));
        assertNull(SLUtils.parseImgsForFirstImg(""));
        assertEquals(oss + "video/v.mp4", SLUtils.parseVideoStr("video/v.mp4"));
        assertNull(SLUtils.parseVideoStr(""));
        assertNull(SLUtils.parseVideoStr(null));
        // With the slfaq.server property cleared, names resolve against SLUtils.OSS_URL itself.
        System.clearProperty("slfaq.server");
        assertEquals(SLUtils.OSS_URL + "voice/v.amr", SLUtils.parseVideoStr("voice/v.amr"));
    }
}
