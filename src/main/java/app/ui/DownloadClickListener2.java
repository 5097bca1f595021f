/*
 * Handles a click on a download button, branching on DownloadStore state for key: a finished file
 * opens a play/remove dialog, an active download is flagged cancelled, and otherwise a new
 * DownloadState is registered, metadata is saved and a MediaTask thread fetches the file. The
 * listener is then attached to the state, so the DeferredActions that MediaTask posts reach it.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.p2hybrion.tv.Shell;

import java.io.File;

import org.json.JSONObject;

// 已下载 → 对话框（播放 / 删除）；下载中 → 取消；未下载 → 开始下载
public final class DownloadClickListener2 implements View.OnClickListener {

    public final Shell shell;
    public final String kind, id, ext, key;
    public final JSONObject item;
    public final Runnable onPlay;
    public final DownloadListener listener;

    public DownloadClickListener2(Shell shell, String key, JSONObject item, UiTask onPlay, String kind, String id, String ext, DownloadCallback listener) {
        this.shell = shell;
        this.key = key;
        this.item = item;
        this.onPlay = onPlay;
        this.kind = kind;
        this.id = id;
        this.ext = ext;
        this.listener = listener;
    }

    @Override public void onClick(View vv) {
        if (DownloadStore.isComplete(shell, key)) {
            new AlertDialog.Builder(shell).setTitle(item.optString("name", ""))
                    .setItems(new CharSequence[]{"▶ Iniciar", "🗑 Remover"}, new ConfirmClickListener(shell, key, item, (UiTask) onPlay)).show();
        } else if (DownloadStore.isActive(key)) {
            // Cancellation is cooperative: MediaTask checks the flag between reads, deletes the
            // partial file and reports status 3.
            DownloadState cur = DownloadStore.progressMap.get(key); if (cur != null) cur.cancelled = true;
            shell.showToast("Download cancelado");
        } else {
            if (!DownloadStore.isActive(key) && !DownloadStore.isComplete(shell, key)) {
                DownloadState st = new DownloadState();
                // Registering the state before the thread starts lets the lookup below attach the
                // listener to it.
                DownloadStore.progressMap.put(key, st);
                File dir = new File(shell.getExternalFilesDir(null), "P2Hybrion"); if (!dir.exists()) dir.mkdirs();
                // Characters other than letters, digits, space, dot, underscore and hyphen are
                // stripped. For example, "Ep: 1/2" becomes "Ep 12", giving "Ep 12-<key>.<ext>"; an
                // empty result falls back to "video".
                String nm = item.optString("name", "video").replaceAll("[^a-zA-Z0-9 ._-]", "").trim();
                File out = new File(dir, (nm.isEmpty() ? "video" : nm) + "-" + key + "." + ext);
                // 下载元数据写入 prefs
                try { JSONObject meta = new JSONObject(item.toString()); meta.put("key", key).put("file", out.getAbsolutePath()).put("status", "dl").put("ext", ext).put("playKind", kind).put("playId", id); shell.getSharedPreferences("p2h_dls", Context.MODE_PRIVATE).edit().putString(key, meta.toString()).apply(); } catch (Exception ignored) {}
                // Metadata is stored with status "dl" before this thread starts, and MediaTask
                // rewrites it to "done" with the size on success.
                new Thread(new MediaTask(kind, id, ext, shell, key, st, out)).start();
            }
            DownloadState s = DownloadStore.progressMap.get(key); if (s != null) s.listener = this.listener;
            onPlay.run();
            shell.showToast("Baixando \"" + item.optString("name", "") + "\"…");
        }
    }
}
