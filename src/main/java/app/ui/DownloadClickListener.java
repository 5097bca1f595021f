/*
 * Handles taps for two different uses of one class. Every field is typed as Object and cast
 * according to kind, so the constructor arguments must match the kind chosen. Kind 0 belongs to a
 * download row of MediaListAdapter: value is the download key, episode is its JSON entry and
 * callback is a refresh Runnable. It plays a finished download, cancels a running one, or asks the
 * user to remove a partial one and download it again.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

import org.json.JSONObject;

public final class DownloadClickListener implements View.OnClickListener {

    private final Object callback;
    private final Object value;
    private final RecyclerView.Adapter<?> adapter;
    private final Object episode;
    public final int kind;

    public DownloadClickListener(RecyclerView.Adapter<?> adapter, Object value, Object episode, Object callback, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.value = value;
        this.episode = episode;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                Shell shell = ((MediaListAdapter) this.adapter).shell;
                String key = (String) this.value;
                // The checks run in order: a complete download plays, an active one is cancelled,
                // and anything else only gets the toast.
                if (DownloadStore.isComplete(shell, key)) {
                    shell.playDownload(key, (JSONObject) this.episode);
                    return;
                } else if (DownloadStore.isActive(key)) {
                    DownloadState ds = DownloadStore.progressMap.get(key);
                    if (ds != null) {
                        // Cancelling only sets the flag on the shared DownloadState; nothing here
                        // stops the transfer itself. A missing state still shows the toast and
                        // runs the refresh.
                        ds.cancelled = true;
                    }
                    shell.showToast("Cancelado");
                    ((Runnable) this.callback).run();
                    return;
                } else {
                    shell.showToast("Incompleto \u2014 remova e baixe de novo");
                    return;
                }
            default:
                T0.h_2 trackAdapter = (T0.h_2) this.adapter;
                M.i_2 player = (M.i_2) (media.Player) this.value;
                // When c(29) returns false the click does nothing. Otherwise parameters built from
                // F() are applied through T, then l is called on the adapter and d.t is dismissed.
                if (player.c(29)) {
                    U.C_2 playerImpl = (U.C_2) player;
                    h0.j_2 parameters = playerImpl.F();
                    h0.i_2 builder = new h0.i_2(parameters);
                    T0.p_2 trackInfo = (T0.p_2) this.callback;
                    builder.e(new M.f0_2((M.e0_2) this.episode, com.google.common.collect.ImmutableList.of(trackInfo.b)));
                    builder.g(trackInfo.a.b.c);
                    playerImpl.T(new h0.j_2(builder));
                    trackAdapter.l(trackInfo.c);
                    trackAdapter.d.t.dismiss();
                    return;
                }
                return;
        }
    }
}
