/*
 * Holds the parsed cue groups as a raw List, which is kept by reference with untyped elements.
 */
package app.subtitle;

import java.util.List;

// A whole file's parsed cue groups (Media3 CuesWithTimingSubtitle); only ViewUtils.decodeAll builds it, and nothing reads it.
public final class SubtitleResult {
    public final List windows;

    public SubtitleResult(List windows) {
        this.windows = windows;
    }
}
