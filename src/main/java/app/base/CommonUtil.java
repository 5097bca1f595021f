package app.base;

import java.util.Arrays;

/**
 * Shared empty arrays plus a binary search over sorted longs. For {10,20,20,30}: value 20 gives 1
 * when inclusive and 0 when not; value 25 gives 2; value 5 gives -1, clamped to 0.
 */
public final class CommonUtil {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final long[] EMPTY_LONGS = new long[0];

    // Floor search in sorted times: the first index equal to value (inclusive) or the last one below it, never under 0.
    public static int ceilIndex(long[] array, long value, boolean inclusive) {
        int index = Arrays.binarySearch(array, value);
        if (index < 0) {
            index = -(index + 2);
        } else {
            while (--index >= 0 && array[index] == value) {
            }
            if (inclusive) {
                index++;
            }
        }
        return Math.max(0, index);
    }
}
