// Stand-in for AndroidX FontsContractCompat; only FontInfo's members that this app's merged code calls.
// (Named as the library names it: a top-level package "fonts" would shadow Robolectric's native font assets.)
package androidx.core.provider;

import android.net.Uri;

public class FontsContractCompat {
    public static class FontInfo {
        public int resultCode;
        public Uri uri;
    }
}
