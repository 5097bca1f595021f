/*
 * Handles one accepted socket of the local server: it reads the request line, takes the upstream
 * URL from the u query parameter and dispatches on the path. Playlists are downloaded and
 * rewritten so every child playlist and segment URI points back at this server, and each new
 * segment is queued once with the engine. Segments come from the engine's cache, from a short wait
 * on a tracked fetch, or from a direct download handed to the engine. Every response closes the
 * connection.
 */
package app.ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/** Mode 0 answers one request of the local stream server: GET/HEAD /hls?u= (playlist) or /seg?u= (segment). */
public final class ConnectionTask implements Runnable {
    public final LocalServer server;
    public final Socket socket;
    public final int mode;

    public ConnectionTask(LocalServer server, Socket socket, int mode) {
        this.server = server;
        this.socket = socket;
        this.mode = mode;
    }

    @Override
    public void run() {
        // try-with-resources closes the socket on every path, including when an exception is
        // swallowed, so the client sees the connection end.
        try (Socket s = socket) {
            // If the client stalls for 15 s, readLine throws and the task ends without replying.
            s.setSoTimeout(15000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String line = in.readLine();
            // Headers are read and ignored (no Range support).
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {}
            String[] parts = line == null ? new String[0] : line.split(" ");
            HttpUrl target = parts.length < 2 ? null : HttpUrl.parse("http://127.0.0.1" + parts[1]);
            String upstream = target == null ? null : target.queryParameter("u");
            OutputStream out = s.getOutputStream();
            // Any method other than HEAD is answered like GET, so the body is sent.
            boolean head = "HEAD".equals(parts.length > 0 ? parts[0] : "");
            if (upstream == null || HttpUrl.parse(upstream) == null) reply(out, "400 Bad Request", "text/plain", new byte[0], head);
            else if ("/hls".equals(target.encodedPath())) servePlaylist(out, HttpUrl.get(upstream), head);
            else if ("/seg".equals(target.encodedPath())) serveSegment(out, HttpUrl.get(upstream), head);
            else reply(out, "404 Not Found", "text/plain", new byte[0], head);
        } catch (Exception ignored) {}
    }

    /** Same key on every peer: the upstream URL without its query, where per-user tokens live. */
    public static String segmentKey(HttpUrl url) {
        return url.newBuilder().query(null).build().toString();
    }

    private void servePlaylist(OutputStream out, HttpUrl upstream, boolean head) throws IOException {
        byte[] body = download(upstream.toString());
        if (body == null) {
            reply(out, "502 Bad Gateway", "text/plain", new byte[0], head);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        P2pEngine engine = server.engine;
        // A body that does not start with #EXTM3U is returned unchanged.
        if (text.startsWith("#EXTM3U")) {
            // Every URI goes through this server: playlists to /hls, segments to /seg, fetched ahead through the swarm.
            StringBuilder sb = new StringBuilder();
            boolean variant = false;
            for (String line : text.split("\n")) {
                String l = line.trim();
                // Relative URIs resolve against this playlist's own URL; blank lines and tag lines
                // are copied as they are.
                HttpUrl abs = l.isEmpty() || l.startsWith("#") ? null : upstream.resolve(l);
                // A URI right after #EXT-X-STREAM-INF counts as a playlist even when its path has
                // no .m3u8 ending.
                if (abs != null && (variant || abs.encodedPath().endsWith(".m3u8"))) {
                    l = server.url("/hls", abs.toString());
                } else if (abs != null) {
                    l = server.url("/seg", abs.toString());
                    String key = segmentKey(abs);
                    // trackedIds.add returns false for a key already seen, so each segment is
                    // scheduled at most once; nothing is scheduled while the engine is closed or
                    // has no session.
                    if (!engine.closed && engine.currentSession != null && engine.trackedIds.add(key)) {
                        engine.dispatchPool.execute(new SwitchRunnable(engine, key, abs.toString(), 1));
                    }
                }
                // Set for the next line only; rewritten URI lines never start with the tag, so
                // only the line right after it is marked.
                variant = l.startsWith("#EXT-X-STREAM-INF");
                sb.append(l).append('\n');
            }
            text = sb.toString();
        }
        reply(out, "200 OK", "application/vnd.apple.mpegurl", text.getBytes(StandardCharsets.UTF_8), head);
    }

    private void serveSegment(OutputStream out, HttpUrl upstream, boolean head) throws IOException {
        P2pEngine engine = server.engine;
        String key = segmentKey(upstream);
        byte[] bytes = engine.getCached(key);
        // A fetch in flight (from a peer or by the elected leader) gets up to 5 s to reach the cache.
        for (int i = 0; bytes == null && i < 50 && engine.trackedIds.contains(key); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // On interrupt the task ends without replying, and the socket still closes.
                return;
            }
            bytes = engine.getCached(key);
        }
        if (bytes == null) {
            bytes = download(upstream.toString());
            if (bytes == null) {
                reply(out, "502 Bad Gateway", "text/plain", new byte[0], head);
                return;
            }
            // A direct download is handed to the engine under the query-free key.
            engine.onHttpSegment(key, bytes);
        }
        reply(out, "200 OK", "video/mp2t", bytes, head);
    }

    /** Upstream GET; null unless it answers 2xx. */
    private static byte[] download(String url) {
        try (Response r = ApiClient.client().newCall(new Request.Builder().url(url).build()).execute()) {
            // bytes() reads the whole body into memory, and a non-2xx status yields null instead
            // of the error body.
            return r.isSuccessful() ? r.body().bytes() : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void reply(OutputStream out, String status, String type, byte[] body, boolean head) throws IOException {
        // Content-Length is the full body length even for HEAD, which sends headers only, so HEAD
        // reports what GET would return.
        String h = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(h.getBytes(StandardCharsets.ISO_8859_1));
        if (!head) out.write(body);
        out.flush();
    }
}
