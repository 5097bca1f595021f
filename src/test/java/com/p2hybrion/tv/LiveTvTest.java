/*
 * Tests the live section on a TV-sized screen. The setup opens the live tab, takes the category,
 * channel and EPG lists in layout order, and waits for the six categories. pick focuses and clicks
 * a category row as D-pad input would. play then waits until the channel list shows that category
 * and calls Shell.selectChannel with a copy of the list. The tests cover search, the
 * adult-category code prompt, playback and its failures, favourites, the EPG and archive, back
 * while connecting, and the device ping and stop calls.
 */
package com.p2hybrion.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.CategoryAdapter2;
import app.ui.StreamAdapter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The live tab and the player embedded in Shell, against the stand-in's channels (on a TV-sized screen). */
@Config(qualifiers = "w960dp-h540dp-land-television")
public class LiveTvTest extends AppTest {
    Shell s;
    RecyclerView catList, chanList, epgList;
    CategoryAdapter2 cats;
    StreamAdapter chans;

    @Before
    public void openLiveTab() {
        s = startShell();
        ShellFrameTest.nav(s, "live").performClick();
        // Which list is which depends only on the order the RecyclerViews are found under the
        // section container.
        List<RecyclerView> l = Views.all(s.sectionContainer, RecyclerView.class);
        catList = l.get(0);
        chanList = l.get(1);
        epgList = l.get(2);
        cats = (CategoryAdapter2) catList.getAdapter();
        chans = (StreamAdapter) chanList.getAdapter();
        // Six entries: search, favourites and A–Z, plus the backend's three categories, as the
        // first test spells out.
        waitFor(() -> cats.categories.size() == 6);
    }

    List<String> channelNames() {
        List<String> n = new ArrayList<>();
        for (Object o : chans.streams) n.add(((JSONObject) o).optString("name"));
        return n;
    }

    /** Moves the focus to a category and presses OK on it, as the user does. */
    void pick(String category) {
        // Linear search by category_id; an id missing from the list runs past the end and throws.
        int k = 0;
        while (!((JSONObject) cats.categories.get(k)).optString("category_id").equals(category)) k++;
        final int row = k;
        // Right after the adapter changes the row may not be bound yet, so the helper waits for
        // its view holder.
        waitFor(() -> catList.findViewHolderForAdapterPosition(row) != null);
        View v = catList.findViewHolderForAdapterPosition(row).itemView;
        v.requestFocus();
        v.performClick();
    }

    /** Picks a category and plays its channel at index i. */
    void play(String category, int i) {
        pick(category);
        // Also checks the first stream's category, since the previous category's channels stay
        // listed until the new ones load.
        waitFor(() -> chans.streams.size() > i && ((JSONObject) chans.streams.get(0)).optString("category_id").equals(category));
        // A copy of the current streams is passed, so the list Shell gets does not follow later
        // changes to the adapter's list.
        s.selectChannel(i, new ArrayList(chans.streams));
    }

    @Test
    public void categoriesChannelsSearchAndAdultLock() {
        List<String> names = new ArrayList<>();
        for (Object o : cats.categories) names.add(((JSONObject) o).optString("category_name"));
        assertEquals("[🔍 BUSCAR, ⭐ FAVORITOS, 🔤 A–Z (todos), Notícias, Esportes, Adultos XXX]", names.toString());
        pick("1");
        waitFor(() -> channelNames().contains("Notícias Agora") && channelNames().contains("Mundo Notícias"));

        pick("__search__");
        EditText search = Views.all(s.sectionContainer, EditText.class).get(0);
        assertEquals(View.VISIBLE, search.getVisibility());
        // The search runs across categories: "esporte" matches Esporte Total and drops Notícias
        // Agora.
        search.setText("esporte");
        waitFor(() -> channelNames().contains("Esporte Total") && !channelNames().contains("Notícias Agora"));
        // UP from the field closes the search and hands the D-pad to the results.
        waitFor(search::isFocused);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        waitFor(() -> search.getVisibility() == View.GONE && chanList.hasFocus());

        pick("9");
        // Category 9 does not list its channels at once; it opens a dialog whose text, found by
        // walking its view tree, mentions the default code 0000.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && Views.has(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "padrão 0000"));
    }

    @Test
    public void channelPlaysWithOverlayOfflineShowsMessageAndFailuresReconnect() {
        play("1", 0);
        // Waits until D() returns 3 and the connecting text has been hidden.
        waitFor(() -> s.exoPlayer.D() == 3 && s.connectingText.getVisibility() == View.GONE);
        assertTrue(s.playing);
        assertEquals(View.VISIBLE, s.controlsOverlay.getVisibility());
        assertEquals("Notícias Agora", s.liveTitle.getText().toString());
        waitFor(() -> s.badgeRow.getChildCount() > 0); // now/next 3 s after READY

        // Index 1 of the same channel list.
        s.selectChannel(1, new ArrayList(chans.streams)); // Mundo Notícias is off the air
        waitFor(() -> s.messageView.getVisibility() == View.VISIBLE);
        assertEquals("⛔ Canal fora do ar no momento.", s.messageView.getText().toString());
        assertFalse(s.playing);

        play("2", 0); // Esporte Total: its first quality (FHD) answers 404
        waitFor(() -> s.connectingText.getText().toString().startsWith("Reconectando"));
        // After the first quality fails, "Reconectando" is shown and qualityIndex moves to 1;
        // playback must then come up on that quality.
        waitFor(() -> s.qualityIndex == 1 && s.exoPlayer.D() == 3 && s.connectingText.getVisibility() == View.GONE);
        assertTrue(s.playing);
    }

    @Test
    public void heartAddsTheChannelToFavorites() {
        play("1", 0);
        s.favoriteButton.performClick();
        // The heart turns filled at once, before any network answer.
        assertEquals("♥", s.favoriteButton.getText().toString());
        s.onBackPressed();
        // Back closes the player; the favourites category must then list exactly the channel just
        // marked.
        pick("__favs__");
        assertEquals("[Notícias Agora]", channelNames().toString());
    }

    @Test
    public void epgAndArchiveListTheProgrammesAndArchiveOpensTimeshift() {
        pick("1");
        waitFor(() -> chanList.findViewHolderForAdapterPosition(0) != null);
        // Focus alone, without a click, loads that channel's programmes into the EPG list, whose
        // entries from index 1 on carry a title field.
        assertTrue(chanList.findViewHolderForAdapterPosition(0).itemView.requestFocus());
        waitFor(() -> epgList.getAdapter() != null && epgList.getAdapter().getItemCount() > 1);
        assertTrue(((CategoryAdapter2) epgList.getAdapter()).categories.get(1).toString().contains("\"title\""));

        play("1", 0);
        // Views.text finds the overlay button by its label.
        Views.text(s.controlsOverlay, "🕘 Gravações").performClick();
        waitFor(() -> s.archiveList.getAdapter() != null && s.archiveList.getAdapter().getItemCount() > 0);
        waitFor(() -> s.archiveList.findViewHolderForAdapterPosition(0) != null);
        s.archiveList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent i = shadowOf(s).getNextStartedActivity();
        // An archive entry starts a separate activity in timeshift mode for channel 101, the one
        // just played.
        assertEquals("timeshift", i.getStringExtra("kind"));
        assertEquals("101", i.getStringExtra("id"));
    }

    @Test
    public void backWhileConnectingLeavesTheChannelClosed() {
        play("1", 0);
        s.onBackPressed(); // before /api/play has answered
        // 1.5 s of real time is long enough for the play answer to arrive; playing must still be
        // false and D() must not reach 3.
        long t = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > t);
        assertFalse(s.playing);
        assertNotEquals(3, s.exoPlayer.D());
    }

    @Test
    public void devicePingAndStreamStopReachTheServer() {
        play("1", 0);
        waitFor(() -> s.exoPlayer.D() == 3); // /api/play (which also registers the screen) and the first ping are done
        long t = System.currentTimeMillis();
        // Moving the main looper 15 s ahead makes the next ping fire, and the backend must record
        // a time for this device at or after t.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // the next ping is due
        waitFor(() -> backend.devices.get("demo").getOrDefault("tv-test-1", 0L) >= t);
        s.onBackPressed();
        // Back must send the stream stop, so the backend drops the device for demo; the player
        // layer is then hidden.
        waitFor(() -> backend.devices.get("demo").isEmpty());
        assertFalse(s.playing);
        assertEquals(View.GONE, s.playerLayer.getVisibility());
    }
}
