/*
 * acquire returns a pooled object or, when the pool gives null, a new one from the supplier.
 * release resets the object before offering it back and reports whether the pool took it.
 */
package app.pipe;

import channel.BoundedPipe;
import pool.ObjectPool;

// A pool that makes a new object with its supplier when empty, and resets objects given back.
public final class FactoryPool {
    public final BoundedPipe pool;
    public final ValueSupplier factory;
    public final ObjectPool resetter;

    public FactoryPool(BoundedPipe pool, ValueSupplier factory, ObjectPool resetter) {
        this.pool = pool;
        this.factory = factory;
        this.resetter = resetter;
    }

    public Object acquire() {
        Object value = this.pool.acquire();
        return value != null ? value : this.factory.value();
    }

    public boolean release(Object value) {
        // The reset runs before the pool's answer is known, so a refused object has still been
        // reset.
        this.resetter.reset(value);
        return this.pool.release(value);
    }
}
