// Stand-in for an R8-merged static holder (AndroidX TypefaceCompatUtil.mmap); only the members this app's merged code calls.
package androidx.leanback.transition;

import android.content.Context;
import android.net.Uri;
import java.nio.MappedByteBuffer;

public class c_2 {
    /**
     * This always returns null, unlike the mapping it imitates.
     */
    public static MappedByteBuffer u(Context context, Uri uri) { return null; } // mmap
}
