/*
 * Declares two abstract callbacks, t taking a Throwable and u taking a loaded metadata repo, plus
 * a static helper that sends a stream URL through the local stream server only while the P2P
 * engine is open, awake and in a session.
 */
package android.support.v4.media.session;

import app.ui.LocalServer;
import app.ui.P2pEngine;

/**
 * Shrinker-merged class: emoji2's EmojiCompat.MetadataRepoLoaderCallback (t = onFailed, u = onLoaded)
 * and the app's live stream URL rewrite (playbackUrl).
 */
public abstract class b_2 {
    public abstract void t(Throwable throwable);

    public abstract void u(emoji.MetadataRepo repo);

    /** While the P2P engine is in a swarm the player reads the stream through the local stream server. */
    public static String playbackUrl(String url) {
        P2pEngine engine = P2pEngine.instance;
        // Any one of these conditions (null URL, no engine, closed, dormant or no session) returns
        // the URL unchanged, so the player reads the stream directly.
        if (url == null || engine == null || engine.closed || engine.dormant || engine.currentSession == null) return url;
        LocalServer server = LocalServer.forEngine(engine);
        return server != null ? server.url("/hls", url) : url;
    }
}
