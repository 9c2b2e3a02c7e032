/*
 * Runs the phone verification step of registration. Get code checks the number, starts a fresh
 * 60-second TimeCount that locks the button, and posts the phone to sendValidateCode. Register
 * then requires the agreement box, an 11-character number and a non-empty code before posting
 * phone and code to validateUser. Replies are parsed with Gson, with the app's own messages
 * standing in for unreadable bodies, and handled on the UI thread. mTimeCount is shared by the
 * get-code click, getCodeFailure and register, and a successful check opens UserTypeActivity
 * carrying the phone.
 */
package com.sl.slfaq.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.sl.slfaq.R;
import com.sl.slfaq.base.BaseCompatActivity;
import com.sl.slfaq.base.net.SlNetwork;
import com.sl.slfaq.model.VcodeModel;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class RegisterActivity extends BaseCompatActivity {
    EditText mPhoneEditText;
    EditText mCodeEditText;

    Button mGetCodeBtn;
    Button mAgreeBtn;
    Button mRegisterBtn;

    /**
     * Created on each get-code tap and null until the first one, which is why register tests it
     * before cancelling.
     */
    private TimeCount mTimeCount;


    CheckBox mAgreeCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("验证电话");
        initViews();

    }
    public void initViews(){
        mPhoneEditText = findViewById(R.id.register_username_edittext);
        mCodeEditText = findViewById(R.id.register_code_edittext);

        mGetCodeBtn = findViewById(R.id.register_code_btn);
        mAgreeCheckBox = findViewById(R.id.register_agree_checkbox);
        mAgreeBtn = findViewById(R.id.register_agree_btn);
        mRegisterBtn = findViewById(R.id.register_btn);

        mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTimeCount = null;
                // 60000 ms in total with a 1000 ms tick locks the button for about a minute,
                // counted in seconds. It is built before getValideCode runs so that method has a
                // timer to start.
                mTimeCount = new TimeCount(60000, 1000);
                getValideCode();
            }
        });
        mAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readAgreement();
            }
        });
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });



    }
    public void readAgreement(){
        Intent intent = new Intent(this,UserAgreementActivity.class);
        startActivity(intent);
    }
    public boolean isAgreement(){//用户需要同意用户协议
        if (!mAgreeCheckBox.isChecked()){
           new MaterialDialog.Builder(this)
                   .content("请同意用户协议")
                   .positiveText("ok")
                   .show();
            return false;
        }
        return true;
    }
    public boolean isPhoneLegal(String phone){
        // Only the length is checked: exactly 11 characters, so a 10-digit entry is rejected while
        // 11 letters would pass.
        if (phone.length() != 11){//不合法
            new MaterialDialog.Builder(this)
                    .content("手机号不合法！")
                    .positiveText("ok")
                    .show();
            return false;
        }
        return true;
    }
    public boolean isCodeLegal(String code){//用户验证码check
        if (code.length() == 0){
            new MaterialDialog.Builder(this)
                    .content("请填写验证码")
                    .positiveText("ok")
                    .show();
            return false;
        }
        return true;
    }




    public void getValideCode(){
        String phone = mPhoneEditText.getText().toString();
        // An invalid number returns before the timer starts, so the button stays usable.
        if (!isPhoneLegal(phone)){
            return ;
        }
        String url = "https://app.example/index.php/Bbd/Login/sendValidateCode";
        FormBody.Builder builder =new FormBody.Builder();
        builder.add("phone",phone);

        // The timer starts as the request is sent, before any reply, so the button is locked while
        // waiting; getCodeFailure releases it on any failure.
        mTimeCount.start();
        SlNetwork.getInstance().post(url, null, builder.build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //失败
                final   VcodeModel vcodeModel = new VcodeModel();
                vcodeModel.msg = "请求验证码失败，请检查你的网络！";

                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCodeFailure(vcodeModel);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //成功
                final String jsonStr = response.body().string();
                Gson gson = new Gson();

                VcodeModel model;
                try {
                    model = gson.fromJson(jsonStr,VcodeModel.class);
                } catch (Exception e) {
                    model = null;
                }
                // An error page or an empty body is a failure with a message of the app's own.
                if (model == null || model.status == null || model.msg == null) {
                    model = new VcodeModel();
                    model.status = "error";
                    model.msg = "请求验证码失败";
                }
               final  VcodeModel vcodeModel = model;
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Success needs a status other than error and a msg of at most one
                        // character; any longer message, even two characters, is shown as a
                        // failure.
                        if (vcodeModel.status.equals("error") || vcodeModel.msg.length() > 1){//请求失败了
                            getCodeFailure(vcodeModel);
                        }else{
                            getCodeSuccess();
                        }
                    }
                });


            }
        });
    }
    public void getCodeFailure(VcodeModel model){
        // CountDownTimer does not call onFinish when cancelled, so it is called directly to make
        // the button clickable again and restore its text.
        mTimeCount.cancel();
        mTimeCount.onFinish();
        new MaterialDialog.Builder(this)
                .title(model.msg)
                .positiveText("ok")
                .show();
    }
    public void getCodeSuccess(){

        Toast.makeText(this,"短信已发送到："+mPhoneEditText.getText().toString(),Toast.LENGTH_SHORT).show();
    }
    public void register(){
        // mTimeCount is null if get code was never tapped; otherwise the countdown is stopped and
        // the button reset before the code is checked.
        if (mTimeCount != null){
            mTimeCount.cancel();
            mTimeCount.onFinish();
        }

        String phone = mPhoneEditText.getText().toString();
        String vcode = mCodeEditText.getText().toString();

        // && short-circuits, so only the first failing check shows its dialog and no request is
        // sent.
        if(isAgreement() && isPhoneLegal(phone) && isCodeLegal(vcode) ){
           //接下来验证手机

            String url = "https://app.example/index.php/Bbd/Login/validateUser";
            FormBody.Builder builder =new FormBody.Builder();
            builder.add("phone",phone);
            builder.add("code",vcode);

            SlNetwork.getInstance().post(url, null, builder.build(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //失败
                    final   VcodeModel vcodeModel = new VcodeModel();
                    vcodeModel.msg = "注册失败，请检查你的网络！";

                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            registerFailure(vcodeModel);
                        }
                    });


                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //成功
                    final String jsonStr = response.body().string();
                    Gson gson = new Gson();
                    VcodeModel model;
                    try {
                        model = gson.fromJson(jsonStr,VcodeModel.class);
                    } catch (Exception e) {
                        model = null;
                    }
                    // An error page or an empty body ends as a failure, with the message below.
                    final  VcodeModel vcodeModel = model == null ? new VcodeModel() : model;
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Comparing from the literals keeps a null status or msg from
                            // throwing, so an empty model built above falls into the failure
                            // branch.
                            if ("ok".equals(vcodeModel.status) && !"error".equals(vcodeModel.msg)){//成功了
                                registerSuccess(vcodeModel);
                            }else{


                                // On failure the server's first data entry replaces msg as the
                                // dialog title; with no data the generic 注册失败 text is used.
                                if(vcodeModel.data != null && vcodeModel.data.size() > 0){
                                    vcodeModel.msg = vcodeModel.data.get(0);
                                }else{
                                    vcodeModel.msg = "注册失败";
                                }
                                registerFailure(vcodeModel);
                            }
                        }
                    });


                }
            });

        }

    }
    public void registerFailure(VcodeModel model){
        new MaterialDialog.Builder(this)
                .title(model.msg)
                .positiveText("ok")
                .show();
    }
    public void registerSuccess(VcodeModel model){
        String phone = mPhoneEditText.getText().toString();
        Intent intent = new Intent(this,UserTypeActivity.class);
        // The phone travels under the key phone, which UserTypeActivity reads in onCreate and
        // forwards to UserInfoActivity.
        intent.putExtra("phone",phone);
        startActivity(intent);
    }



    /**
     * Drives the get-code button: each tick locks it and shows the seconds left, and onFinish
     * unlocks it and restores the label.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            mGetCodeBtn.setClickable(true);
            mGetCodeBtn.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            mGetCodeBtn.setClickable(false);
            // Integer division floors the remaining time, so 59400 ms shows as 59.
            mGetCodeBtn.setText("("+millisUntilFinished / 1000 +")秒后重试");
        }
    }

}
