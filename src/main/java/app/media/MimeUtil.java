package app.media;

import java.util.Locale;

/**
 * Lowercases MIME types with Locale.ROOT, so the device language never changes the result.
 */
public final class MimeUtil {
    // MIME types compare in lower case.
    public static String normalize(String mimeType) {
        return mimeType.toLowerCase(Locale.ROOT);
    }
}
