// Stands in for kotlin.jvm.internal.Intrinsics.sanitizeStackTrace(Throwable, String), which is package-private in kotlin-stdlib.
package runtime;

public final class Intrinsics {
    /**
     * Leaves the trace unchanged; Kotlin's drops the frames up to the named class.
     */
    public static void sanitize(Throwable t, String className) {}
}
