/*
 * Main screen of the app: a tabbed list of posts, a subject (board) filter in the options menu,
 * search within the current tab, and a navigation drawer that opens other screens. onCreate wires
 * the views, builds the pager, and then fetches the board list and the review counts over the
 * network. The board list arrives on a network thread and is pushed into the options menu on the
 * UI thread. The fields currentBoardid, currentBoardname and currentTabIndex are the shared filter
 * state passed to each PostListFragment.refreshData call. A polling service and a broadcast
 * receiver are started in onCreate and torn down in onDestroy.
 */
package com.sl.slfaq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.sl.slfaq.Utils.SLUtils;
import com.sl.slfaq.base.BaseCompatActivity;
import com.sl.slfaq.base.Config;
import com.sl.slfaq.base.net.SlNetwork;
import com.sl.slfaq.cach.SLCache;
import com.sl.slfaq.model.Boards;
import com.sl.slfaq.model.ReviewModel;
import com.sl.slfaq.model.ReviewNumberModel;
import com.sl.slfaq.model.SLBoards;
import com.sl.slfaq.model.SLPostListItem;
import com.sl.slfaq.model.UserInfoModel;
import com.sl.slfaq.service.PollingUtils;
import com.sl.slfaq.service.SLBroadcastReceiver;
import com.sl.slfaq.service.SLService;
import com.sl.slfaq.ui.PostListFragment;
import com.xuexiang.xupdate.XUpdate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Callback;

public class MainActivity extends BaseCompatActivity implements PostListFragment.OnFragmentInteractionListener {
    public static final String TAG = "MainActivity";
    /**
     * Action the receiver listens for. It is registered as not exported, so broadcasts from other
     * apps do not reach it.
     */
    public static final String ACTION_NEW_MSG = "ACTION_NEW_MSG" ;
    private AppBarConfiguration mAppBarConfiguration;
    private Toolbar toolbar;
    private FloatingActionButton fab;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private TabLayout tabLayout;
    private ViewPager viewpager;
    /**
     * One slot per tab, pre-filled with nulls in initViewpagerTabLayout and filled by the adapter
     * as pages are created. A null slot means that tab's fragment does not exist yet, which
     * onPageSelected and onOptionsItemSelected check.
     */
    private List<PostListFragment> mFragments;
    private List<String> tabNames;
    /**
     * Parallel to tabNames: the entry at the same index is passed to that tab's fragment as its
     * status.
     */
    private List<String> tabStatus;
    private int currentTabIndex = 0;

    private SearchView mSearchView ;
    private Menu mMenu;
    private List<Boards> boardsList;
    /**
     * Board filter, "0" until a board is picked from the options menu. It is compared with menu
     * item ids turned into strings.
     */
    private String currentBoardid = "0";
    private String currentBoardname = "";
    private String currentSerchKey = "";//搜索内容
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        fab = findViewById(R.id.fab);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // initView uses toolbar, fab, drawer and navigationView, so they must be looked up before
        // it runs.
        initView();
        viewpager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tabLayout);
        initViewpagerTabLayout();
        initData();
        Log.d(TAG, "onCreate: "+ SLUtils.getSHA1Signature(this));
        SLCache.getUnSeeMsg(this);

        // Starts the polling service with an interval argument of 5; the same service class and
        // action are passed to stopPollingService in onDestroy.
        PollingUtils.startPollingService(this,5,SLService.class,"PollingService");
        registReviveBroadcast();
        // Checks for an app update against the server's update endpoint.
        XUpdate.newBuild(this).updateUrl("https://faq-api.example/index.php/Bbd/Update/check").update();
    }
    /**
     * Kept in a field so onDestroy can unregister the same instance.
     */
    BroadcastReceiver broadcastReceiver;
    private void registReviveBroadcast() {
        broadcastReceiver = new SLBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getStringExtra("data");
                if (data == null) return;
                // The extra holds underscore-separated entries; for example "a_b_c" becomes three
                // entries, which are stored as unseen messages.
                List<String> msgs = Arrays.asList(data.split("_"));
                SLCache.saveUnSeeMsg(MainActivity.this,msgs);
                // The third drawer item shows the count, e.g. three entries give the
                // system-messages title followed by (3).
                navigationView.getMenu().getItem(2).setTitle("系统消息("+msgs.size()+")");
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NEW_MSG);
        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void initView(){
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: toolbar");
                drawer.openDrawer(navigationView);
            }
        });
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Log.d(TAG, "xxxx"+item.getTitle());
                navigationViewItemClicked(String.valueOf(item.getTitle()));
                return true;
            }
        });
        // Teachers get no new-post button: it is hidden and made unclickable instead of getting a
        // listener.
        if (SLCache.getIsTeacher(this)) {
            fab.setClickable(false);
            fab.setVisibility(View.INVISIBLE);
        } else {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newPostClicked();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Filled in onStart rather than onCreate, so changes to the cached user info show whenever
        // the activity comes back to the foreground.
        View headview = navigationView.getHeaderView(0);
        headview.setBackgroundColor(Color.parseColor("#1C86EE"));
        ImageView headImgView = headview.findViewById(R.id.nav_header_img);
        TextView naviewname = headview.findViewById(R.id.nav_header_name);
        TextView naviewdesc = headview.findViewById(R.id.nav_header_desc);

        UserInfoModel model = SLCache.getUserInfo(this);
        naviewname.setText("昵称："+model.user_nickname);
        naviewdesc.setText("电话: "+model.user_mobile);

        // Only teachers get a header image, loaded with Glide from the identity file field of the
        // cached user info.
        if (SLCache.getIsTeacher(this)) {
            Glide.with(this).load(model.teacher_identity_file).into(headImgView);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted: a confirm dialog is shown and true is returned, so the default back
        // handling never runs. Only the dialog's negative (exit) button calls finish.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            //对话框  退出
            new  MaterialDialog.Builder(this)
                    .title("确定退出应用吗？")
                    .negativeText("退出")
                    .positiveText("点错了，我要留下")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    })
                    .show();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }


    /**
     * Does nothing until getBoards has filled boardsList with at least one board. The dialog lists
     * board names in list order, so the chosen index maps straight back into boardsList to get the
     * id and name passed to NewPostActivity.
     */
    public void newPostClicked() {
        if (boardsList==null) return;
        if (boardsList.size() == 0) return;
        // The first board is preselected.
        int selectIndex = 0;
        List<String> items = new ArrayList<>();
        for (Boards boards : boardsList) {
            items.add(boards.board_name);
        }
        new MaterialDialog.Builder(this)
                .title("请选择提问的科目：")
                .items(items)
                .itemsCallbackSingleChoice(selectIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        Intent intent = new Intent(MainActivity.this,NewPostActivity.class);
                        Boards boards = boardsList.get(which);
                        intent.putExtra("boardid",boards.board_id);
                        intent.putExtra("boardname",boards.board_name);
                        startActivity(intent);
                        return  true;
                    }
                })
                .show();
    }

    /**
     * Matches by substring of the clicked title, so the messages item still matches while its
     * title carries a count such as (3). The checks are independent: if a title matched several of
     * them, the last match would win. A title that matches none starts nothing.
     */
    public void navigationViewItemClicked(String title){
        Intent intent = null;
        if (title.contains("个人资料")) {
            intent = new Intent(this,MyInfoActivity.class);
        }
        if (title.contains("设置")) {
            intent = new Intent(this,MySetActivity.class);
        }
        if (title.contains("系统消息")) {
            intent = new Intent(this,MyMsgActivity.class);
            // Opening messages resets the third drawer item's title, which drops the count suffix.
            navigationView.getMenu().getItem(2).setTitle("系统消息");
        }
        if (title.contains("使用指南")) {
            intent = new Intent(this,MyGuideActivity.class);
        }
        if (title.contains("客服")) {
            intent = new Intent(this,MyServiceActivity.class);
        }
        if (intent!=null) startActivity(intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        initSearch(menu);
        return true;
    }

    private void initSearch(Menu menu) {
        //找到toolbar的搜索按钮
        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting reloads only the current tab's fragment, with the typed text and the
                // current board. The query is passed directly and is not stored in
                // currentSerchKey.
                mSearchView.clearFocus();//收起软键盘
                mSearchView.onActionViewCollapsed();//回收搜索框
                mFragments.get(currentTabIndex).refreshData(currentBoardid,currentBoardname,s,true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Returning true here without doing anything means a search runs only on submit.
                return true;
            }

        });
    }

    /**
     * Called by the framework, and directly from getBoards once boards arrive. The first menu seen
     * is kept in mMenu for later lookups. Board items live in group 1, and the group is removed
     * before it is re-added so items do not double on repeated calls. Each item's id and order are
     * the numeric board id: board_id "7" gives item id 7, which onOptionsItemSelected turns back
     * into "7".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mMenu == null){
            mMenu = menu;
        }
        // Before boards have loaded, the menu is left as inflated.
        if (boardsList == null) return super.onPrepareOptionsMenu(menu);;
        menu.removeGroup(1);
        if (boardsList != null && boardsList.size() > 0) {
            for (Boards boards : boardsList) {
                int itemid = Integer.valueOf(boards.board_id);
                menu.add(1, itemid, itemid, boards.board_name);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Finds the board whose id equals currentBoardid, copies its name into currentBoardname, and
     * shows it as the title of the subject menu item. If no board matches, both stay as they were.
     */
    public void updateKemeSelectTitle() {
        for (Boards boards : boardsList) {
            if (currentBoardid.equals(boards.board_id)){
                currentBoardname = boards.board_name;
                MenuItem kmitem = mMenu.findItem(R.id.action_kemu);
                kmitem.setTitle(boards.board_name);
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids are read as board ids. The subject menu item itself is excluded next, and
        // choosing the board already selected changes nothing.
        String boardid = String.valueOf(item.getItemId());
        if (item == mMenu.findItem(R.id.action_kemu)) {
            return super.onOptionsItemSelected(item);
        }

        if (currentBoardid.equals(boardid)) {
            return super.onOptionsItemSelected(item);
        }

        currentBoardid = boardid;
        updateKemeSelectTitle();

        // A new board resets every existing fragment to that board with an empty search key. Tabs
        // whose fragment is still null are skipped.
        for (PostListFragment fragment : mFragments) {
            if (fragment!=null)
                fragment.refreshData(currentBoardid,currentBoardname,"",false);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * Creates one PostListFragment per tab from its index and status, and records it in mFragments
     * so the activity can later call refreshData on it.
     */
    class TestViewPageAdapter2 extends FragmentPagerAdapter {
        public TestViewPageAdapter2(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            //创建对应索引的Fragment
            PostListFragment fragment = PostListFragment.newInstance(position,tabStatus.get(position));
            //在集合中设置对应位置的Fragment

            mFragments.set(position,fragment);
            return mFragments.get(position);
        }

        /**
         * After a restart the pager takes back the fragments it had, without getItem, so they are
         * put into mFragments here too.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            mFragments.set(position, (PostListFragment) fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows tabNames, whose size also fixes the size of mFragments.
            return tabNames.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames.get(position);
        }
    }
    private void initViewpagerTabLayout() {
        // Tab names and statuses come from Config: the teacher set or the student set, chosen by
        // the cached role.
        if (SLCache.getIsTeacher(this)) {
            tabNames = Config.teacherTabs;
            tabStatus = Config.teacherTabsStatus;
        } else {
            tabNames = Config.studentTabs;
            tabStatus = Config.studentTabsStatus;
        }
        // The null placeholders let the adapter call set(position, ...); calling set on an empty
        // list would throw.
        mFragments = new ArrayList<>();
        for (int mytype = 0; mytype< tabNames.size(); mytype++) {
            mFragments.add(null);
        }
        viewpager.setAdapter(new TestViewPageAdapter2(getSupportFragmentManager()));
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the tab that search uses, then reloads the newly shown tab with the
                // current board and search key if its fragment exists.
                currentTabIndex = position;
                if (mFragments.get(currentTabIndex) != null)
                    mFragments.get(currentTabIndex).refreshData(currentBoardid,currentBoardname,currentSerchKey,false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tab titles come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewpager);
    }


    @Override
    public void onFragmentInteraction(SLPostListItem postListItem) {
        Log.d(TAG, "onFragmentInteraction: " + postListItem.discuss_id);
        Intent intent = new Intent(this,ReplyActivity.class);
        intent.putExtra("discuss_id",postListItem.discuss_id);
        intent.putExtra("discuss_status",postListItem.discuss_status);
        startActivity(intent);
    }

    public void initData(){
        // Both requests run independently on network callbacks; neither waits for the other.
        getBoards(true);
        getUnreviewedPostNum();
    }




    //获取科目列表
    public void getBoards(final boolean isFirst){
        // Teachers and students use different endpoints. The body is parsed on the network thread,
        // where boardsList is assigned, and the menu is rebuilt on the UI thread. A network error,
        // or a body that fails to parse or has no content, ends in a failure toast.
        String url ;
        if (SLCache.getIsTeacher(this)) {
            url = "https://faq-api.example/index.php/Bbd/DiscussTeacher/getTeacherBoards";
        }else {
            url = "https://faq-api.example/index.php/Bbd/DiscussStudent/getUserBoards";
        }
        SlNetwork.getInstance().get(url,SLCache.getUserToken(this), new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getBoardsFailure(null);
                    }
                });
            }
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                final String jsonStr = response.body().string();
                Log.e(TAG, "onResponse: "+jsonStr );
                Gson gson = new Gson();
                try {
                    final SLBoards slBoards = gson.fromJson(jsonStr, SLBoards.class);
                    boardsList = slBoards.data;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The menu is refreshed here only if onPrepareOptionsMenu has already
                            // stored it; otherwise the framework's own later call adds the boards.
                            if (mMenu != null) onPrepareOptionsMenu(mMenu);
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getBoardsFailure(jsonStr);
                        }
                    });
                }
            }
        });
    }


    /**
     * Shows the counts of unreviewed and not-passed posts in a toast once they arrive. Network
     * failures are ignored.
     */
    public void getUnreviewedPostNum(){
        String url ;
        if (SLCache.getIsTeacher(this)) {
            url = "https://faq-api.example/index.php/Bbd/DiscussTeacher/getUserUnReviewedPost";
        }else {
            url = "https://faq-api.example/index.php/Bbd/DiscussStudent/getUserUnReviewedPost";
        }
        SlNetwork.getInstance().get(url,SLCache.getUserToken(this), new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {

            }
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                final String jsonStr = response.body().string();
                Gson gson = new Gson();
                // Parse errors and answers without data are dropped without any message to the user.
                try {
                    final ReviewModel reviewModel = gson.fromJson(jsonStr, ReviewModel.class);
                    if (reviewModel == null || reviewModel.data == null) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getReviewNumberSuccess(reviewModel.data);
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Receives the raw response text, or null on a network failure, but shows only a fixed toast.
     */
    public void getBoardsFailure(String result){
        Toast.makeText(this,"获取科目失败",Toast.LENGTH_LONG).show();
    }


    public void getReviewNumberSuccess(ReviewNumberModel data) {
        Toast.makeText(this,"未审核订单数"+String.valueOf(data.notReviewed)+" 未通过订单数:"+String.valueOf(data.notPassed),Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling service and unregisters the receiver that onCreate set up.
        PollingUtils.stopPollingService(this,SLService.class,"PollingService");
        unregisterReceiver(broadcastReceiver);
    }
}
