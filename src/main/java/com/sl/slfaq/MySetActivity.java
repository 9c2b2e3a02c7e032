/*
 * Settings screen. It shows the installed version name and starts an update check against the
 * server through XUpdate. Two buttons open bundled PDF documents by file name in SLpdfActivity.
 * Logging out only broadcasts the inherited ACTION_LOGIN_OUT action, and whatever receives that
 * broadcast does the actual logout.
 */
package com.sl.slfaq;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sl.slfaq.base.BaseCompatActivity;
import com.sl.slfaq.base.SLpdfActivity;
import com.xuexiang.xupdate.XUpdate;

public class MySetActivity extends BaseCompatActivity {

    private Button yonghuxieyibtn;
    private Button yinsizhengcebtn;

    private Button mCheckVersionBtn;
    private Button mLoginOutBtn;

    private TextView mVerisonText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_set);



        getActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        this.initViews();
    }

    public void initViews() {
        this.mCheckVersionBtn = findViewById(R.id.check_new_version_btn);
        this.mLoginOutBtn = findViewById(R.id.login_out_btn);
        this.mVerisonText = findViewById(R.id.current_version);

        // getCurrentVersion returns an empty string when the lookup fails, so the label is then
        // blank.
        this.mVerisonText.setText(getCurrentVersion());
        this.mCheckVersionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySetActivity.this.checkNewVersion();
            }
        });
        this.mLoginOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySetActivity.this.loginOut();
            }
        });

        yonghuxieyibtn = findViewById(R.id.yonghu_xieyi_btn);
        yinsizhengcebtn = findViewById(R.id.yinsi_zhengce_btn);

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

    /**
     * Only the file name is passed, under SLpdfActivity.PDF_FILE_NAME_KEY. SLpdfActivity decides
     * how to load it.
     */
    public void gotoPdf(String filename) {
        Intent intent = new Intent(MySetActivity.this, SLpdfActivity.class);
        intent.putExtra(SLpdfActivity.PDF_FILE_NAME_KEY, filename);
        this.startActivity(intent);
    }

    /**
     * Looks up this app's own package with flags 0 and returns its versionName. Any exception,
     * such as the package not being found, falls through to the empty string.
     */
    public String getCurrentVersion() {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);

            return pi.versionName;
        } catch (Exception e) {
        }
        return "";

    }

    /**
     * XUpdate builds a request to the check endpoint and handles the answer, including whatever it
     * shows to the user.
     */
    public void checkNewVersion() {
        XUpdate.newBuild(MySetActivity.this)
                .updateUrl("https://faq.example/index.php/Bbd/Update/check")
                .update();
    }

    /**
     * Sends the broadcast and does nothing else here. Receivers registered elsewhere react to it.
     */
    public void loginOut() {
        Intent intent = new Intent(ACTION_LOGIN_OUT);
        this.sendBroadcast(intent);
    }
}
