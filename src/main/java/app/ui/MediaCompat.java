/*
 * Static one-line forwarders to AudioFocusRequest.Builder, AudioTrack.Builder, AudioManager and
 * BitmapFactory.Options members. The builder methods return the builder they were given, so calls
 * can be chained. The Options helpers only set or null a field on the object passed in.
 */
package app.ui;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Declared abstract, so the class itself is never instantiated; every member is static.
 */
public abstract class MediaCompat {

    public static AudioFocusRequest.Builder newFocusRequestBuilder(int gainType) {
        return new AudioFocusRequest.Builder(gainType);
    }

    /**
     * Passing false means playback is not paused when focus is lost with ducking allowed.
     */
    public static AudioFocusRequest.Builder disallowPauseWhenDucked(AudioFocusRequest.Builder builder) {
        return builder.setWillPauseWhenDucked(false);
    }

    public static AudioFocusRequest.Builder copyFocusRequestBuilder(AudioFocusRequest focusRequest) {
        return new AudioFocusRequest.Builder(focusRequest);
    }

    public static AudioTrack.Builder setLowLatencyMode(AudioTrack.Builder builder) {
        return builder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
    }

    /**
     * Has an empty body; calling it does nothing.
     */
    public static void noop() {
    }

    public static void abandonAudioFocus(AudioManager am, AudioFocusRequest focusRequest) {
        am.abandonAudioFocusRequest(focusRequest);
    }

    public static void clearOutConfig(BitmapFactory.Options opts) {
        opts.outConfig = null;
    }

    public static void clearPreferredColorSpace(BitmapFactory.Options opts) {
        opts.inPreferredColorSpace = null;
    }

    public static void setPreferredColorSpace(BitmapFactory.Options opts, ColorSpace cs) {
        opts.inPreferredColorSpace = cs;
    }

    public static void clearOutColorSpace(BitmapFactory.Options opts) {
        opts.outColorSpace = null;
    }

}
