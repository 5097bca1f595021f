package app.ui;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Local HTTP stream server on loopback: the player reads the live playlist and segments through the P2P engine. */
public final class LocalServer {
    /** The server of the engine that b_2.w rewrites for. */
    public static LocalServer instance;

    public final P2pEngine engine;
    public ServerSocket serverSocket;
    public ExecutorService executor;

    public LocalServer(P2pEngine engine) {
        this.engine = engine;
    }

    /** The running server for this engine, started on first use; null if it cannot bind. */
    public static synchronized LocalServer forEngine(P2pEngine engine) {
        LocalServer server = instance;
        if (server == null || server.engine != engine || server.serverSocket.isClosed()) {
            if (server != null) server.stop();
            server = new LocalServer(engine);
            try {
                server.start();
            } catch (IOException e) {
                return null;
            }
            instance = server;
        }
        return server;
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        executor = Executors.newCachedThreadPool();
        Thread accept = new Thread(new ReconnectTask(0, this), "LocalServer");
        accept.setDaemon(true);
        accept.start();
    }

    /** Local address that serves the upstream URL: path "/hls" for playlists, "/seg" for segments. */
    public String url(String path, String upstream) {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + path + "?u=" + ApiClient.encodeParam(upstream);
    }

    public void stop() {
        // Closing the socket makes accept throw, which ends the accept loop.
        try {
            serverSocket.close();
        } catch (IOException ignored) {}
        executor.shutdown();
    }
}
