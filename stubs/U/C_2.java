// Stand-in for Media3's ExoPlayerImpl (androidx.media3.exoplayer), not served here. It decodes nothing: it opens the URL over
// HTTP (or a local file), keeps the playback clock on the main looper and reports to its M.W_2 listeners on the
// main thread. HLS: GETs the playlist (a master playlist's first variant), the segment it starts in, and on live
// streams reloads the playlist every target duration and GETs the new segments; duration = sum of #EXTINF.
// A plain file plays standin.Backend.RATE bytes a second, so its duration comes from its length.
package U;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.google.common.io.ByteStreams;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class C_2 extends M.i_2 {
    static final long FILE_BYTES_PER_SECOND = standin.Backend.RATE; // the stand-in backend sizes its files by it
    static final long TIME_UNSET = Long.MIN_VALUE + 1; // Media3 C.TIME_UNSET

    public long D = 5000; // seekBackIncrementMs
    public long E = 15000; // seekForwardIncrementMs
    public final Info p0 = new Info();
    public boolean j0; // skipSilenceEnabled, with listeners (u) only a library branch uses
    public analytics.ListenerSet u;

    final Handler handler = new Handler(Looper.getMainLooper());
    final CopyOnWriteArrayList<M.W_2> listeners = new CopyOnWriteArrayList<>();
    String uri;
    Media media;
    int state = 1, loadId;
    boolean playWhenReady, playing;
    long posMs, clockStart, durationMs = TIME_UNSET;

    /** playbackInfo: only the suppression reason is read. */
    public static final class Info {
        public int m; // playbackSuppressionReason, 0 = none
    }

    /** What was opened: a plain file, or an HLS media playlist. */
    static final class Media {
        boolean hls, live;
        long durationMs, targetMs = 6000, firstSeq, lastSeq = -1;
        String url;
        final ArrayList<String> segs = new ArrayList<>();
        final ArrayList<Long> starts = new ArrayList<>();
    }

    final Runnable endTask = () -> {
        posMs = durationMs;
        setState(4);
    };
    final Runnable reloadTask = () -> reload();

    public void addListener(M.W_2 listener) { listeners.add(listener); }

    public void setVideoOutput(Object output) {} // nothing is decoded, so there is no picture

    /** setMediaSource: a prepared player starts loading the new URL at once. */
    public void n(String url) {
        uri = url;
        media = null;
        posMs = 0;
        durationMs = TIME_UNSET;
        if (state != 1) load(false);
    }

    /** prepare() */
    public void K() {
        if (state == 1 && uri != null) load(false);
    }

    /** setPlayWhenReady */
    public void R(boolean play) {
        playWhenReady = play;
        update();
    }

    public boolean getPlayWhenReady() { return playWhenReady; }

    public int D() { return state; }

    /** getDuration(); TIME_UNSET while unknown or live. */
    public long B() { return durationMs; }

    public long getCurrentPosition() {
        long p = playing ? posMs + SystemClock.uptimeMillis() - clockStart : posMs;
        return durationMs > 0 ? Math.min(p, durationMs) : p;
    }

    /** verifyApplicationThread */
    public void d0() {
        // Only the main looper passes here. ExoPlayerImpl checks against its application looper,
        // which the builder may set to another one.
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Player is accessed on the wrong thread");
    }

    /** seekToOffset: clamped to [0, duration]. */
    public void l(long offsetMs, int command) {
        long p = getCurrentPosition() + offsetMs;
        if (durationMs != TIME_UNSET) p = Math.min(p, durationMs);
        dispatch(Math.max(p, 0), 5);
    }

    /** seekToCurrentItem (command 5 = seek in the current item), i.e. seekTo. */
    public void dispatch(long positionMs, int command) {
        posMs = durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs;
        clockStart = SystemClock.uptimeMillis();
        if (state == 1 || media == null) return;
        // An HLS seek loads the segment holding the new position first.
        if (media.hls && !media.live) load(true);
        else if (state == 4 && posMs < durationMs) setState(3);
        else update();
    }

    /**
     * J (onVolumeChanged) is never sent here, unlike ExoPlayerImpl's setVolume, which tells
     * listeners when the volume changes.
     */
    public void V(float volume) {} // nor sound

    /** stop(): loading ends, the state goes IDLE, the position is kept. */
    public void W() {
        loadId++;
        setState(1);
    }

    /** clearMediaItems() */
    public void a() {
        W();
        uri = null;
        media = null;
        posMs = 0;
        durationMs = TIME_UNSET;
    }

    public void release() {
        a();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    // Reached only from library branches (track selection, analytics, audio focus): getTrackSelectionParameters,
    // setTrackSelectionParameters, analyticsCollector, getCurrentTimeline, updatePlayWhenReady.
    public h0.j_2 F() { return null; }

    /**
     * Ignores the parameters, unlike ExoPlayerImpl, which hands them to its track selector.
     */
    public void T(h0.j_2 params) {}

    public analytics.EventCollector controller;

    /**
     * Gives null, unlike ExoPlayerImpl's getCurrentTimeline, which never does and is empty when
     * nothing is set.
     */
    public app.media.MediaTimeline getClock() { return null; }

    public void updatePlayWhenReady(int playerCommand, int reason, boolean play) {}

    void setState(int s) {
        if (s == 1 || s == 4) handler.removeCallbacks(reloadTask);
        if (state == s) return;
        state = s;
        for (M.W_2 l : listeners) l.b(s);
        update();
    }

    /** Runs the clock while ready and wanted; tells isPlaying changes and arms the end of the item. */
    void update() {
        boolean now = state == 3 && playWhenReady && p0.m == 0;
        handler.removeCallbacks(endTask);
        if (now != playing) {
            posMs = getCurrentPosition();
            clockStart = SystemClock.uptimeMillis();
            playing = now;
            for (M.W_2 l : listeners) l.L(now);
        }
        if (playing && durationMs > 0) handler.postDelayed(endTask, Math.max(0, durationMs - getCurrentPosition()));
    }

    /** Opens the URL (or, on an HLS seek, the segment at the position) off the main thread. */
    void load(boolean seek) {
        final int id = ++loadId;
        final String url = uri;
        final Media m = seek ? media : null;
        final long at = posMs;
        handler.removeCallbacks(reloadTask);
        setState(2);
        new Thread(() -> {
            try {
                Media r = m != null ? m : open(url);
                if (r.hls) fetchSegments(r, r.live ? r.segs.size() - 1 : segmentAt(r, at));
                handler.post(() -> { if (id == loadId) loaded(r); });
            } catch (Exception e) {
                handler.post(() -> { if (id == loadId) fail(e); });
            }
        }).start();
    }

    void loaded(Media m) {
        media = m;
        durationMs = m.live ? TIME_UNSET : m.durationMs;
        if (durationMs > 0) posMs = Math.min(posMs, durationMs);
        setState(durationMs > 0 && posMs >= durationMs ? 4 : 3);
        if (m.live) handler.postDelayed(reloadTask, m.targetMs);
    }

    void fail(Exception e) {
        M.S_2 error = new M.S_2("Source error: " + e.getMessage(), e);
        for (M.W_2 l : listeners) l.q(error);
        for (M.W_2 l : listeners) l.D(error);
        setState(1);
    }

    /** Live HLS: reload the playlist and GET the segments that were added. */
    void reload() {
        final int id = loadId;
        final Media old = media;
        if (old == null) return;
        new Thread(() -> {
            try {
                Media r = open(old.url);
                r.lastSeq = old.lastSeq;
                int from = (int) Math.max(0, old.lastSeq + 1 - r.firstSeq);
                for (int i = from; i < r.segs.size(); i++) fetchSegments(r, i);
                handler.post(() -> { if (id == loadId) { media = r; handler.postDelayed(reloadTask, r.targetMs); } });
            } catch (Exception e) {
                handler.post(() -> { if (id == loadId) fail(e); });
            }
        }).start();
    }

    static int segmentAt(Media m, long posMs) {
        int i = 0;
        while (i + 1 < m.starts.size() && m.starts.get(i + 1) <= posMs) i++;
        return i;
    }

    static void fetchSegments(Media m, int i) throws IOException {
        if (i < 0 || i >= m.segs.size()) throw new IOException("Playlist has no segments");
        try (InputStream in = get(m.segs.get(i), new Media())) {
            ByteStreams.exhaust(in);
        }
        m.lastSeq = Math.max(m.lastSeq, m.firstSeq + i);
    }

    /** GETs the URL; a playlist is parsed, anything else is a plain file timed by its length. */
    static Media open(String url) throws IOException {
        Media m = new Media();
        m.url = url;
        String text;
        try (InputStream in = get(url, m)) {
            byte[] head = ByteStreams.toByteArray(ByteStreams.limit(in, 7));
            if (!new String(head, StandardCharsets.UTF_8).equals("#EXTM3U")) {
                // Only the length is needed; without a Content-Length the body is counted.
                if (m.durationMs < 0) m.durationMs = head.length + ByteStreams.exhaust(in);
                m.durationMs = m.durationMs * 1000 / FILE_BYTES_PER_SECOND;
                return m;
            }
            text = "#EXTM3U" + new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
        }
        m.hls = true;
        m.durationMs = 0;
        m.live = !text.contains("#EXT-X-ENDLIST");
        long extinf = 0;
        boolean variant = false;
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) variant = true;
            else if (line.startsWith("#EXT-X-TARGETDURATION:")) m.targetMs = (long) (Double.parseDouble(line.substring(22)) * 1000);
            else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) m.firstSeq = Long.parseLong(line.substring(22));
            else if (line.startsWith("#EXTINF:")) extinf = (long) (Double.parseDouble(line.substring(8).split(",")[0]) * 1000);
            else if (!line.isEmpty() && !line.startsWith("#")) {
                String abs = new URL(new URL(url), line).toString();
                if (variant) return open(abs);
                m.segs.add(abs);
                m.starts.add(m.durationMs);
                m.durationMs += extinf;
            }
        }
        return m;
    }

    /** Opens an http(s) URL or a local file; the body length, when known, goes to m.durationMs. */
    static InputStream get(String url, Media m) throws IOException {
        if (!url.startsWith("http")) {
            File f = url.startsWith("file:") ? new File(java.net.URI.create(url)) : new File(url);
            InputStream in = new FileInputStream(f);
            m.durationMs = f.length();
            return in;
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(8000);
        c.setReadTimeout(8000);
        if (c.getResponseCode() / 100 != 2) throw new IOException("HTTP " + c.getResponseCode() + " " + url);
        m.durationMs = c.getContentLengthLong();
        return c.getInputStream();
    }
}
