/*
 * An IOException for input that cannot be parsed; the malformed factory takes the cause first and
 * the message second, the reverse of the constructor's order.
 */
package app.media;

import java.io.IOException;

// Input that could not be parsed.
public final class ParseFailure extends IOException {
    public ParseFailure(String message, Throwable cause) {
        super(message, cause);
    }

    public static ParseFailure malformed(Throwable cause, String message) {
        return new ParseFailure(message, cause);
    }
}
