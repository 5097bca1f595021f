/*
 * Holds process-wide session state (base URL, token, user, device id) in static fields and sends
 * every server call through one shared OkHttp client. init must run first: it builds the client,
 * derives baseUrl, reads the device id and restores token and user from the "p2h" preferences. The
 * request helpers build each call with newRequest, which adds the session headers, run it
 * synchronously, and pass the body to checkExpired before parsing it; a body of the wrong JSON
 * shape becomes an empty object or array. Because the calls block, callers must run them off the
 * main thread.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.net.CachingDns;
import okhttp3.ConnectionPool;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.dnsoverhttps.DnsOverHttps;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiClient {
    /**
     * Every request path is appended to this prefix, so it stays empty until init runs and carries
     * no trailing slash.
     */
    public static String baseUrl = "";
    public static String token = "";
    public static String user = "";
    public static String deviceId = "";
    /**
     * Volatile because checkExpired sets it from network threads and saveToken clears it from
     * wherever a login completes.
     */
    public static volatile boolean sessionExpired = false;

    public static OkHttpClient httpClient;
    public static Context appContext;

    /**
     * Synchronized so two early callers cannot each build a client; later calls keep the existing
     * httpClient but still re-derive baseUrl and reload token and user from preferences.
     */
    public static synchronized void init(Context c) {
        appContext = c.getApplicationContext();
        if (httpClient == null) {
            httpClient = buildClient();
        }
        // URL base ofuscada (base64+xor).
        byte[] raw = Base64.decode("MkgFZl50Rww7TAE4TioGVy9SH3NBf0ZANVFed10+Rw==", Base64.DEFAULT);
        // Each byte is XORed with XOR_KEY, cycling through the key by index modulo its length, and
        // masked to 0..255 before it becomes a char.
        StringBuilder decoded = new StringBuilder(raw.length);
        for (int j = 0; j < raw.length; j++) decoded.append((char) ((raw[j] ^ XOR_KEY[j % XOR_KEY.length]) & 0xff));
        String sample = decoded.toString();
        // Reduz a URL-amostra à base de conexão (esquema+host+porta), mantendo porta não-padrão.
        HttpUrl urlParsed = HttpUrl.parse(sample);
        if (urlParsed != null) {
            int port = urlParsed.port();
            baseUrl = urlParsed.scheme() + "://" + urlParsed.host() + (port == 80 || port == 443 ? "" : ":" + port);
        } else {
            // When the string does not parse as a URL, it is trimmed textually instead: a trailing
            // "/app" or "/app/" is removed, then any trailing slashes.
            baseUrl = sample.replaceAll("/app/?$", "").replaceAll("/+$", "");
        }
        // Server setting: the p2h.server property points the app at another server.
        String server = System.getProperty("p2h.server");
        // The property value replaces baseUrl verbatim, so it must hold scheme, host and optional
        // port without a trailing slash.
        if (server != null && !server.isEmpty()) baseUrl = server;
        try {
            // Any failure leaves deviceId empty, and newRequest then omits the X-Device header.
            deviceId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            deviceId = "";
        }
        // Missing keys default to empty strings, which newRequest treats as "no token".
        SharedPreferences sp = c.getSharedPreferences("p2h", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        user = sp.getString("user", "");
    }

    /**
     * Media type used by postJson for request bodies.
     */
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Builds a client whose DNS lookups go over HTTPS, sharing one connection pool between the
     * resolver client and the returned client. Any exception during setup falls back to a default
     * OkHttpClient that uses system DNS.
     */
    public static OkHttpClient buildClient() {
        try {
            // Pool de conexões ociosas de 8min.
            ConnectionPool pool = new ConnectionPool(5, 8, TimeUnit.MINUTES);
            // Bare client used only to carry the DNS-over-HTTPS queries; it has no custom resolver
            // itself, so it relies on the bootstrap addresses below.
            OkHttpClient base = new OkHttpClient.Builder().connectionPool(pool).build();

            // Cloudflare
            DnsOverHttps dohA = new DnsOverHttps.Builder().client(base).url(HttpUrl.get("https://cloudflare-dns.com/dns-query"))
                    .bootstrapDnsHosts(InetAddress.getByName("1.1.1.1"), InetAddress.getByName("1.0.0.1")).build();

            // Google
            DnsOverHttps dohB = new DnsOverHttps.Builder().client(base).url(HttpUrl.get("https://dns.google/dns-query"))
                    .bootstrapDnsHosts(InetAddress.getByName("8.8.8.8"), InetAddress.getByName("8.8.4.4")).build();

            // Quad9
            DnsOverHttps dohC = new DnsOverHttps.Builder().client(base).url(HttpUrl.get("https://dns.quad9.net/dns-query"))
                    .bootstrapDnsHosts(InetAddress.getByName("9.9.9.9"),
                    InetAddress.getByName("149.112.112.112")).build();

            // The resolvers reach CachingDns in this order: Cloudflare, Google, Quad9.
            List<Dns> resolvers = List.of(dohA, dohB, dohC);
            CachingDns dns = new CachingDns(new ConcurrentHashMap<>(), resolvers);
            // Reusing the same pool lets API calls share idle connections with the resolver
            // traffic.
            return new OkHttpClient.Builder().dns(dns).followRedirects(true).connectionPool(pool).build();
        } catch (Exception e) {
            return new OkHttpClient();
        }
    }

    // Detecção de sessão encerrada: o servidor responde { expired:true } e aqui isso é
    // detectado em qualquer resposta JSON, avisando o usuário na thread main.
    public static void checkExpired(String path, String body) {
        // A null appContext means init has not run, so there is no context to show a notice with.
        if (path == null || body == null || appContext == null) return;
        // Não interrompe o fluxo de login/trial.
        if (path.startsWith("/api/login") || path.startsWith("/api/trial")) return;
        // Rápido: a maioria das respostas não é de expiração — evita parsear JSON a toda hora.
        if (!body.contains("\"expired\"")) return;
        try {
            // Só tenta parsear se a resposta de fato parece um objeto JSON.
            if (!body.trim().startsWith("{")) return;
            JSONObject o = new JSONObject(body);
            // The sessionExpired latch makes only the first expired response notify; later ones
            // return here until saveToken stores a non-empty token.
            if (!o.optBoolean("expired", false) || sessionExpired) return;
            sessionExpired = true;
            // The server's "error" text is shown when present, otherwise the built-in Portuguese
            // message.
            String msg = o.optString("error", "Seu acesso expirou. Faça login novamente.");
            // Two MessageRunnable posts with the same message: mode 0 runs at once, mode 1 runs
            // 10000 ms later.
            Handler mh = new Handler(Looper.getMainLooper());
            mh.post(new MessageRunnable(msg, 0));
            mh.postDelayed(new MessageRunnable(msg, 1), 10000L);
        } catch (Exception ignored) {}
    }

    public static OkHttpClient client() {
        // Before init, each call gets a fresh default client without the pool or DNS-over-HTTPS
        // setup.
        return httpClient != null ? httpClient : new OkHttpClient();
    }

    /** Requisição com os headers de sessão/dispositivo. */
    public static Request.Builder newRequest(String url) {
        Request.Builder b = new Request.Builder();
        b.url(url);
        // Session headers are only attached when their values are non-empty, so anonymous calls
        // carry neither header.
        if (!token.isEmpty()) b.addHeader("X-Token", token);
        if (!deviceId.isEmpty()) b.addHeader("X-Device", deviceId);
        // App version is sent as the fixed value 85.
        b.addHeader("X-App-Version", String.valueOf(85));
        return b;
    }

    public static JSONArray liveStreams(String cat) throws IOException, JSONException {
        // Goes through jsonCache, so repeated requests for the same category reuse the first array
        // body stored for that path.
        return getArrayCached("/api/live/streams?category_id=" + encodeParam(cat));
    }

    public static void pingDevice() {
        // Fire-and-forget: posts {"dev": deviceId} and discards both the response and any error.
        try { postJson("/api/conn/ping", new JSONObject().put("dev", deviceId).toString()); } catch (Exception ignored) {}
    }

    public static void stopStream() {
        // Same payload as pingDevice, sent to the stop endpoint; failures are swallowed.
        try { postJson("/api/conn/stop", new JSONObject().put("dev", deviceId).toString()); } catch (Exception ignored) {}
    }

    public static JSONObject playUrl(String kind, String id, String ext) throws IOException, JSONException {
        // Every argument is URL-encoded, so ids containing '&' or spaces cannot break the query
        // string.
        return getObject("/api/play?kind=" + encodeParam(kind) + "&id=" + encodeParam(id) + "&ext=" + encodeParam(ext));
    }

    /** URL de timeshift (catchup). */
    public static JSONObject timeshiftUrl(String streamId, String startTs, String durMin) throws IOException, JSONException {
        return getObject("/api/play?kind=timeshift&id=" + encodeParam(streamId) + "&start=" + encodeParam(startTs) + "&dur=" + encodeParam(durMin));
    }

    /** URL do ao-vivo em m3u8, pedida com warm=1. */
    public static JSONObject liveWarmUrl(String streamId) throws IOException, JSONException {
        return getObject("/api/play?kind=" + encodeParam("live") + "&id=" + encodeParam(streamId) + "&ext=" + encodeParam("m3u8") + "&warm=1");
    }

    /** Aquece a conexão com o provedor: baixa a playlist e o começo da primeira entrada (não é armazenado). */
    public static void warmStream(String url) {
        // Nothing to warm without a URL.
        if (url == null || url.isEmpty()) return;
        try {
            OkHttpClient currentClient = client();
            Request.Builder request = new Request.Builder();
            request.url(url);
            Request builtRequest = request.build();
            Response r = currentClient.newCall(builtRequest).execute();
            ResponseBody responseBody = r.body();
            // The whole playlist is read into memory as text before the response is closed.
            String body = responseBody != null ? responseBody.string() : "";
            r.close();
            // Segue a primeira linha não-comentário relativa à URL base e baixa só os primeiros 128KB dela.
            HttpUrl base = HttpUrl.parse(url);
            // Splitting on '\n' and trimming also drops a trailing '\r' from CRLF playlists.
            for (String line : body.split("\n")) {
                String l = line.trim();
                // Blank lines and '#' tag lines are skipped; the first remaining line is treated
                // as the entry to fetch.
                if (l.isEmpty() || l.charAt(0) == '#') continue;
                HttpUrl variant = null;
                if (base != null) {
                    // A malformed entry resolves to null. It is then skipped without a second
                    // request.
                    variant = base.resolve(l);
                }
                // A relative entry such as "chunk1.ts" resolves against the playlist URL's
                // directory.
                if (variant != null) {
                    OkHttpClient rangeClient = client();
                    Request.Builder rangeRequest = new Request.Builder();
                    rangeRequest.url(variant.toString());
                    // Byte range 0 through 131071 inclusive is 131072 bytes.
                    rangeRequest.header("Range", "bytes=0-131071");
                    Request builtRangeRequest = rangeRequest.build();
                    Response rangeResponse = rangeClient.newCall(builtRangeRequest).execute();
                    ResponseBody rangeBody = rangeResponse.body();
                    // The bytes are read and discarded; only the network transfer matters.
                    if (rangeBody != null) rangeBody.bytes();
                    rangeResponse.close();
                }
                // Returns after the first entry whether or not it resolved, so at most two
                // requests are made per call.
                return;
            }
        } catch (Exception ignored) {
        }
    }

    public static JSONArray recentItems(String type) throws IOException, JSONException {
        // Body must be a JSON array; anything else yields an empty array.
        return getArray("/api/recent?type=" + encodeParam(type));
    }

    public static JSONArray topItems(int days, String type) throws IOException, JSONException {
        // days is an int, so it goes into the query without encoding.
        return getArray("/api/top?type=" + encodeParam(type) + "&days=" + days);
    }

    /** Busca remota no catálogo do servidor. */
    public static JSONArray searchItems(String type, String query) throws IOException, JSONException {
        return getArray("/api/search?type=" + encodeParam(type) + "&q=" + encodeParam(query));
    }

    public static String encodeParam(String s) {
        // Form-style encoding: "a b&c" becomes "a+b%26c". If encoding throws, the raw string is
        // returned unchanged.
        try { return URLEncoder.encode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    // --- sessão ---

    public static void saveToken(Context c, String t) {
        // Storing a non-empty token re-arms expiry detection; apply() writes to disk
        // asynchronously while the static is updated at once.
        token = t;
        if (!t.isEmpty()) sessionExpired = false;
        c.getSharedPreferences("p2h", Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }

    public static void saveUser(Context c, String u) {
        user = u;
        // Keeps the static and the stored "user" value in step.
        c.getSharedPreferences("p2h", Context.MODE_PRIVATE).edit().putString("user", user).apply();
    }

    // --- HTTP helpers ---

    public static final java.util.concurrent.ConcurrentHashMap<String, String> jsonCache =
            new java.util.concurrent.ConcurrentHashMap<>();

    /** Como getObject, mas faz POST com corpo JSON. */
    public static JSONObject postJson(String path, String json) throws IOException, JSONException {
        // Codifica o corpo no charset do tipo de mídia; sem charset declarado, acrescenta utf-8.
        RequestBody requestBody = RequestBody.create(json, JSON);
        OkHttpClient currentClient = client();
        Request.Builder request = newRequest(baseUrl + path);
        // Adds an explicit Content-Type header alongside the type already carried by requestBody.
        request.addHeader("Content-Type", "application/json");
        request.method("POST", requestBody);
        Request builtRequest = request.build();
        Response r = currentClient.newCall(builtRequest).execute();
        ResponseBody responseBody = r.body();
        String body = responseBody != null ? responseBody.string() : "";
        r.close();
        // Expiry is checked on the raw text before parsing, so an expired reply triggers the
        // notice even when the caller ignores the result.
        checkExpired(path, body);
        return body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
    }

    public static JSONArray getArray(String path) throws IOException, JSONException {
        String b = fetchBody(path);
        // A body not starting with '[' after trimming, such as an error object, yields an empty
        // array instead of an exception.
        return b.trim().startsWith("[") ? new JSONArray(b) : new JSONArray();
    }

    public static JSONArray getArrayCached(String path) throws IOException, JSONException {
        String b = jsonCache.get(path);
        if (b == null) {
            // Only bodies that look like arrays are stored, so an error reply is fetched again on
            // the next call.
            b = fetchBody(path);
            if (b != null && b.trim().startsWith("[")) jsonCache.put(path, b);
        }
        return (b != null && b.trim().startsWith("[")) ? new JSONArray(b) : new JSONArray();
    }

    public static JSONObject getObject(String path) throws IOException, JSONException {
        String b = fetchBody(path);
        return b.trim().startsWith("{") ? new JSONObject(b) : new JSONObject();
    }

    public static String fetchBody(String path) throws IOException {
        // HTTP status is not inspected: an error page's body is returned just like a success body,
        // and only transport failures throw IOException.
        Response r = client().newCall(newRequest(baseUrl + path).build()).execute();
        ResponseBody responseBody = r.body();
        String body = responseBody != null ? responseBody.string() : "";
        r.close();
        checkExpired(path, body);
        return body;
    }

    /**
     * Key cycled over the decoded bytes in init; its length sets how often the key repeats.
     */
    public static final byte[] XOR_KEY = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
}
