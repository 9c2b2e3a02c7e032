/*
 * Shows a pull-to-refresh list of discussion posts for one post type and one set of allowed
 * statuses, and passes a tapped post to the host activity. A refresh builds a query from the
 * stored board and search word, fetches it with the user's token, parses the JSON with Gson and
 * hands the list to refreshDataFinish on the main thread. That method keeps every post whose
 * status is allowed in slPostList and puts the first ten of them in loadedPostListItems, the list
 * the adapter shows. Load-more then copies further slices of ten from the first list into the
 * second without a new request. Board id, board name and search word stay in fields between
 * refreshes.
 */
package com.sl.slfaq.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sl.slfaq.R;
import com.sl.slfaq.Utils.SLUtils;
import com.sl.slfaq.base.Config;
import com.sl.slfaq.base.net.SlNetwork;
import com.sl.slfaq.cach.SLCache;
import com.sl.slfaq.model.SLPostIndex;
import com.sl.slfaq.model.SLPostListItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 列出页面
 */
public class PostListFragment extends Fragment {
    /**
     * Log tag for the request URL and the raw response.
     */
    public static final String TAG = "PostListFragment";

    /**
     * Argument keys; newInstance stores both values as strings, so the type number arrives as text
     * such as "1".
     */
    private static final String ARG_MY_TYPE = "mytype";
    private static final String ARG_STATUS = "status";

    /**
     * Board id, board name and search word of the latest refresh; pull-to-refresh reuses them, and
     * the no-data message shows the name and search word.
     */
    private String currentBoardid = "-1";
    private String currentBoardname = "";
    private String currentSerchKey = "";
    /**
     * Post type as text; openNodataView compares it with "0" and "1" to pick its message.
     */
    private String mytype;
    /**
     * Allowed statuses: a post matches only if this string contains its status wrapped in
     * underscores, so "_1_2_" matches statuses 1 and 2.
     */
    private String mystatus;

    /**
     * Host activity, set in onAttach and cleared in onDetach; item taps are forwarded to it.
     */
    private OnFragmentInteractionListener mListener;
    private CollectRecycleAdapter mCollectRecyclerAdapter;
    public RecyclerView mCollectRecyclerView;
    public RefreshLayout refreshLayout;
    public LinearLayout mNoDataLinearLayout;
    public TextView nodataDescTextview;

    /**
     * All posts from the latest response that pass the status filter.
     */
    private List<SLPostListItem> slPostList = new ArrayList<>();
    /**
     * The part of slPostList shown so far; the adapter holds this same list object, so it is
     * cleared and refilled but never replaced.
     */
    private List<SLPostListItem> loadedPostListItems = new ArrayList<>();
    /**
     * Page size for both the first fill after a refresh and each load-more step.
     */
    private int maxNumItemsOneLoad = 10;

    /**
     * Arguments survive re-creation of the fragment, and onCreate reads them back.
     */
    public static PostListFragment newInstance(int mytype, String status) {
        PostListFragment fragment = new PostListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MY_TYPE, String.valueOf(mytype));
        args.putString(ARG_STATUS, status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mytype = getArguments().getString(ARG_MY_TYPE);
            mystatus = getArguments().getString(ARG_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_post_list, container, false);
        mCollectRecyclerView = view.findViewById(R.id.post_list_fragment_recyclerView);
        refreshLayout = view.findViewById(R.id.post_list_fragment_refreshLayout);
        mNoDataLinearLayout = view.findViewById(R.id.post_list_fragment_no_data_linearlayout);
        nodataDescTextview = view.findViewById(R.id.no_data_linearlayout_desc_textview);
        // The views must be found first, because the recycler, refresh and no-data setup and the
        // first refresh all use them.
        initRecyclerView(view);
        initRefreshView();
        // First load uses board "0" and no search word; for teachers, board "0" leaves the board
        // out of the request.
        refreshData("0", "全部科目", "", false);
        return view;
    }

    private void initRefreshView() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh repeats the request with the stored board and search word.
                getPostList(currentBoardid, mytype, currentSerchKey);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadMoreData();
            }
        });
    }

    private void initRecyclerView(View view) {
        mCollectRecyclerAdapter = new CollectRecycleAdapter(getActivity(), loadedPostListItems);
        mCollectRecyclerView.setAdapter(mCollectRecyclerAdapter);
        mCollectRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mCollectRecyclerAdapter.setOnItemClickListener(new CollectRecycleAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, SLPostListItem data) {
                // Tap forwards the post to the host activity set in onAttach.
                mListener.onFragmentInteraction(data);
            }
        });
    }

    /**
     * Stores the board and name, keeps the search word only when isSearch is true and clears it
     * otherwise, then autoRefresh starts the refresh animation and fires onRefresh, which sends
     * the request.
     */
    public void refreshData(String bordid, String bordname, String search, Boolean isSearch) {
        currentBoardid = bordid;
        currentBoardname = bordname;
        if (isSearch) {
            currentSerchKey = search;
            refreshLayout.autoRefresh();
        } else {
            currentBoardid = bordid;
            currentSerchKey = "";
            refreshLayout.autoRefresh();
        }
    }

    // Escape user input before placing it in the query string
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Spaces become "+" and reserved characters become percent escapes, so a search word
            // cannot split or add query parameters; for example "a&b" is sent as "a%26b".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Chooses the request by role: students always send discuss_board, teachers send it only when
     * the board is not "0", and the encoded search word is always sent. OkHttp runs the callback
     * on a worker thread, not the main thread.
     */
    public void getPostList(final String bordid, String postType, String search) {
        // Hides the no-data view before the new request so an old message is not left on screen
        // during loading.
        closeNodataView();
        String url = "";
        String encodedSearch = encodeQueryValue(search);
        if (!SLCache.getIsTeacher(getActivity())) {
            url = "https://sltk.example/index.php/Bbd/DiscussStudent/index" + "?discuss_board=" + bordid + "&search=" + encodedSearch;
        } else {
            if (bordid.equals("0")) {
                url = "https://sltk.example/index.php/Bbd/DiscussTeacher/index" + "?search=" + encodedSearch;
            } else {
                url = "https://sltk.example/index.php/Bbd/DiscussTeacher/index" + "?discuss_board=" + bordid + "&search=" + encodedSearch;
            }
        }
        Log.d(TAG, "getPostList: " + url);
        SlNetwork.getInstance().get(url, SLCache.getUserToken(getActivity()),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure ends the refresh as failed, and the list keeps its old
                        // content.
                        refreshDataFinish(null, false);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String jsonStr = response.body().string();
                        Gson gson = new Gson();
                        SLPostIndex slPostIndex;
                        try {
                            // Malformed JSON makes Gson throw; the exception is caught and treated
                            // like an answer without data.
                            slPostIndex = gson.fromJson(jsonStr, SLPostIndex.class);
                        } catch (Exception e) {
                            slPostIndex = null;
                        }
                        // An error answer has no list data: the refresh ends as failed.
                        if (slPostIndex == null || slPostIndex.data == null) {
                            refreshDataFinish(null, false);
                            return;
                        }
                        final List<SLPostListItem>  slPostLists= slPostIndex.data.volist;
                        Log.d(TAG, "onResponse: "+jsonStr);
                        final Activity activity = getActivity();
                        // Left before the answer came: nothing is shown any more.
                        if (activity == null) return;
                        // The adapter's lists are changed only on the main thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshDataFinish(slPostLists, true);
                            }
                        });
                    }
                });
    }

    /**
     * Three outcomes: a failure only stops the refresh animation; success without a list clears
     * both lists and shows the no-data view; success with a list filters it and fills the first
     * page. Each UI change is posted with runOnUiThread, which runs at once when the caller is
     * already on the main thread.
     */
    private void refreshDataFinish(final List<SLPostListItem> datas, Boolean isSuccess) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!isSuccess) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.finishRefresh(false);
                }
            });
            return;
        } else {
            if (datas == null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        slPostList.clear();
                        loadedPostListItems.clear();
                        // Ends the refresh at once as successful and flags that there is no more
                        // data to load.
                        refreshLayout.finishRefresh(0, true, true);
                        mCollectRecyclerAdapter.notifyDataSetChanged();
                        openNodataView();
                    }
                });
            } else {
                slPostList.clear();
                loadedPostListItems.clear();
                int i = 0;
                for (SLPostListItem data : datas) {
                    // Each post's image field is replaced by the result of
                    // SLUtils.parseImgsForFirstImg, even for posts the filter then drops; the
                    // adapter hides the image when it is null.
                    data.discuss_image = SLUtils.parseImgsForFirstImg(data.discuss_image);
                    // Example: with mystatus "_0_1_", a post with status 1 is kept because "_1_"
                    // occurs, and one with status 2 is dropped because "_2_" does not.
                    if (mystatus.contains("_" + data.discuss_status + "_")) {
                        slPostList.add(data);
                        // i counts only kept posts, so the first ten posts that pass the filter
                        // are shown, wherever they appear in the response.
                        if (i < maxNumItemsOneLoad) {
                            loadedPostListItems.add(data);
                        }
                        i++;
                    }
                }
                // The filter can remove every post; that case ends like an empty answer and shows
                // the no-data view.
                if (slPostList.size() > 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeNodataView();
                            refreshLayout.finishRefresh();
                            mCollectRecyclerAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishRefresh(0, true, true);
                            mCollectRecyclerAdapter.notifyDataSetChanged();
                            openNodataView();
                        }
                    });
                }
            }
        }
    }

    private void closeNodataView() {
        if (mNoDataLinearLayout != null) {
            // INVISIBLE hides the view but keeps its space in the layout.
            mNoDataLinearLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The message depends on role and mytype; only the student view of type "0" includes the
     * current board name and search word.
     */
    private void openNodataView() {
        if (mNoDataLinearLayout != null) {
            String descStr = "";
            if (SLCache.getIsTeacher(getActivity())) {
                if (mytype.equals("0")) {
                    descStr = "暂无问题可抢单";
                } else if (mytype.equals("1")) {
                    descStr = "暂无回答中的问题！";
                } else {
                    descStr = "暂无完成的订单！";
                }
            } else {
                if (mytype.equals("0")) {
                    descStr = "当前科目：" + currentBoardname
                            + "\n当前搜索词：" + currentSerchKey + "\n暂无数据，可以点击右下角提问按钮进行提问。";
                } else if (mytype.equals("1")) {
                    descStr = "暂无回答中的问题！";
                } else {
                    descStr = "暂无完成的订单！";
                }
            }
            nodataDescTextview.setText(descStr);
            mNoDataLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example with 23 posts after filtering: the refresh shows 10, the first load-more adds 10 (13
     * remain), the second adds 3, and the third finds nothing left and flags no more data.
     */
    private void loadMoreData() {

        // Load-more only pages through posts already fetched and never sends a request.
        if (loadedPostListItems.size() < slPostList.size()) {
            int currentIndex = loadedPostListItems.size();
            int remainItems = slPostList.size() - loadedPostListItems.size();
            for (int i = 0; i < Math.min(maxNumItemsOneLoad, remainItems); i++) {
                loadedPostListItems.add(slPostList.get(currentIndex + i));
            }
            refreshLayout.finishLoadMore(true);
            mCollectRecyclerAdapter.notifyDataSetChanged();
        } else {
            // Nothing left to show: ends load-more and flags that there is no more data.
            refreshLayout.finishLoadMore(0, true, true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other host makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(SLPostListItem data);
    }

    /**
     * Binds each post to a card layout, reading straight from the list it was given, so a caller
     * changes that list and then calls notifyDataSetChanged.
     */
    public static class CollectRecycleAdapter extends RecyclerView.Adapter<CollectRecycleAdapter.myViewHodler> {

        public interface OnItemClickListener {
            void OnItemClick(View view, SLPostListItem data);
        }
        private OnItemClickListener onItemClickListener;
        private Context context;
        private List<SLPostListItem> goodsEntityList;

        public CollectRecycleAdapter(Context context, List<SLPostListItem> goodsEntityList) {
            this.context = context;
            this.goodsEntityList = goodsEntityList;
        }

        @Override
        public myViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            //设置单独item布局文件
            View itemView = LayoutInflater.from(context).inflate(R.layout.recycle_item_card_layout, parent, false);
            return new myViewHodler(itemView);
        }

        @Override
        public void onBindViewHolder(final myViewHodler holder, int position) {

            final SLPostListItem data = goodsEntityList.get(position);
            if (data.discuss_image == null) {
                holder.mItemImg.setVisibility(View.GONE);
            } else {
                holder.mItemImg.setVisibility(View.VISIBLE);
                Glide.with(context).load(data.discuss_image).into(holder.mItemImg);
            }
            holder.mItemTitle.setText(data.discuss_title);
            holder.mItemUser.setText("用户：" + data.user_id + "  ");
            holder.mItemTime.setText(data.discuss_time);
            holder.mItemContent.setText(data.discuss_content);
            // The status label is looked up in Config.postStatusDesc by the post's status value.
            holder.mItemBoard.setText(Config.postStatusDesc.get(data.discuss_status));
        }

        @Override
        public int getItemCount() {
            return goodsEntityList.size();
        }

        class myViewHodler extends RecyclerView.ViewHolder {
            private LinearLayout mLineLayout;
            private ImageView mItemImg;
            private TextView mItemUser;
            private TextView mItemTime;
            private TextView mItemBoard;
            private TextView mItemPrice;
            private TextView mItemTitle;
            private TextView mItemContent;

            public myViewHodler(View itemView) {
                super(itemView);
                mLineLayout = itemView.findViewById(R.id.post_list_item_linelayout);
                mItemImg = itemView.findViewById(R.id.item_img_view);
                mItemUser = itemView.findViewById(R.id.user_id_text_view);
                mItemTime = itemView.findViewById(R.id.time_text_view);
                mItemBoard = itemView.findViewById(R.id.bord_textview);
                mItemPrice = itemView.findViewById(R.id.price_textview);
                mItemTitle = itemView.findViewById(R.id.title_textview);
                mItemContent = itemView.findViewById(R.id.content_textview);

                // A tap takes the post at the holder's current layout position, so it follows
                // later list changes; nothing happens until a click listener has been set.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.OnItemClick(v, goodsEntityList.get(getLayoutPosition()));
                        }
                    }
                });
            }
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }
    }
}
