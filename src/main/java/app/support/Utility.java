/*
 * Holds the kind chosen at construction and a static default instance. encodeCues is static and
 * serialises one cue group with a DataOutputStream over an in-memory buffer.
 */
package app.support;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

// Several field-less helpers merged into one class, told apart by kind:
// 2 = UTF-8 helper of table readers, 4 = cue encoder, 6 = subtitle factory that supports no format.
public final class Utility {
    public static Utility defaultInstance;
    public final int kind;

    public Utility(int kind) {
        this.kind = kind;
    }

    // One cue group as bytes: its duration, the cue count, then each cue's text.
    public static byte[] encodeCues(long durationUs, List cues) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeLong(durationUs);
            out.writeInt(cues.size());
            for (Object cue : cues) {
                // Each cue is written as its String.valueOf text in modified UTF-8 with a two-byte
                // length prefix, so writeUTF throws for any cue whose encoded text exceeds 65535
                // bytes.
                out.writeUTF(String.valueOf(cue));
            }
        } catch (IOException e) {
            // Writing to an in-memory stream only fails through writeUTF's length limit; the error
            // is rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
