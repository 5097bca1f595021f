/*
 * Bundles a sorted concurrent map, a single-count latch and public volatile status, data and
 * timestamp fields, with no methods to guard them.
 */
package app.ui;

import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CountDownLatch;

// status starts at -1; ready is a one-shot latch.
public final class ByteCache {
    public final ConcurrentSkipListMap entries = new java.util.concurrent.ConcurrentSkipListMap();
    public final CountDownLatch ready = new java.util.concurrent.CountDownLatch(1);
    public volatile int status = -1;
    public volatile byte[] data;
    public volatile long loadedAt = 0;
}
