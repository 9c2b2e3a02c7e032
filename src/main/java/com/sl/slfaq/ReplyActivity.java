/*
 * Shows one discussion thread, its parent post followed by its replies, and lets the current user
 * answer it, choose first- and second-level checkpoints, or approve or disapprove it. Which of
 * these actions are offered depends on whether the cached user is a teacher and on the post's
 * status. getPostDetail fills the list that the adapter shares, then refreshDataFinish sets the
 * title and builds the floating menu for that status. An answer holds text, up to three images,
 * one video and one voice clip; submitQuestion uploads the media, then postQuestion sends the
 * form. Network callbacks arrive off the main thread and pass all view work to runOnUiThread.
 */
package com.sl.slfaq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.sl.slfaq.Utils.SLUtils;
import com.sl.slfaq.base.BaseCompatActivity;
import com.sl.slfaq.base.Config;
import com.sl.slfaq.base.SLVedioActivity;
import com.sl.slfaq.base.SimplePlayer;
import com.sl.slfaq.base.net.SlNetwork;
import com.sl.slfaq.cach.SLCache;
import com.sl.slfaq.img.PhotoBrowseActivity;
import com.sl.slfaq.model.CheckPoint2DataModel;
import com.sl.slfaq.model.CheckPoint2Model;
import com.sl.slfaq.model.CheckPointDataModel;
import com.sl.slfaq.model.CheckPointModel;
import com.sl.slfaq.model.CommonModel;
import com.sl.slfaq.model.SLPostDetail;
import com.sl.slfaq.model.SLPostListItem;
import com.sl.slfaq.model.VcodeModel;
import com.sl.slfaq.oss.SlOssHelp;
import com.zhihu.matisse.Matisse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Holds the state for the one discussion id received through the intent. Every network request in
 * this activity sends the cached user token, and most of the fields below are shared by the click
 * handlers and the network callbacks.
 */
public class ReplyActivity extends BaseCompatActivity {
    public static final String TAG = "ReplyActivity";
    public RefreshLayout refreshLayout;

    /**
     * Read from the intent extra discuss_id. It is sent as discuss_id or discuss_parent_id in each
     * request about this thread.
     */
    private String mDiscussId;
    /**
     * Starts as the intent's discuss_status. Each successful load overwrites it with the parent
     * post's status, and that is the value initFabtn reads.
     */
    private String mDiscussStatus;

    private PostReplyRecycleAdapter mRecyclerAdapter;
    public RecyclerView mRecyclerView;
    /**
     * The same list object the adapter holds. After a non-empty load, index 0 is the parent post
     * and replies follow in the order the server sent them.
     */
    private List<SLPostListItem> slPostList;

    /**
     * The menu and its four buttons are looked up in initFabtn, so they are null until the first
     * successful load. closeFab and openFab use replyFabtn and rely on that load having happened.
     */
    private FloatingActionsMenu replyFabtn;
    private FloatingActionButton fabReplyBtn;
    private FloatingActionButton fabAddQuesBtn;
    private FloatingActionButton fabApprovBtn;
    private FloatingActionButton fabDisApproveBtn;
    CardView addLinearLayout;
    private EditText mAnswerContentEditText;
    private ImageView mAnswerImageview;
    private ImageView mAnswerImageview2;
    private ImageView mAnswerImageview3;
    private Button mAnswerSubmitBtn;
    Button mKaodianSelectBtn;
    Button mKaodianSelectBtn2;
    ImageView mVedioView;
    Button mVoiceView;
    /**
     * The last picker result. Only its first Uri is used.
     */
    List<Uri> mSelected;

    /**
     * The slot (0, 1 or 2) of the image view tapped last. The photo callback and onActivityResult
     * write into this slot, so it must be set before the camera or picker starts.
     */
    private int mCurrentImageviewIndex;

    /**
     * Set by closeFab and cleared by openFab. While it is true, the add-question button does
     * nothing.
     */
    private Boolean isFabClicked2AnswerQuestion = false;
    /**
     * Three fixed slots that run parallel to mImageviews, with null meaning empty. The list keeps
     * size 3 because slots are only replaced with set and never removed.
     */
    List<Uri> mImgs = new ArrayList<>();
    private List<ImageView> mImageviews = new ArrayList<>();
    /**
     * Names returned by the upload for the images. postQuestion joins them into discuss_image only
     * when at least one exists.
     */
    private List<String> mImagNames = new ArrayList<>();
    /**
     * Local paths of the recorded voice clip and the chosen video, null when there is none. The
     * matching button handlers branch on null to choose between capturing and showing the options
     * dialog.
     */
    String mVoicePath;
    String mVedioPath;
    /**
     * Upload names of the voice clip and video, filled by submitQuestion's success callback.
     * postQuestion sends each one only when it is not null.
     */
    String mVoiceName;
    String mVedioName;

    /**
     * Checkpoint ids chosen in the two dialogs. The second is cleared whenever the first changes
     * to a different id, and postQuestion sends each only when it is set.
     */
    String selectCheckPointId;
    String selectCheckPoint2Id;

    LinearLayout mVedioLinearLayout;
    LinearLayout mVoicelinearLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDiscussId = getIntent().getStringExtra("discuss_id");
        mDiscussStatus = getIntent().getStringExtra("discuss_status");
        setContentView(R.layout.activity_reply);
        getActionBar();
        // requireNonNull throws here if the theme provides no support action bar, rather than
        // failing on the next line.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The list and adapter must exist before getPostDetail, whose callback clears and refills
        // slPostList. initAddAnswerView must run before closeAnswerView, which resizes the card
        // that initAddAnswerView looks up.
        this.initRecyclerView();
        this.initAddAnswerView();
        this.closeAnswerView();
        this.getPostDetail(mDiscussId);
    }

    private void initRecyclerView() {
        mRecyclerView = findViewById(R.id.post_detail_reply_recyclerView);
        slPostList = new ArrayList<>();

        // The adapter keeps a reference to slPostList itself. Later clear and add calls in the
        // activity therefore show up after notifyDataSetChanged, without a new list being handed
        // over.
        mRecyclerAdapter = new PostReplyRecycleAdapter(this, slPostList);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    private void initAddAnswerView() {
        this.addLinearLayout = findViewById(R.id.add_answer_linearlayout);
        this.mAnswerContentEditText = findViewById(R.id.add_answer_edittext);
        this.mAnswerImageview = findViewById(R.id.add_answer_img1);
        this.mAnswerImageview2 = findViewById(R.id.add_answer_img2);
        this.mAnswerImageview3 = findViewById(R.id.add_answer_img3);
        this.mAnswerSubmitBtn = findViewById(R.id.add_answer_submit_btn);
        // Clearing first leaves exactly three views and three slots, in the order slot 0, 1, 2
        // that the click listeners below assume.
        this.mImageviews.clear();
        this.mImageviews.add(this.mAnswerImageview);
        this.mImageviews.add(this.mAnswerImageview2);
        this.mImageviews.add(this.mAnswerImageview3);

        this.mImgs.clear();
        // null marks an empty slot: imgviewClicked opens the camera for null and offers replace or
        // delete otherwise.
        this.mImgs.add(null);
        this.mImgs.add(null);
        this.mImgs.add(null);


        // Each listener records its slot index before calling imgviewClicked, which reads that
        // index.
        this.mAnswerImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentImageviewIndex = 0;
                imgviewClicked();

            }
        });
        this.mAnswerImageview2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentImageviewIndex = 1;
                imgviewClicked();

            }
        });
        this.mAnswerImageview3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentImageviewIndex = 2;
                imgviewClicked();

            }
        });
        // Submission goes through checkContent, which requires non-empty text before any upload
        // starts.
        this.mAnswerSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkContent();
            }
        });
        this.mKaodianSelectBtn = findViewById(R.id.reply_post_kaodian_btn);
        this.mKaodianSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kaodianBtnClicked();
            }
        });
        this.mKaodianSelectBtn2 = findViewById(R.id.reply_post_second_kaodian_btn);
        this.mKaodianSelectBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondKaodianBtnClicked();
            }
        });

        this.mVedioView = findViewById(R.id.and_answer_vedio_btn);
        this.mVedioView.setClickable(true);
        this.mVedioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vedioBtnClicked();
            }
        });
        this.mVoiceView = findViewById(R.id.add_answer_voice_btn);
        this.mVoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceBtnClicked();
            }
        });
    }

    /**
     * An empty slot goes straight to takeNewPhoto. A filled slot opens a dialog: item 0 replaces
     * the picture in the same slot, and item 1 nulls the slot and restores the add-image drawable
     * so the slot looks empty again.
     */
    public void imgviewClicked() {
        if (this.mImgs.get(this.mCurrentImageviewIndex) == null) {
            this.takeNewPhoto();
            return;
        }

            String[] items = {"换掉这张图片", "删除这张图片"};

            new MaterialDialog.Builder(this)
                    .items(items)
                    .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            if (which == 0) {
                                takeNewPhoto();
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
    /**
     * With no video held, the chooser opens directly. Otherwise item 0 previews the local file in
     * SLVedioActivity through PATH_KEY, item 1 replaces it through takeNewVedio, and item 2 clears
     * mVedioPath so neither the dialog nor the upload sees a video.
     */
    public void vedioBtnClicked() {
        if (this.mVedioPath == null) {
            this.takeNewVedio();
            return;
        }
        String[] items = {"预览","更换视频", "删除视频"};

        new MaterialDialog.Builder(this)
                .items(items)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (which == 0) {
                            Intent intent = new Intent(ReplyActivity.this, SLVedioActivity.class);
                            intent.putExtra(SLVedioActivity.PATH_KEY, mVedioPath);
                            startActivity(intent);
                        }
                        if (which == 1) {
                            takeNewVedio();
                        }
                        if (which == 2) {
                            mVedioPath = null;
                            mVedioView.setImageDrawable(getDrawable(R.drawable.user_info_add_img));
                        }
                        return false;
                    }
                })
                .show();
    }

    /**
     * With no clip held, recording starts at once. Otherwise item 0 records again, overwriting
     * mVoicePath on success, and item 1 nulls the path and restores the empty button look.
     */
    public void voiceBtnClicked() {
        if (this.mVoicePath == null) {
            this.takeNewVoice();
            return;
        } else {
            String[] items = {"重新录音", "删除录音"};

            new MaterialDialog.Builder(this)
                    .items(items)
                    .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            if (which == 0) {
                                takeNewVoice();
                            }
                            if (which == 1) {
                                mVoicePath = null;
                                mVoiceView.setBackgroundResource(R.drawable.user_info_add_img);
                                mVoiceView.setText("");
                            }
                            return false;
                        }
                    })
                    .show();
        }
    }

    /**
     * getPhoto reports back through this callback. On success the image is shown in, and stored
     * into, whichever slot mCurrentImageviewIndex names at the time the callback runs.
     */
    public void takeNewPhoto() {
        this.getPhoto(new PhotoCallBack() {
            @Override
            public void takePhotoSuccess(Uri uri) {
                mImageviews.get(mCurrentImageviewIndex).setImageURI(uri);
                mImgs.set(mCurrentImageviewIndex, uri);

            }

            @Override
            public void takePhotoFailure() {
                Toast.makeText(getApplicationContext(), "拍照失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Keeps the path for the upload and shows a frame decoded from the file as the video button's
     * thumbnail.
     */
    public void takeNewVedio() {
        this.getVedio(new VedioCallBack() {
            @Override
            public void takeVedioSuccess(String path) {
                mVedioPath = path;
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(path);
                // getFrameAtTime with no time argument lets the retriever choose the frame, and
                // the bitmap is used as it is.
                Bitmap bitmap = media.getFrameAtTime();
                mVedioView.setImageBitmap(bitmap);
                // release is declared to throw IOException, which is why it needs the catch. It
                // runs only after the frame has been taken.
                try {
                    media.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void takeVedioFailure() {
                Toast.makeText(getApplicationContext(), "获取视频失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void takeNewVoice() {
        this.getVoice(new VoiceCallBack() {
            @Override
            public void takeVoiceSuccess(String path) {
                mVoicePath = path;
                // Removing the add-image background and showing text marks that a clip is held.
                // The failure branch restores the empty look and nulls the path, so the next tap
                // records again.
                mVoiceView.setBackground(null);
                mVoiceView.setText("...");
            }

            @Override
            public void takeVoiceFailure() {
                mVoicePath = null;
                mVoiceView.setBackgroundResource(R.drawable.user_info_add_img);
                mVoiceView.setText("");
                Toast.makeText(getApplicationContext(), "获取语音失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the first-level checkpoints for the board of the parent post, which getPostDetail
     * places at index 0, so this relies on a completed load. A network failure shows a dialog with
     * a fixed message, an ok reply opens showCheckPoints, and a body that cannot be parsed falls
     * into the catch and shows the failure dialog.
     */
    public void kaodianBtnClicked() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("board_id", slPostList.get(0).board_id);

                this.startLoading();
                SlNetwork.getInstance().post("https://api.example/index.php/Bbd/DiscussStudent/getCheckpointByBoard",
                        SLCache.getUserToken(ReplyActivity.this),
                        builder.build(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: failure");
                        ReplyActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VcodeModel vcodeModel = new VcodeModel();
                                vcodeModel.msg = "考点数据加载失败，请检查你的网络！";
                                stopLoading();
                                submitQuestionFailureDialog(vcodeModel);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d(TAG, "onResponse: success");
                        // string() reads the whole body on the network thread, before anything is
                        // handed to the main thread.
                        String jsonStr = response.body().string();
                        Gson gson = new Gson();
                        try {
                            // model is final so that the Runnable below can capture it.
                            final CheckPointModel model = gson.fromJson(jsonStr, CheckPointModel.class);

                            ReplyActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopLoading();
                                    // If the server answers with an empty body or a non-ok status,
                                    // loading stops and no dialog is shown.
                                    if (model != null && model.status.equals("ok") && !model.msg.equals("error")) {
                                        showCheckPoints(model.data);

                                    }
                                }
                            });
                        } catch (Exception e) {
                            ReplyActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    VcodeModel vcodeModel = new VcodeModel();
                                    stopLoading();
                                    submitQuestionFailureDialog(vcodeModel);
                                }
                            });

                        }
                    }
                });
    }
    /**
     * Requires a first-level choice: with selectCheckPointId null, it only shows a prompt and
     * sends nothing. Otherwise the chosen id is posted as checkpoint_id, and an ok reply opens
     * showCheckPointsSecond with the returned list.
     */
    public void secondKaodianBtnClicked() {

        if ( selectCheckPointId == null) {
            new MaterialDialog.Builder(this)
                    .title("error")
                    .content("请先选择一级考点")
                    .positiveText("确认").show();
            return;
        }
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("checkpoint_id", selectCheckPointId);

                this.startLoading();
                SlNetwork.getInstance().post("https://api.example/index.php/Bbd/DiscussStudent/getCheckpoint2ByCheckpoint",
                        SLCache.getUserToken(ReplyActivity.this),
                        builder.build(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: failure");
                        ReplyActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VcodeModel vcodeModel = new VcodeModel();
                                vcodeModel.msg = "考点数据加载失败，请检查你的网络！";
                                // This code already runs on the main thread, so the inner
                                // runOnUiThread runs its action at once.
                                ReplyActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopLoading();
                                        submitQuestionFailureDialog(vcodeModel);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d(TAG, "onResponse: success");
                        String jsonStr = response.body().string();
                        Gson gson = new Gson();
                        try {
                            final CheckPoint2Model model = gson.fromJson(jsonStr, CheckPoint2Model.class);

                            ReplyActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopLoading();
                                    if (model != null && model.status.equals("ok") && !model.msg.equals("error")) {
                                        showCheckPointsSecond(model.data);

                                    }
                                }
                            });
                        } catch (Exception e) {
                            ReplyActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    VcodeModel vcodeModel = new VcodeModel();
                                    vcodeModel.msg = "考点数据加载失败";
                                    stopLoading();
                                    submitQuestionFailureDialog(vcodeModel);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * The labels are built in the same order as the models, so the index which that the dialog
     * reports maps straight back into checkPointDataModels. Passing -1 opens the dialog with
     * nothing preselected.
     */
    public void showCheckPoints(final List<CheckPointDataModel> checkPointDataModels) {
        final List<String> items = new ArrayList<>();
        for (CheckPointDataModel model :
             checkPointDataModels) {
            items.add(model.check_point_desc);
        }


            new MaterialDialog.Builder(this)
                    .items(items)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            // A second-level checkpoint belongs to the first level it was picked under.
                            if (!checkPointDataModels.get(which).check_point_id.equals(selectCheckPointId)) {
                                // For example, with selectCheckPointId "5", picking an entry whose
                                // id is "5" keeps the second-level choice. Picking id "7" clears
                                // it and resets the second button's label.
                                selectCheckPoint2Id = null;
                                mKaodianSelectBtn2.setText("选择二级考点");
                            }
                            selectCheckPointId = checkPointDataModels.get(which).check_point_id;
                            mKaodianSelectBtn.setText("一级考点：" + checkPointDataModels.get(which).check_point_desc);
                            return true;
                            }
                    })
                    .show();
    }

    /**
     * A null data list gets only a notice and no choice dialog. Otherwise, as in showCheckPoints,
     * the chosen index maps to the model at the same position. Picking stores that entry's
     * check_point_id as selectCheckPoint2Id and shows its check_point_2_desc on the second button.
     */
    public void showCheckPointsSecond(final List<CheckPoint2DataModel> checkPointDataModels) {

        if(checkPointDataModels == null) {
            new MaterialDialog.Builder(this)
                    .content("无二级考点")

                    .positiveText("ok").show();
            return;
        }
        final List<String> items = new ArrayList<>();
        for (CheckPoint2DataModel model :
                checkPointDataModels) {
            items.add(model.check_point_2_desc);
        }


        new MaterialDialog.Builder(this)
                .items(items)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        selectCheckPoint2Id = checkPointDataModels.get(which).check_point_id;
                        mKaodianSelectBtn2.setText("二级考点：" + checkPointDataModels.get(which).check_point_2_desc);
                        return true;
                    }
                })
                .show();
    }

    /**
     * Hides the answer card by giving it 0 by 0 layout params instead of changing its visibility.
     * openAnswerView undoes this by restoring full width and wrapped height.
     */
    private void closeAnswerView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        this.addLinearLayout.setLayoutParams(params);
    }

    /**
     * With isVie false, the layout with id reply_question_kaodain_layout is emptied, and nothing
     * here puts its children back, so a later call with true cannot restore them. The margins are
     * in pixels, which is the unit setMargins takes.
     */
    private void openAnswerView(boolean isVie) {
        if (!isVie) {
            LinearLayout linearLayout = findViewById(R.id.reply_question_kaodain_layout);
            linearLayout.removeAllViews();
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(8, 20, 8, 8);
        this.addLinearLayout.setLayoutParams(params);
    }

    public void getPostDetail(String discussId) {
        this.startLoading();
        String prex;
        // Teachers and students call the same show_post action under different prefixes chosen
        // from the cached role. The id is appended as the discuss_id query parameter.
        if (SLCache.getIsTeacher(this)) {
            prex = "https://api.example/index.php/Bbd/DiscussTeacher/";
        } else {
            prex = "https://api.example/index.php/Bbd/DiscussStudent/";
        }
        String url = prex + "show_post?discuss_id=" + discussId;
        Log.d(TAG, "getPostDetail: " + url);
        SlNetwork.getInstance().get(url, SLCache.getUserToken(ReplyActivity.this), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure only finishes the refresh, so the list, title and menu keep their
                // previous state.
                refreshDataFinish(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();
                Gson gson = new Gson();
                SLPostDetail slPostDetail;
                try {
                    slPostDetail = gson.fromJson(jsonStr, SLPostDetail.class);
                } catch (Exception e) {
                    slPostDetail = null;
                }

                // A body that fails to parse, or has no data, is still reported as success. The
                // list is then left as it was, and an empty list produces the no-data dialog.
                if (slPostDetail == null || slPostDetail.data == null) {
                    refreshDataFinish(true);
                } else {
                    final SLPostDetail detail = slPostDetail;
                    // The adapter's list is changed only on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rebuilding from scratch puts the parent post at index 0 with the
                            // children after it. refreshDataFinish, which reads the title and
                            // status from index 0, and the adapter's title handling both rely on
                            // this.
                            slPostList.clear();
                            slPostList.add(detail.data.discuss_parent);
                            if (detail.data.volist_children == null) {
                                refreshDataFinish(true);
                            } else {
                                for (SLPostListItem item :
                                        detail.data.volist_children) {
                                    slPostList.add(item);
                                }
                                refreshDataFinish(true);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Called from the network thread on failure and from the main thread on success. runOnUiThread
     * runs its action at once when already on the main thread, so both callers work. On success
     * with rows, it sets the title and status from the parent post, redraws the list, and rebuilds
     * the menu through initFabtn.
     */
    private void refreshDataFinish(final Boolean isSuccess) {
        this.stopLoading();
        if (!isSuccess) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // this screen does not always attach a refresh layout
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh(false);
                    }
                }
            });
            return;
        }
        // An empty list shows the no-data dialog, for example after a first load whose body had no
        // data. A load that left an earlier list in place redraws that list instead.
        if (this.slPostList.size() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MaterialDialog.Builder(ReplyActivity.this)
                            .title("无数据")
                            .positiveText("ok")
                            .show();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReplyActivity.this.setTitle(slPostList.get(0).discuss_title);
                    // The server's status replaces the one passed in the intent, so initFabtn
                    // decides from fresh data.
                    mDiscussStatus = slPostList.get(0).discuss_status;
                    mRecyclerAdapter.notifyDataSetChanged();
                    initFabtn();
                }
            });
        }
    }

    /**
     * Wires all four buttons, then removes the ones that the cached role and the status rule out.
     * The whole menu is hidden and made unclickable when nothing useful is left for that user.
     */
    private void initFabtn() {
        this.replyFabtn = findViewById(R.id.post_reoly_floatingactionsmenu);
        this.fabReplyBtn = findViewById(R.id.post_reply_floatingActionButton_reply);
        this.fabReplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAnswerQuestion(false);
            }
        });
        this.fabAddQuesBtn = findViewById(R.id.post_reply_floatingActionButton_add_ques);
        this.fabAddQuesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAnswerQuestion(true);
            }
        });
        this.fabApprovBtn = findViewById(R.id.post_reply_floatingActionButton_approv);
        this.fabApprovBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                approveAnswer(true);
            }
        });
        this.fabDisApproveBtn = findViewById(R.id.post_reply_floatingActionButton_dis_approv);
        this.fabDisApproveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                approveAnswer(false);
            }
        });
        // Wrapping the status in underscores makes contains match whole entries only. For example,
        // status "1" gives "_1_", which is not found inside a list entry "_11_".
        String statusKey = "_" + this.mDiscussStatus + "_";
        // Teachers never get approve or disapprove. If the status is in the ANSWER_KEY list, only
        // the reply button stays; otherwise the menu is hidden entirely.
        if (SLCache.getIsTeacher(ReplyActivity.this)) {
            this.replyFabtn.removeButton(this.fabApprovBtn);
            this.replyFabtn.removeButton(this.fabDisApproveBtn);
            if (Config.teacherStatusMap.get("ANSWER_KEY").contains(statusKey)) {
                this.replyFabtn.removeButton(this.fabAddQuesBtn);
            } else {
                this.replyFabtn.setClickable(false);
                this.replyFabtn.setVisibility(View.INVISIBLE);
            }
        } else {
            // Students never get the reply button, and each of the other three is kept only when
            // its own list holds the status. For example, if only APPROVE_KEY contains "_2_",
            // status "2" removes add-question and disapprove, the count reaches 2, and the menu
            // shows approve alone.
            replyFabtn.removeButton(this.fabReplyBtn);
            int numberRemovedBtn = 0;
            if (!Config.studentStatusMap.get("ADD_QUESTION_KEY").contains(statusKey)) {
                this.replyFabtn.removeButton(this.fabAddQuesBtn);
                numberRemovedBtn++;
            }
            if (!Config.studentStatusMap.get("APPROVE_KEY").contains(statusKey)) {
                this.replyFabtn.removeButton(this.fabApprovBtn);
                numberRemovedBtn++;
            }
            if (!Config.studentStatusMap.get("DIS_APPROVE_KEY").contains(statusKey)) {
                this.replyFabtn.removeButton(this.fabDisApproveBtn);
                numberRemovedBtn++;
            }
            // All three student buttons removed means an empty menu, so it is hidden rather than
            // shown with nothing in it.
            if (numberRemovedBtn == 3) {
                this.replyFabtn.setClickable(false);
                this.replyFabtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Collapses and hides the menu while a request is running or the answer card is open. The flag
     * it sets blocks a second open from the add-question button. openFab undoes all three settings
     * after a failed request.
     */
    public void closeFab() {
        this.replyFabtn.setClickable(false);
        this.replyFabtn.collapse();
        this.replyFabtn.setVisibility(View.INVISIBLE);
        isFabClicked2AnswerQuestion = true;

    }

    public void openFab() {
        this.replyFabtn.setVisibility(View.VISIBLE);
        this.replyFabtn.setClickable(true);
        isFabClicked2AnswerQuestion = false;

    }


    /**
     * false comes from the reply button and goes through viePostSuccess, which may first claim the
     * post on the server. true comes from the add-question button and opens the card directly, but
     * only once, and empties reply_question_kaodain_layout.
     */
    private void addAnswerQuestion(Boolean isAdd) {
        if (!isAdd) {
            this.closeFab();
            this.viePostSuccess();
        } else {
            if (!isFabClicked2AnswerQuestion) {
                this.closeFab();
                this.openAnswerView(false);
            }
        }
    }

    /**
     * Both choices post discuss_parent_id to the student approve or disapprove action. After an ok
     * reply the menu stays hidden; after a failure it comes back so the user can try again.
     */
    private void approveAnswer(Boolean isApprov) {
        this.closeFab();
        Log.d(TAG, "approveAnswer: ");
        String url;
        if (isApprov) {
            url = "https://api.example/index.php/Bbd/DiscussStudent/post_approve";
        } else {
            url = "https://api.example/index.php/Bbd/DiscussStudent/post_disapprove";

        }
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("discuss_parent_id", this.mDiscussId);

        SlNetwork.getInstance().post(url, SLCache.getUserToken(ReplyActivity.this),
                builder.build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInfo("提交失败, 请检查你的网络");
                        openFab();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();
                Gson gson = new Gson();
                // The body is parsed on the network thread, and only the result is handed to the
                // main thread.
                final CommonModel model = gson.fromJson(jsonStr, CommonModel.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (model.status.equals("ok")) {
                            showInfo("提交成功");
                        } else {
                            showInfo("提交失败");
                            openFab();
                        }
                    }
                });

            }
        });
    }

    private void showInfo(String info) {
        new MaterialDialog.Builder(this)
                .content(info)
                .positiveText("ok").show();
    }

    /**
     * Acts only for teachers. A parent post whose status is neither "1" nor "11" opens the answer
     * card at once with isVie false. For "1" or "11", it first posts discuss_id to the teacher
     * re_post action. An ok reply shows a toast and opens the card with isVie true, keeping
     * reply_question_kaodain_layout; either kind of failure shows a dialog and restores the menu.
     */
    private void viePostSuccess() {
        if (SLCache.getIsTeacher(ReplyActivity.this)) {
            // For example, status "11" goes on to the request below, while status "3" opens the
            // card here and returns.
            if (!slPostList.get(0).discuss_status.equals("1") && !slPostList.get(0).discuss_status.equals("11")) {
                this.openAnswerView(false);
                return;
            }
            this.startLoading();
            String url = "https://api.example/index.php/Bbd/DiscussTeacher/re_post";
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("discuss_id", this.mDiscussId);

            SlNetwork.getInstance().post(url, SLCache.getUserToken(ReplyActivity.this),
                    builder.build(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                            new MaterialDialog.Builder(ReplyActivity.this)
                                    .content("抢单失败")
                                    .positiveText("ok").show();
                            openFab();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String jsonStr = response.body().string();
                    Gson gson = new Gson();
                    final CommonModel model = gson.fromJson(jsonStr, CommonModel.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                            if (model.status.equals("ok")) {
                                Toast.makeText(ReplyActivity.this, "抢单成功，请开始作答", Toast.LENGTH_LONG).show();
                                openAnswerView(true);
                            } else {
                                new MaterialDialog.Builder(ReplyActivity.this)
                                        .content("抢单失败")
                                        .positiveText("ok").show();
                                openFab();
                            }
                                }
                            });

                        }
                    });
        }
    }

    /**
     * Only the text is required; images, video, voice and checkpoints are all optional. An empty
     * field stops here, before any loading indicator or upload begins.
     */
    public void checkContent() {
        String content = this.mAnswerContentEditText.getText().toString();
        if (content.length() == 0) {
            new MaterialDialog.Builder(this)
                    .title("请填写内容")
                    .positiveText("ok")
                    .show();
            return;
        }
        this.submitQuestion();
    }

    public void upImgFailurDialog() {
        new MaterialDialog.Builder(this)
                .title("error")
                .content("上传图片失败，请检查网络，或者询问客服！")
                .positiveText("确认").show();
    }
    /**
     * The dialog body is whatever msg the caller stored in the model.
     */
    public void submitQuestionFailureDialog(VcodeModel model) {
        new MaterialDialog.Builder(this)
                .title("error")
                .content(model.msg)
                .positiveText("确认").show();
    }

    /**
     * Collapses the answer card and makes the submit button unclickable, so the button no longer
     * reacts after an answer has been accepted.
     */
    public void submitQuestionSuccessDialog(VcodeModel model) {
        this.closeAnswerView();
        this.mAnswerSubmitBtn.setClickable(false);
        new MaterialDialog.Builder(this)
                .content(model.msg)
                .positiveText("确认").show();
    }

    /**
     * Uploads the three image slots, the video path and the voice path together through SlOssHelp,
     * then posts the answer. onSuccess first stores the returned names on the main thread;
     * onNoData posts straight away.
     */
    public void submitQuestion() {
        this.startLoading();

        SlOssHelp.getInstance().uploadMediaObjs(mImgs, mVedioPath, mVoicePath, ReplyActivity.this, new SlOssHelp.OssPackageCallback() {
            @Override
            public void onSuccess(List<String> imgnames, String vedioname, String voicename) {
                ReplyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        // Cleared first so that names from an earlier upload are not sent again.
                        mImagNames.clear();
                        for (String img :
                                imgnames) {
                            mImagNames.add(img);
                        }
                        mVedioName = vedioname;
                        mVoiceName = voicename;
                        Toast.makeText(ReplyActivity.this, "文件上传成功", Toast.LENGTH_SHORT).show();
                        postQuestion();
                    }
                });

            }

            @Override
            public void onFailure(String resp) {
                stopLoading();
                upImgFailurDialog();
            }

            // postQuestion then sends whatever names are already stored. Before any upload, these
            // are an empty list and nulls, so no media fields are added.
            @Override
            public void onNoData() {
                        stopLoading();
                        postQuestion();

            }
        });

    }

    /**
     * discuss_parent_id and discuss_content are always sent. Images, both checkpoints, video and
     * voice are added only when present, so the server sees those fields missing rather than
     * empty. The endpoint follows the cached role.
     */
    public void postQuestion() {
        this.startLoading();
        String content = this.mAnswerContentEditText.getText().toString();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("discuss_parent_id", this.mDiscussId);
        builder.add("discuss_content", content);
        if (mImagNames.size() > 0) {
            builder.add("discuss_image", SLUtils.concanctImageNames(mImagNames));
        }
        if (this.selectCheckPointId != null) {
            builder.add("check_point_id", this.selectCheckPointId);
        }
        if (this.selectCheckPoint2Id != null) {
            builder.add("check_point_id_2", this.selectCheckPoint2Id);
        }
        if (this.mVedioName != null) {
            builder.add("discuss_video", this.mVedioName);
        }
        if (this.mVoiceName != null) {
            builder.add("discuss_voice", this.mVoiceName);
        }
        String url;
        if (SLCache.getIsTeacher(this)) {
            url = "https://api.example/index.php/Bbd/DiscussTeacher/re_post_done";
        } else {
            url = "https://api.example/index.php/Bbd/DiscussStudent/re_post_done";
        }
        Log.d(TAG, "postQuestion: " + url);
        Log.d(TAG, "postQuestion: " + builder.build());
        SlNetwork.getInstance().post(url, SLCache.getUserToken(ReplyActivity.this),
                builder.build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: failure");
                ReplyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VcodeModel vcodeModel = new VcodeModel();
                        vcodeModel.msg = "提交失败，请检查你的网络！";
                        ReplyActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopLoading();
                                submitQuestionFailureDialog(vcodeModel);
                            }
                        });

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: success");
                String jsonStr = response.body().string();
                Gson gson = new Gson();
                final VcodeModel vcodeModel = gson.fromJson(jsonStr, VcodeModel.class);

                ReplyActivity.this.runOnUiThread(new Runnable() {
                    @Override

                    public void run() {
                        stopLoading();
                        // Success needs status ok and a msg other than error, and its message is
                        // replaced with a fixed success text before the dialog closes the card.
                        if (vcodeModel.status.equals("ok") && !vcodeModel.msg.equals("error")) {
                            vcodeModel.msg = "上传答案成功！";
                            submitQuestionSuccessDialog(vcodeModel);

                        } else {
                            // On failure, the first server message in data is shown; for example,
                            // data ["x"] shows x. An empty data list falls back to a fixed text.
                            if (vcodeModel.data.size() > 0) {
                                vcodeModel.msg = vcodeModel.data.get(0);
                            } else {
                                vcodeModel.msg = "提交问题失败";
                            }
                            submitQuestionFailureDialog(vcodeModel);

                        }
                    }
                });


            }
        });
    }

    /**
     * Handles the picker result requested under REQUEST_CODE_CHOOSE. Only the first selected Uri
     * is kept, and it is shown in and stored into the slot mCurrentImageviewIndex names, just like
     * takeNewPhoto's success path. Cancelled or unrelated results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            mSelected = Matisse.obtainResult(data);
            this.mImageviews.get(this.mCurrentImageviewIndex).setImageURI(mSelected.get(0));
            this.mImgs.set(this.mCurrentImageviewIndex, mSelected.get(0));
            Log.d("Matisse", "mSelected: " + mSelected);
        }


    }

    /**
     * Binds the parent post and its replies into the same card layout. The list is the one the
     * activity fills, so the adapter shows changes after notifyDataSetChanged.
     */
    public static class PostReplyRecycleAdapter extends RecyclerView.Adapter<PostReplyRecycleAdapter.PostReplyViewHodler> {

        private Context context;
        private List<SLPostListItem> goodsEntityList;
        /**
         * Typed with PostDetailActivity's listener interface. It stays null unless
         * setOnItemClickListener is called, and item taps do nothing until then.
         */
        private PostDetailActivity.PostDetalRecycleAdapter.OnItemClickListener onItemClickListener;

        public PostReplyRecycleAdapter(Context context, List<SLPostListItem> goodsEntityList) {
            this.context = context;
            this.goodsEntityList = goodsEntityList;
        }

        @Override
        public PostReplyViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.post_detail_cart_layout, parent, false);
            return new PostReplyViewHodler(itemView);
        }

        /**
         * Rebuilds the media row on every bind: child 0 of mScrollView stays, and the images, then
         * the video player, then the voice button are inserted after it in that order.
         */
        @Override
        public void onBindViewHolder(PostReplyViewHodler holder, int position) {
            final SLPostListItem data = goodsEntityList.get(position);
            // parseImgsStr may return null, which counts as zero images for the positions below.
            List<String> imgs = SLUtils.parseImgsStr(data.discuss_image);
            int imgSize = imgs == null ? 0 : imgs.size();
            // The voice string is parsed with parseVideoStr as well; a null result for either
            // means that view is not added.
            String vedioUrl = SLUtils.parseVideoStr(data.discuss_video);
            String voiceUrl = SLUtils.parseVideoStr(data.discuss_voice);
            // A recycled holder still holds the media views of the post it showed before.
            holder.mScrollView.removeViews(1, holder.mScrollView.getChildCount() - 1);

            // A worked order: two images go to indexes 1 and 2, a video then goes to 3 (imgSize +
            // 1), imgSize becomes 3, and a voice button goes to 4.
            if (imgs != null) {
                // A copy of the URLs is handed to PhotoBrowseActivity as the imgs extra, together
                // with the tapped position as index.
                final ArrayList<String> imgList = new ArrayList<>();

                for (String img :
                        imgs) {
                    imgList.add(img);

                }
                for (int i = 0; i < imgs.size(); i++) {
                    // index is final within each iteration, so each click listener captures its
                    // own position.
                    final int index = i;
                    final String img = imgs.get(index);
                    ImageView imgview = new ImageView(context);
                    // The sizes and margins here are raw pixels.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, 200);
                    params.setMargins(20,20,20,20);
                    holder.mScrollView.addView(imgview, index + 1, params);
                    Glide.with(context).load(img).into(imgview);

                    imgview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, PhotoBrowseActivity.class);
                            intent.putStringArrayListExtra("imgs", imgList);
                            intent.putExtra("index", index);
                            context.startActivity(intent);
                        }
                    });
                }
            }
            if (vedioUrl != null) {
                // The inline player hides its title and back button. Its fullscreen button opens
                // SimplePlayer with the URL under vedio_path instead.
                StandardGSYVideoPlayer videoPlayer = new StandardGSYVideoPlayer(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(400, 400);
                params.setMargins(20,20,20,20);
                holder.mScrollView.addView(videoPlayer, imgSize + 1, params);
                videoPlayer.setUp(vedioUrl, true, data.discuss_title);
                videoPlayer.onPrepared();
                videoPlayer.getTitleTextView().setVisibility(View.INVISIBLE);
                videoPlayer.getBackButton().setVisibility(View.INVISIBLE);
                videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SimplePlayer.class);
                        intent.putExtra("vedio_path", vedioUrl);
                        context.startActivity(intent);
                    }
                });
                videoPlayer.setIsTouchWiget(true);
                // Counting the video here moves the voice button one place further along, after
                // the player.
                imgSize++;
            }
            // The voice button creates its own player on each tap, so two taps can play two copies
            // at once.
            if (voiceUrl != null) {
                final Button voicBtn = new Button(context);
                voicBtn.setText("播放语音 >");
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(20,20,20,20);
                holder.mScrollView.addView(voicBtn, imgSize + 1, params);

                voicBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A new MediaPlayer is created on each tap and released when it ends. An
                        // exception from the source is only printed, and the button text stays as
                        // it was.
                        //实例化MediaPlayer
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        try {
                            //设置播放的文件源
                            mediaPlayer.setDataSource(context, Uri.parse(voiceUrl));
                            //准备: the clip is fetched off the main thread, and onPrepared starts it
                            mediaPlayer.prepareAsync();


                            // The listeners are set after prepareAsync but are still in time: the
                            // player was created on the main thread and reports to its looper, and
                            // that looper cannot run until this click handler returns.
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    //开始播放
                                    mp.start();
                                    voicBtn.setText("...");

                                }
                            });


                            // Returning false makes MediaPlayer go on to call the completion
                            // listener, which releases the player and resets the label.
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    voicBtn.setText("播放语音 >");
                                    // 异常的时候回调,提示用户播放失败
                                    Toast.makeText(context.getApplicationContext(), "播放失败", Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            });
                            // Releases the player once playback ends and restores the label, so
                            // the button can be tapped again for a fresh player.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // 播放完成时回调,提示用户已停止播放
                                    voicBtn.setText("播放语音 >");
                                    mp.release();

                                    Toast.makeText(context.getApplicationContext(), "语音结束", Toast.LENGTH_SHORT).show();

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            mediaPlayer.release();
                        }


                    }
                });
            }
            // Only the parent post (position 0) keeps its title view; replies drop it. Calling
            // removeView on a view that was already removed changes nothing, and a holder reused
            // for the parent post gets the title back at the top.
            if (position > 0) {
                holder.mLinearLayout.removeView(holder.mItemTitle);
            } else if (holder.mItemTitle.getParent() == null) {
                holder.mLinearLayout.addView(holder.mItemTitle, 0);
            }
            holder.mItemTitle.setText(data.discuss_title);
            holder.mItemUser.setText("用户：" + data.user_id);
            holder.mItemTime.setText(data.discuss_time);
            holder.mItemContent.setText(data.discuss_content);
        }

        @Override
        public int getItemCount() {
            return goodsEntityList.size();
        }

        /**
         * Looks up the card's views once per holder. mScrollView is the row that the media views
         * are inserted into.
         */
        class PostReplyViewHodler extends RecyclerView.ViewHolder {
            private LinearLayout mLinearLayout;
            private TextView mItemUser;
            private TextView mItemTime;
            private TextView mItemTitle;
            private TextView mItemContent;
            private LinearLayout mScrollView;

            public PostReplyViewHodler(View itemView) {
                super(itemView);
                this.mLinearLayout = itemView.findViewById(R.id.post_detail_cardview_linelayout);
                this.mScrollView = itemView.findViewById(R.id.content_scrollview_linelayout);

                this.mItemUser = itemView.findViewById(R.id.user_id_text_view);
                this.mItemTime = itemView.findViewById(R.id.time_text_view);
                this.mItemTitle = itemView.findViewById(R.id.title_textview);
                this.mItemContent = itemView.findViewById(R.id.content_textview);

                // getLayoutPosition reads the row's position at tap time, so the item passed on is
                // the one currently shown in that row.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.OnItemClick(v, goodsEntityList.get(getLayoutPosition()));
                        }

                    }
                });
            }
        }

        public void setOnItemClickListener(PostDetailActivity.PostDetalRecycleAdapter.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        /**
         * Callback shape that takes the tapped view and its post.
         */
        public interface OnItemClickListener {
            void OnItemClick(View v, SLPostListItem data);
        }
    }
}
