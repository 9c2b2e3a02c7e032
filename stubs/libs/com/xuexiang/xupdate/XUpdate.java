// Stand-in for XUpdate's XUpdate entry point, written from this app's calls; not the library.
// Asks the update URL through the app's SlNetwork, reads data.version_code / version_name /
// update_content and either offers the newer version in a dialog or says the app is up to date.
package com.xuexiang.xupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sl.slfaq.base.net.SlNetwork;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Builder.update() reads the answer in the network callback, then posts the version check to the
 * main looper so that the dialog or toast is shown on the UI thread.
 */
public final class XUpdate {
    private XUpdate() {
    }

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String url;

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String url) {
            this.url = url;
            return this;
        }

        /** Failures (network, bad answer, a closed screen) are silent. */
        public void update() {
            SlNetwork.getInstance().get(url, null, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        if (!"ok".equals(json.optString("status"))) {
                            return;
                        }
                        JSONObject data = json.getJSONObject("data");
                        final int code = data.getInt("version_code");
                        final String name = data.optString("version_name");
                        final String content = data.optString("update_content");
                        final int installed = context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0).versionCode;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    show(code > installed, name, content);
                                } catch (RuntimeException ignored) {
                                }
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        private void show(boolean newer, String name, String content) {
            if (newer) {
                // Unlike XUpdate, whose prompt can download and install the new APK, this dialog
                // only shows the name and notes and closes on OK.
                new AlertDialog.Builder(context)
                        .setTitle("发现新版本 " + name)
                        .setMessage(content)
                        .setPositiveButton("确定", null)
                        .show();
            } else {
                Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
