/*
 * Small static wrappers, each making one platform or collection call: crypto patterns, a map count
 * merge, an AudioTrack buffer size and a conditional map removal.
 */
package app.ui;

import android.media.AudioTrack;
import android.media.MediaCodec;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

// Chamadas de API isoladas em métodos próprios.
public abstract class PlayerCompat {

    public static MediaCodec.CryptoInfo.Pattern emptyCryptoPattern() {
        return new MediaCodec.CryptoInfo.Pattern(0, 0);
    }

    public static MediaCodec.CryptoInfo.Pattern cryptoPattern(int encryptBlocks, int skipBlocks) {
        return new MediaCodec.CryptoInfo.Pattern(encryptBlocks, skipBlocks);
    }

    public static Object mergeCount(Map map, Object key, IntSumFunction sum) {
        // Stores 1 for a new key; otherwise sum combines the old value with 1.
        return map.merge(key, 1, sum);
    }

    public static void noop() {}

    public static void setBufferFrames(AudioTrack track, int frames) {
        track.setBufferSizeInFrames(frames);
    }

    public static void removeEntry(Map map, Object key, CountDownLatch latch) {
        // Removes the entry only while key still maps to this latch.
        map.remove(key, latch);
    }
}
