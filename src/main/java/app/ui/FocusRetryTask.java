/*
 * Waits for a RecyclerView's first child to be laid out by re-posting itself on the view. The
 * attempts count lives on the instance and is never reset, so each instance gives up for good once
 * its limit is reached.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 让列表第一项获得焦点；条目尚未布局时每 50ms 重试。
 */
public final class FocusRetryTask implements Runnable {

    public final RecyclerView recycler;
    public int attempts;
    public final int mode;

    public FocusRetryTask(RecyclerView adapter, int mode) {
        this.mode = mode;
        this.recycler = adapter;
        this.attempts = 0;
    }

    @Override public void run() {
        switch (mode) {
        default: {
        // Post-increment means attempts 0 to 9 repost, so this branch runs at most 11 times, about
        // 500 ms in all.
        View child = recycler.getLayoutManager() != null ? recycler.getLayoutManager().findViewByPosition(0) : null;
        if (child != null) child.requestFocus();
        else if (attempts++ < 10) recycler.postDelayed(this, 50);
        break;
        }
        case 0: {
        // Mode 0 stops after 8 retries.
        View child = recycler.getLayoutManager() != null ? recycler.getLayoutManager().findViewByPosition(0) : null;
        if (child != null) child.requestFocus();
        else if (attempts++ < 8) recycler.postDelayed(this, 50);
        break;
        }
        }
    }
}
