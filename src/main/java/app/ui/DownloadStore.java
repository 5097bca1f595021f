package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Estado estático dos downloads: progresso em memória e registros JSON
 * guardados em SharedPreferences ("p2h_dls").
 */
public abstract class DownloadStore {

    // Handler da thread principal, usado para avisar a UI
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Estado dos downloads em memória (compartilhado entre threads)
    public static final ConcurrentHashMap<String, DownloadState> progressMap = new ConcurrentHashMap<>();

    // ── Consultas ──────────────────────────────────────────────────────────────

    public static boolean isActive(String id) {
        // A cancelled download still counts as not active even while its state stays in the map.
        DownloadState s = progressMap.get(id);
        return s != null && !s.cancelled;
    }

    /**
     * Complete needs both a "done" record and the file still on disk; a deleted file makes it
     * incomplete even though the record remains.
     */
    public static boolean isComplete(Context ctx, String id) {
        JSONObject o = getJson(ctx, id);
        return o != null && "done".equals(o.optString("status"))
                && new File(o.optString("file", "")).exists();
    }

    public static int getPercent(String id) {
        DownloadState s = progressMap.get(id);
        // -1 means unknown: there is no state, or the total size is zero or negative, which also
        // avoids a division by zero.
        if (s == null || s.totalBytes <= 0) return -1;
        // Multiplying before dividing keeps the precision, e.g. 512 of 1024 bytes gives 51200 /
        // 1024 = 50.
        return (int) (s.bytesDone * 100 / s.totalBytes);
    }

    // ── Escrita ────────────────────────────────────────────────────────────────

    /**
     * Marca o download em andamento como cancelado, apaga o arquivo registrado
     * e remove o registro das prefs.
     */
    public static void cancelDownload(Context ctx, String id) {
        DownloadState s = progressMap.get(id);
        // This only sets the flag; the state stays in progressMap.
        if (s != null) s.cancelled = true;

        JSONObject dl = getJson(ctx, id);
        // With no record there is no file to delete; a record without "file" yields an empty path.
        File f = dl != null ? new File(dl.optString("file", "")) : null;
        if (f != null) {
            try { f.delete(); } catch (Exception ex) {}
        }
        prefs(ctx).edit().remove(id).apply();
    }

    /**
     * Apaga o arquivo e o registro do download, posta o progresso zerado no
     * handler principal e descarta o estado em memória.
     */
    public static void deleteDownload(Context ctx, String id, DownloadState state, File file) {
        try { file.delete(); } catch (Exception ex) {}
        prefs(ctx).edit().remove(id).apply();
        // The state object is passed directly, so the zeroed progress does not depend on the map
        // entry removed next.
        mainHandler.post(new DeferredAction(state, 0L, 0L, 2));
        progressMap.remove(id);
    }

    // ── Helpers internos ───────────────────────────────────────────────────────

    public static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("p2h_dls", Context.MODE_PRIVATE);
    }

    public static JSONObject getJson(Context ctx, String id) {
        try {
            String raw = prefs(ctx).getString(id, "");
            // A missing key and unparsable JSON both return null.
            return raw.isEmpty() ? null : new JSONObject(raw);
        } catch (Exception e) { return null; }
    }

    public static ArrayList<JSONObject> getAllJson(Context ctx) {
        ArrayList<JSONObject> list = new ArrayList<>();
        for (Map.Entry<String, ?> e : prefs(ctx).getAll().entrySet()) {
            // Values are turned into strings first; entries that do not parse as JSON are skipped.
            try { list.add(new JSONObject(String.valueOf(e.getValue()))); } catch (Exception ex) {}
        }
        return list;
    }

    public static void closeQuietly(Closeable c) {
        // Accepts null, and close failures are ignored.
        if (c != null) try { c.close(); } catch (Exception ignored) {}
    }
}
