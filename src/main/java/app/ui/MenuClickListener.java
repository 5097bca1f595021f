/*
 * Runs the actions behind menu and toolbar buttons: opening downloads, logging out, going back,
 * and marking the current channel as a favorite or not. Logout clears the saved token, the user
 * and the cached JSON. It then starts LoginActivity and finishes the current activity. The
 * favorite toggle edits the list loaded from the shell, saves the whole list back to shared
 * preferences and updates the heart button to match.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.p2hybrion.tv.LoginActivity;
import com.p2hybrion.tv.Shell;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Menu actions are selected by kind. Cases 1 and 3 run the same logout.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final Shell shell;
    private final int kind;

    public MenuClickListener(Shell shell, int kind) {
        this.kind = kind;
        this.shell = shell;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                shell.showSection("downloads");
                return;
            case 1:
                ApiClient.saveToken(shell, "");
                ApiClient.saveUser(shell, "");
                // Cached responses are dropped together with the credentials, so the next login
                // fetches fresh data.
                ApiClient.jsonCache.clear();
                shell.startActivity(new Intent(shell, LoginActivity.class));
                shell.finish();
                return;
            case 2:
                // Back first closes an open overlay; only when closeOverlay reports that none was
                // open does it switch to the vod section.
                if (!shell.closeOverlay()) {
                    shell.showSection("vod");
                    return;
                }
                return;
            case 3:
                ApiClient.saveToken(shell, "");
                ApiClient.saveUser(shell, "");
                ApiClient.jsonCache.clear();
                shell.startActivity(new Intent(shell, LoginActivity.class));
                shell.finish();
                return;
            default:
                // Every kind from 4 up toggles the favorite state of the current channel.
                JSONObject channel = shell.currentItem;
                boolean isFavorite = false;
                if (channel != null) {
                    String name = channel.optString("name", "");
                    ArrayList favorites = shell.loadChannelFavorites();
                    boolean removed = false;
                    int i = 0;
                    // toggle: drop the channel if it is already a favorite, otherwise add it
                    while (true) {
                        if (i < favorites.size()) {
                            // Favorites match by name alone, so two channels with the same name
                            // count as one. The first match is removed, and the loop stops there.
                            if (((JSONObject) favorites.get(i)).optString("name", "").equals(name)) {
                                favorites.remove(i);
                                removed = true;
                                break;
                            } else {
                                i++;
                            }
                        } else {
                            break;
                        }
                    }
                    if (!removed) {
                        // The whole channel object is added, so the saved list keeps all of its
                        // fields.
                        favorites.add(channel);
                    }
                    JSONArray saved = new JSONArray();
                    Iterator it = favorites.iterator();
                    while (it.hasNext()) {
                        saved.put(it.next());
                    }
                    // The entire list is rewritten under key ch; apply() saves it in the
                    // background.
                    shell.getSharedPreferences("p2h_favs", Context.MODE_PRIVATE).edit().putString("ch", saved.toString()).apply();
                    isFavorite = !removed;
                }
                // With no current channel the button goes back to the empty heart and the muted
                // color, and storage is left alone.
                shell.favoriteButton.setText(isFavorite ? "\u2665" : "\u2661");
                shell.favoriteButton.setTextColor(isFavorite ? Theme.COLOR_ERROR : Theme.COLOR_MUTED);
                return;
        }
    }
}
