// Stand-in for emoji2's EmojiCompatInitializer.BackgroundDefaultLoader; only the members this app's merged code calls.
package androidx.emoji2.text;

import android.content.Context;

public class k_2 {
    public Context k; // mContext
}
