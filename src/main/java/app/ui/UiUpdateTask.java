/*
 * Runnable whose loosely typed fields are read differently in each mode. Mode 0 makes a blocking
 * ApiClient call for a timeshift or regular play URL, so it must run off the main thread. It hands
 * the result to PlaybackResultTask on the UI thread, or PlayerActionTask with code 2 on failure.
 * Mode 1 updates adapters and views, so it must run on the UI thread: it loads categories into a
 * CategoryAdapter2, consumes the Shell's saved category and name, and fills the StreamAdapter with
 * favourites or a channel search. Only the six-argument constructor builds mode 2.
 */
package app.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.PlayerActivity;
import com.p2hybrion.tv.Shell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Mode 0 resolves a playback URL, mode 1 applies loaded categories to the UI,
    mode 2 sets the text of three views. */
public final class UiUpdateTask implements Runnable {
    public final int mode;
    /**
     * Holds the activity in modes 0 and 1 and the first TextView in mode 2; it is typed as
     * KeyEvent.Callback because Activity and View both implement that interface.
     */
    public final KeyEvent.Callback activity;
    public final Object value;
    public final Object items;
    public final Object recycler;
    public final Object adapter;
    public final Object counter;

    /**
     * Fields by mode. Mode 0: value is the type, items the stream id, recycler the start, adapter
     * the time, counter the end. Mode 1: value is the CategoryAdapter2, items the category List,
     * recycler the RecyclerView, adapter the StreamAdapter, counter the TextView.
     */
    public UiUpdateTask(Activity activity, Object value, Serializable items,
            Object recycler, Object adapter, Object counter, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = value;
        this.items = items;
        this.recycler = recycler;
        this.adapter = adapter;
        this.counter = counter;
    }

    /**
     * Each TextView gets the string that follows it: activity gets value, adapter gets items,
     * counter gets recycler, whatever the field names say.
     */
    public UiUpdateTask(TextView activity, String value, TextView adapter,
            String items, TextView counter, String recycler) {
        this.mode = 2;
        this.activity = activity;
        this.value = value;
        this.adapter = adapter;
        this.items = items;
        this.counter = counter;
        this.recycler = recycler;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                String type = (String) value;
                String streamId = (String) items;
                String start = (String) recycler;
                String time = (String) adapter;
                String end = (String) counter;
                PlayerActivity playerActivity = (PlayerActivity) activity;
                playerActivity.getClass();
                try {
                    // Only the exact type "timeshift" uses timeshiftUrl with start and time; any
                    // other type, including null, calls playUrl with end as its third argument.
                    JSONObject response = "timeshift".equals(type)
                            ? ApiClient.timeshiftUrl(streamId, start, time)
                            : ApiClient.playUrl(type, streamId, end);
                    String url = response.optString("url", "");
                    String error = response.optString("error", "");
                    // A missing url or error key becomes an empty string, which PlaybackResultTask
                    // treats as unavailable.
                    playerActivity.runOnUiThread(new PlaybackResultTask(playerActivity, url, error, 1));
                    break;
                } catch (Exception e) {
                    // Any exception, such as a network or JSON error, reports failure through
                    // PlayerActionTask mode 2 and skips the result task.
                    playerActivity.runOnUiThread(new PlayerActionTask(playerActivity, 2));
                    return;
                }
            case 1:
                Shell shell = (Shell) activity;
                shell.getClass();
                CategoryAdapter2 catAd = (CategoryAdapter2) value;
                // The category list is replaced and notifyDataSetChanged is called before any
                // scrolling, so the indexes below refer to the new data.
                catAd.categories.clear();
                List cats = (List) items;
                catAd.categories.addAll(cats);
                catAd.notifyDataSetChanged();
                boolean keepCat = shell.previousCategory != null && !shell.previousCategory.isEmpty();
                // Stays 1 unless a saved category_id matches. Example: a saved id found at index 3
                // gives 3; no saved id, or no match, leaves 1.
                int focusIdx = 1;
                if (keepCat) {
                    for (int k = 0; k < cats.size(); k++) {
                        if (shell.previousCategory.equals(
                                ((JSONObject) cats.get(k)).optString("category_id"))) {
                            focusIdx = k;
                            break;
                        }
                    }
                }
                String query = shell.currentName;
                // The saved category and name are consumed here, so they are restored only once;
                // query keeps the name for the search below.
                shell.previousCategory = "";
                shell.currentName = "";
                catAd.nextFocusLeftId = focusIdx;
                // With too few categories nothing below runs, and the stream list and counter keep
                // their old contents. Example: one category and no saved id leaves focusIdx at 1,
                // which is not less than size 1.
                if (cats.size() > focusIdx) {
                    RecyclerView recycler = (RecyclerView) this.recycler;
                    // Scrolls to the restored index, or to the top when no category was saved.
                    recycler.scrollToPosition(keepCat ? focusIdx : 0);
                    // With a saved category, restore it (favorites or the filtered streams);
                    // otherwise show the favorites and focus the selected category.
                    String id = ((JSONObject) cats.get(focusIdx)).optString("category_id");
                    StreamAdapter streamAdapter = (StreamAdapter) adapter;
                    TextView counter = (TextView) this.counter;
                    if (keepCat) {
                        // The id "__favs__" marks the favourites entry; its streams come from
                        // shell.loadChannelFavorites, not from a search.
                        if ("__favs__".equals(id)) {
                            ArrayList favItems = shell.loadChannelFavorites();
                            streamAdapter.setStreams(favItems);
                            counter.setText(favItems.isEmpty() ? "Nenhum favorito"
                                    : (favItems.size() + " favoritos"));
                        } else {
                            // An empty saved name is passed as null, not as an empty string.
                            shell.searchChannelsAsync(id, streamAdapter, counter,
                                    query.isEmpty() ? null : query);
                        }
                        break;
                    }
                    ArrayList resultList = shell.loadChannelFavorites();
                    streamAdapter.setStreams(resultList);
                    counter.setText(resultList.isEmpty() ? "Nenhum favorito — aperte ♥ assistindo um canal"
                            : (resultList.size() + " favoritos"));
                    // Focus is posted only on this path; with a saved category the branch above
                    // breaks first and no focus task is posted.
                    recycler.post(new FocusItemTask(recycler, focusIdx, 0));
                    break;
                }
                else break;
            // Mode 2, and any mode other than 0 or 1, casts every field to TextView or String.
            default:
                ((TextView) activity).setText((String) value);
                ((TextView) adapter).setText((String) items);
                ((TextView) counter).setText((String) recycler);
                return;
        }
    }
}
