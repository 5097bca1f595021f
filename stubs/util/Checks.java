// Stands in for a shrinker-merged holder of Kotlin/Media3 checks (not served here): requirePositive.
package util;

public final class Checks {
    public static void requirePositive(int v) {} // Kotlin's enum-ordinal null check
}
