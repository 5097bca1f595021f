/*
 * Holds a byte array with a read position and a limit; reset swaps in new data and rewinds to 0,
 * and readBytes copies from the current position and advances it.
 */
package app.base;

// Bytes handed from one sink to the next, read from the front.
public final class ByteScanner {
    public byte[] data = CommonUtil.EMPTY_BYTES;
    public int position;
    public int limit;

    public void reset(int limit, byte[] data) {
        this.data = data;
        this.limit = limit;
        this.position = 0;
    }

    public void readBytes(byte[] out, int offset, int length) {
        System.arraycopy(this.data, this.position, out, offset, length);
        this.position += length;
    }
}
