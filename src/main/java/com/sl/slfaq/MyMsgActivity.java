/*
 * Lists the message entries that SLCache holds as not yet seen. Tapping one opens ReplyActivity
 * with that entry's string as "discuss_id". It also defines MsgAdapter and its listener interface,
 * which MyInfoActivity reuses for its own list. initData must run before initView, because the
 * adapter is built over mMsgs.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sl.slfaq.base.BaseCompatActivity;
import com.sl.slfaq.cach.SLCache;

import java.util.List;

public class MyMsgActivity extends BaseCompatActivity {

    RecyclerView mRecyclerView;
    /**
     * Filled from SLCache by initData; it is null until then.
     */
    List<String> mMsgs;
    MsgAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_msg);
        setTitle("系统消息");

        getActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Order matters: initView hands mMsgs to the adapter, whose getItemCount calls size() on
        // it.
        this.initData();
        this.initView();
    }

    public void initView() {
        this.mRecyclerView = findViewById(R.id.my_sys_msg_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(MyMsgActivity.this, RecyclerView.VERTICAL, false));
        mAdapter = new MsgAdapter(MyMsgActivity.this, mMsgs);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MsgAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {

                Log.d("MyMsgActivity", "OnItemClick: " + data);

                Intent intent = new Intent(MyMsgActivity.this, ReplyActivity.class);
                // The displayed string itself is sent as the discussion id, so each cached entry
                // is expected to be an id.
                intent.putExtra("discuss_id", data);
                startActivity(intent);
            }
        });
    }

    public void initData() {
        // The adapter keeps this reference, so it shows exactly the list SLCache returned.
        mMsgs = SLCache.getUnSeeMsg(MyMsgActivity.this);
    }

    /**
     * Binds each string of the list into msg_item_layout and reports taps with the row's string.
     * The list is the caller's own object, not a copy.
     */
    public static class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.MsgViewHolder>{
        private List<String> ms;
        private Context context;

        private OnItemClickListener onItemClickListener;

        class MsgViewHolder extends RecyclerView.ViewHolder {
            private TextView mItemContent;

            public MsgViewHolder(View itemView) {
                super(itemView);
                mItemContent = itemView.findViewById(R.id.my_sys_msg_item);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener != null) {
                            // The row index comes from getLayoutPosition. Without a listener the
                            // tap is ignored.
                            onItemClickListener.OnItemClick(v, ms.get(MsgViewHolder.this.getLayoutPosition()));
                        }
                    }
                });
            }
        }

        public interface OnItemClickListener{
            void OnItemClick(View view, String data);
        }

        public MsgAdapter(Context context, List<String> msgs){
            this.context = context;
            this.ms = msgs;
        }

        @Override
        public MsgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.msg_item_layout, parent, false);
            return new MsgViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MsgViewHolder holder, int position) {
            holder.mItemContent.setText(this.ms.get(position));
        }

        @Override
        public int getItemCount() {
            return ms.size();
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }
    }
}
