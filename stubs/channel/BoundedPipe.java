// Stand-in for androidx.core.util.Pools.SynchronizedPool: keeps up to capacity objects for reuse.
package channel;

public final class BoundedPipe {
    public final Object[] items;
    public int size;

    public BoundedPipe(int capacity) {
        this.items = new Object[capacity];
    }

    public synchronized Object acquire() {
        if (this.size == 0) {
            return null;
        }
        Object item = this.items[--this.size];
        this.items[this.size] = null;
        return item;
    }

    public synchronized boolean release(Object item) {
        if (this.size == this.items.length) {
            return false;
        }
        this.items[this.size++] = item;
        return true;
    }
}
