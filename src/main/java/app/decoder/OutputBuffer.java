/*
 * Holds a presentation time that clear resets to zero; each subclass decides how release hands the
 * buffer back.
 */
package app.decoder;

// A decoder's output; release() hands it back to the decoder that owns it.
public abstract class OutputBuffer {
    public long timeUs;

    public void clear() {
        this.timeUs = 0;
    }

    public abstract void release();
}
