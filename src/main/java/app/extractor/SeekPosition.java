/*
 * A mutable out-parameter: the extractor sets position during read, and the caller reads it
 * afterwards.
 */
package app.extractor;

// Where the caller should read next after an extractor asks for a jump.
public final class SeekPosition {
    public long position;
}
