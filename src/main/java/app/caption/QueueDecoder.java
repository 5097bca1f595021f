/*
 * Keeps only an untyped deque of spare output buffers; no code in this class adds to it or takes
 * from it.
 */
package app.caption;

import java.util.ArrayDeque;

// Caption decoder whose output buffers come back to this queue when released.
public class QueueDecoder {
    public final ArrayDeque availableOutputs = new ArrayDeque();
}
