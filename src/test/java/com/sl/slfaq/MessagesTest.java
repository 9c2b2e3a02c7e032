/*
 * Drives a student's main screen end to end: once a teacher has answered the student's question,
 * one run of SLService must raise the drawer's system-message count, and the message list must
 * show the discussion id. Tapping that row must open ReplyActivity for the discussion. The test
 * also checks two things about the polling alarm: it repeats every 5000 ms and starts SLService,
 * and destroying the main activity cancels it.
 */
package com.sl.slfaq;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.sl.slfaq.service.SLService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends QaTestBase {

    @Test
    public void anAnsweredQuestionComesAsAMessageThatOpensTheDiscussion() throws Exception {
        String id = postIn("1", "三角形面积", "1");
        loginAs(STUDENT);
        // setup() runs create, start and resume, so the main activity has already scheduled its
        // polling alarm by the time the alarm manager is inspected.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm reads the next alarm without removing it; interval is the repeat
        // period in milliseconds.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(5000, alarm.interval);
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        // Robolectric never fires alarms on its own, so the saved service intent is kept and
        // replayed by hand below.
        Intent poll = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SLService.class.getName(), poll.getComponent().getClassName());

        teacherTakes(id, true);
        // the alarm goes off
        Robolectric.buildService(SLService.class, poll).create().startCommand(0, 0);
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The service's request finishes asynchronously, so the test polls until drawer item 2
        // shows the unread count in parentheses: (1) for the single answered question.
        waitUntil(() -> drawer.getItem(2).getTitle().toString().equals("系统消息(1)"));

        // Opening the item clears the count, and the title falls back to the bare label; the
        // message screen is then built from the intent the main activity sent.
        drawer.performIdentifierAction(drawer.getItem(2).getItemId(), 0);
        assertEquals("系统消息", drawer.getItem(2).getTitle().toString());
        MyMsgActivity messages = Robolectric.buildActivity(MyMsgActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = messages.findViewById(R.id.my_sys_msg_list_view);
        // Rows only get holders after the list lays out, so the test waits before reading position
        // 0.
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The row shows the discussion id itself, and tapping it passes that same id as the
        // "discuss_id" extra.
        assertEquals(id, ((TextView) row.findViewById(R.id.my_sys_msg_item)).getText().toString());
        row.performClick();
        Intent discussion = shadowOf(messages).getNextStartedActivity();
        assertEquals(ReplyActivity.class.getName(), discussion.getComponent().getClassName());
        assertEquals(id, discussion.getStringExtra("discuss_id"));

        // destroy() goes through onDestroy, and after it the shadow alarm manager must hold no
        // scheduled alarm.
        controller.destroy();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
