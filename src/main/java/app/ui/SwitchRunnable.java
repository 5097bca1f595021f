/*
 * Packs many small deferred jobs into one Runnable: mode picks the job, and the three Object slots
 * are cast to that job's types. Some jobs run on worker threads and make network calls, then hand
 * results to the UI through the Shell's main handler or runOnUiThread. Others update focus or
 * adapters, or forward player, renderer and emoji-loading callbacks. Every case returns at its
 * end, so no case falls through.
 */
package app.ui;

import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.LoginActivity;
import com.p2hybrion.tv.Shell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.EglRenderer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;

import support.ProviderResult;
import emoji.ProviderFinder;
import player.ControllerHolder;
import U.C_2;
import player.AudioHost;
import player.AudioFocusTarget;
import player.Callback;
import analytics.EventCollector;
import events.HttpRequest;
import app.stats.StatsEvent;
import events.EventTask;
import com.google.common.collect.ImmutableList;
import media.Player;
import app.media.TrackFormat;
import app.source.PeriodId;
import app.events.EventListener;
import app.events.EventData;
import dispatch.ControllerTask;
import audio.PlayerTask;
import pending.Pending;
import pending.Listener;
import tasks.EventRunnable;

// Runs one of several deferred actions, chosen by mode, on its target.
public final class SwitchRunnable implements Runnable {
    /**
     * Values 0 to 14 select a case; any other value runs the video-frame case at the end.
     */
    public final int mode;
    /**
     * target, data and extra must hold the types the chosen mode casts them to, or run throws
     * ClassCastException.
     */
    public final Object target;
    public final Object data;
    public final Object extra;

    public SwitchRunnable(Object target, Object data, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
            // This is the login request, run on the worker thread that LoginClickListener starts.
            // The username and password are URL-encoded into the query.
            String user = (String) data;
            String pass = (String) extra;
            LoginActivity activity = (LoginActivity) target; {
                try {
                    JSONObject resp = ApiClient.getObject("/api/login?username=" + ApiClient.encodeParam(user) + "&password=" + ApiClient.encodeParam(pass));
                    String token = resp.optString("token", "");
                    // A non-empty token counts as success: token and user are saved before
                    // TrialTask mode 2 is posted to the UI thread. Otherwise the server's error
                    // text, or a default message, is shown.
                    if (!token.isEmpty()) {
                        ApiClient.saveToken(activity, token);
                        ApiClient.saveUser(activity, user);
                        activity.runOnUiThread(new TrialTask(activity, 2));
                    } else {
                        activity.showStatus(resp.optString("error", "Usuário ou senha inválidos"), false);
                    }
                } catch (Exception e) {
                    // Every exception, including a JSON parse failure, is reported with the same
                    // no-connection message.
                    activity.showStatus("Sem conexão. Tente de novo.", false);
                }
            }
                return;
            }
            case 1: {
            String id = (String) data;
            String url = (String) extra;
            P2pEngine fetcher = (P2pEngine) target;
            Set trackedIds = fetcher.trackedIds; {
                // The finally removes the id from trackedIds even when fetchSegment throws, so a
                // failed id does not stay tracked; the exception still propagates.
                try { fetcher.fetchSegment(id, url); } finally { trackedIds.remove(id); }
            }
                return;
            }
            case 2: {
            ((Shell) target).onSeriesClick((String) data, (String) extra);
                return;
            }
            case 3: {
            // Case 3 builds a CategoryAdapter2 over the list in extra and attaches it to the
            // RecyclerView in data.
            CategoryAdapter2 adapter = new CategoryAdapter2((Shell) target, (ArrayList<JSONObject>) extra);
                    ((RecyclerView) data).setAdapter(adapter);
                return;
            }
            case 4: {
            Shell shell = (Shell) target;
            // A pending action takes priority. It is cleared before it runs, so it runs only once
            // and any new action it sets is kept.
            if (shell.pendingAction != null) { Runnable r = shell.pendingAction; shell.pendingAction = null; r.run(); }
                            else {
                                RecyclerView rv = (RecyclerView) data; CategoryAdapter2 anchor = (CategoryAdapter2) extra;
                                // anchor.nextFocusLeftId is used as the position to focus. When
                                // that view isn't laid out, the list scrolls there and a posted
                                // DispatchTask mode 7 retries after layout.
                                View v = rv.getLayoutManager() != null ? rv.getLayoutManager().findViewByPosition(anchor.nextFocusLeftId) : null;
                                if (v != null) v.requestFocus(); else { rv.scrollToPosition(anchor.nextFocusLeftId); rv.post(new DispatchTask(rv, anchor, 7)); }
                            }
                return;
            }
            case 5: {
            PosterAdapter adapter = (PosterAdapter) data; TextView status = (TextView) extra; {
                Handler h = ((Shell) target).mainHandler;
                try {
                    // Case 5 runs off the UI thread: it flattens every artist's albums into one
                    // list and posts it through the Shell's main handler.
                    JSONObject root = ApiClient.getObject("/api/music/catalog");
                    JSONArray artists = root.optJSONArray("artists");
                    ArrayList<JSONObject> albums = new ArrayList<>();
                    if (artists != null) for (int i = 0; i < artists.length(); i++) {
                        JSONObject artist = artists.getJSONObject(i);
                        JSONArray als = artist.optJSONArray("albums");
                        if (als == null) continue;
                        for (int j = 0; j < als.length(); j++) {
                            JSONObject al = als.getJSONObject(j);
                            String cov = al.optString("cover", "");
                            JSONArray trs = al.optJSONArray("tracks");
                            // An album without a cover uses its first track's id as the cover id.
                            // If both are missing, poster is set empty.
                            if (cov.isEmpty() && trs != null && trs.length() > 0) cov = trs.getJSONObject(0).optString("id", "");
                            al.put("poster", cov.isEmpty() ? "" : "/api/music/cover?id=" + ApiClient.encodeParam(cov));
                            // Album objects are changed in place: the name becomes album then
                            // artist, e.g. "Live" by "Band" gives "Live · Band".
                            al.put("name", al.optString("name", "") + " · " + artist.optString("name", ""));
                            albums.add(al);
                        }
                    }
                    h.post(new ListStatusUpdater(adapter, albums, status, 0));
                } catch (Exception e) {
                    // Any failure discards the whole list and posts ErrorTextSetter mode 3 to the
                    // status view.
                    h.post(new ErrorTextSetter(status, 3));
                }
            }
                return;
            }
            case 6: {
            StreamAdapter adapter = (StreamAdapter) data; TextView status = (TextView) extra; {
                Handler h = ((Shell) target).mainHandler;
                try {
                    ArrayList<JSONObject> all = new ArrayList<>();
                    HashSet<String> seen = new HashSet<>();
                    // Case 6 merges live streams from every category; the category list comes from
                    // a cached call.
                    JSONArray cats = ApiClient.getArrayCached("/api/live/categories");
                    for (int i = 0; i < cats.length(); i++) {
                        String catId = cats.optJSONObject(i).optString("category_id");
                        // A failing category is skipped so the others still load.
                        try {
                            JSONArray arr = ApiClient.liveStreams(catId);
                            for (int j = 0; j < arr.length(); j++) {
                                JSONObject ob = arr.getJSONObject(j);
                                String nm = ob.optString("name", "");
                                // Names are deduplicated case-insensitively and the first
                                // occurrence wins. Streams with empty names are dropped.
                                if (!nm.isEmpty() && seen.add(nm.toLowerCase())) all.add(ob);
                            }
                        } catch (Exception ignore) {}
                    }
                    Collections.sort(all, new SortComparator(0));
                    h.post(new ListCountUpdater(adapter, all, status, 0));
                } catch (Exception e) {
                    // Reached when anything outside the per-category try fails, such as the
                    // category fetch or the sort.
                    h.post(new ErrorTextSetter(status, 0));
                }
            }
                return;
            }
            case 7: {
            ControllerHolder holder = (ControllerHolder) target;
                                    // Case 7 sets the request's track list. When the list is
                                    // non-empty, it also sets the first track as primary and extra
                                    // as the secondary format.
                                    ImmutableList tracks = ((ImmutableList.Builder) data).build();
                                    EventCollector controller = holder.controller;
                                    Player player = controller.player;
                                    // The getClass calls act as null checks that throw
                                    // NullPointerException at that point.
                                    player.getClass();
                                    HttpRequest request = controller.request;
                                    request.getClass();
                                    request.tracks = ImmutableList.copyOf(tracks);
                                    if (!tracks.isEmpty()) {
                                        request.primaryFormat = (PeriodId) tracks.get(0);
                                        PeriodId format = (PeriodId) extra;
                                        format.getClass();
                                        request.secondaryFormat = format;
                                    }
                                    // A format is created only once. Later runs keep it and only
                                    // replace the tracks and formats before start.
                                    if (request.format == null) {
                                        request.format = HttpRequest.create(player, request.tracks, request.primaryFormat, request.allocator);
                                    }
                                    request.start(((C_2) player).getClock());
                return;
            }
            case 8: {
            EventCollector controller = ((AudioHost) ((ControllerTask) target).owner).controller;
                            Pair pair = (Pair) data;
                            // Case 8 unpacks the Pair as an Integer index and a PeriodId and
                            // forwards them, with the exception in extra, to onLoadError.
                            controller.onLoadError((Integer) pair.first, (PeriodId) pair.second, (Exception) extra);
                return;
            }
            case 9: {
            PlayerTask task = (PlayerTask) target; task.getClass();
                        AudioFocusTarget focusTarget = task.focusTarget; focusTarget.getClass();
                        C_2 player = focusTarget.player; player.getClass();
                        EventCollector controller = player.controller;
                        // Cases 9 and 13 share this path and differ only in the event id and in
                        // the task wrapped around data and extra.
                        StatsEvent event = controller.beginEvent();
                        controller.sendEvent(event, 1009, new EventTask(event, (TrackFormat) data, (Callback) extra));
                return;
            }
            case 10: {
            Pending pending = (Pending) target;
            ((Listener) data).onError(pending.index, pending.format, (Exception) extra);
                return;
            }
            case 11: {
            androidx.emoji2.text.k_2 loader = (androidx.emoji2.text.k_2) target;
                        android.support.v4.media.session.b_2 loaderCallback = (android.support.v4.media.session.b_2) data;
                        ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) extra;
                        loader.getClass();
                        try {
                            // A null result is thrown as an exception, so it is handled by the
                            // catch below.
                            ProviderResult result = ProviderFinder.find(loader.k);
                            if (result == null) {
                                throw new RuntimeException("EmojiCompat font provider not available on this device.");
                            }
                            androidx.emoji2.text.o_2 impl = (androidx.emoji2.text.o_2) result.compat;
                            // The executor is stored under impl.m's lock before the load call that
                            // receives it.
                            synchronized (impl.m) {
                                impl.o = threadPoolExecutor;
                            }
                            result.compat.a(new androidx.emoji2.text.j_2(loaderCallback, threadPoolExecutor));
                        } catch (Throwable th) {
                            // Any Throwable is passed to loaderCallback and the pool is shut down,
                            // so a failed load ends its executor.
                            loaderCallback.t(th);
                            threadPoolExecutor.shutdown();
                        }
                return;
            }
            case 12: {
            EventListener sink = (EventListener) data;
                                // Case 12 delivers extra to the sink with the dispatcher's index
                                // and id.
                                sink.deliver(((IndexedDispatcher) target).index, ((IndexedDispatcher) target).id, (EventData) extra);
                return;
            }
            case 13: {
            PlayerTask task = (PlayerTask) target; task.getClass();
                        AudioFocusTarget focusTarget = task.focusTarget; focusTarget.getClass();
                        C_2 player = focusTarget.player; player.getClass();
                        EventCollector controller = player.controller;
                        StatsEvent event = controller.beginEvent();
                        controller.sendEvent(event, 1017, new EventRunnable(event, (TrackFormat) data, (Callback) extra));
                return;
            }
            case 14: {
            CountDownLatch latch = (CountDownLatch) data;
                            EglRenderer.FrameListener listener = (EglRenderer.FrameListener) extra;
                            // Case 14 hands the renderer, latch and frame listener to
                            // EglRenderer.e.
                            EglRenderer.e((EglRenderer) target, latch, listener);
                return;
            }
            default: {
            // Every mode outside 0 to 14 lands here, so data and extra must be an I420Buffer and a
            // VideoFrame.
            VideoFrame.I420Buffer buffer = (VideoFrame.I420Buffer) data;
                            VideoFrame frame = (VideoFrame) extra;
                            VideoFileRenderer.d((VideoFileRenderer) target, buffer, frame);
                return;
            }
        }
    }
}
