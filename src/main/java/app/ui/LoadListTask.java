/*
 * Background job that fetches one media list through ApiClient, keeps the entries that
 * Shell.filterValid passes, and posts the result to the main thread as a ListDispatcher for the
 * given PosterAdapter. The mode chooses both the source (recent or topItems with 7, vod or series)
 * and the dispatcher code sent with it. Modes 0 and 4 fetch the same data but dispatch with
 * different codes, as do mode 1 and the default branch. Exceptions are caught and dropped, so on
 * failure the adapter receives nothing.
 */
package app.ui;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;

public final class LoadListTask implements Runnable {
    public final Shell shell;
    public final PosterAdapter adapter;
    /**
     * Mode to source and dispatcher code: 0 recent vod gives 0, 1 recent series gives 4, 2
     * topItems(7, vod) gives 3, 3 topItems(7, series) gives 6, 4 recent vod gives 5, any other
     * value recent series gives 1.
     */
    public final int mode;

    public LoadListTask(Shell shell, PosterAdapter adapter, int mode) {
        this.mode = mode;
        this.shell = shell;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                shell.getClass();
                try {
                    // The API call runs on the calling thread, so this task must run off the main
                    // thread; only the ListDispatcher is posted to the main handler, where adapter
                    // changes are made.
                    ArrayList list = Shell.filterValid(Shell.toObjectList(ApiClient.recentItems("vod")));
                    shell.mainHandler.post(new ListDispatcher(adapter, list, 0));
                    break;
                } catch (Exception ignored) {
                    // An exception at any step, including in filterValid or toObjectList, skips
                    // the post and leaves the adapter unchanged.
                    break;
                }
            case 1:
                shell.getClass();
                try {
                    ArrayList list = Shell.filterValid(Shell.toObjectList(ApiClient.recentItems("series")));
                    shell.mainHandler.post(new ListDispatcher(adapter, list, 4));
                    break;
                } catch (Exception ignored) {
                    break;
                }
            case 2:
                shell.getClass();
                try {
                    ArrayList list = Shell.filterValid(Shell.toObjectList(ApiClient.topItems(7, "vod")));
                    shell.mainHandler.post(new ListDispatcher(adapter, list, 3));
                    break;
                } catch (Exception ignored) {
                    break;
                }
            case 3:
                shell.getClass();
                try {
                    ArrayList list = Shell.filterValid(Shell.toObjectList(ApiClient.topItems(7, "series")));
                    shell.mainHandler.post(new ListDispatcher(adapter, list, 6));
                    break;
                } catch (Exception ignored) {
                    break;
                }
            case 4:
                shell.getClass();
                try {
                    ArrayList list = Shell.filterValid(Shell.toObjectList(ApiClient.recentItems("vod")));
                    shell.mainHandler.post(new ListDispatcher(adapter, list, 5));
                    break;
                } catch (Exception ignored) {
                    break;
                }
            default:
                shell.getClass();
                try {
                    ArrayList list = Shell.filterValid(Shell.toObjectList(ApiClient.recentItems("series")));
                    shell.mainHandler.post(new ListDispatcher(adapter, list, 1));
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
