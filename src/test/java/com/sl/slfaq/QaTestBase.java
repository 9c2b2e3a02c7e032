package com.sl.slfaq;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sl.slfaq.ui.PostListFragment;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the main-screen, question, detail and message tests: the lists as a user sees and drags them. */
public abstract class QaTestBase extends AppTestBase {

    static PostListFragment tab(MainActivity activity, int index) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PostListFragment && String.valueOf(index).equals(f.getArguments().getString("mytype"))) {
                return (PostListFragment) f;
            }
        }
        return null;
    }

    /** The titles the list shows, each row bound as the RecyclerView binds it. */
    static List<String> titles(RecyclerView list, int titleId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    static List<String> titles(PostListFragment tab) {
        return titles(tab.mCollectRecyclerView, R.id.title_textview);
    }

    /** A finger drag over the view from one height to another, slow enough not to fling. */
    static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    static void pullDown(View refreshLayout) {
        drag(refreshLayout, 50, 300);
    }
}
