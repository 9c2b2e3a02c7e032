/*
 * Lets the user reset a password in two steps: request an SMS code for an 11-digit phone number,
 * then submit phone, code and new password as a form POST. A 60-second TimeCount locks the code
 * button from the moment the code request is sent, and is reset when that request fails or a reset
 * is submitted. Replies arrive on OkHttp's thread and are parsed there with Gson into VcodeModel.
 * Every UI change is then handed to the main thread with runOnUiThread.
 */
package com.sl.slfaq.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.sl.slfaq.R;
import com.sl.slfaq.base.BaseCompatActivity;
import com.sl.slfaq.base.Urls;
import com.sl.slfaq.base.net.SlNetwork;
import com.sl.slfaq.model.VcodeModel;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class ChangePasswordActivity extends BaseCompatActivity {
    EditText mPhoneEditText;
    EditText mCodeEditText;
    EditText mPassEditText;

    Button mGetCodeBtn;
    Button mSubmitBtn;

    /**
     * Created anew on every code-button tap and null until the first one, which is why
     * changePassword checks it for null and getCodeFailure, reached only after a tap, does not.
     */
    private TimeCount mTimeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("修改密码");
        initViews();
    }

    public void initViews() {
        mPhoneEditText = findViewById(R.id.change_pass_phone_edittext);
        mCodeEditText = findViewById(R.id.change_pass_code_edittext);
        mPassEditText = findViewById(R.id.change_pass_password_edittext);
        mGetCodeBtn = findViewById(R.id.change_pass_code_btn);
        mSubmitBtn = findViewById(R.id.change_pass_submit_btn);

        mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 60000 ms in total with a tick every 1000 ms; it is only started inside
                // getValideCode, after the phone number passes its check.
                mTimeCount = new TimeCount(60000, 1000);
                getValideCode();
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });
    }

    /**
     * Returns legal unchanged and shows msg as dialog content only when it is false, so a failed
     * check both warns the user and stops the caller.
     */
    public boolean isLegal(boolean legal, String msg) {
        if (!legal) {
            new MaterialDialog.Builder(this)
                    .content(msg)
                    .positiveText("ok")
                    .show();
        }
        return legal;
    }

    public void showMsg(String msg) {
        new MaterialDialog.Builder(this)
                .title(msg)
                .positiveText("ok")
                .show();
    }

    public void getValideCode() {
        String phone = mPhoneEditText.getText().toString();
        if (!isLegal(phone.length() == 11, "手机号不合法！")) {
            return;
        }
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("phone", phone);

        // Started before the request goes out, so the button stays locked while it is in flight;
        // getCodeFailure unlocks it if the request fails or the server refuses.
        mTimeCount.start();
        SlNetwork.getInstance().post(Urls.VCODE_URL, null, builder.build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ChangePasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCodeFailure("请求验证码失败，请检查你的网络！");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read and parsed on the callback thread; only the finished model is captured by
                // the UI runnable.
                final String jsonStr = response.body().string();
                Gson gson = new Gson();
                final VcodeModel vcodeModel = gson.fromJson(jsonStr, VcodeModel.class);
                ChangePasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply counts as a failure when status is "error" or msg has more
                        // than one character; otherwise a toast confirms the number the SMS went
                        // to.
                        if (vcodeModel.status.equals("error") || vcodeModel.msg.length() > 1) {
                            getCodeFailure(vcodeModel.msg);
                        } else {
                            Toast.makeText(ChangePasswordActivity.this, "短信已发送到：" + mPhoneEditText.getText().toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * cancel stops further ticks but never calls onFinish, so onFinish is called directly to make
     * the button clickable again with its normal label.
     */
    public void getCodeFailure(String msg) {
        mTimeCount.cancel();
        mTimeCount.onFinish();
        showMsg(msg);
    }

    public void changePassword() {
        String phone = mPhoneEditText.getText().toString();
        String vcode = mCodeEditText.getText().toString();
        String password = mPassEditText.getText().toString();

        // The || chain shows one dialog at most: with a 10-digit phone the first isLegal fails and
        // shows its message, and the code and password checks never run.
        if (!isLegal(phone.length() == 11, "手机号不合法！") || !isLegal(vcode.length() > 0, "请填写验证码")
                || !isLegal(password.length() > 0, "请填写新密码")) {
            return;
        }
        // Ends any running countdown so the code button is usable again while the reset request is
        // pending.
        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount.onFinish();
        }
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("phone", phone);
        builder.add("code", vcode);
        builder.add("password", password);

        // Both callback paths call stopLoading before showing anything, keeping startLoading and
        // stopLoading paired.
        startLoading();
        SlNetwork.getInstance().post(Urls.CHANGE_PASSWORD_URL, null, builder.build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ChangePasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        showMsg("修改失败，请检查你的网络！");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String jsonStr = response.body().string();
                Gson gson = new Gson();
                final VcodeModel vcodeModel = gson.fromJson(jsonStr, VcodeModel.class);
                ChangePasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        // Success needs status "ok" and a msg other than "error", and then the
                        // screen closes; otherwise the first entry of data is shown as the error
                        // when present, falling back to msg.
                        if (vcodeModel.status.equals("ok") && !vcodeModel.msg.equals("error")) {
                            Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (vcodeModel.data != null && vcodeModel.data.size() > 0) {
                            showMsg(vcodeModel.data.get(0));
                        } else {
                            showMsg(vcodeModel.msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * While running, the code button is unclickable and shows the whole seconds left, e.g. 59400
     * ms remaining shows "(59)"; onFinish restores the clickable button and its label.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mGetCodeBtn.setClickable(true);
            mGetCodeBtn.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mGetCodeBtn.setClickable(false);
            mGetCodeBtn.setText("(" + millisUntilFinished / 1000 + ")秒后重试");
        }
    }
}
