/*
 * Walks the download flow through Shell's real UI. A movie download is started from its details
 * view while the progress ring and label are watched. Two episodes are started and one is
 * cancelled, and an interrupted record is planted in DownloadStore's preferences. The test then
 * checks the downloads section's rows, the offline playback intent and removal. Views are reached
 * by child index, so the assertions depend on the layout order of the details view and of the list
 * rows.
 */
package com.p2hybrion.tv;

import static com.p2hybrion.tv.VodTest.info;
import static com.p2hybrion.tv.VodTest.item;
import static com.p2hybrion.tv.VodTest.openPoster;
import static com.p2hybrion.tv.VodTest.openTab;
import static com.p2hybrion.tv.VodTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.DownloadStore;
import app.ui.ProgressRingView;
import java.io.File;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Downloads: start with progress, cancel, list with series grouped, play offline, remove. */
public class DownloadsTest extends AppTest {

    /** Title and subtitle of a row of the downloads list. */
    static String row(RecyclerView list, int i) {
        // A row's third child holds the title and subtitle views; joining them with " | " lets one
        // string comparison check both.
        LinearLayout texts = (LinearLayout) ((LinearLayout) item(list, i)).getChildAt(2);
        return text(texts.getChildAt(0)) + " | " + text(texts.getChildAt(1));
    }

    @Test
    public void downloadCancelListPlayOfflineAndRemove() throws Exception {
        Shell s = startShell();
        // Finished files must land in the P2Hybrion folder under the app's external files
        // directory, as the parent-file check confirms.
        File dir = new File(s.getExternalFilesDir(null), "P2Hybrion");
        openPoster(s, openTab(s, 0), "Fuga Implacável");
        LinearLayout movieRow = (LinearLayout) ((LinearLayout) info(s).getChildAt(3)).getChildAt(1);
        assertEquals("⬇ Baixar", text(movieRow.getChildAt(1)));
        movieRow.performClick();
        assertEquals("Baixando", text(movieRow.getChildAt(1)));
        assertEquals(View.VISIBLE, movieRow.getChildAt(0).getVisibility());
        waitFor(() -> ((ProgressRingView) movieRow.getChildAt(0)).progress > 0);
        waitFor(() -> text(movieRow.getChildAt(1)).equals("✓ Baixado"));
        File movie = new File(DownloadStore.getJson(s, "movie-1001").getString("file"));
        assertEquals(dir, movie.getParentFile());
        // 5400 × 500 = 2,700,000 bytes, the full size the backend serves for this movie, so a
        // truncated file fails here.
        assertEquals(5400L * 500, movie.length()); // the stand-in's whole file

        openPoster(s, openTab(s, 1), "Cidade Sombria");
        LinearLayout eps = (LinearLayout) ((LinearLayout) s.overlayScroll.getChildAt(0)).getChildAt(3);
        waitFor(() -> eps.getChildCount() == 4);
        View ep1 = ((LinearLayout) eps.getChildAt(0)).getChildAt(1), ep2 = ((LinearLayout) eps.getChildAt(1)).getChildAt(1);
        ep1.performClick();
        ep2.performClick();
        // Waits for real progress on episode 2, so the next click cancels a running download
        // rather than one not yet started.
        waitFor(() -> DownloadStore.getPercent("ep-3002") > 0);
        ep2.performClick(); // cancels
        waitFor(() -> DownloadStore.isComplete(s, "ep-3001") && !DownloadStore.progressMap.containsKey("ep-3002"));
        assertNull(DownloadStore.getJson(s, "ep-3002"));
        // Cancelling must remove the partial file as well as the record and the progress entry.
        for (String f : dir.list()) assertFalse(f, f.endsWith("-ep-3002.mp4"));
        // A download cut off by closing the app keeps its record at "dl".
        DownloadStore.prefs(s).edit().putString("movie-1002", new JSONObject().put("key", "movie-1002").put("name", "Operação Resgate")
                .put("status", "dl").put("file", new File(dir, "Operao Resgate-movie-1002.mkv").getPath()).toString()).apply();

        // The planted "dl" record points at a file that was never written, so the section must
        // list it as incomplete.
        s.showSection("downloads");
        RecyclerView list = s.rowList;
        // Three rows: the series group for its one finished episode, the finished movie and the
        // interrupted one; the cancelled episode leaves no row.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("📺 Cidade Sombria | 1 episódio(s) baixado(s) · abrir", row(list, 0));
        assertTrue(String.valueOf(((LinearLayout) item(list, 0)).getChildAt(0).getTag()).endsWith("/img/series-2001.png"));
        assertEquals("Fuga Implacável | ▶ Pronto p/ assistir", row(list, 1));
        assertEquals("Operação Resgate | ⚠ Incompleto", row(list, 2));
        item(list, 1).performClick();
        // A finished download plays from a file URI passed in the started activity's url extra,
        // not from a network URL.
        assertEquals(Uri.fromFile(movie).toString(), shadowOf(s).getNextStartedActivity().getStringExtra("url"));
        item(list, 0).performClick();
        // Opening the series row replaces the list with its episodes, titled by the label stored
        // in each episode's record.
        assertEquals(DownloadStore.getJson(s, "ep-3001").getString("label") + " | ▶ Pronto p/ assistir", row(s.rowList, 0));

        // Removing from the movie's details: "🗑 Remover" deletes the file and the record.
        openPoster(s, openTab(s, 0), "Fuga Implacável");
        LinearLayout row = (LinearLayout) ((LinearLayout) info(s).getChildAt(3)).getChildAt(1);
        row.performClick();
        // Dialog item 1 removes the download; the episode's download must survive the movie's
        // removal.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(movie.exists());
        assertNull(DownloadStore.getJson(s, "movie-1001"));
        assertEquals("⬇ Baixar", text(row.getChildAt(1)));
        assertTrue(DownloadStore.isComplete(s, "ep-3001"));
    }
}
