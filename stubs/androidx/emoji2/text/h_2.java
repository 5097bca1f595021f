// Stand-in for emoji2's EmojiCompat.MetadataRepoLoader; only the members this app's merged code calls.
package androidx.emoji2.text;

import android.support.v4.media.session.b_2;

public interface h_2 {
    void a(b_2 callback); // load
}
