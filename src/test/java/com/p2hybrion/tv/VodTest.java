/*
 * Robolectric tests of the vod section. openTab picks a tab and waits for its category bar and
 * first grid, item and name read posters by position, and info walks the details overlay by child
 * index. Tests click posters, buttons and tracks, then check texts, the Intent sent to the player
 * and what the backend returns. To check resume, a test writes the preferences the player would
 * leave. It then drives Shell through pause, stop, restart and resume with an ActivityController.
 */
package com.p2hybrion.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.ApiClient;
import app.ui.CategoryAdapter;
import app.ui.PosterAdapter;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Movies, series and music: catalogue, details, search, favourites, music. */
public class VodTest extends AppTest {

    /** Opens tab i of the vod screen; returns its category bar (null for tabs without one) once it is filled. */
    static CategoryAdapter openTab(Shell s, int i) {
        if (!"vod".equals(s.currentTab)) s.showSection("vod");
        s.sectionButtons.get(i).performClick();
        RecyclerView bar = s.rowList;
        // A GridLayoutManager marks a tab without a category bar. openTab then returns null at
        // once without waiting, and the caller waits for that tab's own content.
        if (bar.getLayoutManager() instanceof androidx.recyclerview.widget.GridLayoutManager) return null;
        waitFor(() -> bar.getAdapter() != null);
        CategoryAdapter ca = (CategoryAdapter) bar.getAdapter();
        // Callers read ca.sink straight away, so its posters are awaited too, not only the bar's
        // adapter.
        waitFor(() -> ca.sink.getItemCount() > 0);
        return ca;
    }

    /**
     * Works only for a position that is laid out; otherwise findViewHolderForAdapterPosition gives
     * null and this throws.
     */
    static View item(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String name(PosterAdapter a, int position) {
        return ((JSONObject) a.items.get(position)).optString("name");
    }

    /** Clicks the poster named n in the grid of the open category tab; the details overlay opens. */
    static void openPoster(Shell s, CategoryAdapter ca, String n) {
        // Grid position i is matched to sink item i, since names come from ca.sink and views from
        // ca.posterGrid. Every poster with the name is clicked.
        for (int i = 0; i < ca.sink.getItemCount(); i++) if (name(ca.sink, i).equals(n)) item(ca.posterGrid, i).performClick();
        assertTrue(s.overlayScroll != null);
    }

    /** The overlay's info column: title, genre line, plot, then the movie's buttons or the series' favourite. */
    static LinearLayout info(Shell s) {
        // The info column is child 1 of the body's child 1, so a change in the overlay's layout
        // breaks this path.
        LinearLayout body = (LinearLayout) s.overlayScroll.getChildAt(0);
        return (LinearLayout) ((LinearLayout) body.getChildAt(1)).getChildAt(1);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void catalogueListsCategoriesAndFillsTheGrid() {
        Shell s = startShell();
        CategoryAdapter movies = openTab(s, 0);
        assertEquals(2, movies.getItemCount()); // Ação, Comédia; the adult one only under 🔒 ADULTOS
        assertEquals("Fuga Implacável", name(movies.sink, 0));
        item(s.rowList, 1).performClick(); // Comédia
        waitFor(() -> name(movies.sink, 0).equals("Casamento Confuso"));
        CategoryAdapter series = openTab(s, 1);
        assertEquals("Cidade Sombria", name(series.sink, 0));
    }

    @Test
    public void movieDetailsPlayResumeAndFavourite() throws Exception {
        ActivityController<Shell> c = Robolectric.buildActivity(Shell.class, login()).setup();
        Shell s = c.get();
        openPoster(s, openTab(s, 0), "Fuga Implacável");
        LinearLayout info = info(s);
        // The plot, child 2, is filled only after the details arrive, so it is awaited before the
        // texts are compared.
        waitFor(() -> !text(info.getChildAt(2)).isEmpty());
        // The same details are fetched through ApiClient, so the expected genre, rating and plot
        // come from the backend.
        JSONObject vod = ApiClient.getObject("/api/vod/info?id=1001");
        // The genre line is the genre, three spaces, a star and the rating.
        assertEquals(vod.getString("genre") + "   ★ " + vod.getString("rating"), text(info.getChildAt(1)));
        assertEquals(vod.getString("plot"), text(info.getChildAt(2)));
        LinearLayout actions = (LinearLayout) info.getChildAt(3);
        assertEquals("▶ Assistir", text(actions.getChildAt(0)));
        actions.getChildAt(0).performClick();
        Intent play = shadowOf(s).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1001", play.getStringExtra("id"));
        // The favourite button is the last child of the actions row, whatever buttons come before
        // it.
        View fav = actions.getChildAt(actions.getChildCount() - 1);
        fav.performClick();
        assertEquals("♥ Favorito", text(fav));

        s.getSharedPreferences("p2h_resume", 0).edit().putLong("movie-1001", 95000).apply(); // what the player saves
        c.pause().stop().restart().resume(); // back from the player to the open details
        LinearLayout acts = (LinearLayout) info(s).getChildAt(3);
        // The 95000 ms saved for movie-1001 is 95 s, shown as 1:35. With a saved position the
        // first button continues and takes focus, and a restart button follows it.
        assertEquals("▶ Continuar 1:35", text(acts.getChildAt(0)));
        waitFor(acts.getChildAt(0)::isFocused);
        assertEquals("↻ Recomeçar", text(acts.getChildAt(1)));
        assertEquals("♥ Favorito", text(acts.getChildAt(acts.getChildCount() - 1)));
        // Tab 3 has no category bar, so openTab returns null; its list opens with the movie marked
        // as favourite above.
        CategoryAdapter none = openTab(s, 3);
        assertEquals(null, none);
        assertEquals("Fuga Implacável", name((PosterAdapter) s.rowList.getAdapter(), 0));
    }

    @Test
    public void seriesDetailsListEpisodesAndContinue() throws Exception {
        ActivityController<Shell> c = Robolectric.buildActivity(Shell.class, login()).setup();
        Shell s = c.get();
        openPoster(s, openTab(s, 1), "Cidade Sombria");
        // The overlay body's child 3 holds the episodes; four of them means both seasons loaded
        // before the saved progress is written.
        waitFor(() -> ((LinearLayout) ((LinearLayout) s.overlayScroll.getChildAt(0)).getChildAt(3)).getChildCount() == 4);
        // What PlayerActivity keeps after 90 s of the third episode (season 2, "Retorno").
        s.getSharedPreferences("p2h_lastep", 0).edit().putString("2001", new JSONObject().put("id", "3011").put("idx", 2).put("label", "T2E1").toString()).apply();
        s.getSharedPreferences("p2h_resume", 0).edit().putLong("series-3011", 90000).apply();
        c.pause().stop().restart().resume(); // back from the player to the open details
        LinearLayout episodes = (LinearLayout) ((LinearLayout) s.overlayScroll.getChildAt(0)).getChildAt(3);
        waitFor(() -> episodes.getChildCount() > 0);
        assertEquals(5, episodes.getChildCount()); // "Continuar" and the four episodes of both seasons
        // The label from the saved record names the continue button, which also takes focus.
        assertEquals("▶ Continuar T2E1", text(episodes.getChildAt(0)));
        assertTrue(episodes.getChildAt(0).isFocused());
        episodes.getChildAt(0).performClick();
        Intent play = shadowOf(s).getNextStartedActivity();
        assertEquals("2001", play.getStringExtra("seriesId"));
        // The continue click plays series 2001 at the saved idx of 2.
        assertEquals(2, play.getIntExtra("index", -1));
    }

    @Test
    public void searchNeedsTwoLettersAndFindsMoviesAndSeries() {
        Shell s = startShell();
        // Tab 4 has no category bar. Its results list and search field share the parent of
        // rowList, with the field first.
        assertEquals(null, openTab(s, 4));
        PosterAdapter results = (PosterAdapter) s.rowList.getAdapter();
        EditText field = (EditText) ((LinearLayout) s.rowList.getParent()).getChildAt(0);
        field.setText("ra");
        // Two letters are enough to search, and the results mix movies and series, told apart by
        // _ftype.
        waitFor(() -> results.getItemCount() >= 2);
        String found = "";
        for (Object o : results.items) found += ((JSONObject) o).optString("_ftype") + ":" + ((JSONObject) o).optString("name") + ";";
        assertTrue(found, found.contains("movie:Operação Resgate;") && found.contains("series:Aventuras do Pipo;"));
        field.setText("r"); // under two letters the results go at once
        // Checked with no wait, so the results are cleared within the text change itself.
        assertEquals(0, results.getItemCount());
    }

    @Test
    public void musicListsAlbumsTracksAndPlaysOne() {
        Shell s = startShell();
        // Tab 2 has no category bar; the albums list fills rowList once it has loaded.
        assertEquals(null, openTab(s, 2));
        PosterAdapter albums = (PosterAdapter) s.rowList.getAdapter();
        waitFor(() -> albums.getItemCount() == 3);
        assertEquals("Primeiro Sol · Banda Aurora", name(albums, 0));
        item(s.rowList, 0).performClick();
        // Clicking an album puts a column in the section, and that column's child 1 is the track
        // list.
        RecyclerView tracks = (RecyclerView) ((LinearLayout) s.sectionContainer.getChildAt(0)).getChildAt(1);
        assertEquals("♪ Manhã", text(item(tracks, 0)));
        item(tracks, 1).performClick();
        Intent play = shadowOf(s).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The second track, at position 1, plays through a URL ending in its id, t2.
        assertTrue(play.getStringExtra("url").endsWith("/api/music/file?id=t2"));
    }
}
