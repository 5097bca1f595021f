/*
 * Collects small shell actions into one Runnable so they can be posted to a handler or run on a
 * thread, with kind choosing the action. Most kinds change views or show toasts, so they belong on
 * the main thread. The two network kinds catch every exception and return silently, so a failed
 * preload or lookup leaves the screen as it was. Kind 10 hands its result back to the main thread
 * through mainHandler and ShellWorker kind 3, and kinds 2 and 4 share one update-failure toast.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One small task per kind. Cases 9 and 10 make network calls and must run off the main thread; case 5
 * starts such a thread for case 9. Every value not listed, including 13 and above, reaches the
 * default toast.
 */
public final class ShellTask implements Runnable {
    private final Shell shell;
    private final int kind;

    public ShellTask(Shell shell, int kind) {
        this.kind = kind;
        this.shell = shell;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                shell.showToast("Falha ao abrir s\u00E9rie");
                return;
            case 1:
                // get(0) throws if sectionButtons is empty.
                shell.sectionButtons.get(0).requestFocus();
                return;
            case 2:
            case 4:
                shell.showToast("Falha ao baixar a atualiza\u00E7\u00E3o.");
                return;
            case 3:
                shell.focusCurrentTab();
                return;
            case 5:
                new Thread(new ShellTask(shell, 9)).start();
                return;
            case 6:
                View view = shell.messageView;
                // A null view is skipped, so this kind can run before the view has been created.
                if (view != null) {
                    view.setVisibility(View.GONE);
                    return;
                }
                return;
            case 7:
                View overlay = shell.controlsOverlay;
                if (overlay != null) {
                    overlay.setVisibility(View.GONE);
                    return;
                }
                return;
            case 8:
                shell.showSection("downloads");
                return;
            case 9:
                // preload posters of the first category of each section
                try {
                    // Each section preloads only when its category list is non-empty. An exception
                    // in one lookup skips all the lookups after it.
                    JSONArray liveCategories = ApiClient.getArrayCached("/api/live/categories");
                    if (liveCategories.length() > 0) {
                        shell.preloadPosters(ApiClient.liveStreams(
                                liveCategories.getJSONObject(0).optString("category_id")));
                    }
                    JSONArray vodCategories = ApiClient.getArrayCached("/api/vod/categories");
                    if (vodCategories.length() > 0) {
                        shell.preloadPosters(ApiClient.getArrayCached(
                                "/api/vod/streams?category_id=" + ApiClient.encodeParam(
                                        vodCategories.getJSONObject(0).optString("category_id"))));
                    }
                    JSONArray seriesCategories = ApiClient.getArrayCached("/api/series/categories");
                    if (seriesCategories.length() > 0) {
                        shell.preloadPosters(ApiClient.getArrayCached(
                                "/api/series?category_id=" + ApiClient.encodeParam(
                                        seriesCategories.getJSONObject(0).optString("category_id"))));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            case 10:
                // resolve the play URL of the first live channel
                try {
                    JSONArray categories = ApiClient.getArrayCached("/api/live/categories");
                    if (categories.length() == 0) {
                        return;
                    }
                    JSONArray streams = ApiClient.liveStreams(
                            categories.getJSONObject(0).optString("category_id"));
                    if (streams.length() == 0) {
                        return;
                    }
                    JSONObject stream = streams.getJSONObject(0);
                    // A non-empty qualities array replaces stream_id with the id of its first
                    // quality.
                    JSONArray qualities = stream.optJSONArray("qualities");
                    String id = stream.optString("stream_id");
                    if (qualities != null && qualities.length() > 0) {
                        id = qualities.getJSONObject(0).optString("id");
                    }
                    // optString returns a string rather than null, so this check in practice stops
                    // on an empty id before the play URL request.
                    if (id == null || id.isEmpty()) {
                        return;
                    }
                    // The play URL is requested as type live with m3u8; an empty url ends the task
                    // without posting anything.
                    String url = ApiClient.playUrl("live", id, "m3u8").optString("url", "");
                    if (!url.isEmpty()) {
                        String resolvedUrl = android.support.v4.media.session.b_2.playbackUrl(url);
                        // The result is posted to the main handler because this case runs on a
                        // worker thread.
                        shell.mainHandler.post(new ShellWorker(shell, resolvedUrl, 3));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            case 11:
                RecyclerView recyclerView = shell.rowList;
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                    // FocusRetryTask is posted to the list rather than run now, so it runs on a
                    // later pass of the main loop, after scrollToPosition has returned.
                    recyclerView.post(new FocusRetryTask(recyclerView, 1));
                    return;
                }
                return;
            case 12:
                shell.showToast("Voc\u00EA j\u00E1 est\u00E1 na vers\u00E3o mais recente.");
                return;
            default:
                shell.showToast("Falha ao checar atualiza\u00E7\u00E3o.");
                return;
        }
    }
}
