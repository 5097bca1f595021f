/*
 * Resolves a host by checking the shared cache first, then asking each resolver in list order and
 * caching the first non-empty answer. If none answers, it falls back to the system resolver, and
 * that result is not cached.
 */
package app.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/** Host lookups through the DNS-over-HTTPS resolvers in order, each answer kept for the process. */
public final class CachingDns implements Dns {
    public final ConcurrentHashMap<String, List<InetAddress>> cache;
    public final List<Dns> resolvers;

    public CachingDns(ConcurrentHashMap<String, List<InetAddress>> cache, List<Dns> resolvers) {
        this.cache = cache;
        this.resolvers = resolvers;
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        List<InetAddress> hit = cache.get(host);
        // Entries are never removed here, so a later address change for a cached host goes unseen.
        if (hit != null) return hit;
        for (Dns resolver : resolvers) {
            try {
                List<InetAddress> found = resolver.lookup(host);
                // Empty answers are not cached, so the next resolver still gets a try.
                if (!found.isEmpty()) {
                    cache.put(host, found);
                    return found;
                }
            } catch (Exception ignored) {}
        }
        // DoH refuses private and LAN names; the system resolver answers those.
        return Dns.SYSTEM.lookup(host);
    }
}
