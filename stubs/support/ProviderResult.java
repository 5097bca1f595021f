// Stand-in for emoji2's FontRequestEmojiCompatConfig; only the members this app's merged code calls.
package support;

import androidx.emoji2.text.h_2;

public class ProviderResult {
    public h_2 compat; // mMetadataLoader
}
