/*
 * Mode 0 runs on the caller's thread and only spawns a new thread running a mode 1 copy of this
 * task. That copy fetches the games array from the API, converts it to a list, and posts a UiTask
 * to the main handler to bind it to the list and adapter.
 */
package app.ui;

import android.os.Handler;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;

/**
 * 加载游戏列表：mode 0 启动后台线程，其他 mode 在后台请求并把结果交给主线程。
 */
public final class GamesLoadTask implements Runnable {

    public final Shell shell;
    public final TextView view;
    public final RecyclerView list;
    public final ContentAdapter adapter;
    public final int mode;

    public GamesLoadTask(Shell shell, TextView fetchState, RecyclerView list, ContentAdapter adapter, int mode) {
        this.mode = mode;
        this.shell = shell;
        this.view = fetchState;
        this.list = list;
        this.adapter = adapter;
    }

    @Override public void run() {
        switch (mode) {
        default: {
            Handler handler = shell.mainHandler;
            try {
                final ArrayList games = Shell.toObjectList(ApiClient.getArray("/api/games"));
                // If the request or the conversion throws, the exception is swallowed and no
                // UiTask is posted.
                handler.post(new UiTask(shell, games, view, list, adapter));
            } catch (Exception ignored) {}
            break;
        }
        case 0: {
            new Thread(new GamesLoadTask(shell, view, list, adapter, 1)).start();
        break;
        }
        }
    }
}
