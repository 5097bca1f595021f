/*
 * Carries one immutable integer, the replacement mode, which is fixed when the buffer is
 * constructed.
 */
package app.decoder;

// A decoder's input buffer; mode says how a too-small buffer is replaced.
public class InputBuffer {
    public final int bufferReplacementMode;

    public InputBuffer(int bufferReplacementMode) {
        this.bufferReplacementMode = bufferReplacementMode;
    }
}
