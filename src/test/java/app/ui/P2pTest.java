/*
 * Checks peer-to-peer segment sharing end to end against the backend. Two P2pEngine instances join
 * one swarm through P2pTask2 and the signaling server, then segments are fetched through each
 * engine's LocalServer. The backend's per-path hit counters show that each segment crossed HTTP
 * only once. The static helpers are shared across the tests: get does a blocking GET through
 * ApiClient's client, hits reads the counters, open and swarm wait for both channels, and segments
 * pulls upstream URLs out of a rewritten playlist. The remaining tests feed hand-built frames
 * straight into ChannelObserver and fill the engine's cache to check its count and byte limits.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.b_2;
import com.p2hybrion.tv.AppTest;
import com.p2hybrion.tv.Shell;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.DataChannel;

public class P2pTest extends AppTest {

    /**
     * Any status other than 200 fails the test and the whole body is returned; try-with-resources
     * closes each response, so the many calls in a test do not leave connections open.
     */
    static byte[] get(String url) throws Exception {
        try (Response r = ApiClient.client().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, r.code());
            return r.body().bytes();
        }
    }

    /**
     * Size in bytes of one full media segment, the product of the backend's SEG and RATE values;
     * every whole-segment read below is compared against it.
     */
    static final int SEG_BYTES = standin.Backend.SEG * standin.Backend.RATE;

    /** Full GETs the backend served for this media URL. */
    static int hits(String url) {
        // Counters are keyed by encoded path, so URLs that differ only in their query count as
        // one; a path the backend never served has no counter and reads as 0.
        AtomicInteger n = backend.segmentHits.get(HttpUrl.get(url).encodedPath());
        return n == null ? 0 : n.get();
    }

    static boolean open(P2pEngine e, P2pEngine other) {
        // True only when e holds a PeerLink under the other engine's id and that link's channel is
        // open, so a peer that is known but still connecting reads as not open.
        PeerLink l = e.peers.get(other.localPeerId);
        return l != null && l.isChannelOpen();
    }

    /** The singleton engine and a second one, joined to one swarm through the signaling stand-in. */
    static P2pEngine[] swarm(String name) {
        // a is the process-wide instance, the one LocalServer.instance and Shell work with, while
        // b is a fresh engine; both start on their own worker with the same swarm name, and the
        // wait needs the channel open in both directions.
        P2pEngine a = P2pEngine.getInstance(RuntimeEnvironment.getApplication()), b = new P2pEngine(RuntimeEnvironment.getApplication());
        a.worker.execute(new P2pTask2(a, name, 2));
        b.worker.execute(new P2pTask2(b, name, 2));
        waitFor(() -> open(a, b) && open(b, a));
        return new P2pEngine[]{a, b};
    }

    static String stat(P2pEngine e, String key) {
        // Returns null while the signaling server has no stats from this peer; optString yields an
        // empty string for a missing key, so callers compare the expected value with equals.
        JSONObject s = backend.signaling.stats.get(e.localPeerId);
        return s == null ? null : s.optString(key);
    }

    /** Upstream segment URLs of a playlist the local server rewrote. */
    static List<String> segments(byte[] playlist) {
        List<String> l = new ArrayList<>();
        // Only lines pointing at the local /seg endpoint are kept, and each one's upstream URL is
        // read back from its u query parameter.
        for (String line : new String(playlist).split("\n")) if (line.contains("/seg?")) l.add(HttpUrl.get(line).queryParameter("u"));
        return l;
    }

    @Test
    public void peersShareLiveSegmentsThroughLocalServers() throws Exception {
        Shell shell = startShell();
        P2pEngine[] e = swarm("202");
        P2pEngine a = e[0], b = e[1];
        String live = ApiClient.playUrl("live", "202", "m3u8").optString("url");
        Map<String, Integer> before = new HashMap<>();
        // Snapshot of the counters before playback, so fetches made earlier in the run do not
        // distort the per-segment count checked below.
        backend.segmentHits.forEach((k, v) -> before.put(k, v.get()));
        // The player's URL goes through a's local server; b plays through one of its own.
        String localA = b_2.playbackUrl(live);
        assertTrue(localA.startsWith("http://127.0.0.1:"));
        LocalServer sb = new LocalServer(b);
        sb.start();
        List<String> segs = segments(get(localA));
        // Keeps only the segments listed in both playlists, since the live window may move between
        // the two requests.
        segs.retainAll(segments(get(sb.url("/hls", live))));
        assertFalse(segs.isEmpty());
        for (String s : segs) {
            assertEquals(SEG_BYTES, get(LocalServer.instance.url("/seg", s)).length);
            assertEquals(SEG_BYTES, get(sb.url("/seg", s)).length);
            // Only the elected peer fetched it over HTTP; the other got it over the DataChannel.
            assertEquals(1, hits(s) - before.getOrDefault(HttpUrl.get(s).encodedPath(), 0));
        }
        // Each shared segment crossed a DataChannel once, so together the engines' peer bytes
        // reach at least one segment size per shared segment.
        assertTrue(a.p2pBytes + b.p2pBytes >= segs.size() * (long) SEG_BYTES);
        // Both report their stats to the signaling stand-in.
        waitFor(() -> "202".equals(stat(a, "swarm")) && "202".equals(stat(b, "swarm")));
        // The other's "have" announcements count as received (the hr stat), not as sent.
        assertTrue(a.haveReceivedCount + b.haveReceivedCount > 0);

        // b leaves: a drops it and fetches the next segment over HTTP itself.
        b.stop();
        sb.stop();
        waitFor(() -> a.peers.isEmpty());
        // Replaces path segment 3 with a file name never requested, so neither cache can serve it
        // and its hit counter starts from zero.
        String next = HttpUrl.get(segs.get(0)).newBuilder().setPathSegment(3, "999999.ts").build().toString();
        long http = a.httpBytes;
        assertEquals(SEG_BYTES, get(LocalServer.instance.url("/seg", next)).length);
        assertEquals(1, hits(next));
        assertEquals(http + SEG_BYTES, a.httpBytes);
        a.stop();

        // Shell's live player is fed through the engine's local server, which fetches over HTTP while alone.
        ArrayList<Object> channel = new ArrayList<>();
        channel.add(ApiClient.liveStreams("1").getJSONObject(0));
        shell.selectChannel(0, channel);
        // Waits until D() returns 3, a has fetched bytes over HTTP and a's current session is
        // channel 101; after back, the session must clear again.
        waitFor(() -> shell.exoPlayer.D() == 3 && a.httpBytes > 0 && "101".equals(a.currentSession));
        shell.onBackPressed();
        waitFor(() -> a.currentSession == null);
    }

    @Test
    public void electedLeaderFetchesChunksCrossAndSilentPeersTimeOut() throws Exception {
        login();
        P2pEngine[] e = swarm("rules");
        P2pEngine a = e[0], b = e[1];
        String live = ApiClient.playUrl("live", "101", "m3u8").optString("url");
        // Leader election: the smaller masked hash of "id|seg" fetches; the other waits and asks it.
        for (int i = 0; i < 6; i++) {
            String url = live.replace("index.m3u8", (900000 + i) + ".ts"), key = "k" + i;
            long la = a.leaderFetchCount;
            // b fetches the same key on a second thread so both engines decide who leads
            // concurrently; join makes sure b is done before the checks.
            Thread t = new Thread(() -> b.fetchSegment(key, url));
            t.start();
            a.fetchSegment(key, url);
            t.join();
            // The engine with the smaller masked hash of "id|key" must be the one whose leader
            // counter rose by exactly one; the single backend hit and the equal cached bytes show
            // the other copy came over the channel.
            assertEquals(hash(a.localPeerId + "|" + key) < hash(b.localPeerId + "|" + key), a.leaderFetchCount == la + 1);
            assertEquals(1, hits(url));
            assertArrayEquals(a.getCached(key), b.getCached(key));
        }
        // A segment over 64 KiB crosses in several chunks and is put back together whole.
        byte[] big = new byte[200000];
        new Random(1).nextBytes(big);
        // With the chunk size of 64 KiB, these 200000 bytes travel as three chunks of 65536 and a
        // last one of 3392.
        a.onHttpSegment("big", big);
        b.requestFromPeer(b.peers.get(a.localPeerId), "big");
        assertArrayEquals(big, b.getCached("big"));
        // A peer that never answers: the request gives up 6 s after it was sent.
        b.peers.remove(a.localPeerId);
        long timeouts = a.timeoutCount, t0 = System.currentTimeMillis();
        a.requestFromPeer(a.peers.get(b.localPeerId), "big2");
        assertEquals(timeouts + 1, a.timeoutCount);
        // requestFromPeer returns only after giving up, so the wall time it took must reach the 6
        // s limit.
        assertTrue(System.currentTimeMillis() - t0 >= 6000);
        assertNull(a.getCached("big2"));
        a.stop();
        b.stop();
        ApiClient.stopStream();
    }

    /**
     * Mirrors the hash the assertions expect the election to use: a multiply-by-31 string hash
     * from a fixed seed, with the sign bit cleared so both sides compare as non-negative values.
     */
    static long hash(String key) {
        long h = 1125899906842597L;
        for (int i = 0; i < key.length(); i++) h = h * 31L + key.charAt(i);
        return h & 0x7fffffffffffffffL;
    }

    static void chunk(ChannelObserver o, int rid, int index, boolean last, byte... payload) {
        // Frame layout is a 4-byte request id, a 4-byte chunk index, one flag byte set to 1 on the
        // last chunk, then the payload, so the header takes 9 bytes; flip sets the limit to what
        // was written so onMessage reads the whole frame, and the true argument marks it as
        // binary.
        ByteBuffer b = ByteBuffer.allocate(9 + payload.length).putInt(rid).putInt(index).put((byte) (last ? 1 : 0)).put(payload);
        b.flip();
        o.onMessage(new DataChannel.Buffer(b, true));
    }

    @Test
    public void chunksReassembleInIndexOrderUpToTheLastFlag() {
        P2pEngine engine = new P2pEngine(RuntimeEnvironment.getApplication());
        ChannelObserver o = new ChannelObserver(new PeerLink(engine, "p"));
        ByteCache req = new ByteCache();
        engine.pendingRequests.put(7, req);
        // Index 2 carries the last flag, so request 7 expects chunks 0 to 2; data stays null until
        // 0 and 1 have arrived.
        chunk(o, 7, 2, true, (byte) 5);
        chunk(o, 7, 3, false, (byte) 9); // beyond the last chunk: dropped
        chunk(o, 7, 0, false, (byte) 1, (byte) 2);
        assertNull(req.data);
        chunk(o, 7, 1, false, (byte) 3, (byte) 4);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, req.data);
        // The five bytes come out in index order (1,2 then 3,4 then 5) whatever order the chunks
        // arrived in, and the ready latch is released.
        assertEquals(0, req.ready.getCount());
        // A last flag below a chunk already held is refused.
        ByteCache bad = new ByteCache();
        engine.pendingRequests.put(8, bad);
        // Chunk 4 is held first, so a last flag at index 1 contradicts it and the request is
        // marked with status -1.
        chunk(o, 8, 4, false, (byte) 1);
        chunk(o, 8, 1, true, (byte) 2);
        assertEquals(-1, bad.status);
        engine.stop();
    }

    @Test
    public void cacheKeepsTenSegmentsAndAtMost48MiB() {
        P2pEngine engine = new P2pEngine(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 11; i++) {
            engine.putCached("s" + i, new byte[1]);
            if (i == 5) engine.getCached("s0"); // a read makes s0 recent again
        }
        // Eleven one-byte entries with a limit of ten evict the least recently used one; the read
        // of s0 at i == 5 left s1 as the oldest, so s1 goes and s0 stays.
        assertEquals(10, engine.segmentCache.size());
        assertNull(engine.getCached("s1"));
        assertNotNull(engine.getCached("s0"));
        byte[] tenMiB = new byte[10 << 20];
        for (int i = 0; i < 5; i++) engine.putCached("big" + i, tenMiB);
        assertNull(engine.getCached("big0"));
        // Five 10 MiB entries make 50 MiB, over 48 MiB; the count limit has already dropped five
        // small entries, and the byte limit then drops the other five and big0, leaving exactly 4
        // × 10 MiB.
        assertEquals(4 * (10L << 20), engine.cacheBytes);
        engine.stop();
    }
}
