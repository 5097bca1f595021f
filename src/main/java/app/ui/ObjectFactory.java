/*
 * Value factory whose key argument is ignored. Mode 0 returns a new CountDownLatch with a count of
 * one, and any other mode returns a new concurrent key set.
 */
package app.ui;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

public final class ObjectFactory implements Function {
        public final int mode;

        public ObjectFactory(int mode) {
            this.mode = mode;
        }

        @Override public Object apply(Object key) {
            switch (mode) {
                case 0: return new CountDownLatch(1);
                default: return ConcurrentHashMap.newKeySet();
            }
        }
    }
