/*
 * Loads the program guide for one channel away from the main thread. Kind 0 only starts a new
 * thread that runs a kind 1 copy of itself. Kind 1 fetches the guide array and puts a header
 * object {"_h": day} before each run of entries that share a day. It then posts the flat list to
 * the main handler as a SwitchRunnable of kind 3 for the given RecyclerView. Any network or JSON
 * failure ends the load silently, and nothing is posted.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EpgLoader implements Runnable {

    public final int kind;
    public final Shell shell;
    public final RecyclerView list;
    public final String channelId;

    public EpgLoader(Shell shell, String channelId, RecyclerView list, int kind) {
        this.kind = kind;
        this.shell = shell;
        this.channelId = channelId;
        this.list = list;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                new Thread(new EpgLoader(this.shell, this.channelId, this.list, 1)).start();
                return;
            default:
                try {
                    JSONArray array = ApiClient.getArray(
                            "/api/live/epg?stream_id=" + ApiClient.encodeParam(this.channelId));
                    ArrayList entries = new ArrayList();
                    String lastDay = "";
                    for (int index = 0; index < array.length(); index++) {
                        JSONObject item = array.getJSONObject(index);
                        String day = item.optString("day", "");
                        // insert a header entry whenever the day changes
                        if (!day.equals(lastDay)) {
                            JSONObject header = new JSONObject();
                            // JSONObject.put declares the checked JSONException, which is why
                            // there is an empty catch.
                            try {
                                header.put("_h", day);
                            } catch (Exception ignored) {
                            }
                            entries.add(header);
                            lastDay = day;
                        }
                        entries.add(item);
                    }
                    this.shell.mainHandler.post(new SwitchRunnable(this.shell, this.list, entries, 3));
                } catch (Exception e) {
                    // On failure the list stays as it was, and no error is shown.
                    return;
                }
                return;
        }
    }
}
