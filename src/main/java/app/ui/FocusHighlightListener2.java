/*
 * Mode selects the setup. Modes 0 and 1 swap a button between the shell's focused rounded box and
 * a Theme background chosen by index. Any other mode falls to the default branch, which requires
 * holder to be a CategoryAdapter2, and only the adapter constructor sets such a mode (2).
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.p2hybrion.tv.Shell;

import org.json.JSONObject;

/**
 * 焦点监听：按钮获得焦点时换高亮背景；节目条目获得焦点时延迟刷新详情。
 */
public final class FocusHighlightListener2 implements View.OnFocusChangeListener {

    public final Object holder;
    public final int index;
    public final Object data;
    public final int mode;

    public FocusHighlightListener2(CategoryAdapter2 adapter, int pos, JSONObject program) {
        mode = 2;
        this.holder = adapter;
        this.index = pos;
        this.data = program;
    }

    public FocusHighlightListener2(Shell shell, Button btn, int index, int mode) {
        this.mode = mode;
        this.holder = shell;
        this.data = btn;
        this.index = index;
    }

    @Override public void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
        default: {
            CategoryAdapter2 adapter = (CategoryAdapter2) holder;
            Shell ctx = adapter.shell;
            int pos = index;
            JSONObject program = (JSONObject) data;
            // The background is cleared when focus is lost, so only the focused row carries the
            // box.
            v.setBackground(hasFocus ? ctx.makeRoundedBox(10) : null);
            if (hasFocus) {
                adapter.nextFocusLeftId = pos;
                // 焦点停留 280ms 后再刷新，快速移动时只执行最后一次
                if (adapter.selected != null) {
                    // The slot is shared through shell.focusDelayTask, so replacing it cancels
                    // whatever task was stored there.
                    if (ctx.focusDelayTask != null) ctx.mainHandler.removeCallbacks(ctx.focusDelayTask);
                    // The refresh is scheduled only when the adapter already has a selection. For
                    // example, crossing three rows within 280 ms removes the first two tasks, so
                    // only the third row's DispatchTask runs.
                    ctx.focusDelayTask = new DispatchTask(adapter, program, 10);
                    ctx.mainHandler.postDelayed(ctx.focusDelayTask, 280);
                }
            }
            break;
        }
        case 1: {
        Shell shell = (Shell) holder;
        Button btn = (Button) data;
        // On focus loss, index picks the background that Theme.roundedBackground builds, with
        // shell.dp(6) as its size argument.
        btn.setBackground(hasFocus ? shell.makeRoundedBox(6)
                : Theme.roundedBackground(index, shell.dp(6)));
        break;
        }
        case 0: {
        Shell shell = (Shell) holder;
        Button btn = (Button) data;
        btn.setBackground(hasFocus ? shell.makeRoundedBox(6)
                : Theme.roundedBackground(index, shell.dp(6)));
        break;
        }
        }
    }
}
