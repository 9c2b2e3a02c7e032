/*
 * Picks the teacher or student message endpoint from the cached role and sends the cached token. A
 * failed request or an unparsable reply ends quietly, with no broadcast.
 */
package com.sl.slfaq.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sl.slfaq.MainActivity;
import com.sl.slfaq.base.Urls;
import com.sl.slfaq.base.net.SlNetwork;
import com.sl.slfaq.cach.SLCache;
import com.sl.slfaq.model.CommonModel;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Started by PollingUtils' alarm. Each start asks for new system messages and broadcasts the
 * discussion ids, joined by "_", to MainActivity.
 */
public class SLService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url;
        if (SLCache.getIsTeacher(this)) {
            url = Urls.TEACHER_SYS_MSG_URL;
        } else {
            url = Urls.STUDENT_SYS_MSG_URL;
        }
        // Asynchronous: onStartCommand returns at once, and any broadcast is sent later from
        // OkHttp's callback thread.
        SlNetwork.getInstance().get(url, SLCache.getUserToken(this), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();
                Gson gson = new Gson();
                try {
                    CommonModel model = gson.fromJson(jsonStr, CommonModel.class);
                    if (model.data != null && model.data.size() > 0) {
                        Intent msgIntent = new Intent(MainActivity.ACTION_NEW_MSG);
                        // Limited to this app's package, so only its own receivers get the
                        // message.
                        msgIntent.setPackage(getPackageName());
                        // E.g. data ["12", "15"] becomes "12_15"; a null or empty list sends
                        // nothing.
                        msgIntent.putExtra("data", TextUtils.join("_", model.data));
                        sendBroadcast(msgIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // If the process is killed the service is not restarted on its own; the next alarm starts
        // it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
