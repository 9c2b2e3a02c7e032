/*
 * Base for the app's screens: it owns one reusable loading dialog, the permission checks, the
 * capture of photos, videos and voice, and logout. A subclass calls getPhoto, getVedio or getVoice
 * with a callback. The method stores the callback, checks permissions and starts the capture
 * screen, and onActivityResult later hands the outcome to that stored callback according to the
 * request code. Album picks go instead to the subclass's own onActivityResult under
 * REQUEST_CODE_CHOOSE. An ACTION_LOGIN_OUT broadcast finishes every live screen and, through one
 * application-wide receiver, clears the user and opens the login screen in a new task.
 */
package com.sl.slfaq.base;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sl.slfaq.Utils.SLUtils;
import com.sl.slfaq.cach.SLCache;
import com.sl.slfaq.login.LoginActivity;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Base of the app's screens: the loading dialog, picture/video/voice capture and the logout
 * receiver. Capture results come back through onActivityResult, so subclasses that override it
 * must call super.
 */
public class BaseCompatActivity extends AppCompatActivity {
    /**
     * The logout broadcast. Receivers are registered as not exported, so only broadcasts sent from
     * inside the app reach them.
     */
    public static final String ACTION_LOGIN_OUT = "com.sl.slfaq.loginout";
    /**
     * Public so that subclasses can match album-picker results in their own onActivityResult.
     */
    public static final int REQUEST_CODE_CHOOSE = 23;
    private static final int REQUEST_CODE_PHOTO = 101;
    private static final int REQUEST_CODE_VEDIO = 102;
    private static final int REQUEST_CODE_VOICE = 103;

    // The application whose logout receiver is registered. One receiver per application clears
    // the user and starts the login screen once; every screen's own receiver only finishes it.
    private static Context sLoginOutApp;

    private MaterialDialog mLoadingDialog;
    /**
     * Each capture method replaces its callback field, and the field is kept after use, so the
     * latest caller receives every later result of that kind.
     */
    private PhotoCallBack mPhotoCallBack;
    private VedioCallBack mVedioCallBack;
    private VoiceCallBack mVoiceCallBack;

    /**
     * This screen's own receiver only finishes the screen. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mLoginOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public interface PhotoCallBack {
        void takePhotoSuccess(Uri uri);

        void takePhotoFailure();
    }

    public interface VedioCallBack {
        void takeVedioSuccess(String path);

        void takeVedioFailure();
    }

    public interface VoiceCallBack {
        void takeVoiceSuccess(String path);

        void takeVoiceFailure();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Compared by identity: the application receiver is registered only for the first screen
        // created under this application object. One logout therefore starts the login screen
        // once, however many screens are open.
        if (sLoginOutApp != getApplicationContext()) {
            sLoginOutApp = getApplicationContext();
            ContextCompat.registerReceiver(sLoginOutApp, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    SLCache.clearUserInfo(context);
                    Intent login = new Intent(context, LoginActivity.class);
                    // NEW_TASK is needed to start an activity from the application context;
                    // CLEAR_TASK removes the old task's screens.
                    login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(login);
                }
            }, new IntentFilter(ACTION_LOGIN_OUT), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        ContextCompat.registerReceiver(this, mLoginOutReceiver, new IntentFilter(ACTION_LOGIN_OUT),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, where each screen registers exactly one
        // receiver on itself.
        unregisterReceiver(mLoginOutReceiver);
        // A dialog still showing when its screen is destroyed would leak its window.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void startLoading() {
        // Built once per screen and then reused. With cancelable(false), neither back nor an
        // outside touch closes it, so only stopLoading does. show is called directly, so this
        // method must run on the UI thread.
        if (mLoadingDialog == null) {
            mLoadingDialog = new MaterialDialog.Builder(this)
                    .content("加载中...")
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        }
        mLoadingDialog.show();
    }

    /**
     * Callers also call this from OkHttp's thread.
     */
    public void stopLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no dialog built, or none showing, the call does nothing.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Asks for the storage permission if needed and opens the album picker. The pick arrives in
     * onActivityResult with REQUEST_CODE_CHOOSE.
     */
    public void getPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_CHOOSE);
        }
        // Allows at most one picture; the result comes back under REQUEST_CODE_CHOOSE.
        Matisse.from(this).maxSelectable(1).forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * Offers the camera or the album. A camera picture goes to the callback, an album pick to
     * onActivityResult with REQUEST_CODE_CHOOSE.
     */
    public void getPhoto(PhotoCallBack callBack) {
        mPhotoCallBack = callBack;
        String[] items = {"拍照", "从相册选择"};
        new MaterialDialog.Builder(this)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Position 0 is the camera, which opens only if CAMERA is already granted.
                        // Otherwise the permission is requested and the user must choose again.
                        // Any other position goes to the album.
                        if (position == 0) {
                            if (hasPermissions(Manifest.permission.CAMERA)) {
                                // With no output URI given, the camera returns a small thumbnail
                                // bitmap in the "data" extra, and onActivityResult saves it.
                                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_PHOTO);
                            }
                        } else {
                            getPermissions();
                        }
                    }
                })
                .show();
    }

    public void getVedio(VedioCallBack callBack) {
        mVedioCallBack = callBack;
        // Both permissions must already be granted. If one is missing, nothing starts and the
        // stored callback waits for a later attempt.
        if (hasPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            startActivityForResult(new Intent(this, SLVideoActivity.class), REQUEST_CODE_VEDIO);
        }
    }

    public void getVoice(VoiceCallBack callBack) {
        mVoiceCallBack = callBack;
        if (hasPermissions(Manifest.permission.RECORD_AUDIO)) {
            startActivityForResult(new Intent(this, SLVoiceActivity.class), REQUEST_CODE_VOICE);
        }
    }

    /**
     * Asks for whatever is missing; the user taps again once it is granted.
     */
    private boolean hasPermissions(String... permissions) {
        // Stops at the first missing permission and requests the whole list, granted ones
        // included. Example: getVedio with CAMERA granted and RECORD_AUDIO not granted asks for
        // both and returns false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PHOTO);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or missing data sends the stored callback down its failure path.
        boolean ok = resultCode == RESULT_OK && data != null;
        // The three request codes differ, so at most one branch runs. A code whose callback was
        // never stored is ignored.
        if (requestCode == REQUEST_CODE_PHOTO && mPhotoCallBack != null) {
            Uri uri = ok ? savePhoto((Bitmap) data.getParcelableExtra("data")) : null;
            if (uri != null) {
                mPhotoCallBack.takePhotoSuccess(uri);
            } else {
                mPhotoCallBack.takePhotoFailure();
            }
        }
        if (requestCode == REQUEST_CODE_VEDIO && mVedioCallBack != null) {
            // The recorded file's path is read from the "path" extra; a missing extra counts as a
            // failure.
            String path = ok ? data.getStringExtra("path") : null;
            if (path != null) {
                mVedioCallBack.takeVedioSuccess(path);
            } else {
                mVedioCallBack.takeVedioFailure();
            }
        }
        if (requestCode == REQUEST_CODE_VOICE && mVoiceCallBack != null) {
            String path = ok ? data.getStringExtra("path") : null;
            if (path != null) {
                mVoiceCallBack.takeVoiceSuccess(path);
            } else {
                mVoiceCallBack.takeVoiceFailure();
            }
        }
    }

    /**
     * The camera's thumbnail is saved as a JPEG; null when there is none or it can't be written.
     */
    private Uri savePhoto(Bitmap bitmap) {
        // A null bitmap, from a result without the "data" extra, gives null and so a failure
        // callback.
        if (bitmap == null) {
            return null;
        }
        try {
            // A fresh, uniquely named file in the app's media folder, written as JPEG at quality
            // 90.
            File file = SLUtils.createMediaFile();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
