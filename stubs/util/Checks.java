// Stands in for a shrinker-merged holder of Kotlin/Media3 checks (not served here): requirePositive, and a field read for class init.
package util;

public final class Checks {
    public static int value;

    public static void requirePositive(int v) {} // Kotlin's enum-ordinal null check
}
