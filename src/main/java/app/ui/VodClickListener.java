/*
 * Records the VOD as played through Shell.runInBackground with type "vod", then starts it with
 * Shell.playMovie. The kinds differ only in the boolean passed to playMovie: kind 0 passes false,
 * and kind 1 and every other kind pass true.
 */
package app.ui;

import android.view.View;

import com.p2hybrion.tv.Shell;

/**
 * Registra o VOD como reproduzido e abre o filme; kind 0 passa {@code false} ao player, os demais {@code true}.
 */
public final class VodClickListener implements View.OnClickListener {

    /**
     * Zero selects false for playMovie; any other value selects true.
     */
    public final int kind;
    public final Shell shell;
    public final String streamId, title, poster, extension;

    public VodClickListener(Shell shell, String streamId, String title, String poster, String extension, int kind) {
        this.kind = kind;
        this.shell = shell;
        this.streamId = streamId;
        this.title = title;
        this.poster = poster;
        this.extension = extension;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                // The play record is requested before playback starts, using the same id, title
                // and poster.
                Shell.runInBackground("vod", streamId, title, poster);
                shell.playMovie(streamId, extension, false);
                break;
            case 1:
                Shell.runInBackground("vod", streamId, title, poster);
                shell.playMovie(streamId, extension, true);
                break;
            default:
                Shell.runInBackground("vod", streamId, title, poster);
                shell.playMovie(streamId, extension, true);
                break;
        }
    }

}
