/*
 * Base class for readers of a table held inside a shared ByteBuffer, located by a start offset and
 * a length. Constructing any reader first makes sure Utility.defaultInstance exists.
 */
package app.io;

import app.support.Utility;

import java.nio.ByteBuffer;

public abstract class ByteReader {
    public int capacity;
    public ByteBuffer buffer;
    public int length;
    public int offset;

    public ByteReader() {
        if (Utility.defaultInstance == null) {
            Utility.defaultInstance = new Utility(2);
        }
    }

    // Reads a short at the given table offset, or 0 when the offset is outside the table.
    public final int getShort(int shift) {
        return shift < this.length ? this.buffer.getShort(this.offset + shift) : 0;
    }
}
