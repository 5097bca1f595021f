/*
 * Does blocking network work, so it must run off the main thread. Mode 1 requests series info,
 * flattens the episodes of every season into one list, and posts a SeriesDetailsBuilder, or a
 * ShellTask on failure. Mode 0 resolves a play URL, streams the body into the output file in 64 KB
 * reads, and reports progress, completion or cancellation by posting DeferredActions that carry
 * the shared DownloadState. Both modes reuse the same generic Object fields, so each constructor
 * stores its values in different slots.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p2hybrion.tv.Shell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 后台任务：mode 0 下载文件并上报进度，mode 1 加载剧集信息并交给主线程显示。
 */
public final class MediaTask implements Runnable {

    public final Object owner;
    public final String key, label;
    public final Object target, context;
    public final Object state;
    public final Object file;
    public final int mode;

    public MediaTask(Shell shell, String seriesId, TextView fetchState, TextView hint,
                     LinearLayout episodeList, JSONObject parentTab, String title) {
        mode = 1;
        owner = shell; key = seriesId; target = fetchState; context = hint;
        state = episodeList; file = parentTab; label = title;
    }

    public MediaTask(String kind, String id, String ext, Context context, String key,
                     DownloadState state, File out) {
        mode = 0;
        // The download constructor puts kind in key, id in label, ext in owner and the store key
        // in target; run casts them back in the same order.
        this.key = kind; label = id; owner = ext; this.context = context; target = key;
        this.state = state; file = out;
    }

    @Override
    public void run() {
        switch (mode) {
        case 1: {
            Shell shell = (Shell) owner;
            TextView fetchState = (TextView) target;
            TextView hint = (TextView) context;
            LinearLayout episodeList = (LinearLayout) state;
            JSONObject parentTab = (JSONObject) file;
            Handler main = shell.mainHandler;
            try {
                JSONObject info = ApiClient.getObject("/api/series/info?series_id=" + ApiClient.encodeParam(key));
                JSONObject si = info.optJSONObject("info");
                // A missing info object yields empty genre, rating and plot instead of failing.
                String genre = si != null ? si.optString("genre", "") : "";
                String rating = si != null ? si.optString("rating", "") : "";
                String plot = si != null ? si.optString("plot", "") : "";
                // 把所有季的剧集合并成一个列表
                JSONArray seasons = info.optJSONArray("seasons");
                ArrayList<Object> epList = new ArrayList<Object>();
                if (seasons != null) {
                    for (int i = 0; i < seasons.length(); i++) {
                        // getJSONObject throws if any season or episode entry is not an object,
                        // and that sends the whole load to the ShellTask branch.
                        JSONArray eps = seasons.getJSONObject(i).optJSONArray("episodes");
                        if (eps != null) {
                            for (int e = 0; e < eps.length(); e++) epList.add(eps.getJSONObject(e));
                        }
                    }
                }
                main.post(new SeriesDetailsBuilder(shell, fetchState,
                        genre, rating, hint,
                        plot, episodeList, epList, parentTab,
                        key, label));
            } catch (Exception ignored) {
                main.post(new ShellTask(shell, 0));
            }
            return;
        }
        case 0:
        default: {
        String type = key;
        String id = label;
        String ext = (String) owner;
        Context ctx = (Context) context;
        String download = (String) target;
        DownloadState state = (DownloadState) this.state;
        File out = (File) file;
        Response call = null;
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            JSONObject resolved = ApiClient.playUrl(type, id, ext);
            String finalUrl = resolved.optString("url", "");
            // An empty resolved URL aborts before any request is made and passes the entry to
            // deleteDownload.
            if (finalUrl.isEmpty()) {
                DownloadStore.deleteDownload(ctx, download, state, out);
                return;
            }
            OkHttpClient client = ApiClient.client();
            Request.Builder builder = new Request.Builder();
            builder.url(finalUrl);
            Request request = builder.build();
            call = client.newCall(request).execute();
            // A non-2xx response or a missing body closes the response before the entry is handed
            // to deleteDownload.
            if (!call.isSuccessful() || call.body() == null) {
                DownloadStore.closeQuietly(call);
                DownloadStore.deleteDownload(ctx, download, state, out);
                return;
            }
            // OkHttp reports -1 when the length is unknown, and that value is stored as totalBytes
            // as is.
            long total = state.totalBytes = call.body().contentLength();
            in = call.body().source().inputStream();
            fos = new FileOutputStream(out);
            byte[] buf = new byte[65536];
            long done = 0;
            long lastReport = 0;
            int n;
            while ((n = in.read(buf)) >= 0) {
                // The flag is checked once per read, so a cancel takes effect within one 64 KB
                // chunk.
                if (state.cancelled) {
                    DownloadStore.closeQuietly(fos); DownloadStore.closeQuietly(in); DownloadStore.closeQuietly(call);
                    out.delete();
                    DownloadStore.prefs(ctx).edit().remove(download).apply();
                    // Status 3 is posted before the entry leaves progressMap.
                    DownloadStore.mainHandler.post(new DeferredAction(state, 0, 0, 3));
                    DownloadStore.progressMap.remove(download);
                    return;
                }
                fos.write(buf, 0, n);
                done += n;
                state.bytesDone = done;
                // 每多下载 256 KB 上报一次进度
                if (done - lastReport > 262144) {
                    // A report fires only once more than 262144 bytes have arrived since the last
                    // one. If every read fills the buffer, reports fall at 327680, 655360 bytes
                    // and so on.
                    lastReport = done;
                    DownloadStore.mainHandler.post(new DeferredAction(state, done, total, 0));
                }
            }
            // Streams are closed before the metadata is marked done, then status 1 is posted and
            // the entry leaves progressMap.
            DownloadStore.closeQuietly(fos); DownloadStore.closeQuietly(in); DownloadStore.closeQuietly(call);
            try {
                // Metadata is updated only if the entry saved at click time still exists. A JSON
                // error here is ignored and does not block the completion status.
                JSONObject saved = DownloadStore.getJson(ctx, download);
                if (saved != null) { saved.put("status", "done").put("size", done);
                    DownloadStore.prefs(ctx).edit().putString(download, saved.toString()).apply(); }
            } catch (Exception ignored) {}
            DownloadStore.mainHandler.post(new DeferredAction(state, done, state.totalBytes, 1));
            DownloadStore.progressMap.remove(download);
        } catch (Exception e) {
            DownloadStore.closeQuietly(fos); DownloadStore.closeQuietly(in); DownloadStore.closeQuietly(call);
            // Any exception, including a failed write, closes all streams and passes the key,
            // state and partial file to deleteDownload.
            DownloadStore.deleteDownload(ctx, download, state, out);
        }
    }
        }
    }
}
