/*
 * Creates FactoryPool objects over a new BoundedPipe of the given capacity.
 */
package app.pipe;

import pool.ObjectPool;

import channel.BoundedPipe;

public abstract class PipeFactory {

  /**
   * Shared by every pool create returns.
   */
  public static final ObjectPool defaultPool = new ObjectPool(8);

  public static FactoryPool create(final int capacity, final ValueSupplier valueSupplier) {
    return new FactoryPool(new BoundedPipe(capacity), valueSupplier, defaultPool);
  }
}
