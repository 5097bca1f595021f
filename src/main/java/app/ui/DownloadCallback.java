/*
 * Adapts one object to two callbacks with differently typed fields: accept runs a channel search
 * with request as the StreamAdapter and view as the TextView, while onStatus treats request as a
 * Runnable and view as the downloaded item's JSON.
 */
package app.ui;

import android.widget.TextView;

import com.p2hybrion.tv.Shell;

import org.json.JSONObject;

/**
 * 搜索回调与下载状态回调。
 */
public final class DownloadCallback implements DownloadListener, StringCallback {

    public final Shell shell;
    public final Object request;
    public final Object view;

    public DownloadCallback(Shell shell, Object request, Object view) {
        this.shell = shell;
        this.request = request;
        this.view = view;
    }

    @Override public void accept(String query) {
        shell.searchChannelsAsync(query, (StreamAdapter) request, (TextView) view, null);
    }
    /**
     * The refresh runs for every status, including progress 0 and cancel 3; only 1 and 2 also show
     * a toast.
     */
    @Override public void onStatus(int status) {
        ((Runnable) request).run();
        if (status == 1) shell.showToast("✓ Baixado: " + ((JSONObject) view).optString("name", ""));
        else if (status == 2) shell.showToast("Falha no download");
    }
}
