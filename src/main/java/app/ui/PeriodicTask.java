/*
 * Mode 0 runs the games loader and reschedules itself on the shelves view every 60 s while the
 * shell's current tab is "home"; on another tab the next run ends the loop. The no-argument
 * constructor gives mode 1, whose public fields must be assigned before run: task as a Callable,
 * shell as a Handler and view as a ResultCallback.
 */
package app.ui;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

import java.util.concurrent.Callable;

import resultcallback.ResultCallback;
import resultdispatch.ResultRunnable;

/**
 * mode 0 在首页时每分钟刷新一次；其他 mode 执行 Callable 并把结果投递到给定 Handler。
 */
public final class PeriodicTask implements Runnable {

    public Object shell;
    public Object task;
    public Object view;
    public final int mode;

    public PeriodicTask(Shell shell, GamesLoadTask task, RecyclerView shelves) {
        mode = 0;
        this.shell = shell;
        this.task = task;
        this.view = shelves;
    }

    public PeriodicTask() { mode = 1; }

    @Override public void run() {
        switch (mode) {
        case 0:
        if (((Shell) shell).currentTab.equals("home")) {
            ((Runnable) task).run();
            ((RecyclerView) view).postDelayed(this, 60000);
        }
        break;
        default: {
        Object r = null;
        // A throwing Callable is swallowed, and null is delivered as the result.
        try { r = ((Callable<?>) task).call(); } catch (Exception ignored) {}
        ((Handler) shell).post(new ResultRunnable((ResultCallback) view, r, 3, false));
        break;
        }
        }
    }
}
