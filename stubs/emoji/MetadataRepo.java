// Stand-in for emoji2's internal MetadataRepo; only the members this app's merged code calls.
package emoji;

import android.graphics.Typeface;

public class MetadataRepo {
    public MetadataRepo(Typeface typeface, Object metadataList) {}
}
