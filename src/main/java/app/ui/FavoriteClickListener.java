/*
 * Toggles a favorite through Shell.toggleFavorite and relabels the button from the state it
 * returns. Kind 0 files the item under "movie" and any other kind under "series"; otherwise the
 * two branches are identical.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.p2hybrion.tv.Shell;

/**
 * Alterna o favorito do item e atualiza o texto do botão; differs only in the favorite type ("movie"/"series").
 */
public final class FavoriteClickListener implements View.OnClickListener {

    /**
     * Zero means movie; every other value means series.
     */
    public final int kind;
    public final Shell shell;
    public final Button button;
    public final String streamId;
    public final org.json.JSONObject item;

    public FavoriteClickListener(Shell shell, Button button, String streamId, org.json.JSONObject item, int kind) {
        this.kind = kind;
        this.shell = shell;
        this.button = button;
        this.streamId = streamId;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                // The returned flag is the new state: true means the item is now a favorite, so
                // the filled heart is shown.
                boolean fav = shell.toggleFavorite(streamId, item, "movie");
                button.setText(fav ? "♥ Favorito" : "♡ Favoritar");
                break;
            }
            default: {
                boolean fav = shell.toggleFavorite(streamId, item, "series");
                button.setText(fav ? "♥ Favorito" : "♡ Favoritar");
                break;
            }
        }
    }

}
