/*
 * Shows one discussion thread: the parent post, then its replies, loaded from show_post for the
 * discuss_id in the launching intent. The refresh layout starts a load both when the screen opens
 * and on pull-down. getPostDetail parses an SLPostDetail and rebuilds slPostList on the main
 * thread. refreshDataFinish then closes the refresh indicator, sets the title from the first post
 * and notifies the adapter. The adapter adds one ImageView per image parsed from each post, and
 * tapping an image opens PhotoBrowseActivity at that image.
 */
package com.sl.slfaq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sl.slfaq.Utils.SLUtils;
import com.sl.slfaq.base.BaseCompatActivity;
import com.sl.slfaq.base.net.SlNetwork;
import com.sl.slfaq.cach.SLCache;
import com.sl.slfaq.img.PhotoBrowseActivity;
import com.sl.slfaq.model.SLPostDetail;
import com.sl.slfaq.model.SLPostListItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PostDetailActivity extends BaseCompatActivity {

    public static final String TAG = "PostDetailActivity";
    public RefreshLayout refreshLayout;
    public RecyclerView mRecyclerView;

    /**
     * Shared by reference with the adapter. Index 0 is the parent post and the rest are replies,
     * and it is changed only on the main thread.
     */
    private List<SLPostListItem> slPostList;

    /**
     * Read once from the intent and reused by every refresh.
     */
    private String mDiscussId;

    private PostDetalRecycleAdapter mRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);

        Intent intent = getIntent();
        mDiscussId = intent.getStringExtra("discuss_id");


        getActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        refreshLayout = findViewById(R.id.post_detail_activity_refreshLayout);
        this.mRecyclerView = findViewById(R.id.post_detail_recyclerView);
        // The list and adapter must exist before autoRefresh can trigger a load whose answer
        // writes into them.
        initRecyclerView();
        initRefreshView();

        // 进入页面自动刷新
        refreshLayout.autoRefresh();
    }

    private void initRefreshView() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                //该方法在刷新时自动调用
                PostDetailActivity.this.getPostDetail(mDiscussId);
            }
        });
        // The whole thread arrives in one answer, so there is no paging.
        refreshLayout.setEnableLoadMore(false);
    }

    private void initRecyclerView() {
        slPostList = new ArrayList<>();
        mRecyclerAdapter = new PostDetalRecycleAdapter(PostDetailActivity.this, slPostList);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(PostDetailActivity.this, RecyclerView.VERTICAL, false));
    }

    /**
     * Always queries the student show_post endpoint with the id appended to the query string,
     * whatever the user's role.
     */
    public void getPostDetail(String discussId) {

        String url = "https://faq.example/index.php/Bbd/DiscussStudent/show_post?discuss_id=" + discussId;

        Log.d(TAG, "getPostDetail: " + url);

        SlNetwork.getInstance().get(url, SLCache.getUserToken(PostDetailActivity.this), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the refresh is marked failed and the current list stays as
                // it was.
                PostDetailActivity.this.refreshDataFinish(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();
                Gson gson = new Gson();

                SLPostDetail slPostDetail =  null;
                try {
                    slPostDetail = gson.fromJson(jsonStr, SLPostDetail.class);
                } catch (Exception e) {

                }

                // Gson returns null for an empty body; that case, an answer without data and any
                // parse error end the refresh as a success with the list untouched.
                if(slPostDetail == null || slPostDetail.data == null) {
                    PostDetailActivity.this.refreshDataFinish(true);
                    return ;
                }

                final SLPostDetail detail = slPostDetail;
                // The adapter's list is changed only on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first means replies from an earlier refresh don't linger. The
                        // parent post always goes in at index 0.
                        slPostList.clear();
                        slPostList.add(detail.data.discuss_parent);

                        // A thread with no replies shows only the parent post.
                        if(detail.data.volist_children == null) {
                            PostDetailActivity.this.refreshDataFinish(true);
                            return ;
                        }

                        for(SLPostListItem item: detail.data.volist_children) {
                            slPostList.add(item);
                        }
                        PostDetailActivity.this.refreshDataFinish(true);
                    }
                });

            }
        });
    }

    /**
     * Ends a refresh in one of three ways: a failure, a success with an empty list (no delay,
     * success, no more data), or a normal success that also retitles and redraws. Callers on the
     * network thread and inside a main-thread runnable both land here, and each branch posts its
     * UI work through runOnUiThread. For example, an early return on a first load leaves the list
     * empty and takes the middle branch; the same return on a later refresh keeps the old posts
     * and takes the last branch.
     */
    private void refreshDataFinish(Boolean isSuccess) {
        if(!isSuccess) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.finishRefresh(false);
                }
            });
            return;
        }

        if(slPostList.size() == 0) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.finishRefresh(0, true, true);
                }
            });

        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.finishRefresh();
                    // Item 0 is always discuss_parent, so the screen title is the thread's title.
                    setTitle(slPostList.get(0).discuss_title);
                    mRecyclerAdapter.notifyDataSetChanged();

                }
            });

        }
    }

    /**
     * Binds one SLPostListItem per row into post_detail_cart_layout. Each row shows the post's
     * text plus one ImageView per image parsed from discuss_image.
     */
    public
    static class PostDetalRecycleAdapter extends RecyclerView.Adapter<PostDetalRecycleAdapter.PostDetailViewHodler>{

        private OnItemClickListener onItemClickListener;
        private Context context;
        private List<SLPostListItem> goodsEntityList;

        public PostDetalRecycleAdapter(Context context, List<SLPostListItem> goodsEntityList){
            this.context = context;
            this.goodsEntityList = goodsEntityList;
        }

        @Override
        public PostDetailViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(this.context).inflate(R.layout.post_detail_cart_layout, parent, false);
            return new PostDetailViewHodler(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull PostDetailViewHodler holder, int position) {
            SLPostListItem data = goodsEntityList.get(position);
            List<String> imgs = SLUtils.parseImgsStr(data.discuss_image);
            // A recycled holder still shows the pictures of the post it held before; only the
            // content text (child 0) stays.
            holder.mScrollView.removeViews(1, holder.mScrollView.getChildCount() - 1);
            // A null result means the post has no images, so the row keeps only its text.
            if(imgs != null){
                // A separate ArrayList is built because putStringArrayListExtra accepts only an
                // ArrayList.
                final ArrayList<String> imgList = new ArrayList<>();

                for(String img: imgs) {
                    imgList.add(img);
                }

                for(int i=0;i<imgs.size();i++) {
                    // Each listener keeps its own index, so tapping the third image opens the
                    // browser at index 2.
                    final int index = i;
                    final String img = imgs.get(i);
                    final ImageView imgview = new ImageView(this.context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // setMargins takes pixels, so this spacing is not scaled by screen density.
                    params.setMargins(20, 20, 20,20);

                    // Child 0 is the content text, so images go after it.
                    holder.mScrollView.addView(imgview, i + 1, params);

                    // Glide loads the image asynchronously into the view that has just been added.
                    Glide.with(this.context).load(img).into(imgview);
                    imgview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(PostDetalRecycleAdapter.this.context, PhotoBrowseActivity.class);
                            intent.putStringArrayListExtra("imgs", imgList);
                            intent.putExtra("index", index);
                            PostDetalRecycleAdapter.this.context.startActivity(intent);
                        }
                    });
                }
            }

            // Rows after the first take the title view out of the layout, so only the parent post
            // shows a title. removeView does nothing if the view is already gone; a holder reused
            // for the parent post gets it back at the top.
            if(position > 0) {
                holder.mLinearLayout.removeView(holder.mItemTitle);
            } else if (holder.mItemTitle.getParent() == null) {
                holder.mLinearLayout.addView(holder.mItemTitle, 0);
            }

            // The title text is set even when the title view has been removed, so it is ready if
            // the holder is later reused for the parent post.
            holder.mItemTitle.setText(data.discuss_title);
            holder.mItemUser.setText("用户：" + data.user_id);
            holder.mItemTime.setText(data.discuss_time);
            holder.mItemContent.setText(data.discuss_content);
        }

        @Override
        public int getItemCount() {
            return this.goodsEntityList.size();
        }

        /**
         * mLinearLayout is the card layout that owns the title view. mScrollView holds the content
         * text at child 0, followed by the image views.
         */
        class PostDetailViewHodler extends RecyclerView.ViewHolder {
            private LinearLayout mLinearLayout;
            private TextView mItemUser, mItemTime, mItemTitle, mItemContent;

            private LinearLayout mScrollView;

            public PostDetailViewHodler(View itemView) {
                super(itemView);
                this.mLinearLayout = itemView.findViewById(R.id.post_detail_cardview_linelayout);

                mScrollView = itemView.findViewById(R.id.content_scrollview_linelayout);

                this.mItemUser = itemView.findViewById(R.id.user_id_text_view);
                this.mItemTime = itemView.findViewById(R.id.time_text_view);
                this.mItemTitle = itemView.findViewById(R.id.title_textview);
                this.mItemContent = itemView.findViewById(R.id.content_textview);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener != null) {
                            // Reports the item at the row's layout position, and only when a
                            // listener has been set.
                            onItemClickListener.OnItemClick(v, goodsEntityList.get(PostDetailViewHodler.this.getLayoutPosition()));
                        }
                    }
                });
            }
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public interface OnItemClickListener{
            void OnItemClick(View view, SLPostListItem data);
        }

    }
}
