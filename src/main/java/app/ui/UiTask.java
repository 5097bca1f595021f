/*
 * Runnable steps for the live-channel, category, download, search and home screens, plus an
 * audio-track release. Each step is selected by mode and reads its inputs from five Object fields
 * whose roles are set by the constructor that chose the mode. Modes 6 and 8 call ApiClient, then
 * post their outcome to shell.mainHandler. Mode 6 posts a mode-0 UiTask with the fetched streams,
 * and mode 8 posts a UiUpdateTask with the category list. Each of the two posts an ErrorTextSetter
 * on failure, while the other modes update views directly.
 */
package app.ui;

import android.media.AudioTrack;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// The mode selects which step runs; the meaning of each Object field depends on it
public final class UiTask implements Runnable {
    public final int mode;
    public final Object primaryView;
    public final Object text;
    public final Object shell;
    public final Object target;
    public final Object data;

    public UiTask(TextView textView, String title, String extra, TextView secondView, String backdrop) {
        this.mode = 2;
        this.primaryView = textView;
        this.text = title;
        this.shell = extra;
        this.target = secondView;
        this.data = backdrop;
    }

    @Override 
    public final void run() {
        // Used only by mode 0, as the search position of the channel to select.
        int index = 0;
        switch(this.mode) {
            case 0: {
                Shell shell = (Shell)this.shell;
                StreamAdapter adapter = (StreamAdapter)this.target;
                List streams = (List)this.data;
                adapter.setStreams(streams);
                String summary = streams.isEmpty() ? "Sem canais" : (streams.size()) + " canais";
                ((TextView)this.primaryView).setText(summary);
                String selectName = (String)this.text;
                // Selection happens only when a name was given and the shell's channel list
                // exists; the first stream whose name matches exactly wins.
                if(selectName != null && shell.channelList != null) {
                    // Find the stream with the requested name and scroll to it
                    while(true) {
                        if(index >= streams.size()) {
                            index = -1;
                            break;
                        }
                        if(selectName.equals(((JSONObject)streams.get(index)).optString("name", ""))) {
                            break;
                        }

                        ++index;
                    }

                    // When nothing matches, the list stays where it is.
                    if(index < 0) {
                        return;
                    }

                    shell.channelList.scrollToPosition(index);
                    // Queued on the list rather than run now, so it comes after the scroll request
                    // just made.
                    shell.channelList.post(new DeferredAction(index, 1, shell));
                    return;
                }

                return;
            }
            case 1: {
                Shell shell = (Shell)this.shell;
                String tag = (String)this.text;
                List streams = (List)this.data;
                // A new adapter replaces whatever the RecyclerView held each time; an empty list
                // also gets a status message.
                MediaListAdapter adapter = new MediaListAdapter(shell, (ArrayList)streams, tag, 0);
                ((RecyclerView)this.target).setAdapter(adapter);
                if(streams.isEmpty()) {
                    ((TextView)this.primaryView).setText("\ud83d\udd58 Sem gravações (ligue no /admin)");
                }

                return;
            }
            case 2: {
                // With title "X" and extra "8.1" this yields "X   ★ 8.1"; an empty extra leaves
                // just the title. In this mode the shell field carries the extra text, per the
                // mode-2 constructor.
                StringBuilder builder = new StringBuilder().append((String)this.text);
                String extra = (String)this.shell;
                String line = builder.append(extra.isEmpty() ? "" : "   ★ ".concat(extra)).toString();
                ((TextView)this.primaryView).setText(line);
                ((TextView)this.target).setText((String)this.data);
                return;
            }
            case 3: {
                Shell shell = (Shell)this.shell;
                String downloadId = (String)this.text;
                // The ring shows only while the download is active; otherwise the shell is used to
                // tell a completed download from one not yet started.
                boolean active = DownloadStore.isActive(downloadId);
                int visibility = active ? View.VISIBLE : View.GONE;
                ProgressRingView ring = (ProgressRingView)this.target;
                ring.setVisibility(visibility);
                TextView label = (TextView)this.primaryView;
                if(active) {
                    int percent = DownloadStore.getPercent(downloadId);
                    // Clamps to 0..100: -1 becomes 0 and 140 becomes 100.
                    int progress = Math.max(0, Math.min(100, percent < 0 ? 0 : percent));
                    // An unchanged value triggers no redraw.
                    if(progress != ring.progress) {
                        ring.progress = progress;
                        ring.invalidate();
                    }

                    label.setText("Baixando");
                }
                else if(DownloadStore.isComplete(shell, downloadId)) {
                    label.setText("✓ Baixado");
                }
                else {
                    label.setText("⬇ Baixar");
                }

                View row = (LinearLayout)this.data;
                // The row background follows its current focus: the shell's rounded box when
                // focused, the card colour otherwise.
                row.setBackground(row.isFocused() ? shell.makeRoundedBox(6) : Theme.roundedBackground(Theme.COLOR_CARD, shell.dp(6)));
                return;
            }
            case 4: {
                Shell shell = (Shell)this.shell;
                EditText input = (EditText)this.target;
                // Shows the input. Per the mode-4 constructor, the next lines stop the category
                // list (data) from taking focus and block focus inside the channel list (text).
                input.setVisibility(View.VISIBLE);
                ((TextView)this.primaryView).setText("\ud83d\udd0d Digite para buscar");
                ((RecyclerView)this.data).setFocusable(false);
                ((RecyclerView)this.text).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                input.post(new RetryAction(input));
                // The keyboard task waits 220 ms after the RetryAction posted just before it on
                // the same input.
                input.postDelayed(new ShellKeyboardTask(shell, input, 0), 220L);
                return;
            }
            case 5: {
                Shell shell = (Shell)this.shell;
                CategoryAdapter2 adapter = (CategoryAdapter2)this.text;
                ArrayList categories = adapter.categories;
                // The adapter's own list is refilled in place, so the adapter keeps its reference
                // to it.
                categories.clear();
                List items = (List)this.data;
                categories.addAll(items);
                adapter.notifyDataSetChanged();
                if(!items.isEmpty()) {
                    // The first category's channels load at once, with no channel name to select.
                    shell.searchChannelsAsync(((JSONObject)items.get(0)).optString("category_id"), (StreamAdapter)this.target, (TextView)this.primaryView, null);
                }

                return;
            }
            case 6: {
                String categoryId = (String)this.text;
                StreamAdapter adapter = (StreamAdapter)this.target;
                TextView status = (TextView)this.primaryView;
                String selectName = (String)this.data;
                Shell shell = (Shell)this.shell;
                Handler handler = shell.mainHandler;
                try {
                    // The fetch runs on whatever thread executes this task; the result is posted
                    // as mode 0, with selectName as the name to select.
                    ArrayList streams = Shell.toObjectList(ApiClient.liveStreams(categoryId));
                    handler.post(new UiTask(shell, adapter, streams, status, selectName, 0));
                }
                catch(Exception e) {
                    // Any failure while fetching or converting shows the kind-1 message instead.
                    handler.post(new ErrorTextSetter(status, 1));
                }

                return;
            }
            case 7:
                // Results apply only while the home tab is current; otherwise they are dropped.
                if(((Shell)this.shell).currentTab.equals("home")) {
                    List items = (List)this.data;
                    // hasItems drives both the header's and the row's visibility.
                    boolean hasItems = !items.isEmpty();
                    ((TextView)this.primaryView).setVisibility(hasItems ? View.VISIBLE : View.GONE);
                    ((RecyclerView)this.target).setVisibility(hasItems ? View.VISIBLE : View.GONE);
                    ContentAdapter adapter = (ContentAdapter)this.text;
                    ArrayList adapterItems = adapter.items;
                    adapterItems.clear();
                    adapterItems.addAll(items);
                    adapter.notifyDataSetChanged();
                }

                return;
            case 8: {
                CategoryAdapter2 categoryAdapter = (CategoryAdapter2)this.data;
                RecyclerView categoryList = (RecyclerView)this.text;
                StreamAdapter streamAdapter = (StreamAdapter)this.target;
                TextView status = (TextView)this.primaryView;
                Shell shell = (Shell)this.shell;
                Handler handler = shell.mainHandler;
                try {
                    ArrayList categories = Shell.toObjectList(ApiClient.getArrayCached("/api/live/categories"));
                    JSONObject favorites = new JSONObject();
                    // A failed put still leaves the entry in place, to be inserted partly filled.
                    try {
                        favorites.put("category_id", "__favs__");
                        favorites.put("category_name", "⭐ FAVORITOS");
                    }
                    catch(Exception e) {
                    }

                    categories.add(0, favorites);
                    JSONObject allSorted = new JSONObject();
                    try {
                        allSorted.put("category_id", "__az__");
                        allSorted.put("category_name", "\ud83d\udd24 A–Z (todos)");
                    }
                    catch(Exception e) {
                    }

                    categories.add(1, allSorted);
                    JSONObject search = new JSONObject();
                    try {
                        search.put("category_id", "__search__");
                        search.put("category_name", "\ud83d\udd0d BUSCAR");
                    }
                    catch(Exception e) {
                    }

                    // The inserts put favourites at 0, A–Z at 1, then search at 0, so the final
                    // order is search, favourites, A–Z, then the fetched categories.
                    categories.add(0, search);
                    handler.post(new UiUpdateTask(shell, categoryAdapter, categories, categoryList, streamAdapter, status, 1));
                }
                catch(Exception e) {
                    // A failure reading the categories shows the kind-2 message and posts no list.
                    handler.post(new ErrorTextSetter(status, 2));
                }

                return;
            }
            default: {
                // Releases the audio track, notifies the listener and shuts the shared executor down once unused
                AudioTrack audioTrack = (AudioTrack)this.shell;
                A1.k_2 listener = (A1.k_2)this.target;
                Handler handler = (Handler)this.data;
                W.S_2 trackConfig = (W.S_2)this.primaryView;
                P.c_2 releaseCondition = (P.c_2)this.text;
                // If flush or release throws, the finally block still runs the notification, the b
                // call and the counter decrement, and the exception then propagates.
                try {
                    audioTrack.flush();
                    audioTrack.release();
                }
                finally {
                    // The listener is notified through the handler only while that handler's
                    // looper thread is alive.
                    if(listener != null && handler.getLooper().getThread().isAlive()) {
                        handler.post(new DispatchTask(listener, trackConfig, 16));
                    }

                    releaseCondition.b();
                    synchronized(W.Q_2.l0_3) {
                        // The decrement and the zero check happen under the same lock as the
                        // shutdown, so only the caller that brings n0 to 0 clears m0.
                        if(--W.Q_2.n0 == 0) {
                            W.Q_2.m0.shutdown();
                            W.Q_2.m0 = null;
                        }
                    }
                }

                return;
            }
        }
    }

    /**
     * Mode 8 loads the live categories; here data holds the category adapter and text holds the
     * category list.
     */
    public UiTask(Shell shell, CategoryAdapter2 categoryAdapter, RecyclerView categoryList, StreamAdapter streamAdapter, TextView status) {
        this.mode = 8;
        this.shell = shell;
        this.data = categoryAdapter;
        this.text = categoryList;
        this.target = streamAdapter;
        this.primaryView = status;
    }

    /**
     * Mode 5 refills the category adapter with the given list.
     */
    public UiTask(Shell shell, CategoryAdapter2 categoryAdapter, ArrayList categories, StreamAdapter streamAdapter, TextView status) {
        this.mode = 5;
        this.shell = shell;
        this.text = categoryAdapter;
        this.data = categories;
        this.target = streamAdapter;
        this.primaryView = status;
    }

    /**
     * Mode 4 opens the search input.
     */
    public UiTask(Shell shell, EditText searchInput, TextView status, RecyclerView categoryList, RecyclerView channelList) {
        this.mode = 4;
        this.shell = shell;
        this.target = searchInput;
        this.primaryView = status;
        this.data = categoryList;
        this.text = channelList;
    }

    /**
     * Mode 1 shows the given streams under tag in a new MediaListAdapter.
     */
    public UiTask(Shell shell, RecyclerView target, ArrayList streams, String tag, TextView textView) {
        this.mode = 1;
        this.shell = shell;
        this.target = target;
        this.data = streams;
        this.text = tag;
        this.primaryView = textView;
    }

    /**
     * Takes the mode explicitly with text typed as a String, which fits modes such as 3 and 6 that
     * read text as an id.
     */
    public UiTask(Shell shell, String text, Object target, TextView textView, Object data, int mode) {
        this.mode = mode;
        this.shell = shell;
        this.text = text;
        this.target = target;
        this.primaryView = textView;
        this.data = data;
    }

    /**
     * Mode 7 refreshes a home row and its header.
     */
    public UiTask(Shell shell, ArrayList items, TextView header, RecyclerView row, ContentAdapter adapter) {
        this.mode = 7;
        this.shell = shell;
        this.data = items;
        this.primaryView = header;
        this.target = row;
        this.text = adapter;
    }

    /**
     * Generic form; mode 6 uses it to post mode 0, with the adapter as target, the streams as data
     * and the name to select as text.
     */
    public UiTask(Object shell, Object target, Object data, Object primaryView, Object text, int mode) {
        this.mode = mode;
        this.shell = shell;
        this.target = target;
        this.data = data;
        this.primaryView = primaryView;
        this.text = text;
    }
}
