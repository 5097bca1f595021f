/*
 * Runs one of twenty unrelated actions chosen by kind, each working on the shared target. Every
 * case casts the target to the type it needs without checking, so the caller must pair kind and
 * target correctly. The actions include a local server accept loop, peer signalling messages,
 * focus requests, session and surface cleanup, emoji font loading, lifecycle dispatch and a
 * countdown.
 */
package app.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Trace;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import analytics.EventCollector;
import app.stats.StatsEvent;
import analytics.ReleaseEvent;
import audio.PlaybackMonitor;
import audio.PlaybackState;
import concurrent.CountdownFuture;
import emoji.MetadataRepo;
import androidx.core.provider.FontsContractCompat.FontInfo;
import player.AudioFocusTarget;
import sessions.ResponseHandler;
import sessions.Session;
import sessions.SessionReference;
import signaling.SignalingHolder;
import tasks.EpgPrefetcher;
import tasks.PollingWorker;
import typeface.TypefaceLoader;
import video.VideoSurfaceView;

import com.p2hybrion.tv.Shell;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// Runnable compartilhado: a ação executada depende de kind.
public final class ReconnectTask implements Runnable {

    public final Object target;
    public final int kind;

    public ReconnectTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // A kind outside 0 to 19 matches no case and does nothing.
        switch (kind) {
            case 0: acceptConnections(); return;
            case 1: handleWsOpen(); return;
            case 2: sendHaveAll(); return;
            case 3: ((View) target).requestFocus(); return;
            case 4: ((Button) target).requestFocus(); return;
            case 5: postPlayedHistory(); return;
            case 6: focusFirstItem(); return;
            case 7: refreshShell(); return;
            case 8: startDnsPolling(); return;
            case 9: prefetchEpgUpcoming(); return;
            case 10: releaseAnalytics(); return;
            case 11: checkElapsed(); return;
            case 12: handleRelease(); return;
            case 13: handleSegmentResponse(); return;
            case 14: disconnectWebSocket(); return;
            case 15: loadEmojiFonts(); return;
            case 16: dispatchPauseAndStop(); return;
            case 17: countDownTask(); return;
            case 18: collapseExpandedItem(); return;
            case 19: releaseSurface(); return;
        }
    }

    // Aceita conexões até o socket do servidor ser fechado.
    private void acceptConnections() {
        // The closed check runs before each accept. Closing the socket makes a blocked accept
        // throw; that error is ignored, and the next pass sees the socket closed and returns.
        while (true) {
            LocalServer server = (LocalServer) target;
            ServerSocket serverSocket = server.serverSocket;
            if (serverSocket.isClosed()) {
                return;
            }
            try {
                Socket socket = serverSocket.accept();
                // Each accepted socket is served on the server's executor, so the loop goes
                // straight back to accepting.
                server.executor.execute(new ConnectionTask(server, socket, 0));
            } catch (Exception e) {}
        }
    }

    private void handleWsOpen() {
        SignalingHolder h = (SignalingHolder) target;
        P2pEngine client = h.client;
        Log.i("P2pEngine", "nsig conectado, entrando no swarm=" + client.currentSession + " peer=" + client.localPeerId);
        // putValue takes the value first and the key second. The join message therefore carries
        // t=join plus the swarm, peer and tk fields.
        SafeJsonObject join = new SafeJsonObject();
        join.putValue("join", "t");
        join.putValue(client.currentSession, "swarm");
        join.putValue(client.localPeerId, "peer");
        join.putValue(client.accessToken, "tk");
        P2pEngine.sendSignal(client, join);
    }

    private void sendHaveAll() {
        PeerLink w = ((ChannelObserver) target).peer;
        P2pEngine signaling = w.swarm;
        if (!w.isChannelOpen()) return;
        ArrayList<String> ids;
        // The segment ids are copied while holding the engine's lock, so the loop below works on a
        // snapshot rather than the live key set.
        synchronized (signaling) {
            ids = new ArrayList<>(signaling.segmentCache.keySet());
        }
        // Nothing is sent when the cache is empty, or, as checked above, when the peer's channel
        // is closed.
        if (ids.isEmpty()) return;
        JSONArray segs = new JSONArray();
        for (String id : ids) segs.put(id);
        SafeJsonObject msg = new SafeJsonObject();
        msg.putValue("haveall", "m");
        msg.putValue(segs, "segs");
        P2pEngine.sendToPeer(w, msg);
        Log.d("P2pEngine", "haveall -> " + w.peerId + " (" + ids.size() + " segs)");
    }

    private void postPlayedHistory() {
        JSONObject item = (JSONObject) target;
        try {
            JSONObject body = new JSONObject();
            // stream_id falls back to id, and stream_icon falls back to poster, then both to an
            // empty string. For example, an item {id: 42, name: X} posts type live, id 42, name X,
            // and empty poster and category_id.
            body.put("type", "live").put("id", item.optString("stream_id", item.optString("id", "")))
                    .put("name", item.optString("name", ""))
                    .put("poster", item.optString("stream_icon", item.optString("poster", "")))
                    .put("category_id", item.optString("category_id", ""));
            // qualities is copied only when the item holds it as an array.
            if (item.optJSONArray("qualities") != null) {
                body.put("qualities", item.optJSONArray("qualities"));
            }
            ApiClient.postJson("/api/played", body.toString());
        } catch (Exception e) {}
    }

    private void focusFirstItem() {
        RecyclerView rv = (RecyclerView) target;
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        // Focuses the list itself when there is no layout manager or when row 0 has no laid-out
        // view.
        View first = lm != null ? lm.findViewByPosition(0) : null;
        if (first != null) first.requestFocus();
        else rv.requestFocus();
    }

    private void refreshShell() {
        PlayerEventForwarder callback = (PlayerEventForwarder) target;
        ((Shell) callback.host).refresh(false);
    }

    private void startDnsPolling() {
        ((PollingWorker) target).update(false);
    }

    private void prefetchEpgUpcoming() {
        EpgPrefetcher prefetchController = (EpgPrefetcher) target;
        prefetchController.prefetch();
    }

    private void releaseAnalytics() {
        EventCollector collector = (EventCollector) target;
        StatsEvent eventTime = collector.currentEventTime();
        // The release event is sent with the current event time before the collector's listeners
        // are released.
        collector.sendEvent(eventTime, 1028, new ReleaseEvent(eventTime));
        collector.listeners.release();
    }

    private void checkElapsed() {
        PlaybackMonitor pc = (PlaybackMonitor) target;
        // Once elapsedMs reaches 300000 ms (five minutes), resetPending is set on the listener's
        // target state and the count restarts from zero. Below that, nothing changes.
        if (pc.elapsedMs >= 300000L) {
            ((PlaybackState) pc.listener.target).resetPending = true;
            pc.elapsedMs = 0L;
        }
    }

    private void handleRelease() {
        SessionReference backend = (SessionReference) target;
        // The released flag makes any later run a no-op, so the session is released and the
        // reference removed from its manager at most once.
        if (backend.released) return;
        Session session = backend.session;
        if (session != null) session.release(backend.dispatcher);
        backend.manager.references.remove(backend);
        backend.released = true;
    }

    private void handleSegmentResponse() {
        ((ResponseHandler) target).handle(null);
    }

    private void disconnectWebSocket() {
        ((SignalingHolder) target).disconnect();
    }

    // Carrega a fonte de emoji e entrega o resultado (ou a falha) ao callback.
    private void loadEmojiFonts() {
        androidx.emoji2.text.o_2 loader = (androidx.emoji2.text.o_2) target;
        synchronized (loader.m) {
            // Returns without loading anything when the callback field is null at the start.
            if (loader.q == null) {
                return;
            }
        }
        try {
            FontInfo font = loader.d();
            int resultCode = font.resultCode;
            if (resultCode == 2) {
                synchronized (loader.m) {}
            }
            // Any result code other than 0 becomes an exception, so it takes the same failure path
            // as a load error.
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            MetadataRepo repo;
            try {
                // Every beginSection is closed on every path. Normally the two endSection calls
                // after the inner block close them; on a throw, each catch ends its section before
                // rethrowing.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                Context context = loader.j;
                FontInfo[] fonts = {font};
                Typeface typeface = TypefaceLoader.impl.create(context, fonts, 0);
                MappedByteBuffer buffer = androidx.leanback.transition.c_2.u(loader.j, font.uri);
                // Both the typeface and the mapped font buffer are required, and either one being
                // null is reported as a failure.
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    repo = new MetadataRepo(typeface, com.bumptech.glide.c_2.t(buffer));
                } catch (Throwable inner) {
                    Trace.endSection();
                    throw inner;
                }
                Trace.endSection();
            } catch (Throwable outer) {
                Trace.endSection();
                throw outer;
            }
            Trace.endSection();
            // The callback field is re-read and null-checked under the lock before the repository
            // is handed over.
            synchronized (loader.m) {
                android.support.v4.media.session.b_2 callback = loader.q;
                if (callback != null) {
                    callback.u(repo);
                }
            }
            loader.b();
        } catch (Throwable e) {
            synchronized (loader.m) {
                android.support.v4.media.session.b_2 callback = loader.q;
                if (callback != null) {
                    callback.t(e);
                }
            }
            loader.b();
        }
    }

    private void dispatchPauseAndStop() {
        androidx.lifecycle.x_2 owner = (androidx.lifecycle.x_2) target;
        int resumed = owner.b;
        androidx.lifecycle.r_2 registry = owner.f;
        // Pause is dispatched only when owner.b is zero, and owner.c is set first. Stop then needs
        // owner.a at zero as well as owner.c, which may have been set in this run or an earlier
        // one.
        if (resumed == 0) {
            owner.c = true;
            registry.d(androidx.lifecycle.Lifecycle.Event.ON_PAUSE);
        }
        if (owner.a == 0 && owner.c) {
            registry.d(androidx.lifecycle.Lifecycle.Event.ON_STOP);
            owner.d = true;
        }
    }

    private void countDownTask() {
        CountdownFuture counter = (CountdownFuture) target;
        // All reads and writes of the counter happen under its lock, and a counter already done is
        // left untouched.
        synchronized (counter.lock) {
            if (counter.done) {
                return;
            }
            long remaining = counter.remaining - 1;
            counter.remaining = remaining;
            // The counter completes when the decrement reaches exactly zero and fails with
            // IllegalStateException below zero. For example, remaining 1 becomes 0 and completes,
            // while remaining 0 becomes -1 and fails.
            if (remaining <= 0) {
                if (remaining < 0) {
                    counter.setException(new IllegalStateException());
                } else {
                    counter.complete();
                }
            }
        }
    }

    private void collapseExpandedItem() {
        Toolbar tb = (Toolbar) target;
        // Nothing happens without an expanded item.
        tb.collapseActionView();
    }

    // Avisa os ouvintes que a superfície sumiu e libera os recursos.
    private void releaseSurface() {
        VideoSurfaceView surfaceView = (VideoSurfaceView) target;
        Surface surface = surfaceView.surface;
        // Each surface listener's player has its video output cleared before the surface is
        // released, and only when a surface existed.
        if (surface != null) {
            for (AudioFocusTarget audioFocusTarget : (CopyOnWriteArrayList<AudioFocusTarget>) surfaceView.surfaceListeners) {
                audioFocusTarget.player.setVideoOutput(null);
            }
        }
        SurfaceTexture surfaceTexture = surfaceView.surfaceTexture;
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        if (surface != null) {
            surface.release();
        }
        // Both fields are cleared, so a repeated run finds nothing to detach or release.
        surfaceView.surfaceTexture = null;
        surfaceView.surface = null;
    }
}
