// Stand-in for Glide FactoryPools' resetter lambdas (kind 8 = the empty resetter).
package pool;

public final class ObjectPool {
    public final int kind;

    public ObjectPool(int kind) {
        this.kind = kind;
    }

    public void reset(Object value) {
    }
}
