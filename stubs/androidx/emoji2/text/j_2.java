// Stand-in for the MetadataRepoLoaderCallback of emoji2's EmojiCompatInitializer.BackgroundDefaultLoader; only the members this app's merged code calls.
package androidx.emoji2.text;

import android.support.v4.media.session.b_2;
import emoji.MetadataRepo;
import java.util.concurrent.ThreadPoolExecutor;

public class j_2 extends b_2 {
    /**
     * The arguments are dropped and t and u forward nothing, whereas emoji2 passes results on to
     * loaderCallback.
     */
    public j_2(b_2 loaderCallback, ThreadPoolExecutor executor) {}

    @Override
    public void t(Throwable throwable) {}

    @Override
    public void u(MetadataRepo repo) {}
}
