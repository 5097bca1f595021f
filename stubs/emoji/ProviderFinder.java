// Stand-in for emoji2's DefaultEmojiCompatConfig; only the members this app's merged code calls.
package emoji;

import android.content.Context;
import support.ProviderResult;

public class ProviderFinder {
    /**
     * Always null here; emoji2's create gives null only when no emoji font provider is found.
     */
    public static ProviderResult find(Context context) { return null; } // create
}
