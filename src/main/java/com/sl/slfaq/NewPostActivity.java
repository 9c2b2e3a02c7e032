/*
 * Lets a student write a titled question with up to three optional pictures and submit it to the
 * board given by the "boardid" extra. Picture slots are three parallel positions shared by
 * mImageviews and mImgs. A tap records its slot in mCurrentImageviewIndex, and the picker's result
 * lands back in that slot through onActivityResult. Submitting checks the text, uploads the chosen
 * pictures through SlOssHelp, keeps the returned names in mImagNames and only then posts the form
 * with the token from SLCache. Every network callback moves to the UI thread before it touches the
 * loading dialog or the views.
 */
package com.sl.slfaq;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.sl.slfaq.Utils.SLUtils;
import com.sl.slfaq.base.BaseCompatActivity;
import com.sl.slfaq.base.Urls;
import com.sl.slfaq.base.net.SlNetwork;
import com.sl.slfaq.cach.SLCache;
import com.sl.slfaq.model.VcodeModel;
import com.sl.slfaq.oss.SlOssHelp;
import com.zhihu.matisse.Matisse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * A student's new question on the subject passed as "boardid" / "boardname".
 */
public class NewPostActivity extends BaseCompatActivity {
    /**
     * Sent as "discuss_board"; null when the extra is missing.
     */
    private String mBoardId;
    private EditText mTitleEditText;
    private EditText mContentEditText;
    /**
     * Slot (0 to 2) tapped last; the replace/delete dialog and onActivityResult both read it, so
     * it must be set before the picker opens.
     */
    private int mCurrentImageviewIndex;
    /**
     * One entry per slot, null for an empty slot; its size stays 3 because slots are emptied with
     * set(null), never removed.
     */
    private List<Uri> mImgs = new ArrayList<>();
    private List<ImageView> mImageviews = new ArrayList<>();
    /**
     * Names returned by the upload; when it is empty, the post carries no "discuss_image" field.
     */
    private List<String> mImagNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBoardId = getIntent().getStringExtra("boardid");
        setContentView(R.layout.activity_new_post);
        getActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("提问");

        ((TextView) findViewById(R.id.new_post_board_textview)).setText("科目：" + getIntent().getStringExtra("boardname"));
        mTitleEditText = findViewById(R.id.new_post_title_edittext);
        mContentEditText = findViewById(R.id.new_post_content_edittext);
        // The loop fills mImageviews and mImgs in the same order, so index i addresses the same
        // slot in both lists.
        int[] ids = {R.id.new_post_img1, R.id.new_post_img2, R.id.new_post_img3};
        for (int i = 0; i < ids.length; i++) {
            // A final copy of i, so each listener keeps its own slot number.
            final int index = i;
            ImageView imageView = findViewById(ids[i]);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentImageviewIndex = index;
                    imgviewClicked();
                }
            });
            mImageviews.add(imageView);
            // The placeholder keeps mImgs aligned with mImageviews before any picture is chosen.
            mImgs.add(null);
        }
        ((Button) findViewById(R.id.new_post_submit_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkContent();
            }
        });
    }

    public void imgviewClicked() {
        // An empty slot opens the picker directly; a filled slot first asks whether to replace or
        // delete its picture.
        if (mImgs.get(mCurrentImageviewIndex) == null) {
            getPermissions();
            return;
        }
        String[] items = {"换掉这张图片", "删除这张图片"};
        new MaterialDialog.Builder(this)
                .items(items)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Choice 0 reopens the picker for the same slot; choice 1 empties the slot
                        // and puts back the add-picture drawable.
                        if (which == 0) {
                            getPermissions();
                        }
                        if (which == 1) {
                            mImgs.set(mCurrentImageviewIndex, null);
                            mImageviews.get(mCurrentImageviewIndex).setImageDrawable(getDrawable(R.drawable.user_info_add_img));
                        }
                        return false;
                    }
                })
                .show();
    }

    public void checkContent() {
        String msg = null;
        // Only the first missing field is reported: with both fields empty, the dialog asks for
        // the title. A title of only spaces has a nonzero length and passes.
        if (mTitleEditText.getText().toString().length() == 0) {
            msg = "请填写标题";
        } else if (mContentEditText.getText().toString().length() == 0) {
            msg = "请填写内容";
        }
        if (msg != null) {
            new MaterialDialog.Builder(this)
                    .title(msg)
                    .positiveText("ok")
                    .show();
            return;
        }
        submitQuestion();
    }

    public void showFailureDialog(String msg) {
        new MaterialDialog.Builder(this)
                .title("error")
                .content(msg)
                .positiveText("确认").show();
    }

    public void submitQuestion() {
        startLoading();
        // The upload receives mImgs with its null placeholders. Each of the three outcomes is
        // handed on through runOnUiThread, because the dialog and the views may only be touched on
        // the UI thread.
        SlOssHelp.getInstance().uploadImages(mImgs, this, new SlOssHelp.Callback() {
            @Override
            public void onSuccess(final List<String> imgnames) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This already runs on the UI thread, so stopLoading dismisses the dialog
                        // at once, and postQuestion then shows it again for the second request.
                        stopLoading();
                        mImagNames = imgnames;
                        postQuestion();
                    }
                });
            }

            @Override
            public void onFailure(String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        showFailureDialog("上传图片失败，请检查网络，或者询问客服！");
                    }
                });
            }

            // There are no pictures to upload, so the question is posted without images.
            @Override
            public void onNoData() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        mImagNames = new ArrayList<>();
                        postQuestion();
                    }
                });
            }
        });
    }

    public void postQuestion() {
        startLoading();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("discuss_board", mBoardId);
        builder.add("discuss_title", mTitleEditText.getText().toString());
        builder.add("discuss_content", mContentEditText.getText().toString());
        // Example: the names "img/a.jpg" and "img/b.jpg" are sent as "img/a.jpg,img/b.jpg".
        if (mImagNames.size() > 0) {
            builder.add("discuss_image", SLUtils.concanctImageNames(mImagNames));
        }
        // A null token means the request goes out without a "token" header.
        SlNetwork.getInstance().post(Urls.STUDENT_NEW_POST_URL, SLCache.getUserToken(this),
                builder.build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        showFailureDialog("提交失败，请检查你的网络！");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on OkHttp's thread; only the UI work is posted to
                // the main thread.
                String jsonStr = response.body().string();
                final VcodeModel vcodeModel = new Gson().fromJson(jsonStr, VcodeModel.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        // Success needs status "ok" and a msg other than "error"; any other reply
                        // shows the server's msg in the failure dialog.
                        if (vcodeModel.status.equals("ok") && !vcodeModel.msg.equals("error")) {
                            Toast.makeText(NewPostActivity.this, "提问成功", Toast.LENGTH_SHORT).show();
                            // Closes the screen once the question has been accepted.
                            finish();
                        } else {
                            showFailureDialog(vcodeModel.msg);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the base class still delivers camera, video and voice results.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            // The picker allows a single selection, so only the first URI is used. It is shown and
            // stored in the slot that was tapped before the picker opened.
            Uri uri = Matisse.obtainResult(data).get(0);
            mImageviews.get(mCurrentImageviewIndex).setImageURI(uri);
            mImgs.set(mCurrentImageviewIndex, uri);
        }
    }
}
