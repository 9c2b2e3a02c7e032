/*
 * Runs the sign-in screen: it restores the saved account and the agreement checkbox from SLCache,
 * and links buttons to password change, registration and two PDF documents. Tapping login runs
 * checkValide, which requires the agreement box and non-empty fields before login posts the phone
 * and password. Each outcome of the request is handed to the UI thread. There loginInfo decides,
 * by role and review status, whether loginSuccess stores the account and user data and opens
 * MainActivity.
 */
package com.sl.slfaq.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.sl.slfaq.MainActivity;
import com.sl.slfaq.R;
import com.sl.slfaq.base.BaseCompatActivity;
import com.sl.slfaq.base.SLpdfActivity;
import com.sl.slfaq.base.net.SlNetwork;
import com.sl.slfaq.cach.SLCache;
import com.sl.slfaq.model.LoginFailureModel;
import com.sl.slfaq.model.LoginModel;
import com.sl.slfaq.model.LoginModelData;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class LoginActivity extends BaseCompatActivity {

    Button mLoginBtn;
    Button  mRegisterBtn;
    Button mFogetPassBtn;

    CheckBox mxieyiCheckBox;

    EditText mUserNameEditText;
    EditText mPasswordEditText;

    private Button yonghuxieyibtn,yinsizhengcebtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        initViews();
    }

    public void initViews(){

        mUserNameEditText = findViewById(R.id.login_username_edittext);
        mPasswordEditText = findViewById(R.id.login_pass_edittext);

        mRegisterBtn = findViewById(R.id.register_btn);
        mLoginBtn = findViewById(R.id.login_btn);
        mFogetPassBtn =findViewById(R.id.login_fogot_btn);

        mFogetPassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this,ChangePasswordActivity.class);
                startActivity(intent);
            }
        });
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
                startActivity(intent);
            }
        });

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkValide();
            }
        });

        // Fills the fields from the pair stored by saveAccount, which only loginSuccess calls, so
        // a returning user can tap login directly.
        putSavedAccount();//回显帐号密码

        mxieyiCheckBox = findViewById(R.id.login_agree_checkbox);
        // The agreement choice lives in SLCache rather than in the view, so it is restored on
        // every launch and rewritten on each toggle by the listener below.
        mxieyiCheckBox.setChecked(SLCache.getIsAgreement(this));

        mxieyiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SLCache.saveIsAgreement(LoginActivity.this,isChecked);
            }
        });
        yonghuxieyibtn=findViewById(R.id.login_yonghu_xieyi_btn);
        yinsizhengcebtn=findViewById(R.id.login_yinsi_zhengce_btn);

        yonghuxieyibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPdf("yonghuxieyi.pdf");
            }
        });
        yinsizhengcebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPdf("yinsizhengce.pdf");
            }
        });

    }
            //跳转到pdf页
    public void gotoPdf( String pdfFileNameString ){
        // The file name is passed as an extra under SLpdfActivity's key; the two buttons above
        // pass yonghuxieyi.pdf and yinsizhengce.pdf.
        Intent  intent = new Intent(this,SLpdfActivity.class);
        intent.putExtra(SLpdfActivity.PDF_FILE_NAME_KEY, pdfFileNameString);
        startActivity(intent);
    }

    public boolean isAgreement(){//未勾选用户协议时弹出提示

        // Returns false only after showxieyi has put up the explanation, so a caller just stops
        // without a message of its own.
        if (!mxieyiCheckBox.isChecked()){
            showxieyi();
            return false;
        }
        return true;
    }


    //弹出用户协议内容
    public void showxieyi(){
        new MaterialDialog.Builder(this)
                .title("服务协议和隐私政策")
                .content("请你务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，你可点击页面下方的按钮阅读详细内容！然后请勾选方框以表示确认协议内容，即可开始接受我们的服务")
                .positiveText("好的")
                .show();

    }
    public void putSavedAccount(){
        // Reads the pair saved by saveAccount under the keys USER_INFO_ACCOUNT and
        // USER_INFO_PASSWORD.
        HashMap<String,String> account = SLCache.getUserAccount(this);
        mUserNameEditText.setText(account.get("USER_INFO_ACCOUNT"));
        mPasswordEditText.setText(account.get("USER_INFO_PASSWORD"));
    }

    public void saveAccount(){
        // Reads the fields at the moment login succeeds, so whatever the fields hold when the
        // reply is handled is what gets stored.
        String username = mUserNameEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        SLCache.saveUserAccount(this,username,password);
    }
    public boolean isUserNameLegal(String username){
        // Only the empty string is rejected; a name made of spaces passes and is sent as is.
        if (username.length() == 0 ){

            new MaterialDialog.Builder(this)
                    .content("请填写账号")
                    .positiveText("确认")
                    .show();
            return false;
        }
        return true;
    }
    public boolean isPasswordLegal(String pass){
        if (pass.length() == 0 ){

            new MaterialDialog.Builder(this)
                    .content("请填写密码")
                    .positiveText("确认")
                    .show();
            return false;
        }
        return true;
    }
    public void checkValide(){//验证用户协议，账号密码不能为空
        // Checks run in the order agreement, account, password, and the && below stops at the
        // first failure, so at most one dialog appears per tap.
        if (!isAgreement()){//用户未勾选用户协议
            return ;
        }
        String username = mUserNameEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        if (isUserNameLegal(username) && isPasswordLegal(password)){
            login(username,password);
        }
    }
    public void login(String username,String password){
        String url = "https://app.example/index.php/Bbd/Login/login";
        FormBody.Builder builder =new FormBody.Builder();
        builder.add("phone",username);
        builder.add("password",password);

        // startLoading is matched by stopLoading in both callbacks, so the indicator ends whether
        // the request fails or gets any response.
        startLoading();
        // Every dialog or screen change in this Callback goes through runOnUiThread so views are
        // touched on the main thread.
        SlNetwork.getInstance().post(url, null, builder.build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //失败
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        // A network failure gets a model built here, so loginFailure shows a fixed
                        // message asking the user to check the network.
                        LoginFailureModel model = new LoginFailureModel();
                        model.msg = "登录失败，请检查你的网络！";
                        loginFailure(model);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //成功


                LoginActivity.this.stopLoading();
                final String jsonStr = response.body().string();
                Log.e("loginSuccess", "loginSuccess: " + response.code());
                // Success is judged by the body containing the text token anywhere; only then is
                // it parsed as LoginModel and its data passed to loginInfo.
                if (jsonStr.contains("token")){//成功了
                    //解析数据
                    Gson gson = new Gson();
                    LoginModel loginModel = gson.fromJson(jsonStr,LoginModel.class);
                    final LoginModelData data = loginModel.data;
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginInfo(data);
                        }
                    });
                }else{//登录失败
                    Gson gson = new Gson();
                    LoginFailureModel failureModel;
                    try {
                        // Gson may throw on a body that is not JSON; the catch turns that into
                        // null so the fallback below takes over.
                        failureModel = gson.fromJson(jsonStr,LoginFailureModel.class);
                    } catch (Exception e) {
                        failureModel = null;
                    }
                    // An error page or an empty body carries no message of its own.
                    if (failureModel == null || failureModel.msg == null) {
                        failureModel = new LoginFailureModel();
                        failureModel.msg = "登录失败";
                    }
                    final LoginFailureModel loginModel = failureModel;
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginFailure(loginModel);
                        }
                    });

                }



            }
        });
    }
    public void loginFailure(LoginFailureModel failureModel){
        new MaterialDialog.Builder(this)
                .title(failureModel.msg)
                .positiveText("ok")
                .show();
    }
    public void loginInfo(LoginModelData data){
        // Any is_teacher value other than "0" takes the teacher path, where user_enabled decides
        // whether the login goes through.
        if (data.is_teacher.equals("0")){//是学生
            loginSuccess(data);
        }else{//老师
            // user_enabled "-1" shows the server's rejection text, "1" lets the teacher in, "0"
            // says review is pending; any other value shows nothing and leaves the user on this
            // screen.
            switch (data.user_enabled) {
                case "-1":{
                    //审核未通过
                    new MaterialDialog.Builder(LoginActivity.this)
                            .title("审核未通过：")
                            .content(data.teacher_not_pass_text)
                            .positiveText("确认")
                            .show();
                    break;
                }
                case "1":{
                    //成功了
                    loginSuccess(data);
                    break;
                }
                case "0":{
                    //审核中
                    new MaterialDialog.Builder(LoginActivity.this)
                            .content("正在审核中,请耐心等待。")
                            .positiveText("确认")
                            .show();
                    break;
                }
            }
        }
    }

    public void loginSuccess(LoginModelData data){
        // The account is saved only here, so the fields restored next time are the last pair that
        // actually logged in.
        saveAccount();
        Log.e("loginSuccess", "loginSuccess: "+data);

        saveUserInformations(data);
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        // finish removes the login screen, so going back from MainActivity does not return here.
        finish();
    }
    public void saveUserInformations(LoginModelData data){
        SLCache.saveUserInfo(this,data);
    }

}
