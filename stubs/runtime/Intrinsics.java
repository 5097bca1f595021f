// Stands in for kotlin.jvm.internal.Intrinsics.sanitizeStackTrace(Throwable, String), which is package-private in kotlin-stdlib.
package runtime;

import java.util.Arrays;

public final class Intrinsics {
    /** Drops the stack frames up to and including the last one of className. */
    public static <T extends Throwable> T sanitize(T t, String className) {
        StackTraceElement[] st = t.getStackTrace();
        int last = -1;
        for (int i = 0; i < st.length; i++) if (className.equals(st[i].getClassName())) last = i;
        t.setStackTrace(Arrays.copyOfRange(st, last + 1, st.length));
        return t;
    }
}
