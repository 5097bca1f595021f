package app.subtitle;

import app.decoder.DecodeException;

public final class SubtitleException extends DecodeException {
    public SubtitleException(String str) {
        super(str);
    }

    public SubtitleException(String str, Throwable th) {
        super(str, th);
    }
}
