/*
 * Adds two Integer arguments; P2pTask2 passes it as the merge function for reconnect tries.
 */
package app.ui;

import java.util.function.BiFunction;

public final class IntSumFunction implements BiFunction {
        @Override public Object apply(Object o, Object increment) { return (int) o + (int) increment; }
    }
