/*
 * Drives the main screen's three tabs, toolbar menu, drawer and back key for a logged-in student
 * or teacher, with posts set up beforehand through direct back end requests. open selects a tab
 * and waits for its PostListFragment; noData waits for a fragment's empty-state layout before
 * reading its text. Lists load asynchronously, so every check waits on an adapter count or on the
 * titles. The last test checks the underscore-wrapped status keys in Config that the tabs and the
 * reply screen's buttons rest on.
 */
package com.sl.slfaq;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.sl.slfaq.base.Config;
import com.sl.slfaq.ui.PostListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends QaTestBase {

    /**
     * Collects the tab labels in order; String.valueOf turns a null label into the text "null"
     * instead of throwing.
     */
    private static List<String> tabNames(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(String.valueOf(tabs.getTabAt(i).getText()));
        return names;
    }

    /**
     * The tab's fragment may not exist until after selection, so it is waited for before being
     * returned.
     */
    private static PostListFragment open(MainActivity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(index).select();
        waitUntil(() -> tab(activity, index) != null);
        return tab(activity, index);
    }

    private static String noData(PostListFragment tab) {
        // Blocks until the empty-state layout is visible, then returns its description text.
        waitUntil(() -> tab.mNoDataLinearLayout.getVisibility() == View.VISIBLE);
        return tab.nodataDescTextview.getText().toString();
    }

    @Test
    public void studentTabsKeepTheirStatusesAndShowTenMoreOnLoadMore() throws Exception {
        List<String> waiting = new ArrayList<>();
        // Expected order is newest first: each new title goes to the front, so after the loop the
        // list runs from 待解答10 down to 待解答0.
        for (int i = 0; i < 11; i++) {
            postIn("1", "待解答" + i, "1");
            waiting.add(0, "待解答" + i);
        }
        // The status 11 post on board 2 also belongs in the first tab and, being newest, heads it.
        postIn("2", "追问题", "11");
        waiting.add(0, "追问题");
        // Statuses 2 and 3 land in the second tab and 4 and 5 in the third, so none of these shows
        // in the first.
        postIn("1", "解答中题", "2");
        postIn("1", "待评价题", "3");
        postIn("1", "通过题", "4");
        postIn("2", "不通过题", "5");

        loginAs(STUDENT);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PostListFragment first = tab(activity, 0);
        // The first page holds 10 of the 12 posts that belong to this tab.
        waitUntil(() -> first.mCollectRecyclerView.getAdapter().getItemCount() == 10);
        assertEquals(waiting.subList(0, 10), titles(first));
        RecyclerView list = first.mCollectRecyclerView;
        // Binding position 0 into a fresh holder lets the test read its label: the status 11 post
        // is labelled 追问待解答.
        RecyclerView.ViewHolder top = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(top, 0);
        assertEquals("追问待解答", ((TextView) top.itemView.findViewById(R.id.bord_textview)).getText().toString());

        // scrolled to the end, the finger pulls up: the next page
        list.scrollToPosition(9);
        // The list must be unable to scroll further down before the drag, so the pull starts at
        // its end.
        waitUntil(() -> !list.canScrollVertically(1));
        drag((View) first.refreshLayout, 300, 50);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // The second page adds the last two, so all 12 titles show in order.
        assertEquals(waiting, titles(first));

        PostListFragment answering = tab(activity, 1);
        waitUntil(() -> answering.mCollectRecyclerView.getAdapter().getItemCount() == 2);
        // Statuses 3 and 2, newest first.
        assertEquals(Arrays.asList("待评价题", "解答中题"), titles(answering));
        // The third tab is selected through open before its list is read.
        PostListFragment done = open(activity, 2);
        waitUntil(() -> done.mCollectRecyclerView.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("不通过题", "通过题"), titles(done));
    }

    /** Issue 9: each role asks its own unreviewed-count URL; the tabs and no-data texts per role. */
    @Test
    public void eachRoleGetsItsTabsUnreviewedCountAndNoDataTexts() throws Exception {
        // One answered post (status 3) lands in the student's second tab and in the teacher's
        // third, and the expectations below follow that.
        postIn("1", "已解答题", "3");
        // Each row holds the phone, the tab labels, then the no-data text for tabs 0 to 2, where
        // an empty string means the tab lists the one post.
        String[][] expected = {
                {STUDENT, "待解答,解答中,已完成", "当前科目：全部科目\n当前搜索词：\n暂无数据，可以点击右下角提问按钮进行提问。", "", "暂无完成的订单！"},
                {TEACHER, "待抢答,解答中,已完成", "暂无问题可抢单", "暂无回答中的问题！", ""}};
        for (String[] role : expected) {
            // Toasts are reset so the wait sees this role's count toast, not the one left by the
            // previous role.
            ShadowToast.reset();
            loginAs(role[0]);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            // Each role's start shows a toast with an unreviewed count of 1.
            waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("未审核订单数1"));
            assertEquals(role[1], String.join(",", tabNames(activity)));
            for (int i = 0; i < 3; i++) {
                PostListFragment tab = open(activity, i);
                if (role[2 + i].isEmpty()) {
                    waitUntil(() -> tab.mCollectRecyclerView.getAdapter().getItemCount() == 1);
                    assertEquals(Collections.singletonList("已解答题"), titles(tab));
                } else {
                    assertEquals(role[2 + i], noData(tab));
                }
            }
            controller.destroy();
        }
    }

    @Test
    public void subjectFromTheMenuAndSearchNarrowTheList() throws Exception {
        // One post is on board 1 and two are on board 2; the toolbar gets a subject item with id 2
        // titled 语文.
        postIn("1", "数学一", "1");
        postIn("2", "语文一", "1");
        postIn("2", "语文二", "1");
        loginAs(STUDENT);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        PostListFragment first = tab(activity, 0);
        waitUntil(() -> first.mCollectRecyclerView.getAdapter().getItemCount() == 3);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The subject items appear only after the subject list arrives, so item 2 is waited for.
        waitUntil(() -> menu.findItem(2) != null);
        assertEquals("语文", menu.findItem(2).getTitle().toString());

        // Choosing subject 2 leaves only board 2's posts, newest first, and gives the subject item
        // that name.
        menu.performIdentifierAction(2, 0);
        waitUntil(() -> titles(first).equals(Arrays.asList("语文二", "语文一")));
        assertEquals("语文", menu.findItem(R.id.action_kemu).getTitle().toString());

        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The search applies within the chosen subject: 二 keeps only 语文二.
        search.setQuery("二", true);
        waitUntil(() -> titles(first).equals(Collections.singletonList("语文二")));
        search.setQuery("物理", true);
        // With no match, the empty-state text shows both the subject and the search word.
        assertEquals("当前科目：语文\n当前搜索词：物理\n暂无数据，可以点击右下角提问按钮进行提问。", noData(first));

        // the screen turns: the pager gives back its tabs, and a search still reaches the list
        MainActivity turned = controller.recreate().get();
        PostListFragment again = tab(turned, 0);
        Menu menuAgain = ((Toolbar) turned.findViewById(R.id.toolbar)).getMenu();
        ((SearchView) menuAgain.findItem(R.id.action_search).getActionView()).setQuery("一", true);
        // The result includes board 1's 数学一, so the subject chosen before the turn no longer
        // narrows the list.
        waitUntil(() -> titles(again).equals(Arrays.asList("语文一", "数学一")));
    }

    @Test
    public void aPullAfterAnErrorAnswerLoadsTheList() throws Exception {
        postIn("1", "数学一", "1");
        loginAs(STUDENT);
        // The first load meets a 503 with a JSON error body; the back end is restored only after
        // the screen is built.
        gatewayAnswers(503, "{\"status\":\"error\",\"msg\":\"服务维护中\"}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PostListFragment first = tab(activity, 0);
        backendBack();
        // Each pass of the wait pulls again, until a pull reloads from the restored back end and
        // shows the one post.
        waitUntil(() -> {
            pullDown((View) first.refreshLayout);
            return first.mCollectRecyclerView.getAdapter().getItemCount() == 1;
        });
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackAsksBeforeLeaving() throws Exception {
        loginAs(STUDENT);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The first five drawer items, in menu order, pair with these screens, and each tap has to
        // start its screen.
        Class<?>[] screens = {MyInfoActivity.class, MySetActivity.class, MyMsgActivity.class,
                MyGuideActivity.class, MyServiceActivity.class};
        for (int i = 0; i < screens.length; i++) {
            drawer.performIdentifierAction(drawer.getItem(i).getItemId(), 0);
            assertEquals(drawer.getItem(i).getTitle().toString(), screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // Robolectric's window is not in touch mode, so the tab strip holds key focus and would
        // take the key; on a touch screen it reaches the activity's handler.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The call returns true because the key is taken to show the exit confirmation.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("确定退出应用吗？|", dialogText());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button leaves the activity running; the negative button, below, finishes
        // it.
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The status scheme the tabs and ReplyActivity's action buttons rest on. */
    @Test
    public void eachStatusHasOneTabPerRoleAndTheRightActions() {
        for (String status : Arrays.asList("1", "2", "3", "4", "5", "11")) {
            // The key is wrapped in underscores so that _1_ cannot match inside _11_.
            String key = "_" + status + "_";
            for (List<String> tabs : Arrays.asList(Config.studentTabsStatus, Config.teacherTabsStatus)) {
                int count = 0;
                for (String tab : tabs) count += tab.contains(key) ? 1 : 0;
                // Every status belongs to exactly one tab for each role.
                assertEquals(status, 1, count);
            }
            assertTrue(Config.postStatusDesc.containsKey(status));
            // The teacher's answer action covers statuses 1, 2 and 11, never 3, 4 or 5.
            assertEquals(status, !status.matches("3|4|5"), Config.teacherStatusMap.get("ANSWER_KEY").contains(key));
            for (String action : Arrays.asList("ADD_QUESTION_KEY", "APPROVE_KEY", "DIS_APPROVE_KEY")) {
                // The student's three actions apply to status 3 alone.
                assertEquals(status + action, status.equals("3"), Config.studentStatusMap.get(action).contains(key));
            }
        }
    }
}
