/*
 * Drives PlayerActivity with intents like the ones the app builds. The tests cover the movie
 * controls and seek preview, a saved resume position, the move to the next episode, a failing URL,
 * timeshift and a local file. open turns name/value pairs into extras and waits until D() returns
 * 3 or the failure text appears, so each test starts from a settled state. Each test logs in
 * first.
 */
package com.p2hybrion.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import app.ui.PlayerClickListener;
import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import standin.Backend;

public class PlayerTest extends AppTest {
    ActivityController<PlayerActivity> controller;

    @Before
    public void signIn() {
        login();
    }

    /** Opens the player with extras given as name/value pairs and waits until it plays or fails. */
    PlayerActivity open(Object... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        for (int k = 0; k < extras.length; k += 2) {
            // Integer values go in as int extras (the episode index) and all others are cast to
            // String, so any other type throws.
            if (extras[k + 1] instanceof Integer) i.putExtra((String) extras[k], (int) (Integer) extras[k + 1]);
            else i.putExtra((String) extras[k], (String) extras[k + 1]);
        }
        controller = Robolectric.buildActivity(PlayerActivity.class, i).setup();
        PlayerActivity a = controller.get();
        // Either outcome ends the wait, which lets badUrlFails use the same helper.
        waitFor(() -> a.player.D() == 3 || a.connectingText.getText().toString().equals("Falha ao abrir."));
        return a;
    }

    @Test
    public void movieControls() {
        PlayerActivity a = open("kind", "movie", "id", "1001", "ext", "mp4", "resumeKey", "movie-1001");
        assertEquals("1:30:00", a.durationText.getText().toString());
        a.pauseButton.performClick();
        assertEquals("▶ Reproduzir", a.pauseButton.getText().toString());
        a.pauseButton.performClick();
        assertEquals("⏸ Pausar", a.pauseButton.getText().toString());

        long p = a.player.getCurrentPosition();
        new PlayerClickListener(a, 3).onClick(null);
        // Both listeners seek relative to the position read just before, so the two assertions
        // hold only if playback does not move between the calls.
        assertEquals(p + a.player.E, a.player.getCurrentPosition());
        new PlayerClickListener(a, 1).onClick(null);
        assertEquals(p + a.player.E - a.player.D, a.player.getCurrentPosition());

        // Half of the bar is 45 min: the preview shows it at once, the player seeks 350 ms later.
        shadowOf(a.seekBar).getOnSeekBarChangeListener().onProgressChanged(a.seekBar, 500, true);
        assertEquals("45:00", a.previewTimeText.getText().toString());
        assertEquals(View.VISIBLE, a.previewFrame.getVisibility());
        // Progress 500 is half of the bar, and half of 1:30:00 is 2,700,000 ms; the player must
        // land within 10 s of that once the delay has passed.
        waitFor(() -> a.player.getCurrentPosition() >= 2700000);
        assertTrue(a.player.getCurrentPosition() < 2710000);
    }

    @Test
    public void resumePoint() {
        PlayerActivity a = open("kind", "movie", "id", "1002", "ext", "mkv", "resumeKey", "movie-1002");
        // Moves the position to 600000 ms; tearing the activity down must save it under the resume
        // key in p2h_resume, less than a second off.
        a.player.dispatch(600000, 5);
        controller.pause().stop().destroy();
        long saved = a.getSharedPreferences("p2h_resume", 0).getLong("movie-1002", 0);
        assertTrue(saved >= 600000 && saved < 601000);

        PlayerActivity again = open("kind", "movie", "id", "1002", "ext", "mkv", "resumeKey", "movie-1002");
        // A new player with the same resumeKey must start at or after the saved position.
        waitFor(() -> again.player.getCurrentPosition() >= saved);
    }

    @Test
    public void nextEpisodeAtTheEnd() throws Exception {
        JSONArray eps = new JSONArray().put(new JSONObject().put("id", "3001").put("ext", "mp4"))
                .put(new JSONObject().put("id", "3002").put("ext", "mp4"));
        PlayerActivity a = open("seriesId", "2001", "seriesName", "Cidade Sombria", "seriesPoster", "", "episodes", eps.toString(), "index", 0);
        // Puts the position one second before B(); the activity must then switch to episode 3002,
        // changing resumeKey and playing again.
        a.player.dispatch(a.player.B() - 1000, 5);
        waitFor(() -> "series-3002".equals(a.resumeKey) && a.player.D() == 3);
        assertEquals(2640000, a.player.B());
        // p2h_lastep keeps, per series id, JSON whose idx is the episode now playing, and the
        // backend's play log must name series 2001.
        JSONObject last = new JSONObject(a.getSharedPreferences("p2h_lastep", 0).getString("2001", ""));
        assertEquals(1, last.getInt("idx"));
        assertTrue(backend.played.toString().contains("\"id\":\"2001\""));
    }

    @Test
    public void badUrlFails() {
        // The backend serves no media for id 0, so open ends on the failure text.
        PlayerActivity a = open("url", backend.baseUrl + "/media/movie/0.mp4");
        assertEquals("Falha ao abrir.", a.connectingText.getText().toString());
    }

    @Test
    public void timeshiftAndDownloadedFilePlay() throws Exception {
        // A start two hours back in yyyy-MM-dd:HH-mm form; a dur of 30 minutes must give 1,800,000
        // ms.
        String start = LocalDateTime.now().minusHours(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm"));
        PlayerActivity ts = open("kind", "timeshift", "id", "101", "start", start, "dur", "30");
        assertEquals(1800000, ts.player.B());

        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1001.mp4");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A file of 60 × RATE bytes must read as 60000 ms, which is RATE bytes for each
            // second.
            out.write(new byte[60 * Backend.RATE]);
        }
        PlayerActivity dl = open("url", android.net.Uri.fromFile(f).toString(), "resumeKey", "movie-1001");
        assertEquals(60000, dl.player.B());
        assertEquals(3, dl.player.D());
    }
}
