/*
 * Collects a new user's profile, or edits a saved one: nickname, password, province and city, plus
 * a grade for students, or subjects, real name, bank card and two ID photos for teachers. onCreate
 * reads the phone, user type and edit flag from the intent, loads the province table, keeps one
 * user type's section of the layout and, for teachers, fetches the subject boards. The submit
 * button sends teachers through uploadIdImg, which uploads the chosen photos and then calls
 * submit; everyone else goes straight to submit. submit posts a full registration form through
 * submitData or, in edit mode, only the fields that differ from the cached profile through
 * submitData4Changinfo. boardsList, mSelectedSubjects, mImgs and mImagNames carry state between
 * the pickers, the upload and submit.
 */
package com.sl.slfaq.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sl.slfaq.R;
import com.sl.slfaq.Utils.ProvinceCity;
import com.sl.slfaq.base.BaseCompatActivity;
import com.sl.slfaq.base.SLBankCardValid;
import com.sl.slfaq.base.net.SlNetwork;
import com.sl.slfaq.cach.SLCache;
import com.sl.slfaq.model.Boards;
import com.sl.slfaq.model.LoginModel;
import com.sl.slfaq.model.LoginModelData;
import com.sl.slfaq.model.SLBoards;
import com.sl.slfaq.model.UserInfoModel;
import com.sl.slfaq.model.VcodeModel;
import com.sl.slfaq.oss.SlOssHelp;
import com.zhihu.matisse.Matisse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class UserInfoActivity extends BaseCompatActivity {
    /**
     * Phone number from the intent; only the registration form sends it.
     */
    String mPhone;
    public static final String PHONE_INTENT_KEY = "phone";
    public static final String USER_TYPE_INTENT_KEY = "usertype";
    public static final String IS_CHANGE_INFO_INTENT_KEY = "IS_CHANGE_INFO_INTENT_KEY";

    EditText mInfoCityEditText;
    EditText mInfoProvEditText;
    EditText mInfoNianEditText;
    EditText mInfoSubjEditText;
    EditText mInfoPassEditText;
    EditText mInfoNameEditText;
    EditText mInfoTeacherNameEditText;
    EditText mInfoTeacherBankEditText;
    TextView mInfoTeacherBankNameText;

    Button mInfoSubmitBtn;

    ImageView mIdImage;
    ImageView mTeacherIdImage;
    ImageView mTakePhotoImg;

    List<String> mProvinces;
    HashMap<String, List<String>> mProvinceCityMap ;
    List<String> mCitys;
    /**
     * onCreate replaces this with the intent extra, which is 0 when absent. A value of 0 keeps the
     * student section; any other value keeps the teacher section, but the teacher steps in submit,
     * uploadIdImg and getBoards run only for 1.
     */
    int mInfoIsTeacher = 3;
    Boolean isChangeInfo = false;
    /**
     * Saved profile, loaded in edit mode by getUserInformation and reloaded by refreshViews;
     * submit compares the form against it so that only changed fields are sent.
     */
    private UserInfoModel userInfoModel;



    /**
     * The subject picker lists the keys of this map and turns the picked names back into ids
     * through it.
     */
    private HashMap<String, String> boardsList = new HashMap<String, String>();
    /**
     * Comma-joined board ids of the chosen subjects, for example "3,7". In edit mode it starts as
     * the cached teacher_subjects, so an untouched list equals the saved one and is not resent.
     */
    private String mSelectedSubjects = "";

    /**
     * Set only by onActivityResult; registration refuses to upload until both this and
     * mTeacherIdUri are set.
     */
    Uri mIdUri;
    Uri mTeacherIdUri;

    /**
     * Names returned by the photo upload, in the same order as mImgs: index 0 is the identity
     * photo, index 1 the qualification photo.
     */
    private List<String> mImagNames = new ArrayList<String>();

    // 选择的图片
    List<Uri> mImgs = new ArrayList<>();
    /**
     * Set in edit mode once any photo is picked; the submit button then goes through uploadIdImg
     * rather than straight to submit.
     */
    private boolean isImgChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mPhone = intent.getStringExtra(PHONE_INTENT_KEY);
        // Missing extra gives 0, which selects the student form.
        mInfoIsTeacher = intent.getIntExtra(USER_TYPE_INTENT_KEY, 0);
        isChangeInfo = intent.getBooleanExtra(IS_CHANGE_INFO_INTENT_KEY, false);

        if (isChangeInfo){
            setTitle("请修改基本信息");

        } else {
            setTitle("请填写基本信息");
        }

        // The province list is built before the views so the province picker has items from the
        // first tap.
        getProvCity();
        setContentView(R.layout.activity_user_info);
        getActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        initViews();

        // Two empty slots are made before any photo is picked, because onActivityResult fills slot
        // 0 or 1 with set, which needs both slots to exist, and uploadIdImg counts the non-null
        // slots.
        if (mInfoIsTeacher == 1) {
            getBoards();

            this.mImgs.clear();
            mImgs.add(null);
            mImgs.add(null);
        }

        if (isChangeInfo){
            new MaterialDialog.Builder(this)
                    .title("说明")
                    .content("只需修改相关信息即可")
                    .positiveText("ok")
                    .show();
        }

    }

    /**
     * Provinces are the keys of the province-to-city table, in the map's iteration order. mCitys
     * starts empty and is filled for one province at a time in infoCitySelect.
     */
    public void getProvCity() {
        mProvinceCityMap = ProvinceCity.getData();
        mProvinces = new ArrayList<>();
        mCitys = new ArrayList<>();

        for (String item : mProvinceCityMap.keySet()) {
            mProvinces.add(item);
        }
    }

    /**
     * Requests the subject boards with the user's token. The answer is parsed on the network
     * callback thread, and the map is rebuilt only on the UI thread, where the picker reads it.
     */
    public void getBoards() {
        final String url = "https://faq-server.example/index.php/Bbd/DiscussStudent/getUserBoards";
        SlNetwork.getInstance().get(url, SLCache.getUserToken(this), new Callback() {
            // A failed request leaves boardsList as it was.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String jsonStr = response.body().string();

                Gson gson = new Gson();
                final SLBoards slBoards = gson.fromJson(jsonStr, SLBoards.class);
                // An answer without boards leaves the picker as it was.
                if (slBoards == null || slBoards.data == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Maps board name to board id. A repeated name keeps the last id. The
                        // subject picker lists the keys of this map, on this same thread.
                        boardsList.clear();
                        for (Boards board :
                                slBoards.data) {
                            boardsList.put(board.board_name, board.board_id);
                        }
                        getBoardsSuccess();
                    }
                });
            }
        });
    }

    /**
     * In edit mode, turns the cached comma-joined ids into names for the subject field by
     * inverting boardsList. With teacher_subjects "3,7" and boards {Math→3, Physics→7}, the id map
     * is {3→Math, 7→Physics} and the field shows "Math,Physics".
     */
    public void getBoardsSuccess() {
        if (isChangeInfo) {
            // Makes sure userInfoModel is loaded; after the first load this call does nothing.
            getUserInformation();
            String[] teacherSubjects = userInfoModel.teacher_subjects.split(",");
            // If two names share one id, the one visited last during iteration wins.
            HashMap<String, String> boardId2Name = new HashMap<String, String>();

            for (Map.Entry<String, String> board:
                    boardsList.entrySet()) {
                String boardname = board.getKey();
                String boardid = board.getValue();
                boardId2Name.put(boardid, boardname);
            }
            List<String> subjectsNames = new ArrayList<>();
            for (int i = 0;i < teacherSubjects.length;i ++) {
                subjectsNames.add(boardId2Name.get(teacherSubjects[i]));
            }
            mInfoSubjEditText.setText(TextUtils.join(",", subjectsNames));
        }
    }

    /**
     * Reads the cached profile at most once, and only in edit mode, so later calls keep any model
     * set by refreshViews.
     */
    public void getUserInformation(){

        if (isChangeInfo && userInfoModel == null) {
            this.userInfoModel = SLCache.getUserInfo(this);
            this.mSelectedSubjects = userInfoModel.teacher_subjects;
        }
    }

    public void initViews() {
        // Must come first: the edit-mode prefill below reads userInfoModel.
        getUserInformation();
        mInfoNameEditText = findViewById(R.id.info_user_name_edittext);
        mInfoPassEditText = findViewById(R.id.info_user_pass_edittext);
        mInfoProvEditText = findViewById(R.id.info_user_province_edittext);
        mInfoCityEditText = findViewById(R.id.info_user_city_edittext);
        mInfoSubmitBtn = findViewById(R.id.info_submit_btn);

        // Without touch focus, a tap opens the picker dialog through the click listener instead of
        // the keyboard.
        mInfoProvEditText.setFocusableInTouchMode(false);
        mInfoCityEditText.setFocusableInTouchMode(false);

        mInfoProvEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoProvinceSelect();
            }
        });
        mInfoCityEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoCitySelect();
            }
        });

        // Teachers need their ID photos uploaded before the form can carry their names; students
        // have no photos, so submit runs at once.
        mInfoSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfoIsTeacher == 1) {
                    if (!isChangeInfo) {  // 注册流程，必须上传图片
                        uploadIdImg();
                    } else {  // 修改教师的信息流程
                        if (isImgChanged) {  // 如果发生了图片变化，需要上传
                            uploadIdImg();
                        } else {  // 如果图片没有变化直接提交
                            submit();
                        }
                    }
                } else {

                    submit();
                }
            }
        });


        if (isChangeInfo) {
            mInfoNameEditText.setText(userInfoModel.user_nickname);
            mInfoProvEditText.setText(userInfoModel.user_province);
            mInfoCityEditText.setText(userInfoModel.user_city);
        }

        // 初始化学生或教师
        if (mInfoIsTeacher == 0) {
            // Students lose the teacher section; the student branch looks up only the grade field,
            // so the teacher fields stay null for them, and the reverse holds in the other branch.
            LinearLayout teaccherLinearLayout = findViewById(R.id.info_user_thacher_linelayout);
            teaccherLinearLayout.removeAllViews();
            mInfoNianEditText = findViewById(R.id.info_user_nianji_edittext);
            mInfoNianEditText.setFocusableInTouchMode(false);
            mInfoNianEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoNianjiSelect();
                }
            });

            if (isChangeInfo) {
                // In edit mode the password field only shows this notice; the edit path of submit
                // never sends a password.
                mInfoPassEditText.setText("不可修改");
                mInfoPassEditText.setEnabled(false);
                mInfoNianEditText.setText(userInfoModel.user_grade);
            }
        } else {
            // Non-students lose the student section, so mInfoNianEditText stays null for them.
            LinearLayout studentLinearLayout = findViewById(R.id.info_user_student_linelayout);
            studentLinearLayout.removeAllViews();
            mInfoSubjEditText = findViewById(R.id.info_user_subject_edittext);
            mInfoTeacherNameEditText = findViewById(R.id.info_user_teacher_name);
            mInfoTeacherBankEditText = findViewById(R.id.info_user_teacher_bankcode);
            mInfoTeacherBankNameText = findViewById(R.id.info_user_teacher_bankname);
            mIdImage = findViewById(R.id.info_user_teacher_id_img);
            mTeacherIdImage = findViewById(R.id.info_user_teacher_jiaoshizheng_img);
            mInfoSubjEditText.setFocusableInTouchMode(false);
            mInfoSubjEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoSubjectSelect();
                }
            });

            mIdImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records which image was tapped; onActivityResult uses it to decide which
                    // slot the picked photo fills.
                    mTakePhotoImg = mIdImage;
                    getPermissions();
                }
            });

            mTeacherIdImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTakePhotoImg = mTeacherIdImage;
                    getPermissions();
                }
            });
            // Name and bank card are locked in edit mode, and the edit path of submit never sends
            // them.
            if (isChangeInfo) {
                mInfoPassEditText.setText("不可修改");
                mInfoPassEditText.setEnabled(false);
                mInfoTeacherNameEditText.setText("不可修改");
                mInfoTeacherNameEditText.setEnabled(false);
                mInfoTeacherBankEditText.setText("不可修改，请联系客服");
                mInfoTeacherBankEditText.setEnabled(false);
                // Shows the raw id string for now; getBoardsSuccess replaces it with names once
                // the boards arrive.
                mInfoSubjEditText.setText(userInfoModel.teacher_subjects);
                // Glide shows the photos already on the profile; mImgs stays empty until the user
                // picks new ones.
                Glide.with(this).load(userInfoModel.teacher_identity_file).into(mIdImage);
                Glide.with(this).load(userInfoModel.teacher_qualified_file).into(mTeacherIdImage);
            }
        }
    }

    /** 刷新档案视图
     *
     * 档案保存到缓存后刷新页面
     */
    public void refreshViews() {
        // Rebuilds from the cache, not from the response, so the screen shows what
        // saveUserInfoChanged stored. Resetting mSelectedSubjects makes the next submit compare
        // against the new values.
        this.userInfoModel = SLCache.getUserInfo(this);
        this.mSelectedSubjects = userInfoModel.teacher_subjects;
        if (isChangeInfo) {
            mInfoNameEditText.setText(userInfoModel.user_nickname);
            mInfoProvEditText.setText(userInfoModel.user_province);
            mInfoCityEditText.setText(userInfoModel.user_city);
        }

        // 初始化学生或教师
        if (mInfoIsTeacher == 0) {

            if (isChangeInfo) {
                mInfoNianEditText.setText(userInfoModel.user_grade);
            }
        } else {

            if (isChangeInfo) {
                mInfoSubjEditText.setText(userInfoModel.teacher_subjects);
                Glide.with(this).load(userInfoModel.teacher_identity_file).into(mIdImage);
                Glide.with(this).load(userInfoModel.teacher_qualified_file).into(mTeacherIdImage);
            }
        }
    }

    public void infoProvinceSelect() {
        new MaterialDialog.Builder(this)
                .title("省份")
                .items(mProvinces)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // A city of the province picked before does not belong to a new one.
                        if (!mProvinces.get(position).equals(mInfoProvEditText.getText().toString())) {
                            mInfoCityEditText.setText("");
                        }
                        mInfoProvEditText.setText(mProvinces.get(position));
                    }
                })
                .show();
    }

    /**
     * Needs a province first. The city list is looked up by the province field's text; a name that
     * is not a key of the table opens no dialog.
     */
    public void infoCitySelect() {
        String province = mInfoProvEditText.getText().toString();
        if (province.length() == 0) {
            new MaterialDialog.Builder(this)
                    .title("请先填写省份！！")
                    .positiveText("ok")
                    .show();
            return;
        }

        mCitys = mProvinceCityMap.get(province);
        if (mCitys == null) {
            return;
        }

        new MaterialDialog.Builder(this)
                .title(province)
                .items(mCitys)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The callback indexes mCitys, the list that was shown, which this method
                        // just set.
                        mInfoCityEditText.setText(mCitys.get(position));
                    }
                })
                .show();
    }

    public void infoNianjiSelect() {
        // The grade is stored and sent as the displayed text, not as an index.
        final String nianji[] = {"高一", "高二", "高三"};
        new MaterialDialog.Builder(this)
                .title("年级")
                .items(nianji)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        mInfoNianEditText.setText(nianji[position]);
                    }
                })
                .show();
    }

    public void infoSubjectSelect() {
        // A snapshot of the board names taken when the dialog opens; boards loaded later show up
        // only on the next open.
        List<String> subs = new ArrayList<String>(boardsList.keySet());

        new MaterialDialog.Builder(this)
                .title("科目(可多选)")
                .items(subs)
                .positiveText("确认")
                .itemsCallbackMultiChoice(
                        null,
                        new MaterialDialog.ListCallbackMultiChoice(){
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {

                                // Confirming with nothing checked keeps the previous selection.
                                // Picking Math and Physics with ids 3 and 7 sets the field to
                                // "Math,Physics" and mSelectedSubjects to "3,7".
                                if (text.length > 0) {
                                    String names = String.valueOf(text[0]);
                                    String ids = boardsList.get(names);
                                    for (int i = 1;i < text.length;i ++) {
                                        String k = String.valueOf(text[i]);
                                        names = names + "," + k;
                                        ids = ids + "," + boardsList.get(k);
                                    }
                                    mInfoSubjEditText.setText(names);
                                    mSelectedSubjects = ids;
                                }

                                // Returning true accepts the selection.
                                return true;
                            }
                        }
                )
                .show();
    }

    /**
     * Each validator below shows a dialog naming the problem and returns false. Callers chain them
     * with &&, so only the first failing check shows its dialog.
     */
    public boolean isUserNameLegal(String username) {
        if (username.length() == 0) {
            new MaterialDialog.Builder(this)
                    .title("请填写昵称！！")
                    .positiveText("ok")
                    .show();
            return false;
        }
        return true;
    }

    public boolean isPasswordLegal(String pass) {
        if (pass.length() == 0) {
            new MaterialDialog.Builder(this)
                    .title("请填写密码！！")
                    .positiveText("ok")
                    .show();
            return false;
        }
        return true;
    }

    public boolean isProvinceLegal(String prov) {
        if (prov.length() == 0) {
            new MaterialDialog.Builder(this)
                    .title("请选择省份！！")
                    .positiveText("ok")
                    .show();
            return false;
        }
        return true;
    }

    public boolean isCityLegal(String city) {
        if (city.length() == 0) {
            new MaterialDialog.Builder(this)
                    .title("请选择城市！！")
                    .positiveText("ok")
                    .show();
            return false;
        }
        return true;
    }

    public boolean isNianjiLegal(String nian) {
        if (nian.length() == 0) {
            new MaterialDialog.Builder(this)
                    .title("请选择年级！！")
                    .positiveText("ok")
                    .show();
            return false;
        }
        return true;
    }

    public boolean isSubjectLegal(String subj) {
        if (subj.length() == 0) {
            new MaterialDialog.Builder(this)
                    .title("请选择科目！！")
                    .positiveText("ok")
                    .show();
            return false;
        }
        return true;
    }

    public boolean isTeacherNameLegal(String subj) {
        if (subj.length() == 0) {
            new MaterialDialog.Builder(this)
                    .title("请填写真实姓名！！")
                    .positiveText("ok")
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Validity is decided by SLBankCardValid.checkBankCard, not by length; an empty number goes
     * through the same check.
     */
    public boolean isBankCodeLegal(String subj) {
        if (!SLBankCardValid.checkBankCard(subj)) {
            new MaterialDialog.Builder(this)
                    .title("请填写正确银行卡号，该卡号将作为您的提现账号！")
                    .positiveText("ok")
                    .show();
            return false;
        }
        return true;
    }

    /**
     * mIdUri is set only when a photo comes back from the picker, so this fails until the user
     * picks an identity photo.
     */
    public boolean isIdImageLegal() {
        if (mIdUri == null) {
            new MaterialDialog.Builder(this)
                    .title("请添加身份证图片！！")
                    .positiveText("ok")
                    .show();
            return false;
        }
        return true;
    }

    public boolean isIdTeachLegal() {
        if (mTeacherIdUri == null) {
            new MaterialDialog.Builder(this)
                    .title("请添加教师证图片！！")
                    .positiveText("ok")
                    .show();
            return false;
        }
        return true;
    }

    public void showMsg(String msg) {
        new MaterialDialog.Builder(this)
                .title(msg)
                .positiveText("ok")
                .show();
    }

    /**
     * In edit mode the picked photos are counted: none submits the text changes directly, one is
     * refused, two are uploaded. Registration first runs the full form check and needs both
     * photos.
     */
    public void uploadIdImg() {
        if (isChangeInfo) {
            int n = 0;
            for (Uri uri:
                 mImgs) {
                if (uri != null) {
                    n += 1;
                }
            }

            if (n == 0) {  // 未修改图片
                submit();
                return;
            }
            if (n == 1) {
                new MaterialDialog.Builder(this)
                        .title("需同时修改教师证图片和身份证图片！")
                        .positiveText("ok")
                        .show();
                return;
            }
        }else {
            if (!isContentLegal()) {
                return;
            }

            if (!isIdImageLegal() || !isIdTeachLegal()) {
                return;
            }
        }

        // Each path of the callback stops the loading indicator started here.
        startLoading();
        SlOssHelp.getInstance().uploadImages(mImgs, this, new SlOssHelp.Callback() {
            @Override
            public void onSuccess(final List<String> imgnames) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        // The names are kept before submit runs, because submit reads indexes 0
                        // and 1 from this list.
                        mImagNames = imgnames;
                        Toast.makeText(UserInfoActivity.this, "图片上传成功", Toast.LENGTH_LONG).show();
                        submit();
                    }
                });
            }

            @Override
            public void onFailure(String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        showMsg("上传图片失败，请检查网络");
                    }
                });
            }

            @Override
            public void onNoData() {
                // An upload with nothing to send only stops the indicator; submit is not called.
                stopLoading();
            }
        });
    }

    /**
     * Runs the base checks and, for teachers, the subject, name and bank card checks, stopping at
     * the first failure.
     */
    public boolean isContentLegal() {

        String username = mInfoNameEditText.getText().toString();
        String password = mInfoPassEditText.getText().toString();

        String province = mInfoProvEditText.getText().toString();
        String cityname = mInfoCityEditText.getText().toString();

        if (isUserNameLegal(username) && isPasswordLegal(password) && isProvinceLegal(province) && isCityLegal(cityname)) {

        } else {
            return false;
        }

        if (this.mInfoIsTeacher == 1) {  //教师验证
            // Subjects are checked through mSelectedSubjects, the id string, not through the text
            // in the subject field.
            String subject = mSelectedSubjects;
            String teachername = mInfoTeacherNameEditText.getText().toString();
            String teacherbank = mInfoTeacherBankEditText.getText().toString();
            if (isSubjectLegal(subject) && isTeacherNameLegal(teachername) && isBankCodeLegal(teacherbank)) {
            } else {
                return false;
            }

        }

        return true;
    }

    /**
     * Edit mode sends only the differences from the cached profile, with the user's token.
     * Registration checks the fields again, because students reach here straight from the button
     * without isContentLegal, and sends every field with no token.
     */
    public void submit() {

        final String username = mInfoNameEditText.getText().toString();
        final String password = mInfoPassEditText.getText().toString();

        String province = mInfoProvEditText.getText().toString();
        String cityname = mInfoCityEditText.getText().toString();
        if (isChangeInfo) {  // 修改信息
            // 判断用户类型
            String url;
            if (mInfoIsTeacher == 1) {  // 教师
                url = "https://faq-server.example/index.php/Bbd/DiscussTeacher/changeUserInfo";
            } else { // 学生
                url = "https://faq-server.example/index.php/Bbd/DiscussStudent/changeUserInfo";
            }

            // 构建请求包
            FormBody.Builder builder = new FormBody.Builder();
            // Province and city travel as their display names, even under the province_id and
            // city_id keys.
            if (!username.equals(userInfoModel.user_nickname)) {
                builder.add("nickname", username);
            }

            if (!province.equals(userInfoModel.user_province)) {
                builder.add("province_id", province);
            }

            if (!cityname.equals(userInfoModel.user_city)) {
                builder.add("city_id", cityname);
            }

            // 需比较学生和老师
            if (mInfoIsTeacher == 1) {  //教师
                //判断科目
                if (!mSelectedSubjects.equals(userInfoModel.teacher_subjects)) {
                    builder.add("subjects", mSelectedSubjects);
                }

                // Photo names are sent only as a pair, after a successful upload of both photos.
                if (mImagNames != null && mImagNames.size() == 2) {  // 图片修改
                    builder.add("teacher_identity_file", mImagNames.get(0));
                    builder.add("teacher_qualified_file", mImagNames.get(1));
                }
            } else if (!mInfoNianEditText.getText().toString().equals(userInfoModel.user_grade)) {  // 学生年级
                builder.add("grade", mInfoNianEditText.getText().toString());
            }

            // The form is built just to count its fields; with no changes, no request is made and
            // nothing is shown.
            if (builder.build().size() == 0){  // 未更改信息

                return;
            }

            submitData4Changinfo(url, builder, SLCache.getUserToken(this));
        } else {  //注册
            // For teachers these repeat checks already passed in uploadIdImg; for students they
            // are the only base checks.
            if (!(isUserNameLegal(username) && isPasswordLegal(password) && isProvinceLegal(province) && isCityLegal(cityname))) {
                return;
            }

            // 用户注册请求
            final String url = "https://faq-server.example/index.php/Bbd/Login/registerUser";

            FormBody.Builder builder = new FormBody.Builder();

            builder.add("phone", mPhone);
            builder.add("password", password);
            builder.add("nickname", username);
            builder.add("is_teacher", String.valueOf(mInfoIsTeacher));
            builder.add("province_id", province);
            builder.add("city_id", cityname);

            if (mInfoIsTeacher == 1) {  //教师注册
                String subject = mSelectedSubjects;
                String teachername = mInfoTeacherNameEditText.getText().toString();
                String teacherbank = mInfoTeacherBankEditText.getText().toString();
                if (isSubjectLegal(subject) && isTeacherNameLegal(teachername) && isBankCodeLegal(teacherbank)) {

                } else {
                    return;
                }
                builder.add("subjects", subject);
                builder.add("user_name", teachername);
                builder.add("teacher_bank_code", teacherbank);
                // Teachers reach this point only after a successful upload, which filled
                // mImagNames with the identity photo first and the qualification photo second.
                builder.add("teacher_identity_file", mImagNames.get(0));
                builder.add("teacher_qualified_file", mImagNames.get(1));
            } else { // 学生
                String nianji = mInfoNianEditText.getText().toString();
                if (!isNianjiLegal(nianji)) {
                    return;
                }
                builder.add("grade", nianji);
            }

            submitData(url, builder, null);
        }

    }

    /**
     * The returned data is written to the cache before refreshViews, because refreshViews rebuilds
     * the screen from the cache. A response that fails to parse, or is not "ok", only shows a
     * failure toast.
     */
    public void submitData4Changinfo(final String url, final FormBody.Builder builder, String token) {
        startLoading();
        SlNetwork.getInstance().post(url, token, builder.build(), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network error is turned into a VcodeModel only to carry the message to
                // registerFailure.
                final VcodeModel vcodeModel = new VcodeModel();
                vcodeModel.msg = "修改失败，请检查你的网络！";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        registerFailure(vcodeModel);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread; only view and cache work is posted to
                // the UI thread.
                final String jsonStr = response.body().string();
                System.out.println(jsonStr);
                Gson gson = new Gson();
                try {
                    final LoginModel loginModel = gson.fromJson(jsonStr, LoginModel.class);
                    final LoginModelData data = loginModel.data;
                    // An answer that is not "ok" is a failure, whatever its data.
                    if (!"ok".equals(loginModel.status) || data == null) {
                        // Throwing sends this case to the catch below, which gives the same
                        // failure toast as a body that fails to parse.
                        throw new IllegalStateException(jsonStr);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                            Toast.makeText(UserInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            SLCache.saveUserInfoChanged(UserInfoActivity.this, data);
                            refreshViews();
                        }
                    });
                }catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                            System.out.println(jsonStr);
                            Toast.makeText(UserInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }

    /**
     * Posts the registration form. Unlike the edit path, no loading indicator is shown.
     */
    public void submitData(final String url, final FormBody.Builder builder, String token) {

        // Logs the built form; the request below builds its own body from the same builder.
        Log.d("", "submit: " + builder.build().toString());
        SlNetwork.getInstance().post(url, token, builder.build(), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final VcodeModel vcodeModel = new VcodeModel();
                vcodeModel.msg = "注册失败，请检查你的网络！";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        registerFailure(vcodeModel);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String jsonStr = response.body().string();
                Gson gson = new Gson();

                VcodeModel model;
                try {
                    model = gson.fromJson(jsonStr, VcodeModel.class);
                } catch (Exception e) {
                    model = null;
                }
                // An error page or an empty body ends as a failure, with the generic message.
                final VcodeModel vcodeModel = model == null ? new VcodeModel() : model;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs status "ok" and a message other than "error"; anything
                        // else is a failure.
                        if ("ok".equals(vcodeModel.status) && !"error".equals(vcodeModel.msg)) {
                            registerSuccess(vcodeModel);
                        } else {
                            // The first entry of the returned data list becomes the dialog title;
                            // for example, data ["phone in use"] shows "phone in use". With no
                            // data the generic message is used.
                            if (vcodeModel.data != null && vcodeModel.data.size() > 0) {
                                vcodeModel.msg = vcodeModel.data.get(0);
                            } else {
                                vcodeModel.msg = "注册失败";
                            }
                            registerFailure(vcodeModel);
                        }
                    }
                });

            }
        });
    }

    /**
     * Shows the message as the title of a dialog with an ok button.
     */
    public void registerFailure(VcodeModel mode) {

        new MaterialDialog.Builder(this)
                .title(mode.msg)
                .positiveText("ok")
                .show();
    }

    /**
     * After registration the user is told to log in again, and the ACTION_LOGIN_OUT broadcast is
     * sent; in edit mode nothing happens here.
     */
    public void registerSuccess(VcodeModel mode) {
        if (!isChangeInfo) {
            Toast.makeText(UserInfoActivity.this, "上传基本信息成功，请重新登录", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(ACTION_LOGIN_OUT);
            sendBroadcast(intent);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the photo picker is handled; a cancelled pick changes
        // nothing.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            if (this.isChangeInfo) {
                this.isImgChanged = true;
            }
            // mTakePhotoImg says which image was tapped; any image other than mIdImage counts as
            // the qualification photo.
            if (mTakePhotoImg.equals(mIdImage)) {
                // Only the first picked item is used.
                mIdUri = Matisse.obtainResult(data).get(0);

                mIdImage.setImageURI(mIdUri);
                // Slot 0 holds the identity photo and slot 1 the qualification photo, the order in
                // which the upload returns names and submit sends them.
                mImgs.set(0, mIdUri);
            } else {
                mTeacherIdUri = Matisse.obtainResult(data).get(0);

                mTeacherIdImage.setImageURI(mTeacherIdUri);
                mImgs.set(1, mTeacherIdUri);
            }
        }
    }
}
