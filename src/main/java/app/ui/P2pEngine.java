package app.ui;

import android.content.Context;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import signaling.SignalingHolder;

/**
 * Cliente P2P nativo: troca segmentos com outros peers por WebRTC DataChannel;
 * a sinalizacao passa por um WebSocket.
 */
public final class P2pEngine {

    private static final String T = "P2pEngine";
    /**
     * Eviction keeps at most 10 segments and at most 48 MiB (50,331,648 bytes). A segment of 60
     * MiB alone still breaks the byte limit, so it is evicted along with everything else.
     */
    private static final int CACHE_MAX_SEGMENTS = 10;
    private static final long CACHE_MAX_BYTES = 48 * 1024 * 1024;

    /**
     * Only assigned inside the synchronized getInstance, so there is one engine per process.
     */
    public static volatile P2pEngine instance;
    /**
     * Static, so PeerConnectionFactory.initialize runs once per process, even if another engine is
     * created.
     */
    public static boolean factoryInitialized;

    public final ExecutorService worker = Executors.newSingleThreadExecutor();

    public final Context appContext;
    public ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
    public PeerConnectionFactory peerFactory;

    public volatile long lastTick = 0L;
    public volatile boolean closed = false;
    /** P2P dormente: o /api/p2pconfig veio sem nsig. */
    public volatile boolean dormant = false;

    public String currentSession;

    public final ConcurrentHashMap<String, PeerLink> peers = new ConcurrentHashMap<>();
    /** Cache LRU dos segmentos ja obtidos (seg → bytes). */
    public final LinkedHashMap<String, byte[]> segmentCache = new LinkedHashMap<>(64, 0.75f, true);
    /**
     * Running sum of the lengths of the arrays in segmentCache. It is changed only under the
     * engine lock, together with the map.
     */
    public long cacheBytes = 0L;

    /** seg → peerIds que anunciaram ter o segmento. */
    public final ConcurrentHashMap<String, Set<String>> segmentOwners = new ConcurrentHashMap<>();

    /** seg → latch liberado quando algum peer anuncia o segmento. */
    public final ConcurrentHashMap<String, CountDownLatch> pendingLatches = new ConcurrentHashMap<>();

    /** Pendências de request P2P: reqId → container com os bytes recebidos. */
    public final ConcurrentHashMap<Integer, ByteCache> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Starts at 1, so request ids are positive until the int wraps.
     */
    public final AtomicInteger requestIds = new AtomicInteger(1);

    public final ExecutorService cachedPool = Executors.newCachedThreadPool();

    public final ExecutorService dispatchPool = Executors.newFixedThreadPool(2);

    /* Estatisticas de trafego: bytes recebidos via P2P e via HTTP, mais amostras
     * circulares dos dois totais pra calcular a % P2P recente. */
    public volatile long p2pBytes = 0L;
    public volatile long httpBytes = 0L;
    /**
     * Eight-slot ring buffers of the p2pBytes and httpBytes totals. sampleIndex is the next slot
     * to write; sampleCount stops at 8.
     */
    public final long[] p2pSamples = new long[8];
    public final long[] httpSamples = new long[8];
    public int sampleIndex = 0, sampleCount = 0;

    /** Downloads HTTP feitos por sermos o lider eleito do segmento. */
    public volatile long leaderFetchCount;
    /** have's enviados a pelo menos um peer. */
    public volatile long haveCount;
    public volatile long haveReceivedCount;
    /** req's enviados (pedindo pra outros peers). */
    public volatile long requestSentCount;
    public volatile long requestReceivedCount;
    public volatile long p2pSegmentCount;
    public volatile long serveMissCount;
    /** Segmentos recebidos via P2P. */
    public volatile long p2pReceivedCount;
    /** req's que estouraram o tempo sem resposta completa. */
    public volatile long timeoutCount;

    public final Set seenIds = ConcurrentHashMap.newKeySet();
    public final ConcurrentHashMap metadata = new ConcurrentHashMap<>();
    public final Set trackedIds = ConcurrentHashMap.newKeySet();
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public volatile String accessToken = "";

    /** WebSocket de sinalizacao. */
    public WebSocket webSocket;
    /** Nosso ID (aleatório, por instância). */
    public final String localPeerId;
    /** Endereço de sinalizacao recebido em /api/p2pconfig (nsig). */
    public String signalingUrl;

    public P2pEngine(Context context) {
        this.appContext = context.getApplicationContext();
        // This id also takes part in leader election in fetchSegment. The random part is 0 to
        // 0xFFFE, because the cast truncates.
        this.localPeerId = "n-" + Long.toHexString(System.nanoTime())
                + "-" + Integer.toHexString((int) (Math.random() * 0xFFFF));
        // Fixed delay: the first run is at 4 s, and each later run starts 4 s after the previous
        // one ends.
        scheduler.scheduleWithFixedDelay(new StatsReporter(this, 0),
                4, 4, TimeUnit.SECONDS);
    }

    /** Envia uma mensagem pelo WebSocket de sinalizacao, se aberto. */
    public static void sendSignal(P2pEngine engine, SafeJsonObject message) {
        // Reads the field once, so the null check and the send use the same socket even if stop()
        // clears it meanwhile. Send failures are dropped: signalling is best effort.
        WebSocket ws = engine.webSocket;
        if (ws != null) {
            try {
                ws.send(message.toString());
            } catch (Exception e) {}
        }
    }

    /**
     * Lazy singleton. Only the first caller's context is used, and only as its application
     * context.
     */
    public static synchronized P2pEngine getInstance(Context context) {
        if (instance == null) instance = new P2pEngine(context);
        return instance;
    }

    /**
     * Returns an empty list for a null array. Entries without "urls" are skipped. Empty username
     * or credential is left unset rather than set to "".
     */
    public static ArrayList<PeerConnection.IceServer> parseIceServers(JSONArray array) {
        ArrayList<PeerConnection.IceServer> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                String urls = object.optString("urls", "");
                if (!urls.isEmpty()) {
                    PeerConnection.IceServer.Builder builder = PeerConnection.IceServer.builder(urls);
                    String username = object.optString("username", "");
                    String credential = object.optString("credential", "");
                    if (!username.isEmpty()) {
                        builder.setUsername(username);
                    }
                    if (!credential.isEmpty()) {
                        builder.setPassword(credential);
                    }
                    list.add(builder.createIceServer());
                }
            }
        }
        return list;
    }

    /** Envia uma mensagem pelo DataChannel do peer, se aberto. */
    public static void sendToPeer(PeerLink link, SafeJsonObject message) {
        // Messages go as UTF-8 text frames (binary = false). A closed or missing link drops the
        // message silently.
        if (link != null && link.isChannelOpen()) {
            byte[] bytes = message.toString().getBytes(StandardCharsets.UTF_8);
            try {
                link.dataChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(bytes), false));
            } catch (Exception e) {}
        }
    }

    /** Último trecho do caminho do segmento (pros logs). */
    public static String shortName(String segment) {
        // A name without '/' is returned unchanged.
        int lastSlash = segment.lastIndexOf('/');
        if (lastSlash >= 0) {
            segment = segment.substring(lastSlash + 1);
        }
        return segment;
    }

    /** Registra que o peer tem o segmento e acorda quem esperava por ele. */
    public final void addOwner(String segment, String peerId) {
        ((Set<String>) segmentOwners.computeIfAbsent(segment, new ObjectFactory(1))).add(peerId);
        // Any announcement releases a fetchSegment waiter for this segment, even from a peer that
        // was not the elected leader.
        CountDownLatch latch = pendingLatches.get(segment);
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Synchronized even for reads: segmentCache is access-ordered, so get() reorders entries and
     * must not race with putCached's eviction.
     */
    public final synchronized byte[] getCached(String segment) {
        return segmentCache.get(segment);
    }

    /**
     * Re-putting a key subtracts the old array's length first, so cacheBytes never counts a
     * segment twice.
     */
    public final synchronized void putCached(String segment, byte[] data) {
        byte[] previous = segmentCache.put(segment, data);
        if (previous != null) {
            cacheBytes -= previous.length;
        }
        cacheBytes += data.length;
        // Remove os menos usados até caber nos limites.
        Iterator<Map.Entry<String, byte[]>> iterator = segmentCache.entrySet().iterator();
        // Iteration starts at the least recently used entry; the entry just stored is last.
        // Example: ten 5 MiB segments make 50 MiB, so the oldest goes and nine (45 MiB) remain.
        while ((segmentCache.size() > CACHE_MAX_SEGMENTS || cacheBytes > CACHE_MAX_BYTES) && iterator.hasNext()) {
            Map.Entry<String, byte[]> entry = iterator.next();
            cacheBytes -= entry.getValue().length;
            iterator.remove();
        }
    }

    /**
     * Null or empty ids are ignored. The link leaves the map before closing, and the channel and
     * connection are closed in separate try blocks, so a failing close never skips the other.
     */
    public final void removePeer(String peerId) {
        if (peerId != null && !peerId.isEmpty()) {
            PeerLink link = peers.remove(peerId);
            if (link != null) {
                try {
                    DataChannel channel = link.dataChannel;
                    if (channel != null) {
                        channel.close();
                    }
                } catch (Exception e) {}
                try {
                    PeerConnection connection = link.connection;
                    if (connection != null) {
                        connection.close();
                    }
                } catch (Exception e) {}
                link.dataChannel = null;
                link.connection = null;
            }
            // Also drops the peer from every owner set, so findPeerFor and fetchSegment stop
            // choosing it.
            for (Set<String> owners : segmentOwners.values()) {
                owners.remove(peerId);
            }
        }
    }

    /** Abre o WebSocket de sinalizacao, montando o handshake como o cliente HTTP faz. */
    public final void connectSocket() {
        // OkHttp does the upgrade handshake. webSocket is assigned at once, even when the
        // handshake later fails.
        OkHttpClient httpClient = ApiClient.client();
        Request.Builder rb = new Request.Builder();
        rb.url(signalingUrl);
        Request req = rb.build();
        SignalingHolder listener = new SignalingHolder(this);
        webSocket = httpClient.newWebSocket(req, listener);
    }

    /** Le /api/p2pconfig e prepara a PeerConnectionFactory; false se o P2P ficar dormente ou falhar. */
    public final boolean initFactory() {
        // nsig and tk are stored before the dormancy check, so the token is updated even when P2P
        // stays dormant. On an exception, dormant keeps its previous value.
        try {
            JSONObject jo = ApiClient.getObject("/api/p2pconfig");
            signalingUrl = jo.optString("nsig", "");
            accessToken = jo.optString("tk", "");
            if (signalingUrl.isEmpty()) {
                dormant = true;
                Log.i(T, "nsig ausente no /api/p2pconfig -> P2P nativo DORMENTE (deploy pendente).");
                return false;
            }
            dormant = false;
            // Replaced on every call and used by peers created afterwards.
            iceServers = parseIceServers(jo.optJSONArray("iceServers"));

            if (!factoryInitialized) {
                PeerConnectionFactory.initialize(
                        PeerConnectionFactory.InitializationOptions.builder(appContext)
                                .createInitializationOptions());
                factoryInitialized = true;
            }
            // The factory is built once per engine and reused after later config reloads.
            if (peerFactory == null) {
                peerFactory = PeerConnectionFactory.builder()
                        .setOptions(new PeerConnectionFactory.Options())
                        .createPeerConnectionFactory();
            }
            return true;
        } catch (Exception e) {
            Log.w(T, "ensureFactory falhou: " + e.getMessage());
            return false;
        }
    }

    /** Fecha todos os peers e a sinalizacao e zera cache e estatisticas. */
    public final void stop() {
        // Set first. Per-segment counters are not reset here; the byte totals and their samples are.
        closed = true;
        for (PeerLink link : peers.values()) {
            try {
                DataChannel channel = link.dataChannel;
                if (channel != null) {
                    channel.close();
                }
            } catch (Exception e) {}
            try {
                PeerConnection connection = link.connection;
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {}
            link.dataChannel = null;
            link.connection = null;
        }
        peers.clear();
        WebSocket ws = webSocket;
        if (ws != null) {
            try {
                // 1000 is the WebSocket normal-closure code.
                ws.close(1000, "bye");
            } catch (Exception e) {}
            webSocket = null;
        }
        currentSession = null;
        segmentOwners.clear();
        // Only removes the map entries. A thread already inside requestFromPeer keeps waiting on
        // its own ByteCache until it completes or times out.
        pendingRequests.clear();
        // Same lock as putCached and getCached, so cacheBytes and the map are cleared together.
        synchronized (this) {
            segmentCache.clear();
            cacheBytes = 0L;
        }
        p2pBytes = 0L;
        httpBytes = 0L;
        sampleCount = 0;
    }

    /** Cria a PeerConnection do peer; como iniciador abre o DataChannel e gera a offer. */
    public final PeerLink createPeer(String peerId, boolean initiator) {
        // Requires peerFactory, which exists only after initFactory has returned true.
        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(iceServers);
        configuration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        configuration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        PeerLink link = new PeerLink(this, peerId);
        // On failure the link is not put in peers, and null is returned.
        if ((link.connection = peerFactory.createPeerConnection(configuration, link)) == null) {
            Log.w(T, "createPeerConnection nulo p/ " + peerId);
            return null;
        }
        peers.put(peerId, link);
        if (initiator) {
            DataChannel.Init init = new DataChannel.Init();
            // Only the initiator opens the channel, labelled "ftv", and sends the offer.
            DataChannel channel = link.connection.createDataChannel("ftv", init);
            link.dataChannel = channel;
            if (channel != null) {
                channel.registerObserver(new ChannelObserver(link));
            }
            link.connection.createOffer(new SdpCreateObserver(link, 0), new MediaConstraints());
        }
        return link;
    }

    /** Guarda o segmento baixado via HTTP e anuncia "have" a todos os peers abertos. */
    public final void onHttpSegment(String segment, byte[] data) {
        // Null data changes nothing. The segment is cached before "have" goes out, so a "req" that
        // follows the announcement can be served.
        if (data == null) {
            return;
        }
        httpBytes += data.length;
        putCached(segment, data);
        int announced = 0;
        for (PeerLink link : peers.values()) {
            if (link.isChannelOpen()) {
                SafeJsonObject message = new SafeJsonObject();
                // Arguments are value then key, as with "rid" below: this sends m=have and
                // seg=<segment>.
                message.putValue("have", "m");
                message.putValue(segment, "seg");
                sendToPeer(link, message);
                announced++;
            }
        }
        if (announced > 0) {
            // Counts segments announced to at least one peer, not individual messages.
            haveCount += 1L;
        }
        Log.d(T, "HTTP baixou seg " + shortName(segment) + " " + data.length / 1024 + "KB; have -> " + announced + " peer(s)");
    }

    /** Primeiro peer aberto que anunciou o segmento, ou null. */
    public final PeerLink findPeerFor(String segment) {
        // Takes the first open owner in the set's iteration order. Closed owners are skipped but
        // stay in the set.
        Set<String> owners = segmentOwners.get(segment);
        if (owners == null) {
            return null;
        }
        for (String peerId : owners) {
            PeerLink link = peers.get(peerId);
            if (link != null && link.isChannelOpen()) {
                return link;
            }
        }
        return null;
    }

    /** Obtém o segmento: de um peer que já o tem, ou via HTTP se formos o lider eleito. */
    public final void fetchSegment(String segment, String url) {
        // Order: cache, then a known owner, then election. Without any open peer this returns
        // without downloading anything.
        if (getCached(segment) != null) {
            return;
        }
        PeerLink owner = findPeerFor(segment);
        if (owner != null) {
            requestFromPeer(owner, segment);
            return;
        }
        ArrayList<String> candidates = new ArrayList<>();
        candidates.add(this.localPeerId);
        for (PeerLink link : peers.values()) {
            if (link.isChannelOpen()) {
                candidates.add(link.peerId);
            }
        }
        if (candidates.size() <= 1) {
            return;
        }
        String localId = this.localPeerId;
        // Eleição: o candidato com menor hash de "id|seg" (empate: menor id) baixa via HTTP.
        String leader = null;
        // Every peer runs this on the same inputs, so peers that see the same open set agree on
        // one leader. The multiply wraps on overflow; the mask clears the sign bit, so every hash
        // is at least 0.
        long best = Long.MAX_VALUE;
        for (String candidate : candidates) {
            String key = candidate + "|" + segment;
            long hash = 1125899906842597L;
            for (int i = 0; i < key.length(); i++) {
                hash = hash * 31L + key.charAt(i);
            }
            hash &= 0x7fffffffffffffffL;
            if (hash < best || (hash == best && (leader == null || candidate.compareTo(leader) < 0))) {
                leader = candidate;
                best = hash;
            }
        }
        // The leader fetches over HTTP. On failure or an empty body nothing is cached or
        // announced, and waiting peers time out.
        if (localId.equals(leader)) {
            leaderFetchCount += 1L;
            byte[] data;
            try {
                OkHttpClient client = ApiClient.client();
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                ResponseBody body = response.body();
                data = body != null ? body.bytes() : null;
                response.close();
            } catch (Exception e) {
                data = null;
            }
            if (data != null) {
                onHttpSegment(segment, data);
            }
        } else {
            // Espera o lider anunciar o segmento e então pede a ele.
            CountDownLatch latch = pendingLatches.computeIfAbsent(segment, new ObjectFactory(0));
            try {
                // Waits at most 2.5 s. A timeout or an interrupt (its flag cleared by the catch)
                // falls through to one last owner lookup, then returns empty-handed.
                latch.await(2500L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            } finally {
                PlayerCompat.removeEntry(pendingLatches, segment, latch);
            }
            PeerLink announced = findPeerFor(segment);
            if (announced != null) {
                requestFromPeer(announced, segment);
            }
        }
    }

    /** % do tráfego recente vindo via P2P, ou -1 sem amostras suficientes. */
    public final synchronized int p2pPercent() {
        // Needs two samples to form a window. With no bytes in the window the result is also -1.
        int count = sampleCount;
        if (count < 2) {
            return -1;
        }
        // Oldest slot in the window. Example: sampleIndex 3 and count 3 give slot 0. With all 8
        // slots full this is sampleIndex itself, the next slot to be overwritten.
        int oldest = (sampleIndex - count + p2pSamples.length) % p2pSamples.length;
        long p2pDelta = p2pBytes - p2pSamples[oldest];
        long total = httpBytes - httpSamples[oldest] + p2pDelta;
        // Example: 300 P2P bytes and 700 HTTP bytes in the window give 30.
        return total > 0L ? (int) (p2pDelta * 100L / total) : -1;
    }

    /** Pede o segmento ao peer e espera a resposta, desistindo se a transferência travar. */
    public final void requestFromPeer(PeerLink link, String segment) {
        // The pending entry is registered before "req" is sent, so a reply that comes back at once
        // finds its container.
        int requestId = requestIds.getAndIncrement();
        ByteCache pending = new ByteCache();
        pendingRequests.put(requestId, pending);
        try {
            requestSentCount += 1L;
            Log.d(T, "req seg " + shortName(segment) + " -> " + link.peerId);
            SafeJsonObject message = new SafeJsonObject();
            message.putValue("req", "m");
            message.putInt(requestId, "rid");
            message.putValue(segment, "seg");
            sendToPeer(link, message);
            long startedAt = System.currentTimeMillis();
            // Polls every 150 ms so the timeouts and link state are checked while waiting.
            while (!pending.ready.await(150L, TimeUnit.MILLISECONDS)) {
                long now = System.currentTimeMillis();
                boolean receiving = pending.loadedAt > 0L;
                // Limites: 4 s sem novo pedaço, 6 s sem resposta, 16 s no total.
                if ((receiving ? now - pending.loadedAt : now - startedAt) > (receiving ? 4000L : 6000L)
                        || now - startedAt > 16000L || !link.isChannelOpen()) {
                    // Example: the first chunk arrives at 5 s and then nothing more, so the
                    // request gives up at 9 s. A closed link ends the wait on the next poll.
                    timeoutCount += 1L;
                    Log.d(T, "req TIMEOUT seg " + shortName(segment)
                            + (receiving ? " (travou no meio)" : " (sem resposta)"));
                    return;
                }
            }
            // A finished transfer without data caches nothing and counts nothing.
            byte[] data = pending.data;
            if (data != null) {
                p2pBytes += data.length;
                p2pReceivedCount += 1L;
                putCached(segment, data);
                Log.i(T, "\u2705 P2P recebeu seg " + shortName(segment) + " " + data.length / 1024 + "KB de " + link.peerId);
            }
        } catch (InterruptedException e) {
        } finally {
            // Always removed, whether the request succeeds, times out or is interrupted.
            pendingRequests.remove(Integer.valueOf(requestId));
        }
    }

    /** Grava a amostra atual dos totais P2P/HTTP no buffer circular. */
    public final synchronized void sampleStats() {
        // Writes the current slot, then advances modulo 8, overwriting the oldest sample once the
        // ring is full.
        p2pSamples[sampleIndex] = p2pBytes;
        httpSamples[sampleIndex] = httpBytes;
        sampleIndex = (sampleIndex + 1) % p2pSamples.length;
        if (sampleCount < p2pSamples.length) {
            sampleCount++;
        }
    }
}
