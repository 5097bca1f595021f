/*
 * Stand-in for the service's backend server, which cannot be had here. It serves every /api/... path the
 * app calls, computing each reply from the request and from /standin/data.json, plus the media it hands out,
 * and starts the "nsig" signaling WebSocket (Signaling.java).
 *
 * Test users (data.json "users"): demo/demo (active, 2 screens), vencido/1234 (expired), bloqueado/1234 (banned).
 * users: username, password, status (active/banned/disabled), exp_date (yyyy-MM-dd; epoch seconds once loaded and
 * in replies), max (screens). trial: seconds and max of a trial account (/api/trial makes user "teste-xxxx").
 * live_streams: stream_id, name, category_id, qualities [{id, q, broken: its playlist answers 404}], offline
 * (/api/play refuses it), epg (titles repeated every `slot` minutes from midnight), archive_hours (catch-up).
 * movies: stream_id, container_extension, duration_secs, genre, rating, year, plot. series: seasons [{season,
 * episodes [{id, title, ext, duration_secs}]}]. games: name, league, time, stream_id. music: artists/albums/tracks
 * as /api/music/catalog gives them. nativeversion: the /api/nativeversion reply; size = bytes of the APK.
 *
 * /api/login and /api/trial issue a token; every other /api call needs it in header X-Token, else
 * {"expired":true,"error":...}. Media URLs from /api/play carry it as ?tk=. Media bytes are generated: RATE bytes
 * per second of duration (files: Content-Length = duration_secs * RATE; a Range is honoured), sent 16 KiB every
 * 10 ms (about 1.6 MB/s, so a download takes a moment, as over a real link); live HLS is a sliding window of four
 * SEG-second segments. Art: /img/<key>.png, one solid circle, its colour chosen by the key.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every HTTP request runs through handle on a pool thread. The catalogue maps below are filled
 * once in the constructor and only read afterwards. Users, tokens, devices and the lists of plays
 * and feedback change at run time, so they use concurrent or synchronized collections.
 */
public final class Backend {
    /**
     * Media size follows duration: a 5400-second movie is 5400 * 500 = 2,700,000 bytes, and each
     * live segment of SEG seconds is 6 * 500 = 3,000 bytes.
     */
    public static final int RATE = 500, SEG = 6;
    /**
     * Expiry days, EPG slots and timeshift start times are all read and written in the host's
     * default zone, so replies shift with the machine's time zone.
     */
    static final ZoneId ZONE = ZoneId.systemDefault();
    /**
     * PARAM formats start_param in EPG replies and also parses the start of a timeshift request in
     * play, so both sides must keep this one pattern.
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM"), HM = DateTimeFormatter.ofPattern("HH:mm"),
            DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy"), PARAM = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm");

    public final String baseUrl;
    public final JSONObject data;
    public final Signaling signaling;
    /**
     * Keyed by username; trial adds entries from handler threads, hence the concurrent map.
     */
    final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /**
     * tokens maps a session token to its username, and p2pTokens maps a signaling token to its
     * username. No method here removes an entry, so a token stays usable until blocked refuses its
     * user.
     */
    final Map<String, String> tokens = new ConcurrentHashMap<>(), p2pTokens = new ConcurrentHashMap<>();
    /**
     * Times are in milliseconds. active counts only devices seen in the last 45 seconds, but an
     * entry is removed only by conn/stop.
     */
    public final Map<String, Map<String, Long>> devices = new ConcurrentHashMap<>(); // user -> device -> last ping
    /**
     * Both lists are appended from handler threads; history copies played inside its lock before
     * reading it.
     */
    public final List<JSONObject> played = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<>());
    /** Full (non-Range) GETs served per live segment path, e.g. "/media/live/101-hd/123.ts". */
    public final Map<String, AtomicInteger> segmentHits = new ConcurrentHashMap<>();
    /**
     * Read by each trial call; volatile so a change made from another thread is seen by later
     * calls.
     */
    public volatile long trialSeconds;

    /**
     * live maps each channel's stream_id and each of its quality ids to the same channel object,
     * so a quality id resolves to its parent. channels holds stream ids only, in data.json order,
     * which the listings follow.
     */
    final Map<String, JSONObject> channels = new LinkedHashMap<>(), live = new HashMap<>(), movies = new LinkedHashMap<>(),
            series = new LinkedHashMap<>(), episodes = new HashMap<>(), tracks = new HashMap<>();
    /**
     * Album cover keys that /api/music/cover accepts besides track ids.
     */
    final Set<String> covers = new HashSet<>();
    /**
     * Encoded PNGs by key, so each picture is built once and then served from memory.
     */
    final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    final HttpServer http;
    /**
     * A cached pool gives each slow, paced download its own thread; daemon threads let a JVM that
     * never calls stop still exit.
     */
    final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-http"); t.setDaemon(true); return t; });
    final SecureRandom random = new SecureRandom();

    /**
     * The constructor already binds and starts both servers, so the returned object is ready to
     * serve.
     */
    public static Backend start() throws Exception {
        return new Backend();
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start().baseUrl);
        // Blocks for good: the latch is never counted down, so the process runs until killed.
        new CountDownLatch(1).await();
    }

    /**
     * Builds every index from data.json before the servers start, so no request sees a half-filled
     * map. baseUrl is set last because the port is known only after binding.
     */
    Backend() throws Exception {
        // data.json must be on the classpath; if the resource is missing, construction fails.
        try (InputStream in = Backend.class.getResourceAsStream("/standin/data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (JSONObject u : list(data.getJSONArray("users"))) {
            // exp_date becomes the epoch seconds of local midnight, and blocked compares it with
            // now, so an account stops working at the start of its exp_date day, not its end.
            u.put("exp_date", LocalDate.parse(u.getString("exp_date")).atStartOfDay(ZONE).toEpochSecond());
            users.put(u.getString("username"), u);
        }
        trialSeconds = data.getJSONObject("trial").getLong("seconds");
        for (JSONObject c : list(data.getJSONArray("live_streams"))) {
            channels.put(c.getString("stream_id"), c);
            live.put(c.getString("stream_id"), c);
            // list treats an absent qualities array as empty.
            for (JSONObject q : list(c.optJSONArray("qualities"))) live.put(q.getString("id"), c);
        }
        for (JSONObject m : list(data.getJSONArray("movies"))) movies.put(m.getString("stream_id"), m);
        for (JSONObject s : list(data.getJSONArray("series"))) {
            series.put(s.getString("series_id"), s);
            for (JSONObject season : list(s.getJSONArray("seasons"))) {
                List<JSONObject> eps = list(season.getJSONArray("episodes"));
                for (int i = 0; i < eps.size(); i++) {
                    // Episode numbers come from list position, not ids: the third episode of
                    // season 2 titled X gets the label "T2E3 · X".
                    eps.get(i).put("label", "T" + season.getInt("season") + "E" + (i + 1) + " · " + eps.get(i).getString("title"));
                    episodes.put(eps.get(i).getString("id"), eps.get(i));
                }
            }
        }
        for (JSONObject a : list(data.getJSONObject("music").getJSONArray("artists")))
            for (JSONObject al : list(a.getJSONArray("albums"))) {
                // Only albums that name a cover add one.
                if (!al.optString("cover").isEmpty()) covers.add(al.getString("cover"));
                for (JSONObject t : list(al.getJSONArray("tracks"))) tracks.put(t.getString("id"), t);
            }
        signaling = new Signaling(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(pool);
        // One context for every path: handle does all routing.
        http.createContext("/", this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * shutdownNow interrupts handler threads, which ends downloads paused in file's sleep.
     */
    public void stop() {
        http.stop(0);
        try { signaling.stop(500); } catch (InterruptedException ignored) { }
        pool.shutdownNow();
    }

    /**
     * Routes are tried in order: media, generated art, music cover and file, the APK path named in
     * nativeversion, then JSON /api calls. The /api branch skips the music cover and file
     * prefixes, so an unknown cover or track id gets an empty 404 rather than a JSON one.
     */
    void handle(HttpExchange x) {
        try {
            String p = x.getRequestURI().getPath();
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            JSONObject nv = data.getJSONObject("nativeversion");
            if (p.startsWith("/media/")) media(x, p, q);
            else if (p.startsWith("/img/") && p.endsWith(".png")) send(x, 200, "image/png", png(p.substring(5, p.length() - 4)));
            else if (p.equals("/api/music/cover") && (tracks.containsKey(arg(q, "id")) || covers.contains(arg(q, "id"))))
                send(x, 200, "image/png", png("music-" + arg(q, "id")));
            else if (p.equals("/api/music/file") && tracks.containsKey(arg(q, "id")))
                file(x, "audio/mpeg", tracks.get(arg(q, "id")).getLong("duration") * RATE, arg(q, "id").hashCode(), null);
            else if (p.equals(nv.optString("url"))) file(x, "application/vnd.android.package-archive", nv.optLong("size", 65536), 85, null);
            else if (p.startsWith("/api/") && !p.startsWith("/api/music/co") && !p.startsWith("/api/music/f")) {
                // api returns null only for an unknown path, which becomes the JSON 404 below.
                Object r = api(x, p.substring(5), q);
                if (r != null) send(x, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
                else send(x, 404, "application/json", "{\"error\":\"Não encontrado\"}".getBytes(StandardCharsets.UTF_8));
            } else send(x, 404, "text/plain", new byte[0]);
        } catch (Exception e) {
            // Any failure becomes a 500 carrying the exception text. If headers have already gone
            // out, as in a cut-off download, that send fails too and is ignored.
            try { send(x, 500, "text/plain", String.valueOf(e).getBytes()); } catch (Exception ignored) { }
        } finally {
            // Closing in finally ends the exchange on every path, including errors.
            x.close();
        }
    }

    /** The JSON reply of /api/<path>, or null for an unknown path. */
    Object api(HttpExchange x, String path, Map<String, String> q) throws Exception {
        // Only login, trial and nativeversion work without a token.
        if (path.equals("login")) return login(arg(q, "username"), arg(q, "password"));
        if (path.equals("trial")) return trial();
        if (path.equals("nativeversion")) return data.getJSONObject("nativeversion");
        String tok = x.getRequestHeaders().getFirst("X-Token");
        // A request without an X-Token header finds no user and gets the expired reply.
        JSONObject user = tok == null ? null : users.get(tokens.getOrDefault(tok, ""));
        // Checked on every call, so a token stops working as soon as its user expires or is
        // banned, with blocked's reason as the error.
        String why = user == null ? "Sessão expirada. Faça login novamente." : blocked(user);
        if (why != null) return o("expired", true, "error", why);
        String name = user.getString("username"), cat = q.get("category_id"), type = q.getOrDefault("type", "vod");
        // Only POST bodies are parsed, and they must be JSON objects; a malformed body throws and
        // handle answers 500.
        JSONObject body = x.getRequestMethod().equals("POST") ? new JSONObject(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : o();
        String dev = body.optString("dev", "");
        // The device id comes from the body's dev, else from the X-Device header, else it is an
        // empty string.
        if (dev.isEmpty()) dev = Objects.toString(x.getRequestHeaders().getFirst("X-Device"), "");
        // Created on a user's first authenticated call, whatever the endpoint.
        Map<String, Long> devs = devices.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
        switch (path) {
            case "account": return o("username", name, "exp_date", user.getLong("exp_date"), "status", user.getString("status"),
                    "max", user.getInt("max"), "active", active(name));
            case "feedback":
                // A message that is blank after trimming, or longer than 500 chars, is refused
                // with ok false, and nothing is stored.
                if (body.optString("msg").trim().isEmpty()) return o("ok", false, "error", "Escreva uma mensagem.");
                if (body.optString("msg").length() > 500) return o("ok", false, "error", "Mensagem muito longa (máx. 500).");
                feedback.add(o("user", name, "msg", body.getString("msg"), "at", System.currentTimeMillis()));
                return o("ok", true);
            // ping stamps this device with the current time and stop removes it; both reply with
            // the fresh active count.
            case "conn/ping": devs.put(dev, System.currentTimeMillis()); return o("ok", true, "active", active(name));
            case "conn/stop": devs.remove(dev); return o("ok", true, "active", active(name));
            case "played":
                // The whole posted body is kept as the item; history later reads its type and id
                // fields.
                if (body.optString("id").isEmpty()) return o("ok", false, "error", "id vazio");
                played.add(o("user", name, "at", System.currentTimeMillis(), "item", body));
                return o("ok", true);
            case "live/categories": return data.getJSONArray("live_categories");
            case "vod/categories": return data.getJSONArray("vod_categories");
            case "series/categories": return data.getJSONArray("series_categories");
            // An empty category_id lists every item, like an absent one.
            case "live/streams": return filter("live", channels.values(), cat, null);
            case "vod/streams": return filter("vod", movies.values(), cat, null);
            case "series": return filter("series", series.values(), cat, null);
            // type picks the catalogue: live, series, else movies. A missing q becomes an empty
            // query, which filter matches against nothing.
            case "search": return filter(type, (type.equals("live") ? channels : type.equals("series") ? series : movies).values(), null, arg(q, "q"));
            case "vod/info": {
                JSONObject m = movies.get(arg(q, "id"));
                if (m == null) return o("error", "Filme não encontrado.");
                int d = m.optInt("duration_secs");
                // Duration text has hours and minutes only: 5400 seconds gives 5400 / 3600 = 1 and
                // 5400 / 60 % 60 = 30, so "01:30:00".
                return out("vod", m).put("plot", m.optString("plot")).put("duration_secs", d).put("duration", String.format("%02d:%02d:00", d / 3600, d / 60 % 60));
            }
            case "series/info": {
                JSONObject s = series.get(arg(q, "series_id"));
                return s == null ? o("error", "Série não encontrada.") : o("info", out("series", s).put("plot", s.optString("plot")), "seasons", s.getJSONArray("seasons"));
            }
            case "live/epg": return epg(channels.get(arg(q, "stream_id")), false);
            case "live/archive": return epg(channels.get(arg(q, "stream_id")), true);
            // recent passes days 0, which history ignores when a user is given. top defaults to 7
            // days; a non-numeric days value throws and yields a 500.
            case "recent": return history(name, type, 0);
            case "top": return history(null, type, Integer.parseInt(q.getOrDefault("days", "7")));
            case "games": {
                JSONArray a = new JSONArray();
                for (JSONObject g : list(data.getJSONArray("games"))) {
                    JSONObject c = channels.get(g.optString("stream_id"));
                    // When the game's stream_id names no channel, channel is null and o leaves the
                    // key out of the reply.
                    a.put(o("id", g.getString("id"), "name", g.getString("name"), "league", g.optString("league"), "time", g.optString("time"),
                            "poster", img("game-" + g.getString("id")), "channel", c == null ? null : out("live", c)));
                }
                return a;
            }
            case "music/catalog": return data.getJSONObject("music");
            case "play": return play(tok, name, user, dev, devs, q);
            case "p2pconfig": {
                // 12 random bytes give a 24-character token, which is recorded against the user
                // before the Signaling URL is handed out.
                String tk = hex(12);
                p2pTokens.put(tk, name);
                return o("nsig", "ws://127.0.0.1:" + signaling.getPort() + "/nsig", "tk", tk, "iceServers", new JSONArray());
            }
            default: return null;
        }
    }

    // ---- sessions ----

    JSONObject login(String u, String p) throws Exception {
        // An unknown user and a wrong password get the same message; a user without a password
        // entry, such as a trial user, can never log in.
        JSONObject user = users.get(u);
        if (user == null || !p.equals(user.optString("password", null))) return o("error", "Usuário ou senha inválidos");
        String why = blocked(user);
        // Each successful login mints a fresh token; the user's earlier tokens stay valid.
        return why != null ? o("error", why) : session(user);
    }

    JSONObject trial() throws Exception {
        // Trial names are "teste-" plus four hex characters from two random bytes; the account
        // expires trialSeconds from now and allows the trial's max screens.
        JSONObject u = o("username", "teste-" + hex(2), "status", "trial", "exp_date", System.currentTimeMillis() / 1000 + trialSeconds,
                "max", data.getJSONObject("trial").getInt("max"));
        users.put(u.getString("username"), u);
        return session(u);
    }

    JSONObject session(JSONObject user) throws Exception {
        // 16 random bytes give a 32-character hex token.
        String t = hex(16);
        tokens.put(t, user.getString("username"));
        return o("token", t, "username", user.getString("username"), "status", user.getString("status"), "exp_date", user.getLong("exp_date"));
    }

    /** Why this user may not use the service now, or null. */
    String blocked(JSONObject user) throws Exception {
        String st = user.getString("status");
        long exp = user.getLong("exp_date");
        // Ban and disable are checked before expiry, so a banned account that has also expired
        // still reports the ban.
        if (st.equals("banned")) return "Acesso bloqueado. Fale com o suporte.";
        if (st.equals("disabled")) return "Conta desativada.";
        // exp_date is in seconds and the clock in milliseconds, hence the * 1000.
        if (exp * 1000 > System.currentTimeMillis()) return null;
        // Trial accounts get their own message; others see the expiry day as dd/MM/yyyy in ZONE.
        return st.equals("trial") ? "Seu período de teste terminou." : "Assinatura vencida em " + DMY.format(Instant.ofEpochSecond(exp).atZone(ZONE)) + ".";
    }

    int active(String name) {
        // Counts devices pinged within the last 45 seconds: pings 10 s and 50 s ago give 1. A user
        // with no devices counts 0.
        long since = System.currentTimeMillis() - 45000, n = devices.getOrDefault(name, Map.of()).values().stream().filter(t -> t > since).count();
        return (int) n;
    }

    // ---- lists ----

    /** Client shape of a data item: the fields the app reads, with absolute art URLs. */
    JSONObject out(String type, JSONObject d) throws Exception {
        // name and category_id are required; getString throws on a missing one, and the request
        // ends in a 500.
        JSONObject r = o("name", d.getString("name"), "category_id", d.getString("category_id"));
        for (String k : new String[]{"rating", "year", "genre"}) if (d.has(k)) r.put(k, d.get(k));
        // Series, live and everything else get different id and art fields. Any type other than
        // series or live takes the movie shape, with mp4 as the default container.
        if (type.equals("series")) return r.put("series_id", d.getString("series_id")).put("cover", img("series-" + d.getString("series_id")));
        if (!type.equals("live")) return r.put("stream_id", d.getString("stream_id")).put("stream_icon", img("movie-" + d.getString("stream_id")))
                .put("container_extension", d.optString("container_extension", "mp4"));
        JSONArray qs = new JSONArray();
        // Only id and q of each quality go out, so the broken flag stays on the server; channels
        // without qualities omit the key.
        for (JSONObject q : list(d.optJSONArray("qualities"))) qs.put(o("id", q.getString("id"), "q", q.getString("q")));
        if (qs.length() > 0) r.put("qualities", qs);
        // tv_archive is 1 exactly when the channel has archive_hours, the same test that epg and
        // play use.
        return r.put("stream_id", d.getString("stream_id")).put("stream_icon", img("ch-" + d.getString("stream_id"))).put("tv_archive", d.has("archive_hours") ? 1 : 0);
    }

    JSONArray filter(String type, Collection<JSONObject> items, String cat, String query) throws Exception {
        JSONArray a = new JSONArray();
        String nq = query == null ? null : fold(query);
        for (JSONObject d : items)
            if ((cat == null || cat.isEmpty() || cat.equals(d.getString("category_id"))) && (nq == null || !nq.isEmpty() && fold(d.getString("name")).contains(nq)))
                a.put(out(type, d));
        return a;
    }

    static String fold(String s) {
        // NFD splits accented letters into a base letter plus a combining mark; the mark class
        // then drops the marks before lowercasing and trimming.
        return java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    /** user != null: that user's plays of `type`, newest first. user == null: everyone's plays of the last `days`, most played first. */
    JSONArray history(String user, String type, int days) throws Exception {
        // since matters only in top mode.
        long since = System.currentTimeMillis() - days * 86400000L;
        Map<String, JSONObject> items = new LinkedHashMap<>();
        Map<String, Integer> count = new HashMap<>();
        List<JSONObject> all;
        // A synchronized list must be locked while copied; the loop then reads the copy without
        // holding the lock.
        synchronized (played) { all = new ArrayList<>(played); }
        // Reversed so the newest play comes first.
        Collections.reverse(all);
        for (JSONObject p : all) {
            JSONObject it = p.getJSONObject("item");
            // Plays of another type are skipped. In recent mode, other users' plays are skipped
            // too; in top mode, plays older than since are.
            if (!type.equals(it.optString("type")) || (user != null ? !user.equals(p.getString("user")) : p.getLong("at") < since)) continue;
            String id = it.getString("id");
            // Ids are resolved against the current catalogue; an item no longer in it is shown
            // from a copy of the body that was posted.
            JSONObject d = (type.equals("series") ? series : type.equals("live") ? channels : movies).get(id);
            // Only the first, and newest, play of an id creates its entry, while count tallies all
            // plays; the copy keeps put("plays") from touching the stored body.
            if (count.merge(id, 1, Integer::sum) == 1) items.put(id, d != null ? out(type, d) : new JSONObject(it.toString()));
        }
        List<JSONObject> l = new ArrayList<>(items.keySet().size());
        for (Map.Entry<String, JSONObject> e : items.entrySet()) l.add(user == null ? e.getValue().put("plays", count.get(e.getKey())) : e.getValue());
        // List.sort is stable, so items with equal play counts stay newest first.
        if (user == null) l.sort((a, b) -> b.optInt("plays") - a.optInt("plays"));
        // At most 20 entries.
        return new JSONArray(l.subList(0, Math.min(20, l.size())));
    }

    /** EPG from the current programme on (6 h), or the archive: programmes ended in the last archive_hours, newest first. */
    JSONArray epg(JSONObject c, boolean archive) throws Exception {
        List<JSONObject> a = new ArrayList<>();
        // An unknown channel, one without epg titles, or an archive request for a channel without
        // archive_hours gives an empty list.
        if (c == null || c.optJSONArray("epg") == null || (archive && !c.has("archive_hours"))) return new JSONArray();
        JSONArray titles = c.getJSONArray("epg");
        // slot is the programme length in milliseconds, 60 minutes unless the channel sets its
        // own.
        long slot = c.optInt("slot", 60) * 60000L, now = System.currentTimeMillis();
        // The live window runs from now to six hours ahead; the archive window covers the last
        // archive_hours up to now.
        long from = archive ? now - c.getInt("archive_hours") * 3600000L : now, to = archive ? now : now + 6 * 3600000L;
        // Slots are laid from local midnight three days back, so every start falls a whole number
        // of slots after a midnight.
        for (long s = LocalDate.now(ZONE).minusDays(3).atStartOfDay(ZONE).toInstant().toEpochMilli(); s < to; s += slot) {
            // Skips slots that ended before the window opens and, in archive mode, the programme
            // still running.
            if (s + slot <= from || (archive && s + slot > now)) continue;
            LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(s), ZONE);
            // The title depends only on the time of day: with 60-minute slots and five titles,
            // 14:00 gives 840 * 60000 / 3600000 = 14, and 14 % 5 = 4, so the same title airs at
            // 14:00 every day.
            int i = (int) ((t.getHour() * 60 + t.getMinute()) * 60000L / slot) % titles.length();
            // now is true only for the slot that contains the current instant.
            a.add(o("title", titles.getString(i), "day", DAY.format(t), "start", HM.format(t), "end", HM.format(t.plusMinutes(slot / 60000)),
                    "dur", String.valueOf(slot / 60000), "start_ts", s / 1000, "stop_ts", (s + slot) / 1000, "start_param", PARAM.format(t),
                    "now", s <= now && now < s + slot));
        }
        // Archive replies run newest first.
        if (archive) Collections.reverse(a);
        return new JSONArray(a);
    }

    // ---- play and media ----

    JSONObject play(String tok, String name, JSONObject user, String dev, Map<String, Long> devs, Map<String, String> q) throws Exception {
        // The session token rides on the media URL as tk, since media reads it from the query
        // rather than from a header.
        String kind = arg(q, "kind"), id = arg(q, "id"), base = baseUrl + "/media/", tk = "?tk=" + tok;
        if (kind.equals("live")) {
            JSONObject c = live.get(id);
            if (c == null) return o("error", "Canal não encontrado.");
            if (c.optBoolean("offline")) return o("error", "Canal fora do ar no momento.");
            // Asking for the channel itself plays its first quality; a quality id plays as given.
            String mid = id.equals(c.getString("stream_id")) && c.has("qualities") ? c.getJSONArray("qualities").getJSONObject(0).getString("id") : id;
            // A request with a warm parameter skips the screen check and does not register the
            // device.
            if (!q.containsKey("warm")) {
                // A new screen beyond the account's max is refused; the app shows it as "busy elsewhere".
                if (!devs.containsKey(dev) && active(name) >= user.getInt("max"))
                    return o("error", "Limite de " + user.getInt("max") + " tela(s) atingido.", "busy", true);
                // Registers or refreshes this device, as a ping would.
                devs.put(dev, System.currentTimeMillis());
            }
            return o("url", base + "live/" + mid + "/index.m3u8" + tk);
        }
        if (kind.equals("movie") || kind.equals("series")) {
            JSONObject m = (kind.equals("movie") ? movies : episodes).get(id);
            if (m == null) return o("error", kind.equals("movie") ? "Filme não encontrado." : "Episódio não encontrado.");
            // A client ext of two to four lowercase letters or digits wins. Otherwise the movie's
            // container_extension is used, then the episode's ext, then mp4; media later picks the
            // content type from this extension.
            String ext = arg(q, "ext").matches("[a-z0-9]{2,4}") ? arg(q, "ext") : m.optString("container_extension", m.optString("ext", "mp4"));
            return o("url", base + kind + "/" + id + "." + ext + tk);
        }
        if (!kind.equals("timeshift")) return o("error", "Tipo desconhecido.");
        JSONObject c = channels.get(id);
        if (c == null || !c.has("archive_hours")) return o("error", "Canal sem gravações.");
        long start, now = System.currentTimeMillis();
        int dur;
        try {
            // start must be in PARAM form and in local time.
            start = LocalDateTime.parse(arg(q, "start"), PARAM).atZone(ZONE).toInstant().toEpochMilli();
            dur = Integer.parseInt(arg(q, "dur"));
        } catch (Exception e) {
            return o("error", "Gravação inválida.");
        }
        // Refuses a start in the future or beyond the archive window, and any duration outside 1
        // to 600 minutes.
        if (start > now || start < now - c.getInt("archive_hours") * 3600000L || dur < 1 || dur > 600) return o("error", "Gravação indisponível.");
        // The URL keeps the start string and the duration; media sizes the recording from the
        // duration alone.
        return o("url", base + "timeshift/" + id + "/" + arg(q, "start") + "/" + dur + ".ts" + tk);
    }

    void media(HttpExchange x, String p, Map<String, String> q) throws Exception {
        JSONObject user = users.get(tokens.getOrDefault(arg(q, "tk"), ""));
        // media checks tk from the query, so a user who became blocked after play loses access at
        // once.
        if (user == null || blocked(user) != null) { send(x, 403, "text/plain", "forbidden".getBytes()); return; }
        // Splits what follows "/media/", so live/101-hd/123.ts becomes live, 101-hd and 123.ts.
        String[] s = p.substring(7).split("/");
        // id is the last part without its extension; the content type comes from the extension,
        // mp4 unless it is mkv or ts.
        String last = s[s.length - 1], id = last.contains(".") ? last.substring(0, last.lastIndexOf('.')) : last;
        String type = last.endsWith(".mkv") ? "video/x-matroska" : last.endsWith(".ts") ? "video/mp2t" : "video/mp4";
        // Live paths need exactly three parts; the channel is found by stream id or quality id.
        JSONObject c = s[0].equals("live") && s.length == 3 ? live.get(s[1]) : null;
        // A broken quality clears the channel, so its playlist and segments fall through to 404.
        for (JSONObject qq : list(c == null ? null : c.optJSONArray("qualities"))) if (qq.getString("id").equals(s[1]) && qq.optBoolean("broken")) c = null;
        // Playlists and segments are served only for a channel that is not offline. Any numeric
        // segment name is served as SEG * RATE bytes and counted under its path. Movies and
        // episodes take duration_secs * RATE bytes. A timeshift file is named after its minutes
        // and takes minutes * 60 * RATE bytes, so 30 gives 900,000 bytes.
        if (c != null && !c.optBoolean("offline") && last.equals("index.m3u8")) {
            // seq counts SEG-second steps since the epoch: at epoch second 600 it is 100, so the
            // playlist lists segments 97 to 100 with media sequence 97 and moves on by one every
            // six seconds.
            long seq = System.currentTimeMillis() / 1000 / SEG;
            StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEG + "\n#EXT-X-MEDIA-SEQUENCE:" + (seq - 3) + "\n");
            // Segment URLs are relative and carry the token again, because a relative URL does not
            // inherit the playlist's query.
            for (long i = seq - 3; i <= seq; i++) b.append("#EXTINF:").append(SEG).append(".0,\n").append(i).append(".ts?tk=").append(arg(q, "tk")).append('\n');
            send(x, 200, "application/vnd.apple.mpegurl", b.toString().getBytes(StandardCharsets.UTF_8));
        } else if (c != null && !c.optBoolean("offline") && id.matches("\\d+")) file(x, type, SEG * RATE, (s[1] + id).hashCode(), p);
        else if (s[0].equals("movie") && s.length == 2 && movies.containsKey(id)) file(x, type, movies.get(id).getLong("duration_secs") * RATE, id.hashCode(), null);
        else if (s[0].equals("series") && s.length == 2 && episodes.containsKey(id)) file(x, type, episodes.get(id).getLong("duration_secs") * RATE, id.hashCode(), null);
        else if (s[0].equals("timeshift") && s.length == 4 && channels.containsKey(s[1]) && id.matches("\\d+"))
            file(x, type, Long.parseLong(id) * 60 * RATE, (s[1] + s[2]).hashCode(), null);
        else send(x, 404, "text/plain", new byte[0]);
    }

    /** Generated bytes (a 0x47 sync byte every 188, as in MPEG-TS), paced; honours one Range; counts full GETs of `hitKey`. */
    void file(HttpExchange x, String type, long size, long seed, String hitKey) throws Exception {
        // from and to are inclusive byte offsets; without a usable Range, the whole body goes out
        // with 200.
        long from = 0, to = size - 1;
        int code = 200;
        String r = x.getRequestHeaders().getFirst("Range");
        // Only a single bytes= range is honoured, and a multi-range request gets the full body;
        // only full GETs count as segment hits.
        if (r != null && r.startsWith("bytes=") && !r.contains(",")) {
            String[] p = r.substring(6).trim().split("-", 2);
            // A suffix range takes the last bytes: bytes=-500 on 3000 bytes gives 2500 to 2999,
            // and a suffix longer than the file starts at 0. An open end leaves to at the last
            // byte, and a given end is clamped to it.
            if (p[0].isEmpty()) from = Math.max(0, size - Long.parseLong(p[1]));
            else { from = Long.parseLong(p[0]); if (p.length > 1 && !p[1].isEmpty()) to = Math.min(to, Long.parseLong(p[1])); }
            // A start past the end, such as bytes=5000- on 3000 bytes, gets 416 with the total
            // size in Content-Range.
            if (from > to) { x.getResponseHeaders().set("Content-Range", "bytes */" + size); send(x, 416, "text/plain", new byte[0]); return; }
            code = 206;
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        } else if (hitKey != null && x.getRequestMethod().equals("GET")) segmentHits.computeIfAbsent(hitKey, k -> new AtomicInteger()).incrementAndGet();
        x.getResponseHeaders().set("Content-Type", type);
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        // HEAD gets the length in a header and no body; -1 tells the server that no body follows.
        if (x.getRequestMethod().equals("HEAD")) {
            x.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
            x.sendResponseHeaders(code, -1);
            return;
        }
        x.sendResponseHeaders(code, to - from + 1);
        byte[] buf = new byte[16384];
        try (OutputStream out = x.getResponseBody()) {
            // Sends 16 KiB chunks with a 10 ms pause before each chunk after the first: 2,700,000
            // bytes are 165 chunks and about 1.64 s of pauses.
            for (long i = from; i <= to; i += buf.length) {
                if (i > from) Thread.sleep(10);
                int n = (int) Math.min(buf.length, to - i + 1);
                // Each byte depends only on the seed and its absolute offset, so a ranged reply
                // matches the same slice of a full one; offsets that are multiples of 188 hold
                // 0x47.
                for (int k = 0; k < n; k++) buf[k] = (i + k) % 188 == 0 ? 0x47 : (byte) (seed * 31 + (i + k) * 7 + ((i + k) >> 8));
                out.write(buf, 0, n);
                out.flush();
            }
        }
    }

    /**
     * 24-bit RGB circle colours.
     */
    static final int[] PALETTE = {0xE53935, 0x8E24AA, 0x3949AB, 0x039BE5, 0x00897B, 0x7CB342, 0xFDD835, 0xFB8C00};

    String img(String key) {
        return baseUrl + "/img/" + key + ".png";
    }

    /** 120x180 PNG: dark ground with one solid circle, its colour picked by the key. */
    byte[] png(String key) {
        // computeIfAbsent builds each key's image once; concurrent requests for the same key wait
        // instead of encoding it twice.
        return pngs.computeIfAbsent(key, k -> {
            try {
                // floorMod keeps a negative hashCode in range: -3 gives index 5.
                int w = 120, h = 180, c = PALETTE[Math.floorMod(k.hashCode(), PALETTE.length)], bg = 0x1E2230;
                ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream(), ihdr = new ByteArrayOutputStream();
                // Closing the deflater finishes the zlib stream before raw is read below. Each row
                // starts with filter byte 0, followed by three bytes per pixel.
                try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                    for (int y = 0; y < h; y++) {
                        z.write(0); // filter: none
                        for (int i = 0; i < w; i++) {
                            // Pixels within 42 of the centre (60, 90) take the key colour.
                            int v = (i - 60) * (i - 60) + (y - 90) * (y - 90) <= 42 * 42 ? c : bg;
                            // write keeps only the low eight bits, so the shifts give red, green
                            // and blue.
                            z.write(v >> 16); z.write(v >> 8); z.write(v);
                        }
                    }
                }
                DataOutputStream d = new DataOutputStream(out), hd = new DataOutputStream(ihdr);
                d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
                // IHDR holds width and height, then bit depth 8, colour type 2, and zero for
                // compression, filter and interlace.
                hd.writeInt(w); hd.writeInt(h); hd.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
                chunk(d, "IHDR", ihdr.toByteArray());
                chunk(d, "IDAT", raw.toByteArray());
                chunk(d, "IEND", new byte[0]);
                return out.toByteArray();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Writes one PNG chunk: length, type, data, then a CRC over type and data.
     */
    static void chunk(DataOutputStream d, String type, byte[] b) throws Exception {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(b);
        d.writeInt(b.length);
        d.writeBytes(type);
        d.write(b);
        // The cast keeps the low 32 bits of the CRC, which writeInt stores big-endian as PNG
        // expects.
        d.writeInt((int) crc.getValue());
    }

    // ---- helpers ----

    static JSONObject o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Pairs with a null value are dropped, so optional fields disappear instead of becoming
        // JSON null; kv must hold key, value pairs.
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return new JSONObject(m);
    }

    static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        // A null array gives an empty list.
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static String arg(Map<String, String> q, String k) {
        // A missing parameter reads as an empty string.
        return q.getOrDefault(k, "");
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            // Empty pieces between & are skipped, a key without = gets an empty value, a repeated
            // key keeps its last value, and URLDecoder turns + into a space.
            if (!kv.isEmpty()) m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        // Two lowercase hex characters per byte.
        for (byte v : b) s.append(String.format("%02x", v));
        return s.toString();
    }

    static void send(HttpExchange x, int code, String type, byte[] b) throws Exception {
        x.getResponseHeaders().set("Content-Type", type);
        // An empty body sends -1, meaning no body at all; otherwise the exact length is declared
        // and the stream is closed after writing.
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream out = x.getResponseBody()) { out.write(b); }
    }
}
