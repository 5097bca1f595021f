// Stand-in for Glide FactoryPools' resetter lambdas (kind 8 = the empty resetter).
package pool;

public final class ObjectPool {
    public ObjectPool(int kind) {}

    public void reset(Object value) {}
}
