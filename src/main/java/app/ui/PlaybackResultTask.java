/*
 * UI-thread step that follows a playback URL lookup. A non-empty url starts playback through
 * PlayerActivity.playUrl; otherwise the connecting text shows the returned error, or
 * "Indisponível." when the error is empty. Both modes behave the same.
 */
package app.ui;

import com.p2hybrion.tv.PlayerActivity;

public final class PlaybackResultTask implements Runnable {
    public final PlayerActivity activity;
    public final String url;
    public final String error;
    public final int mode;

    public PlaybackResultTask(PlayerActivity activity, String url, String error, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.url = url;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                activity.getClass();
                // url and error must be non-null, because isEmpty is called on both; UiUpdateTask
                // fills them with optString defaults.
                if (url.isEmpty()) {
                    activity.connectingText.setText(error.isEmpty() ? "Indisponível." : error);
                    break;
                } else {
                    activity.playUrl(url);
                    break;
                }
            }
            default: {
                activity.getClass();
                if (url.isEmpty()) {
                    activity.connectingText.setText(error.isEmpty() ? "Indisponível." : error);
                } else {
                    activity.playUrl(url);
                }
            }
        }
    }
}
