// Stand-in for emoji2's FontRequestEmojiCompatConfig.FontRequestMetadataLoader; only the members this app's merged code calls.
package androidx.emoji2.text;

import android.content.Context;
import android.support.v4.media.session.b_2;
import androidx.core.provider.FontsContractCompat.FontInfo;
import java.util.concurrent.Executor;

public class o_2 implements h_2 {
    public Context j; // mContext
    public Object m; // mLock
    public Executor o; // mExecutor
    public b_2 q; // mCallback

    public FontInfo d() { return null; } // retrieveFontInfo

    public void b() {} // cleanUp

    /**
     * Nothing is loaded here, whereas emoji2 loads the font on its executor.
     */
    @Override
    public void a(b_2 callback) {}
}
