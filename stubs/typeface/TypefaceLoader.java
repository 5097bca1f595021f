// Stand-in for AndroidX TypefaceCompat and its static impl; only the members this app's merged code calls.
package typeface;

import android.content.Context;
import android.graphics.Typeface;
import androidx.core.provider.FontsContractCompat.FontInfo;

public class TypefaceLoader {
    public static TypefaceLoader impl;

    /**
     * Always null, unlike AndroidX's font-built typeface.
     */
    public Typeface create(Context context, FontInfo[] fonts, int style) { return null; } // createFromFontInfo
}
