// Stand-in for androidx.core.util.Pools.SynchronizedPool: keeps up to capacity objects for reuse.
package channel;

public final class BoundedPipe {
    public BoundedPipe(int capacity) {}

    /**
     * Nothing is pooled here: acquire always gives null and release always false, unlike
     * SynchronizedPool, which keeps released objects up to capacity.
     */
    public Object acquire() { return null; }

    public boolean release(Object item) { return false; }
}
