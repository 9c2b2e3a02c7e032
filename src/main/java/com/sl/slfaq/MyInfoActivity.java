/*
 * Shows the signed-in user's wallet balance and a one-row menu that opens the profile editor. For
 * teachers, tapping the wallet card also asks for confirmation and then submits a withdrawal
 * request. The role read from SLCache decides which wallet endpoint is queried and whether the
 * card reacts to taps, and every request carries the user token from SLCache. onCreate fills the
 * row list, then builds the views over it, then starts the balance request. Network results reach
 * the views only through runOnUiThread.
 */
package com.sl.slfaq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.sl.slfaq.base.BaseCompatActivity;
import com.sl.slfaq.base.net.SlNetwork;
import com.sl.slfaq.cach.SLCache;
import com.sl.slfaq.login.UserInfoActivity;
import com.sl.slfaq.model.CommonModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MyInfoActivity extends BaseCompatActivity {

    /**
     * Wallet card; it gets a click listener only when the user is a teacher.
     */
    CardView mCardView;
    /**
     * Holds the balance text; it stays blank until getWallet's answer has been parsed.
     */
    TextView mWalletTextview;

    /**
     * The adapter keeps this same list object rather than a copy, and nothing calls notify on it
     * afterwards, so it must be filled before the RecyclerView first lays out.
     */
    List<String> mMsgs = new ArrayList<>();
    InfoAdapter mAdapter;

    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_info);
        setTitle("个人资料");

        getActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // initData runs first so that the adapter created in initView already sees its single row.
        this.initData();
        this.initView();

        // This call must come after initView, because its callback writes to mWalletTextview,
        // which initView assigns.
        this.getWallet();
    }

    /**
     * Picks the teacher or student endpoint by role and requests it with the token. It then reads
     * the first element of the response's data list as an integer number of hundredths and shows
     * the whole-unit part. If the request fails or the answer can't be parsed, the text stays
     * blank.
     */
    public void getWallet() {
        String url = "";
        if(SLCache.getIsTeacher(MyInfoActivity.this)) {
            url = "https://faq.example/index.php/Bbd/DiscussTeacher/getUserWallet";
        } else {
            url = "https://faq.example/index.php/Bbd/DiscussStudent/getUserWallet";
        }


        Log.d("", "getWallet: " + url);

        SlNetwork.getInstance().get(url, SLCache.getUserToken(MyInfoActivity.this), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();

                Log.d("", "onResponse: " + jsonStr);

                Gson gson = new Gson();
                Integer yue;
                // Any exception here leaves the view untouched: malformed JSON, a null model,
                // empty or missing data, or a first element that is not an integer.
                try {
                    CommonModel model = gson.fromJson(jsonStr, CommonModel.class);
                    yue = Integer.valueOf(model.data.get(0));
                } catch (Exception e) {
                    return ;
                }

                MyInfoActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Integer division drops the remainder. For example, "1234" shows as "12"
                        // and "99" shows as "0".
                        mWalletTextview.setText(yue == null ? "0" : String.valueOf(yue/100));
                    }
                });
            }
        });
    }

    public void initView() {

        mCardView = findViewById(R.id.my_wallet_cardview);
        // Only teachers can start a withdrawal. For other users the card has no click listener at
        // all.
        if(SLCache.getIsTeacher(MyInfoActivity.this)) {
            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new MaterialDialog.Builder(MyInfoActivity.this)
                            .title("确认申请提现？")
                            .positiveText("提现")
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The request is sent only from the positive button. Choosing
                                    // the negative button sends nothing.
                                    MyInfoActivity.this.requestGetMoney();
                                }
                            })
                            .show();
                }
            });
        }


        mWalletTextview = findViewById(R.id.my_info_wallet_amount);
        mWalletTextview.setText("");

        mRecyclerView = findViewById(R.id.my_info_msg_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(MyInfoActivity.this, RecyclerView.VERTICAL, false));
        mAdapter = new InfoAdapter(MyInfoActivity.this, mMsgs);
        mRecyclerView.setAdapter(mAdapter);
        // The listener uses the interface declared in MyMsgActivity.MsgAdapter, because that is
        // the type InfoAdapter.setOnItemClickListener accepts.
        mAdapter.setOnItemClickListener(new MyMsgActivity.MsgAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                Intent intent = new Intent(MyInfoActivity.this, UserInfoActivity.class);
                intent.putExtra(UserInfoActivity.IS_CHANGE_INFO_INTENT_KEY, true);
                // Tells the editor the role: 1 for a teacher, 0 otherwise.
                intent.putExtra(UserInfoActivity.USER_TYPE_INTENT_KEY, SLCache.getIsTeacher(MyInfoActivity.this) ? 1 : 0);
                MyInfoActivity.this.startActivity(intent);
            }
        });


    }

    /**
     * Clearing before adding keeps exactly one row even if this method is called again.
     */
    public void initData() {
        this.mMsgs.clear();
        this.mMsgs.add("修改我的资料");
    }

    /**
     * Always uses the teacher endpoint; it is reached only through the teacher-only wallet card. A
     * network failure and a non-"ok" answer produce different failure toasts, so the user can tell
     * them apart.
     */
    public void requestGetMoney() {
        SlNetwork.getInstance().get("https://faq.example/index.php/Bbd/DiscussTeacher/requestGetMoney", SLCache.getUserToken(MyInfoActivity.this), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyInfoActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "申请提交失败，请检查你的网络！", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body also closes the response. Only an "ok" status is a success.
                String jsonStr = response.body().string();
                CommonModel model;
                try {
                    model = new Gson().fromJson(jsonStr, CommonModel.class);
                } catch (Exception e) {
                    model = null;
                }
                // A parse exception leaves model null, and Gson also returns null for an empty
                // body. Either case counts as a failure.
                final boolean isOk = model != null && "ok".equals(model.status);
                MyInfoActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), isOk ? "申请提交成功,请等待！" : "申请提交失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Shows each string of the given list in msg_item_layout. A tap on a row passes that row's
     * string to the listener, if one is set.
     */
    public static class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.InfoViewHolder>{
        private List<String> ms;
        private Context context;

        /**
         * Typed with MyMsgActivity.MsgAdapter's listener interface, so MyInfoActivity can pass the
         * same listener type to either adapter. While it is null, row taps are ignored.
         */
        private MyMsgActivity.MsgAdapter.OnItemClickListener onItemClickListener;

        class InfoViewHolder extends RecyclerView.ViewHolder {
            private TextView mItemContent;

            public InfoViewHolder(View itemView) {
                super(itemView);
                mItemContent = itemView.findViewById(R.id.my_sys_msg_item);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener != null) {
                            // getLayoutPosition gives the row's index as currently laid out, which
                            // is used to pick the string from ms.
                            onItemClickListener.OnItemClick(v, ms.get(InfoViewHolder.this.getLayoutPosition()));
                        }
                    }
                });
            }
        }

        public interface OnItemClickListener{
            void OnItemClick(View view, String data);
        }

        /**
         * Keeps the caller's list reference, so the caller and the adapter share one list.
         */
        public InfoAdapter(Context context, List<String> msgs){
            this.context = context;
            this.ms = msgs;
        }

        @Override
        public InfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.msg_item_layout, parent, false);
            return new InfoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull InfoViewHolder holder, int position) {
            holder.mItemContent.setText(this.ms.get(position));
        }

        @Override
        public int getItemCount() {
            return ms.size();
        }

        public void setOnItemClickListener(MyMsgActivity.MsgAdapter.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }
    }
}
