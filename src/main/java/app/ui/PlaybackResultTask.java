package app.ui;

import com.p2hybrion.tv.PlayerActivity;

/**
 * Applies a resolved URL on the UI thread. An empty URL shows the error text, or "Indisponível."
 * when the error is empty too. Both modes behave the same.
 */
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
                PlayerActivity playerActivity = activity;
                String url = this.url;
                String error = this.error;
                playerActivity.getClass();
                // From UiUpdateTask both strings come from optString with "" defaults, so they are
                // never null on that path.
                if (url.isEmpty()) {
                    playerActivity.connectingText.setText(error.isEmpty() ? "Indisponível." : error);
                    break;
                } else {
                    playerActivity.playUrl(url);
                    break;
                }
            }
            default: {
                PlayerActivity playerActivity = activity;
                String url = this.url;
                String error = this.error;
                playerActivity.getClass();
                if (url.isEmpty()) {
                    playerActivity.connectingText.setText(error.isEmpty() ? "Indisponível." : error);
                } else {
                    playerActivity.playUrl(url);
                }
            }
        }
    }
}
