package com.sl.slfaq;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the discussion, media and profile tests: posts as the server holds them, the discussion screen. */
public abstract class ReplyTestBase extends AppTestBase {
    static final String TITLE = "求助：函数题";
    static final String CONTENT = TITLE + "的内容";

    static JsonObject json(String s) {
        return new JsonParser().parse(s).getAsJsonObject();
    }

    /** The discussion as the server holds it: data.discuss_parent and data.volist_children. */
    JsonObject onServer(String id) throws Exception {
        return json(api("DiscussStudent/show_post?discuss_id=" + id, tokenOf(STUDENT))).getAsJsonObject("data");
    }

    String statusOnServer(String id) throws Exception {
        return onServer(id).getAsJsonObject("discuss_parent").get("discuss_status").getAsString();
    }

    /** Started as MainActivity starts it, and loaded. */
    static ReplyActivity openReply(String id, String status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class);
        intent.putExtra("discuss_id", id);
        intent.putExtra("discuss_status", status);
        ReplyActivity a = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        waitUntil(() -> TITLE.contentEquals(a.getTitle()));
        return a;
    }

    /** The media box (content text first) of the post at the position. */
    static android.widget.LinearLayout box(ReplyActivity a, int position) {
        RecyclerView list = a.findViewById(R.id.post_detail_reply_recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content_scrollview_linelayout);
    }

    /** The floating buttons a user can reach: "" when the menu is hidden. */
    static String buttons(ReplyActivity a) {
        if (a.findViewById(R.id.post_reoly_floatingactionsmenu).getVisibility() != View.VISIBLE) return "";
        int[] ids = {R.id.post_reply_floatingActionButton_reply, R.id.post_reply_floatingActionButton_add_ques,
                R.id.post_reply_floatingActionButton_approv, R.id.post_reply_floatingActionButton_dis_approv};
        String[] names = {"reply", "add", "approve", "disapprove"};
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            if (a.findViewById(ids[i]) != null) shown.add(names[i]);
        }
        return String.join(",", shown);
    }

    /** Opens the floating menu and taps one of its buttons. */
    static void tapFab(ReplyActivity a, int id) {
        a.findViewById(R.id.fab_expand_menu_button).performClick();
        a.findViewById(id).performClick();
    }

    static boolean formOpen(ReplyActivity a) {
        return a.findViewById(R.id.add_answer_linearlayout).getLayoutParams().width != 0;
    }

    /** The items of the list dialog on screen, "" when none. */
    static String items() {
        MaterialDialog md = (MaterialDialog) ShadowDialog.getLatestDialog();
        return md == null || !md.isShowing() || md.getItems() == null ? "" : md.getItems().toString();
    }

    /** Taps an item of the list dialog on screen. */
    static void pick(int index) {
        MaterialDialog md = (MaterialDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        md.getRecyclerView().findViewHolderForAdapterPosition(index).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
