/*
 * Robolectric tests that start Shell, click its side-menu and dialog buttons, then check what the
 * screen and the backend's records show. Menu buttons are found by their tag through nav, texts
 * and fields through Views, and rows through their PosterAdapter or ContentAdapter items. Several
 * results come from work that finishes off the main thread. Checks on the backend's lists, the
 * image cache or the section views therefore go through waitFor rather than being made at once.
 * Dialogs are read as the latest one Robolectric saw, after the main looper has been idled.
 */
package com.p2hybrion.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.ContentAdapter;
import app.ui.PosterAdapter;
import app.ui.ShellTask2;
import java.io.File;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The side menu and the home, account, feedback, update and adult-PIN screens of Shell. */
public class ShellFrameTest extends AppTest {
    /**
     * Walks every ImageButton under the window's decor view and returns the first whose tag equals
     * id. A button with a null tag never matches, and no match fails the test with an
     * AssertionError naming the id.
     */
    static ImageButton nav(Shell s, String id) {
        for (ImageButton b : Views.all(s.getWindow().getDecorView(), ImageButton.class)) if (id.equals(b.getTag())) return b;
        throw new AssertionError("no menu button " + id);
    }

    /**
     * Reads the row's adapter as a PosterAdapter and its items as JSONObjects, so a row with any
     * other adapter throws ClassCastException. optString gives an empty string for an item without
     * a name.
     */
    static boolean shows(RecyclerView row, String name) {
        for (Object o : ((PosterAdapter) row.getAdapter()).items) if (name.equals(((JSONObject) o).optString("name"))) return true;
        return false;
    }

    /**
     * Holds the lock of backend.played while iterating, so a writer that locks the same list
     * cannot change it mid-loop. Each record is matched on the id inside its item object.
     */
    static boolean played(String id) {
        synchronized (backend.played) {
            for (JSONObject p : backend.played) if (id.equals(p.optJSONObject("item").optString("id"))) return true;
        }
        return false;
    }

    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle(); // lets the dialog's show listener wire its buttons
        // Only the most recently created dialog is checked and returned, so the caller gets the
        // newest one even while an earlier dialog is still showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void sideMenuSwitchesSectionsAndMarksTheCurrentOne() {
        Shell s = startShell();
        ImageButton account = nav(s, "account"), feedback = nav(s, "feedback");
        // Clicking a menu button switches the section and gives that button a background, which is
        // how the current one is marked. The previously marked button goes back to a null
        // background.
        account.performClick();
        assertEquals("account", s.currentTab);
        assertTrue(Views.has(s.sectionContainer, "Minha conta"));
        assertNotNull(account.getBackground());
        feedback.performClick();
        assertTrue(Views.has(s.sectionContainer, "Feedback"));
        assertNull(account.getBackground());
        assertNotNull(feedback.getBackground());
        // Back from another section returns to home.
        s.onBackPressed();
        assertEquals("home", s.currentTab);
    }

    @Test
    public void homeShowsRecentAndTopRowsAndGames() {
        Shell s = startShell();
        Shell.runInBackground("vod", "1001", "Fuga Implacável", "");
        Shell.runInBackground("series", "2001", "Cidade Sombria", "");
        // Both plays must be recorded before home is opened, so that the rows built on the click
        // can include them.
        waitFor(() -> played("1001") && played("2001"));
        nav(s, "home").performClick();
        // The rows are collected once, so the wait below needs the home section to fill these same
        // RecyclerViews rather than replace them. Row 0 uses a ContentAdapter, rows 1 to 4
        // PosterAdapters.
        List<RecyclerView> rows = Views.all(s.sectionContainer, RecyclerView.class);
        // Rows 1 and 3 must list the movie, rows 2 and 4 the series, and row 0 must hold three
        // items.
        waitFor(() -> shows(rows.get(1), "Fuga Implacável") && shows(rows.get(2), "Cidade Sombria")
                && shows(rows.get(3), "Fuga Implacável") && shows(rows.get(4), "Cidade Sombria")
                && ((ContentAdapter) rows.get(0).getAdapter()).items.size() == 3);
        assertEquals(View.VISIBLE, rows.get(0).getVisibility());
    }

    @Test
    public void accountCardShowsExpiryStatusAndConnections() {
        Shell s = startShell();
        nav(s, "account").performClick();
        // The expiry date appears only once the account data has loaded, so it is awaited; the
        // status and the connection count are then checked at once.
        waitFor(() -> Views.has(s.sectionContainer, "31/12/2030"));
        assertTrue(Views.has(s.sectionContainer, "Ativo"));
        assertTrue(Views.has(s.sectionContainer, " / 2"));
    }

    @Test
    public void feedbackIsSentOrRefusedWithTheServersError() {
        Shell s = startShell();
        nav(s, "feedback").performClick();
        EditText msg = Views.all(s.sectionContainer, EditText.class).get(0);
        Button send = (Button) Views.text(s.sectionContainer, "Enviar");
        msg.setText("Adorei o app, parabéns");
        send.performClick();
        // Checked straight after the click with no wait, so the click handler must disable the
        // button before it returns.
        assertFalse(send.isEnabled());
        waitFor(send::isEnabled);
        // On success the field is cleared, the thanks toast shows and the backend holds the exact
        // message.
        assertEquals("", msg.getText().toString());
        assertEquals("✅ Obrigado! Enviado.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.feedback.stream().anyMatch(f -> f.optString("msg").equals("Adorei o app, parabéns")));
        msg.setText("x".repeat(501)); // refused by the server: the button comes back with its error
        send.performClick();
        waitFor(send::isEnabled);
        assertEquals("Mensagem muito longa (máx. 500).", ShadowToast.getTextOfLatestToast());
        // A refused message stays in the field, all 501 characters, so it can be edited.
        assertEquals(501, msg.getText().length());
    }

    @Test
    public void startWarmsThePostersAndTheFirstChannel() {
        // Emptying the image cache and the segment record first means only fetches made by this
        // start can satisfy the waits.
        Shell.IMAGES.evictAll();
        backend.segmentHits.clear();
        Shell s = startShell();
        waitFor(() -> Shell.IMAGES.get(backend.baseUrl + "/img/movie-1001.png") != null);
        waitFor(() -> backend.segmentHits.keySet().stream().anyMatch(k -> k.startsWith("/media/live/101-hd/")));
        waitFor(() -> !s.pendingResume); // the muted pre-warm stops once the player is ready
        // The pre-warm must leave nothing playing.
        assertFalse(s.playing);
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        JSONObject nv = backend.data.getJSONObject("nativeversion");
        nv.put("versionCode", 85); // the installed version: nothing is offered
        Shell s = startShell();
        // The finally block puts 86 back even when the check fails, so the rest of this test and
        // the other tests see a newer version.
        try {
            // ShellTask2 runs directly on the test thread and the looper is then idled, so any
            // dialog it posts would exist before the null check.
            new ShellTask2(s).run();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            nv.put("versionCode", 86);
        }
        new ShellTask2(s).run();
        AlertDialog d = dialog();
        assertTrue(Views.has(d.getWindow().getDecorView(), "2.1.0"));
        // Accepting the offer writes update.apk in the app's external files folder; the wait
        // passes once the file reaches 65536 bytes.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = new File(s.getExternalFilesDir(null), "update.apk");
        waitFor(() -> apk.length() == 65536);
    }

    @Test
    public void adultPinAcceptsLocksOutAndChanges() {
        Shell s = startShell();
        dialog().dismiss(); // the update offer that every start brings
        boolean[] opened = {false};
        s.requestAdultPassword(() -> opened[0] = true);
        AlertDialog pin = dialog();
        pin.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // "Alterar senha"
        AlertDialog change = dialog();
        List<EditText> f = Views.all(change.getWindow().getDecorView(), EditText.class);
        // The first field takes 0000, which this change accepts, and the second takes a two-digit
        // PIN, which is refused.
        f.get(0).setText("0000");
        f.get(1).setText("12");
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("A nova senha precisa de ao menos 4 dígitos", ShadowToast.getTextOfLatestToast());
        // The same dialog and fields serve the second try, so the refused PIN must have left the
        // dialog open.
        f.get(1).setText("4321");
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new PIN is kept in the p2h_adult preferences under the key pin.
        assertEquals("4321", s.getSharedPreferences("p2h_adult", 0).getString("pin", ""));

        // Round one is a wrong PIN then the right one, two tries, so it must open. Round two has
        // three wrong tries before the right one, four in all, so it must not.
        for (String[] tries : new String[][] {{"1111", "4321"}, {"1111", "1111", "1111", "4321"}}) {
            // Both the unlocked flag and the callback record are reset, or round one's success
            // would carry over into round two.
            s.adultUnlocked = opened[0] = false;
            s.requestAdultPassword(() -> opened[0] = true);
            pin = dialog();
            EditText in = Views.all(pin.getWindow().getDecorView(), EditText.class).get(0);
            for (String t : tries) {
                in.setText(t);
                pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            // The right PIN opens; after three wrong tries it no longer does, and the PIN stays as it was.
            assertEquals(tries.length == 2, opened[0] && s.adultUnlocked);
        }
        // The last dialog, from round two, shows the lockout message.
        assertTrue(Views.has(pin.getWindow().getDecorView(), "Você errou 3 vezes"));
        assertEquals("4321", s.getSharedPreferences("p2h_adult", 0).getString("pin", ""));
    }
}
