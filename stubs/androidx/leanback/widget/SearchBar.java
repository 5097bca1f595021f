// Stand-in for androidx.leanback.widget.SearchBar (not served here): only the sound fields RetryAction's library branch reads.
package androidx.leanback.widget;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;
import android.widget.RelativeLayout;

public class SearchBar extends RelativeLayout {
    public SparseIntArray mSoundMap;
    public SoundPool mSoundPool;

    public SearchBar(Context context) {
        super(context);
    }
}
