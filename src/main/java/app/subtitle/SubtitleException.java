/*
 * Decode failure raised for subtitle data, with or without an underlying cause.
 */
package app.subtitle;

import app.decoder.DecodeException;

public final class SubtitleException extends DecodeException {
    public SubtitleException(String message) {
        super(message);
    }

    public SubtitleException(String message, Throwable cause) {
        super(message, cause);
    }
}
