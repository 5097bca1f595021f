// Stands in for a shrinker-merged holder of Kotlin/Media3 checks (not served here): requirePositive, and a field read for class init.
package util;

public final class Checks {
    public static int value;

    /** Kotlin's enum-ordinal null check: ordinal 0 means null. */
    public static void requirePositive(int v) {
        if (v == 0) throw new NullPointerException();
    }
}
